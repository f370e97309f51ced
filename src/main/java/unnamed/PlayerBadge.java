/*
 * Keeps its own x and y in step with both sprites: setPosition places the chair and avatar, and
 * move shifts all three by the same amount. paint draws the chair, then the avatar, then the
 * label.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import com.rennovel.game.SpriteLoader;

/**
 * Shop entry that draws an avatar on a chair, with its price and "xu" underneath. Its size is
 * taken from the chair sprite.
 */
final class PlayerBadge extends ScreenItem {
    public Sprite body;
    public int index;
    public int price;
    private Sprite badgeSprite;

    public PlayerBadge(AvatarShopScreen parent, int avatarType, int id, int price){
        index = id;
        this.price = price;
        body = SpriteLoader.chairSprite();
        body.setFrame(0);
        // The avatar comes from the player's tier and group and from avatarType % 9, so
        // non-negative types that differ by 9 share a sprite.
        badgeSprite = SpriteLoader.avatarSprite(parent.game.myPlayer.getTier(), parent.game.myPlayer.group, avatarType % 9);
        width = body.getWidth();
        height = body.getHeight();
    }

    public final void setPosition(final int x, final int y) {
        this.x = x;
        this.y = y;
        this.body.setPosition(x, y);
        // Centres the avatar over the chair and puts it 2 pixels below the chair's top: a 30-wide
        // chair and a 20-wide avatar give x + 5.
        this.badgeSprite.setPosition(x + this.body.getWidth() / 2 - this.badgeSprite.getWidth() / 2, y + 2);
    }

    public final int getX() {
        return this.x;
    }

    public final int getY() {
        return this.y;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    public final void move(final int dx, final int dy) {
        this.x += dx;
        this.y += dy;
        this.body.move(dx, dy);
        this.badgeSprite.move(dx, dy);
    }

    public final void paint(final Graphics g) {
        this.body.paint(g);
        this.badgeSprite.paint(g);
        // The label's top sits at the avatar's bottom edge. To drawRGB, -1 as the primary colour
        // is opaque white and 0 is transparent.
        BitmapFont.drawCentered(g, new StringBuffer().append(this.price).append("xu").toString(), -1, 0, this.x + this.width / 2, this.badgeSprite.getY() + this.badgeSprite.getHeight());
    }

    public final void setState(final int state) {
    }

    /**
     * After release, paint, move and setPosition would dereference the null sprites.
     */
    public final void release() {
        this.body = null;
        this.badgeSprite = null;
    }
}
