/*
 * Translates platform key codes into the game's own codes through one lazily built instance. map
 * tries the digit range first, then a fixed table of pound, star, clear and soft-key codes, and
 * only then asks a private blank Canvas for the key's game action; any code none of these steps
 * recognises comes back unchanged.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Turns a platform key code into the game's codes: -201/-202/-203 soft left/right/middle,
 * 221-225 up/down/left/right/fire, 200-209 the digits, 211 clear, 212 star. Other codes stay raw.
 */
public final class KeyMapper {

    private static KeyMapper instance;
    private final Canvas canvas;

    private KeyMapper() {
        // The canvas is never shown; it exists only so getGameAction can be called for a key code.
        canvas = new Canvas() {
            protected void paint(Graphics g) {
            }
        };
    }

    public static KeyMapper getInstance() {
        if (instance == null)
            instance = new KeyMapper();
        return instance;
    }

    // The platform's name, sent with a registration.
    public static String sessionToken() {
        String platform = System.getProperty("microedition.platform");
        return platform == null ? "" : platform;
    }

    public int map(int keyCode) {
        // Digits are handled before getGameAction is consulted, so they never become directions;
        // KEY_NUM7 (55) gives 207.
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9)
            return 200 + keyCode - Canvas.KEY_NUM0;
        switch (keyCode) {
        case Canvas.KEY_POUND:
        case -8:
            return 211;
        case Canvas.KEY_STAR:
            return 212;
        case -6:
        case -21:
            return -201;
        case -7:
        case -22:
            return -202;
        case -5:
        case -20:
            return -203;
        }
        int action;
        try {
            action = canvas.getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return keyCode;
        }
        switch (action) {
        case Canvas.UP:
            return 221;
        case Canvas.DOWN:
            return 222;
        case Canvas.LEFT:
            return 223;
        case Canvas.RIGHT:
            return 224;
        case Canvas.FIRE:
            return 225;
        }
        return keyCode;
    }
}
