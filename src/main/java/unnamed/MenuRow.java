/*
 * Renders one row of a menu as an icon sprite taken from a shared icon sheet, plus a text label.
 * The row keeps its own x/y and moves the sprite along with it, so the icon stays 5 pixels right
 * of the row's left edge. When painting, it checks the owning MenuView's selected value to decide
 * whether to draw a highlight.
 */
package unnamed;

import com.rennovel.game.SpriteLoader;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Menu row with an icon and a label. It is highlighted while the menu's selected value equals this
 * row's index.
 */
public final class MenuRow extends ScreenItem {
	private Sprite sprite;
	public String label;
	private int index;
	private final MenuView menu;

	public MenuRow(MenuView menu, String label, int imageIndex, int index) {
		this.menu = menu;
		// The frame given by imageIndex picks which icon of the sheet this row shows; setState can
		// switch it later.
		sprite = SpriteLoader.iconMenuSprite();
		sprite.setFrame(imageIndex);
		this.label = label;
		this.index = index;
	}

	public final void setPosition(int x, int y) {
		super.x = x;
		super.y = y;
		sprite.setPosition(x + 5, y);
	}

	public final int getX() {
		return super.x;
	}

	public final int getY() {
		return super.y;
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

	public final void move(int dx, int dy) {
		super.x += dx;
		super.y += dy;
		// Moves the sprite by the same amount, so it keeps its 5-pixel offset from the row.
		sprite.move(dx, dy);
	}

	public final void paint(Graphics g) {
		if (menu.selected == index) {
			g.setColor(117, 117, 117);
			// The highlight starts 2 pixels above the row's y. width and height come from
			// ScreenItem and are not set here.
			g.fillRect(super.x, super.y - 2, width, height);
		}
		sprite.paint(g);
		// The label starts 6 pixels right of the icon, with its top 8 pixels above the icon's
		// vertical centre.
		BitmapFont.drawText(g, label, -1, 0, sprite.getX() + sprite.getWidth() + 6, sprite.getY() + sprite.getHeight() / 2 - 8);
	}

	/**
	 * After this call the row must not be painted, moved, repositioned or given a new state,
	 * because each of those uses the sprite.
	 */
	public final void release() {
		sprite = null;
		label = null;
	}

	public final void setState(int frameIndex) {
		sprite.setFrame(frameIndex);
	}
}
