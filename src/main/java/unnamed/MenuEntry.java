package unnamed;

/**
 * Event with an added rank; the constructor leaves label null.
 */
public final class MenuEntry extends StatPair {
	public short result;
	public String label;
	
	public MenuEntry(byte player, short event, byte option, short rank) {
		super(player, event, option);
		this.result = rank; 
	}
}
