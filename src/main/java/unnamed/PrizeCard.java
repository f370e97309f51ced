/*
 * Represents one top-up choice as a select-box sprite with a centred label, plus a public type and
 * amount that the screen can read. Types 0 and 1 take their label from GameMessages using the
 * screen's SMS manager and carry 1000 and 2000. Type 2 has a fixed label and value 0. Any other
 * type leaves the label null and the value 0. setState switches the box frame, and move keeps the
 * sprite aligned with the coordinates.
 */
package unnamed;

import com.rennovel.game.SpriteLoader;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

final class PrizeCard extends ScreenItem {

    public PrizeCard(TopUpScreen screen, int cardType) {
        type = cardType;
        if (type == 0) {
            label = GameMessages.message1000(screen.smsManager);
            value = 1000;
        } else if (type == 1) {
            label = GameMessages.message2000(screen.smsManager);
            value = 2000;
        } else if (type == 2) {
            label = "Thẻ Cào";
            value = 0;
        }
        iconSprite = SpriteLoader.selectBoxSprite();
        width = iconSprite.getWidth();
        // The 4 extra pixels leave a 2-pixel margin above and below the centred sprite.
        height = iconSprite.getHeight() + 4;
    }
    private Sprite iconSprite;
    private String label;
    public int type;
    public int value;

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

    /**
     * The sprite moves with the coordinates.
     */
    public final void move(int dx, int dy) {
        x += dx;
        y += dy;
        iconSprite.move(dx, dy);
    }

    public final void paint(Graphics aGraphics) {
        iconSprite.paint(aGraphics);
        // The label is centred horizontally and starts 8 pixels above the box centre.
        BitmapFont.drawCentered(aGraphics, label, -1, 0, x + width / 2, y + height / 2 - 8);
    }

    public final void setState(int aState) {
        iconSprite.setFrame(aState);
    }

    public final void release() {
        // Only the sprite is dropped, so paint, move or setPosition after this would throw.
        iconSprite = null;
    }

}
