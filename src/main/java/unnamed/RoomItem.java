/*
 * Draws one lobby room entry: a selection box, an icon, the room title and an occupancy count
 * shown against a fixed capacity of 72. The item's bounds are the box's size, and setPosition and
 * move keep both sprites aligned with the stored x and y. paint draws the text from those same
 * fields.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import com.rennovel.game.SpriteLoader;

final class RoomItem extends ScreenItem {
	private Sprite roomSprite;
	private Sprite iconSprite;
	private String title;
	private int count = 0;
	private int capacity = 72;
	
	public RoomItem(LobbyScreen owner, int id, int count) {
		roomSprite = SpriteLoader.selectBoxSprite();
		iconSprite = SpriteLoader.serverRoomIconSprite();
		iconSprite.setFrame(1);
		// The id is zero-based, so id 0 is shown as "Phòng 1".
		title = "Phòng "+(id + 1);
		this.count = count;
		width = roomSprite.getWidth();
		height = roomSprite.getHeight();
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
		roomSprite.setPosition(this.x + width/2 - roomSprite.getWidth()/2, this.y + height/2 - roomSprite.getHeight()/2);
		// The icon sits 5 px inside the box's left edge and is centred vertically.
		iconSprite.setPosition(roomSprite.getX() + 5, roomSprite.getY() + roomSprite.getHeight()/2 - iconSprite.getHeight()/2);
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void move(int x, int y) {
		this.x += x;
		this.y += y;

		roomSprite.move(x, y);
		iconSprite.move(x, y);
	}

	public void paint(Graphics g) {
		roomSprite.paint(g);
		iconSprite.paint(g);
		BitmapFont.drawCentered(g, title, 0xFFFFFFFF, 0, x + width/2, y + height/2 - 8);
		// The count is right-aligned 10 px from the item's right edge.
		BitmapFont.drawText(g, count + "/" + capacity, 0xFFFFFFFF, 0xFF04A5B8, x + width - 10 - BitmapFont.textWidth(count + "/" + capacity), y + height/2 - 8);
	}

	public void release() {
		roomSprite = null;
		title = null;
	}

	/**
	 * The menu passes 0 for normal and 1 for selected, and these values are used directly as the
	 * box's frame.
	 */
	public void setState(int state) {
		roomSprite.setFrame(state);
	}
}
