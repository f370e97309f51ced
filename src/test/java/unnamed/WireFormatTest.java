package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.util.Vector;
import java.util.concurrent.Semaphore;

import org.junit.Test;

/** The request framing, the reply-splitting rule every screen parses with, and the text wrapping it draws with. */
public class WireFormatTest {

    @Test
    public void eachRequestIsUtf8EndedByByte3InOrder() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MessageSender sender = new MessageSender(new DataOutputStream(out));
        sender.enqueue("040RQ##an##mật khẩu");
        sender.enqueue("016RQ");
        long end = System.currentTimeMillis() + 2000;
        byte[] first = "040RQ##an##mật khẩu".getBytes("UTF-8");
        int expected = first.length + 1 + 6;
        while (out.size() < expected && System.currentTimeMillis() < end)
            Thread.sleep(10);
        sender.running = false;
        ByteArrayOutputStream want = new ByteArrayOutputStream();
        want.write(first);
        want.write(3);
        want.write("016RQ".getBytes("UTF-8"));
        want.write(3);
        assertArrayEquals(want.toByteArray(), out.toByteArray());
    }

    @Test
    public void theClosingRequestGoesOutOnceBesideTheSendersMessage() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MessageSender stopped = new MessageSender(new DataOutputStream(out));
        stopped.running = false;                                       // as Connection.close stops it
        Thread.sleep(100);
        stopped.enqueue("059RQ");                                      // an older message still queued
        stopped.sendRequest();
        assertArrayEquals("016RQ\u0003".getBytes("UTF-8"), out.toByteArray());

        out.reset();
        PrintStream console = System.out;
        Semaphore taken = new Semaphore(0), go = new Semaphore(0);
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                console.write(b);
            }
        }, true) {
            public void println(String line) {
                if (line.equals("SEND : 032RQ")) {                     // holds the sender mid-message
                    taken.release();
                    go.acquireUninterruptibly();
                }
                super.println(line);
            }
        });
        try {
            MessageSender sender = new MessageSender(new DataOutputStream(out));
            sender.enqueue("032RQ");
            taken.acquire();
            Thread closing = new Thread(sender::sendRequest);
            closing.start();
            Thread.sleep(200);
            go.release();
            closing.join(2000);
            sender.running = false;
            Thread.sleep(100);
            assertEquals("032RQ\u0003016RQ\u0003", out.toString("UTF-8"));
        } finally {
            System.setOut(console);
        }
    }

    /** A reply frame: type, the command's two nibbles, option, end marker -1, UTF-8 body, C0 80. */
    private static byte[] frame(int type, int command, String body) throws Exception {
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        f.write(new byte[] { (byte) type, (byte) (command >> 4), (byte) (command & 15), -1, -1 });
        f.write(body.getBytes("UTF-8"));
        f.write(new byte[] { -64, -128 });
        return f.toByteArray();
    }

    @Test
    public void eachReplyKeepsItsOwnTypeAndOneSplitAcrossReadsComesOutWhole() throws Exception {
        PipedOutputStream server = new PipedOutputStream();
        Connection connection = new Connection(null, null);           // no socket or game; the inbox is set below
        connection.messages = new Vector();
        PacketReader reader = new PacketReader(new DataInputStream(new PipedInputStream(server)), connection);
        ByteArrayOutputStream burst = new ByteArrayOutputStream();
        burst.write(frame(2, 40, "OK&1"));
        burst.write(frame(4, 41, "tin"));
        server.write(burst.toByteArray());
        byte[] split = frame(2, 115, "b\u1ea1n&2");
        server.write(split, 0, 1);                                     // the type byte alone, then a cut in the body
        Thread.sleep(100);
        server.write(split, 1, 6);
        Thread.sleep(100);
        server.write(split, 7, split.length - 7);
        long end = System.currentTimeMillis() + 2000;
        while (connection.messages.size() < 3 && System.currentTimeMillis() < end)
            Thread.sleep(10);
        reader.running = false;
        server.close();
        StringBuilder got = new StringBuilder();
        for (int i = 0; i < connection.messages.size(); i++) {
            Packet e = (Packet) connection.messages.elementAt(i);
            got.append(e.type + "/" + e.command + "/" + e.label + " ");
        }
        assertEquals("2/40/OK&1 4/41/tin 2/115/b\u1ea1n&2 ", got.toString());
    }

    @Test
    public void splitDropsEmptyFieldsButKeepsATrailingOne() {
        assertArrayEquals(new String[] { "a", "b" }, BitmapFont.split("a&&b", '&'));
        assertArrayEquals(new String[] { "a", "b", "" }, BitmapFont.split("a&b&", '&'));
        assertArrayEquals(new String[] { "x" }, BitmapFont.split("&x", '&'));
        assertArrayEquals(new String[0], BitmapFont.split("", '&'));
    }

    @Test
    public void wrappingKeepsALastSingleCharacterAndEndsTheLineAtABreakAfterAWrappedWord() {
        // measured without drawing: 'a' advances 6 px, a space 3; lineY is the last line's top
        assertEquals(6, BitmapFont.drawTextWrapped(null, "a", 0, 0, 0, 0, 100));
        assertEquals(6, BitmapFont.drawTextWrapped(null, "aa\na", 0, 0, 0, 0, 100));
        assertEquals(17, BitmapFont.lineY);
        // "aaaa" / "aaaa" wrapped at 40 px, then the line break: "aa" starts a third line
        assertEquals(12, BitmapFont.drawTextWrapped(null, "aaaa aaaa\naa", 0, 0, 0, 0, 40));
        assertEquals(34, BitmapFont.lineY);
    }
}
