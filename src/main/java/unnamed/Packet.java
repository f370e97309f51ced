package unnamed;

/**
 * A reply frame: the event's type and command, the result byte (-1 marks the last chunk of a reply)
 * and the body text in label, which the constructor leaves null.
 */
public final class Packet extends Event {
	public short result;
	public String label;
	
	public Packet(byte type, short command, byte option, short result) {
		super(type, command, option);
		this.result = result; 
	}
}
