package unnamed;

public class StatPair {

    /**
     * The third argument is not stored; only the first two values are kept.
     */
    public StatPair(byte aByte, short aShort, byte aByte2) {
        dayIndex = aByte;
        payloadLength = aShort;
    }
    public byte dayIndex;
    public short payloadLength;
}
