package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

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
