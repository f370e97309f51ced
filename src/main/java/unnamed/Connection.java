/*
 * Ties one socket to a packet reader and a message sender. The constructor opens the socket's
 * input stream for a PacketReader that is given this connection, and its output stream for a
 * MessageSender that the game's thread pool also holds. send passes text to that sender. close
 * shuts the sender, drops the reader and closes the socket, in that order.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.io.SocketConnection;

import com.rennovel.game.PiPoGame;

// Socket connection wrapping a packet reader and a message sender
public final class Connection
{
    protected PiPoGame game;
    protected Vector messages;
    private SocketConnection socket;
    private PacketReader reader;
    private MessageSender writer;

    public Connection(SocketConnection socketconnection, PiPoGame game)
    {
        try
        {
            socket = socketconnection;
            this.game = game;
            messages = game.queue;
            reader = new PacketReader(socketconnection.openDataInputStream(), this);
            writer = new MessageSender(socketconnection.openDataOutputStream());
            // Hands the same sender to the thread pool, so messages can be queued there without
            // going through send.
            this.game.threadPool.attachSender(writer);
        }
        catch(Exception exception)
        {
            // A failure is only printed, so reader or writer may stay null; send and close check
            // for that.
            exception.printStackTrace();
        }
    }

    public final void send(String s)
    {
        if(writer != null)
            writer.enqueue(s);
    }

    public final void close()
    {
        try
        {
            if(writer != null)
            {
                writer.running = false;
                writer.sendRequest();
                writer.close();
                writer = null;
            }
            if(reader != null)
            {
                reader.running = false;
                reader = null;
            }
            // Any exception in these steps is printed and ends the steps after it.
            socket.close();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }
}
