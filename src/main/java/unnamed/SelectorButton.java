/*
 * Draws one tab of the RankScreen's tab bar as a filled box with an icon centred in it. When the
 * tab id equals the screen's selected index, the box is lighter and gets a white triangle marker.
 * setPosition must run before paint, because paint reads the sprite's position to place the
 * marker. The class keeps its own public position and size instead of extending ScreenItem.
 */
package unnamed;

import com.rennovel.game.SpriteLoader;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

final class SelectorButton {

    private final RankScreen parent;

    public SelectorButton(RankScreen screen, int tabId, int w, int h) {
        parent = screen;
        width = w;
        height = h;
        index = tabId;
        sprite = SpriteLoader.topBarIconSprite(tabId);
    }
    public int x;
    public int y;
    public int width;
    public int height;
    private int index;
    private Sprite sprite;

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
        // Both branches centre the icon the same way, so the layer does not change the placement.
        if (parent.layer == 0 || parent.layer == 2) {
            sprite.setPosition(x + width / 2 - sprite.getWidth() / 2, y + height / 2 - sprite.getHeight() / 2);
        } else {
            sprite.setPosition(x + width / 2 - sprite.getWidth() / 2, y + height / 2 - sprite.getHeight() / 2);
        }
    }

    public final void paint(Graphics aGraphics) {
        // The selected index is fetched again for the marker, so both checks use the screen's
        // current value.
        if (index == RankScreen.getSelectedIndex(parent)) {
            aGraphics.setColor(230, 115, 63);
        } else {
            aGraphics.setColor(219, 85, 45);
        }
        aGraphics.fillRect(x, y, width, height);
        if (index == RankScreen.getSelectedIndex(parent)) {
            aGraphics.setColor(16777215);
            // The marker of the selected tab points right in layout 1 and down otherwise.
            if (parent.layer != 0 && parent.layer != 2) {
                // The base lies on the box's right edge and spans half the icon's height. For a
                // 16-pixel icon it runs 4 pixels above to 4 below the centre, with the tip 2
                // pixels right of the icon.
                aGraphics.fillTriangle(x + width, y + height / 2 - sprite.getHeight() / 4, x + width, y + height / 2 + sprite.getHeight() / 4, sprite.getX() + sprite.getWidth() + 2, sprite.getY() + sprite.getHeight() / 2);
            } else {
                // The base lies on the box's bottom edge and spans half the icon's width, with the
                // tip 2 pixels below the icon.
                aGraphics.fillTriangle(x + width / 2 - sprite.getWidth() / 4, y + height, x + width / 2 + sprite.getWidth() / 4, y + height, x + width / 2, sprite.getY() + sprite.getHeight() + 2);
            }
        }
        sprite.paint(aGraphics);
    }
}
