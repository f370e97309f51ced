package unnamed;

public class StatPair {

    /**
     * The third argument is not stored; only the first two values are kept.
     */
    public StatPair(byte aByte, short aShort, byte aByte2) {
        type = aByte;
        command = aShort;
    }
    public byte type;
    public short command;
}
