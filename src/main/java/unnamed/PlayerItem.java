/*
 * Draws one row of a ranking list: a chair sprite with an avatar placed on it, the player's
 * gender, money and experience to its right, and the name under the avatar. The avatar is chosen
 * from the rank for the experience, the gender and the tier. paint reads the owning RankScreen's
 * layer, originX and the panel's selected index to pick the row colour. The row's width and height
 * are set only through setSize, which paint relies on.
 */
package unnamed;

import com.rennovel.game.Player;
import com.rennovel.game.SpriteLoader;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

final class PlayerItem extends ScreenItem {

    private final RankScreen parent;

    public PlayerItem(RankScreen sc, int i, String playerName, int cash, int exp, int gen, int tier) {
        parent = sc;
        index = i;
        name = playerName;
        money = cash;
        experience = exp;
        gender = gen;
        avatarSprite = SpriteLoader.chairSprite();
        badgeSprite = SpriteLoader.avatarSprite(Player.getRank(experience), gender, tier);
    }
    private int index;
    private Sprite avatarSprite;
    private Sprite badgeSprite;
    private String name;
    private int money;
    private int experience;
    private int gender;

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
        avatarSprite.setPosition(x, y);
        // The avatar is centred horizontally over the chair, 2 pixels below its top.
        badgeSprite.setPosition(x + avatarSprite.getWidth() / 2 - badgeSprite.getWidth() / 2, y + 2);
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

    public final void setSize(int w, int h) {
        width = w;
        height = h;
    }

    public final void move(int dx, int dy) {
        x += dx;
        y += dy;
        avatarSprite.move(dx, dy);
        badgeSprite.move(dx, dy);
    }

    public final void paint(Graphics aGraphics) {
        // In layers 0 and 2 the selected row is highlighted. In layer 1 the highlight appears only
        // when originX is 1, and with originX 0 every row is plain. Any other combination leaves
        // whatever colour the Graphics already held.
        if (parent.layer == 0 || parent.layer == 2) {
            if (index != parent.panel.selected) {
                aGraphics.setColor(218, 200, 160);
            } else {
                aGraphics.setColor(230, 115, 63);
            }
        } else if (parent.layer == 1) {
            if (parent.originX == 1) {
                if (index != parent.panel.selected) {
                    aGraphics.setColor(218, 200, 160);
                } else {
                    aGraphics.setColor(230, 115, 63);
                }
            } else if (parent.originX == 0) {
                aGraphics.setColor(218, 200, 160);
            }
        }
        // The fill uses the chair's height, not the row height, so a taller row leaves a gap
        // below.
        aGraphics.fillRect(x, y, width, avatarSprite.getHeight());
        avatarSprite.paint(aGraphics);
        badgeSprite.paint(aGraphics);
        String s;
        if (gender == 0) {
            s = "Giới tính: Nam";
        } else {
            s = "Giới tính: Nữ";
        }
        s += "\nTiền: " + money + "\n";
        s += "Kinh nghiệm: " + experience + "\n";
        // The three info lines start 27 pixels above the row centre, just right of the chair with
        // a 10-pixel gap.
        BitmapFont.drawText(aGraphics, s, -16777216, 0, avatarSprite.getX() + avatarSprite.getWidth() + 10, y + height / 2 - 27);
        String displayName = "";
        // Names of 11 or more characters are cut to their first 10 characters plus "...". A
        // 14-character name therefore shows 10 characters and "...".
        if (name.length() < 11) {
            displayName = name;
        } else {
            displayName = name.substring(0, 10) + "...";
        }
        BitmapFont.drawCentered(aGraphics, displayName, -1, 0, badgeSprite.getX() + badgeSprite.getWidth() / 2, badgeSprite.getY() + badgeSprite.getHeight());
    }

    /**
     * Rows have no frame states, so the selection shows only through the fill colour chosen in
     * paint.
     */
    public final void setState(int aState) {
    }

    public final void release() {
        avatarSprite = null;
        badgeSprite = null;
        name = null;
    }

}
