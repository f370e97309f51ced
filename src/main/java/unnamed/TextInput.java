/*
 * Keeps an editable one-line text with a caret and paints it inside a clipped box, scrolled so the
 * caret stays visible. onKey routes digit keys through multi-tap when keyPad is set, or else looks
 * the code up in the character table, and both paths add text through insert. Between keys, tick
 * must be called every frame: it drives the caret's blinking and commits a pending multi-tap
 * letter once enough time has passed. Caret moves, deletion, setText and losing focus also commit
 * the pending letter at once.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A one-line text field drawn on the canvas. With keyPad set, the digit keys cycle through their
 * letters (multi-tap); otherwise a key's code gives its character through keyCodes and keyChars.
 */
public final class TextInput {

    // Raw codes of the character keys of a qwerty keypad, and the characters they type.
    public static int[] keyCodes;
    public static char[] keyChars;

    static {
        // Each code is the character's own value, so a key is matched by the character it types;
        // 'a' has code 97.
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 .,@_-!?";
        keyCodes = new int[chars.length()];
        keyChars = new char[chars.length()];
        for (int i = 0; i < keyCodes.length; i++) {
            keyChars[i] = chars.charAt(i);
            keyCodes[i] = chars.charAt(i);
        }
    }

    /**
     * Indexed by digit: key 2 cycles through a, b, c, 2 and then wraps back to a.
     */
    private static final String[] MULTI_TAP = { " 0", ".,?!1@_-", "abc2", "def3", "ghi4", "jkl5",
            "mno6", "pqrs7", "tuv8", "wxyz9" };
    // Frames of GameLoop.frameDelay before a pending multi-tap letter is committed.
    private static final int COMMIT_MS = 1000;

    public boolean passwordMode;
    private boolean keyPad;
    private int maxLength;
    // 2 accepts digits only
    private int inputMode;
    private boolean focused;
    private StringBuffer text = new StringBuffer();
    private int caret;
    /**
     * -1 when no letter is open; otherwise the key whose letter sits just left of the caret and
     * may still be replaced.
     */
    private int pendingKey = -1;
    private int pendingIndex;
    private int pendingTime;
    private int blink;

    public TextInput(int maxLength, int inputMode, boolean password, boolean keyPad) {
        this.maxLength = maxLength;
        this.inputMode = inputMode;
        this.passwordMode = password;
        this.keyPad = keyPad;
    }

    public void setFocused(boolean focused) {
        if (!focused)
            pendingKey = -1;
        this.focused = focused;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setInputMode(int inputMode) {
        this.inputMode = inputMode;
    }

    public void tick() {
        // The caret is shown while blink / 500 is even, so it toggles every 500 units of
        // frameDelay.
        blink += GameLoop.frameDelay;
        if (pendingKey >= 0) {
            pendingTime += GameLoop.frameDelay;
            if (pendingTime >= COMMIT_MS)
                pendingKey = -1;
        }
    }

    public void paint(Graphics g, int x, int y, int w, int h) {
        String shown = text.toString();
        if (passwordMode) {
            StringBuffer stars = new StringBuffer();
            for (int i = 0; i < shown.length(); i++)
                stars.append('*');
            shown = stars.toString();
        }
        int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
        g.clipRect(x, y, w, h);
        int caretX = BitmapFont.textWidth(shown.substring(0, caret));
        // Example: with w 100 and caretX 120, shift is 24, and the caret lands at x + 98, just
        // inside the box.
        int shift = caretX > w - 4 ? caretX - (w - 4) : 0;
        BitmapFont.drawText(g, shown, -16777216, 0, x + 2 - shift, y + 2);
        if (focused && (blink / 500) % 2 == 0) {
            g.setColor(0);
            g.drawLine(x + 2 - shift + caretX, y + 2, x + 2 - shift + caretX, y + h - 3);
        }
        // Restoring the caller's clip keeps later drawing from being cut to this box.
        g.setClip(clipX, clipY, clipW, clipH);
    }

    public String getText() {
        return text.toString();
    }

    public void setText(String value) {
        text = new StringBuffer(value == null ? "" : value);
        caret = text.length();
        pendingKey = -1;
    }

    public String getPassword() {
        return getText();
    }

    public void setPassword(String value) {
        setText(value);
    }

    public void moveLeft() {
        pendingKey = -1;
        if (caret > 0)
            caret--;
    }

    public void moveRight() {
        pendingKey = -1;
        if (caret < text.length())
            caret++;
    }

    public boolean canDelete() {
        return caret > 0;
    }

    public void deleteChar() {
        pendingKey = -1;
        if (caret > 0) {
            text.deleteCharAt(--caret);
        }
    }

    public void reset() {
        // An unfocused field keeps its text.
        if (focused)
            setText("");
    }

    public void onKey(int keyCode) {
        if (!focused)
            return;
        if (keyPad && keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
            String letters = inputMode == 2 ? String.valueOf((char) keyCode) : MULTI_TAP[keyCode - Canvas.KEY_NUM0];
            // A repeated press replaces the character at caret - 1; with "abc2", the fourth press
            // gives '2' and the fifth gives 'a' again.
            if (keyCode == pendingKey && inputMode != 2) {
                pendingIndex = (pendingIndex + 1) % letters.length();
                text.setCharAt(caret - 1, letters.charAt(pendingIndex));
                pendingTime = 0;
            } else if (insert(letters.charAt(0)) && inputMode != 2) {
                pendingKey = keyCode;
                pendingIndex = 0;
                pendingTime = 0;
            }
            return;
        }
        // Without keyPad, digit keys land here too, since '0' to '9' are in the table; codes
        // missing from the table are ignored.
        for (int i = 0; i < keyCodes.length; i++) {
            if (keyCode == keyCodes[i]) {
                pendingKey = -1;
                insert(keyChars[i]);
                return;
            }
        }
    }

    private boolean insert(char c) {
        // A false result tells onKey that nothing was added, so it does not open a multi-tap
        // letter.
        if (text.length() >= maxLength || (inputMode == 2 && (c < '0' || c > '9')))
            return false;
        text.insert(caret++, c);
        return true;
    }
}
