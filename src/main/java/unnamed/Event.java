/*
 * Pairs a byte type with a short command, both set by the constructor.
 */
package unnamed;

public class Event {

    public Event(byte type, short command, byte option) {
        this.type = type;
        this.command = command;
    }
    public byte type;
    public short command;
}
