/*
 * Builds a selectable button from a background sprite, an icon sprite and a text label, all placed
 * relative to the item's own box. setPosition centres the background in the box and puts the icon
 * 5 pixels in from the background's left edge, centred vertically. move shifts the box and both
 * sprites by the same amount, and setState only changes the background frame. The HomeScreen
 * argument is not kept.
 */
package unnamed;

import com.rennovel.game.SpriteLoader;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

final class ActionButton extends ScreenItem {

    public ActionButton(HomeScreen screen, String text) {
        bgSprite = SpriteLoader.selectBoxSprite();
        iconSprite = SpriteLoader.serverRoomIconSprite();
        label = text;
        width = bgSprite.getWidth();
        // The box is 6 pixels taller than the background, so centring leaves 3 pixels above and
        // below it.
        height = bgSprite.getHeight() + 6;
    }
    private Sprite bgSprite;
    private Sprite iconSprite;
    private String label;

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
        bgSprite.setPosition(this.x + width / 2 - bgSprite.getWidth() / 2, this.y + height / 2 - bgSprite.getHeight() / 2);
        iconSprite.setPosition(bgSprite.getX() + 5, bgSprite.getY() + bgSprite.getHeight() / 2 - iconSprite.getHeight() / 2);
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

    /**
     * The background and the icon move with the coordinates.
     */
    public final void move(int dx, int dy) {
        x += dx;
        y += dy;
        bgSprite.move(dx, dy);
        iconSprite.move(dx, dy);
    }

    public final void paint(Graphics aGraphics) {
        bgSprite.paint(aGraphics);
        iconSprite.paint(aGraphics);
        BitmapFont.drawCentered(aGraphics, label, -1, 0, x + width / 2, y + height / 2 - 8);
    }

    /**
     * After this the sprites are null, so paint, move, setPosition or setState would throw a
     * NullPointerException.
     */
    public final void release() {
        bgSprite = null;
        iconSprite = null;
        label = null;
    }

    public final void setState(int aState) {
        bgSprite.setFrame(aState);
    }
}
