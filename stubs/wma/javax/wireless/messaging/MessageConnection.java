/*
 * Stub of the JSR-120 (Wireless Messaging API) type that the game compiles against. No registry
 * serves this API; the handset supplies it. Compile-only: kept out of the MIDlet jar.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

    Message newMessage(String type);

    void send(Message message) throws IOException;
}
