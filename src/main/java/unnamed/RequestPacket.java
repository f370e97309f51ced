package unnamed;

/**
 * A type-1 frame: a request from the server, with its raw data.
 */
public final class RequestPacket extends Event {

    public short dataLength;
    public byte[] data;

    public RequestPacket(short code, byte option, short dataLength) {
        super((byte) 1, code, option);
        this.dataLength = dataLength;
    }

    // The length byte is signed, so the data is taken from the frame itself.
    public void read(byte[] frame, int offset) {
        data = new byte[Math.max(0, frame.length - offset)];
        System.arraycopy(frame, offset, data, 0, data.length);
    }
}
