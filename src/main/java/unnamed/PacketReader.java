/*
 * Reads server bytes on its own thread and turns them into RequestPacket and Packet objects added
 * to the connection's messages Vector. Each round reads a type byte, then takes the bytes already
 * waiting, grows that chunk until it ends with the two-byte delimiter -64, -128, and cuts it into
 * frames at each delimiter. The first frame uses the separately read type byte; later frames carry
 * their own type byte in front, so every header field sits one byte later. Repeated read failures
 * close the stream and connection and clear the game's connected flag.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class PacketReader implements Runnable {
    private Vector inbox;
    private DataInputStream input;
    public boolean running = true;
    private Connection connection;
    private byte[] buffer = null;
    private int bufferLength;
    private int available;
    /**
     * True until the frame that follows a freshly read type byte has been parsed.
     */
    private boolean firstPacket = true;
    /**
     * Start of the next frame within buffer; it moves past each delimiter found.
     */
    private int offset = 0;
    private ByteArrayInputStream packetStream;
    private byte[] packetData = null;

    public PacketReader(DataInputStream reader, Connection socket) {
        try {
            this.input = reader;
            this.connection = socket;
            this.inbox = socket.messages;
            Thread readerThread = new Thread(this);
            readerThread.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void run() {
        // Counts failed type reads over the whole run; a successful read does not reset it, so 101
        // failures in total end the loop.
        int errorCount = 0;
        
        while (this.running) {
            byte packetType;
            try {
                this.firstPacket = true;
                
                // Read packet type
                packetType = this.input.readByte();
            } catch (IOException ex) {
                // More than 100 failed type reads closes the stream and connection, clears the
                // inbox and clears the game's connected flag.
                errorCount++;
                if (errorCount > 100) {
                    this.running = false;
                    try {
                        this.input.close();
                        this.inbox.removeAllElements();
                        this.connection.close();
                    } catch (IOException ex2) {
                    }
                    this.connection.game.connected = false;
                    break;
                }
                // Below the limit the loop simply tries the next type byte.
                continue;
            }

            try {
                // Read packet data; the first frame is read even when only its type byte has come.
                while (this.firstPacket || this.input.available() > 0) {
                    // After the first frame is parsed the loop goes on only while bytes are
                    // already waiting, and those chunks are parsed as frames carrying their own
                    // type byte. On the first pass available() may be 0, giving an empty chunk
                    // that the loop below fills.
                    this.available = this.input.available();
                    this.buffer = new byte[this.available];
                    this.bufferLength = this.buffer.length;
                    this.input.read(this.buffer, 0, this.bufferLength);
                    // A chunk that ends inside a frame waits for the rest of it, up to the frame's
                    // delimiter, so a frame split across two reads is kept whole.
                    while (this.bufferLength < 2 || this.buffer[this.bufferLength - 2] != -64
                            || this.buffer[this.bufferLength - 1] != -128) {
                        // Grows by what is waiting, or by one byte when nothing is; readFully
                        // blocks until that many bytes have arrived.
                        byte[] longer = new byte[this.bufferLength + Math.max(1, this.input.available())];
                        System.arraycopy(this.buffer, 0, longer, 0, this.bufferLength);
                        this.input.readFully(longer, this.bufferLength, longer.length - this.bufferLength);
                        this.buffer = longer;
                        this.bufferLength = longer.length;
                    }
                    this.offset = 0;
                    
                    // Process packet data
                    for (int i = 0; i < this.bufferLength - 1; ++i) {
                        if (this.buffer[i] == -64 && this.buffer[i + 1] == -128) {
                            // Extract packet data
                            this.packetStream = new ByteArrayInputStream(this.buffer, this.offset, i);
                            this.packetData = new byte[i - this.offset];
                            this.packetStream.read(this.packetData);
                            this.offset = i + 2;
                            
                            // Process packet based on type and whether it's the first packet
                            if (this.firstPacket) {
                                this.firstPacket = false;
                                // Types other than 1, 2, 4 and 5 are dropped without a message.
                                switch (packetType) {
                                    case 1:
                                        // RequestPacket
                                        short requestCode = (short)((this.packetData[0] << 4 & 240 | this.packetData[1] & 15));
                                        short dataLength = (short)this.packetData[3];
                                        RequestPacket requestPacket = new RequestPacket(requestCode, this.packetData[2], dataLength);
                                        requestPacket.read(this.packetData, 4);
                                        if (this.connection.messages != null) {
                                            this.connection.messages.addElement(requestPacket);
                                        }
                                        break;
                                    case 2:
                                    case 4:
                                    case 5:
                                        // Packet
                                        short command = (short)((this.packetData[0] << 4 & 240 | this.packetData[1] & 15));
                                        // Byte 3 is the result, sign-extended, so a byte of -1
                                        // stays -1; the bytes after the header are decoded as
                                        // UTF-8 into label.
                                        short result = this.packetData[3];
                                        Packet packet = new Packet(packetType, command, this.packetData[2], result);
                                        packet.label = new String(this.packetData, 4, this.packetData.length - 4, "UTF-8");
                                        if (this.connection.messages != null) {
                                            this.connection.messages.addElement(packet);
                                        }
                                        break;
                                }
                            } else {
                                // Here byte 0 is the frame's own type, and each header field sits
                                // one byte later than in the first-frame branch.
                                switch (this.packetData[0]) {
                                    case 1:
                                        // RequestPacket
                                        short requestCode = (short)((this.packetData[1] << 4 & 240 | this.packetData[2] & 15));
                                        short dataLength = (short)this.packetData[4];
                                        RequestPacket requestPacket = new RequestPacket(requestCode, this.packetData[3], dataLength);
                                        requestPacket.read(this.packetData, 5);
                                        if (this.connection.messages != null) {
                                            this.connection.messages.addElement(requestPacket);
                                        }
                                        break;
                                    case 2:
                                    case 4:
                                    case 5:
                                        // Packet
                                        short command = (short)((this.packetData[1] << 4 & 240 | this.packetData[2] & 15));
                                        short result = this.packetData[4];
                                        Packet packet = new Packet(this.packetData[0], command, this.packetData[3], result);
                                        packet.label = new String(this.packetData, 5, this.packetData.length - 5, "UTF-8");
                                        if (this.connection.messages != null) {
                                            this.connection.messages.addElement(packet);
                                        }
                                        break;
                                }
                            }
                            
                            // Reset packet data
                            this.packetData = null;
                            this.packetStream = null;
                        }
                    }
                    this.buffer = null;
                }
                
                // Sleep to prevent CPU overuse
                Thread.sleep(10L);
            } catch (Exception ex) {
                // Any other failure, such as a frame too short for its header, is printed and the
                // loop carries on with the next type byte.
                ex.printStackTrace();
            }
        }
        
        // Runs once the loop stops, whether through running being cleared or after the failure
        // limit.
        this.connection.close();
    }
}
