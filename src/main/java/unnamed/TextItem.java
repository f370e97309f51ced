/*
 * Shows a text centred on a select-box sprite and carries a separate public string value that
 * paint never draws. The TopUpScreen argument is not kept. setState changes the box frame, and
 * move keeps the sprite aligned with the coordinates.
 */
package unnamed;

import com.rennovel.game.SpriteLoader;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

final class TextItem extends ScreenItem {

    public TextItem(TopUpScreen screen, String itemText, String itemValue) {
        iconSprite = SpriteLoader.selectBoxSprite();
        width = iconSprite.getWidth();
        // The 4 extra pixels give a 2-pixel margin above and below the centred sprite.
        height = iconSprite.getHeight() + 4;
        text = itemText;
        value = itemValue;
    }
    private Sprite iconSprite;
    private String text;
    public String value;

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
        iconSprite.setPosition(this.x + width / 2 - iconSprite.getWidth() / 2, this.y + height / 2 - iconSprite.getHeight() / 2);
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final void move(int dx, int dy) {
        x += dx;
        y += dy;
        iconSprite.move(dx, dy);
    }

    public final void paint(Graphics aGraphics) {
        iconSprite.paint(aGraphics);
        // The text is centred horizontally and starts 8 pixels above the box centre.
        BitmapFont.drawCentered(aGraphics, text, -1, 0, x + width / 2, y + height / 2 - 8);
    }

    public final void setState(int aState) {
        iconSprite.setFrame(aState);
    }

    /**
     * All fields are nulled, so paint, move or setState after this would throw a
     * NullPointerException.
     */
    public final void release() {
        iconSprite = null;
        text = null;
        value = null;
    }
}
