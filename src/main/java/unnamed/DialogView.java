/*
 * Draws one of five modal panels, picked by the mode given to the constructor: a status box with
 * an OK bar (0), a loading box with an animated sprite (1), a titled box with two choices (2), a
 * titled box with a single OK (3) and a plain status box (4). Each panel's size and position is
 * worked out from the screen's current width and height on every paint. Modes 2 and 3 also use the
 * icon sprite and titleHeight, which setTitle fills in; the constructor calls setTitle for exactly
 * those modes. The hit methods test touch points against the same regions, so both sides must
 * change together.
 */
package unnamed;

import com.rennovel.game.SpriteLoader;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class DialogView {
	private AppContext screen;
	private int mode;
	private String title = "";
	public int selection = -1;
	private int titleHeight;
	/**
	 * Drawn by every mode and read again on each paint, so replacing it takes effect on the next
	 * repaint.
	 */
	public String statusText = "Xin chờ...";
	private Sprite animSprite;
	private Sprite iconSprite;

	public DialogView(AppContext screen, int mode) {
		this.screen = screen;
		this.mode = mode;
		// Modes 2 and 3 dereference iconSprite while painting, so they need a title, and with it
		// an icon, before the first paint.
		if (mode == 2 || mode == 3) {
			setTitle("HƯỚNG DẪN");
		}
	}

	public final void setTitle(String title) {
		// Matching ignores case, so a title equal to the current one reloads nothing; since title
		// starts empty, the first non-empty title always loads an icon.
		if (!this.title.equalsIgnoreCase(title)) {
			this.title = title;
			if (title.equalsIgnoreCase("QUÀ TẶNG")) {
				iconSprite = SpriteLoader.giftDialogSprite();
			} else {
				iconSprite = SpriteLoader.mailDialogSprite();
			}
			// Adds 4 pixels of padding below the icon; modes 2 and 3 widen their panel by this
			// amount and shift their buttons down by half of it.
			titleHeight = iconSprite.getHeight() + 4;
		}
	}

	public final void paint(Graphics g) {
		switch (mode) {
			case 0:
				g.setColor(0, 51, 77);
				// For a 240x320 screen the panel spans x 20..220 and y 260..317, and the OK bar
				// drawn below covers y 290..310.
				g.fillRoundRect(20, screen.getHeight() - 5 - 20 - 35, screen.getWidth() - 40, 57, 10, 10);
				g.setColor(-16472648);
				g.fillRect(20, screen.getHeight() - 5 - 25, screen.getWidth() - 40, 20);
				g.drawRoundRect(20, screen.getHeight() - 5 - 20 - 35, screen.getWidth() - 40, 57, 10, 10);
				BitmapFont.drawCentered(g, "OK", -65536, -1, screen.getWidth() / 2, screen.getHeight() - 5 - 22);
				BitmapFont.drawCentered(g, statusText, -1, -1, screen.getWidth() / 2, screen.getHeight() - 5 - 20 - 20 - 5);
				break;
			case 1:
				// Loaded lazily on the first paint in this mode and then reused.
				if (animSprite == null) {
					animSprite = SpriteLoader.loadingSprite();
				}
				g.setColor(0, 51, 77);
				g.fillRoundRect(screen.getWidth() / 6, screen.getHeight() - 20 - 30, 2 * screen.getWidth() / 3, 50, 10, 10);
				g.setColor(18, 87, 104);
				g.drawRoundRect(screen.getWidth() / 6, screen.getHeight() - 20 - 30, 2 * screen.getWidth() / 3, 49, 10, 10);
				BitmapFont.drawCentered(g, statusText, -1, -1, screen.getWidth() / 2, screen.getHeight() - 20);
				animSprite.setPosition(screen.getWidth() / 2 - animSprite.getWidth() / 2, screen.getHeight() - 50 + 15 - animSprite.getHeight() / 2);
				animSprite.paint(g);
				// Steps the animation once per paint, so its speed follows the repaint rate.
				animSprite.nextFrame();
				break;
			case 2:
				g.setColor(0, 51, 77);
				// With a 240x320 screen and titleHeight 24 the panel runs from y 68 to 252 (3h/4 +
				// titleHeight/2), and the divider sits 22 pixels above that bottom at y 230.
				g.fillRoundRect(screen.getWidth() / 6, screen.getHeight() / 4 - titleHeight / 2, 2 * screen.getWidth() / 3, screen.getHeight() / 2 + titleHeight, 7, 7);
				g.setColor(18, 87, 104);
				g.drawRoundRect(screen.getWidth() / 6, screen.getHeight() / 4 - titleHeight / 2, 2 * screen.getWidth() / 3, screen.getHeight() / 2 + titleHeight, 7, 7);
				g.drawLine(screen.getWidth() / 6, 3 * screen.getHeight() / 4 + titleHeight / 2 - 22, 5 * screen.getWidth() / 6, 3 * screen.getHeight() / 4 + titleHeight / 2 - 22);
				screen.getHeight();
				BitmapFont.drawTextWrapped(g, statusText, -1, -1, screen.getWidth() / 6 + 5, screen.getHeight() / 4 + titleHeight / 2 + 5, 2 * screen.getWidth() / 3 - 10);
				BitmapFont.drawText(g, "Đồng ý", -1, -1, screen.getWidth() / 6 + 5, 3 * screen.getHeight() / 4 + titleHeight / 2 - 20);
				BitmapFont.drawText(g, "Bỏ qua", -1, -1, 5 * screen.getWidth() / 6 - 5 - BitmapFont.textWidth("Bỏ qua"), 3 * screen.getHeight() / 4 + titleHeight / 2 - 20);
				// The icon, a 4-pixel gap and the title are treated as one unit, so the unit can
				// be centred horizontally.
				int contentWidth = BitmapFont.textWidth(title) + 4 + iconSprite.getWidth();
				iconSprite.nextFrame();
				iconSprite.setPosition(screen.getWidth() / 2 - contentWidth / 2, screen.getHeight() / 4 - titleHeight / 2 + 2);
				iconSprite.paint(g);
				// Puts the title's top 16 pixels above the icon's bottom edge, just right of the
				// gap.
				BitmapFont.drawText(g, title, -256, 0, iconSprite.getX() + iconSprite.getWidth() + 4, iconSprite.getY() + iconSprite.getHeight() - 16);
				break;
			case 3:
				g.setColor(0, 51, 77);
				g.fillRoundRect(screen.getWidth() / 6, screen.getHeight() / 4 - titleHeight / 2, 2 * screen.getWidth() / 3, screen.getHeight() / 2 + titleHeight, 7, 7);
				g.setColor(18, 87, 104);
				g.drawRoundRect(screen.getWidth() / 6, screen.getHeight() / 4 - titleHeight / 2, 2 * screen.getWidth() / 3, screen.getHeight() / 2 + titleHeight, 7, 7);
				g.drawLine(screen.getWidth() / 6, 3 * screen.getHeight() / 4 + titleHeight / 2 - 22, 5 * screen.getWidth() / 6, 3 * screen.getHeight() / 4 + titleHeight / 2 - 22);
				screen.getHeight();
				BitmapFont.drawTextWrapped(g, statusText, -1, -1, screen.getWidth() / 6 + 5, screen.getHeight() / 4 + titleHeight / 2 + 5, 2 * screen.getWidth() / 3 - 10);
				BitmapFont.drawCentered(g, "OK", -1, -1, screen.getWidth() / 2, 3 * screen.getHeight() / 4 + titleHeight / 2 - 20);
				int hintWidth = BitmapFont.textWidth(title) + 4 + iconSprite.getWidth();
				iconSprite.nextFrame();
				iconSprite.setPosition(screen.getWidth() / 2 - hintWidth / 2, screen.getHeight() / 4 - titleHeight / 2 + 2);
				iconSprite.paint(g);
				BitmapFont.drawText(g, title, -256, 0, iconSprite.getX() + iconSprite.getWidth() + 4, iconSprite.getY() + iconSprite.getHeight() - 16);
				break;
			case 4:
				g.setColor(0, 51, 77);
				g.fillRoundRect(20, screen.getHeight() - 5 - 20 - 35, screen.getWidth() - 40, 57, 10, 10);
				g.setColor(18, 87, 104);
				g.drawRoundRect(20, screen.getHeight() - 5 - 20 - 35, screen.getWidth() - 40, 57, 10, 10);
				BitmapFont.drawCentered(g, statusText, -1, -1, screen.getWidth() / 2, screen.getHeight() - 5 - 20 - 20 - 5);
				break;
		}
	}

	public final boolean hitOk(int x, int y) {
		// A 200x60 region centred horizontally on the bottom 60 pixels, which covers mode 0's OK
		// bar.
		return AppContext.containsPoint(x, y, screen.getWidth() / 2 - 100, screen.getHeight() - 60, 200, 60);
	}

	public final boolean hitAccept(int x, int y) {
		// A 40x40 square whose bottom edge is the panel bottom; on 240x320 with titleHeight 24 it
		// spans (40,212)..(80,252), around the accept label.
		return AppContext.containsPoint(x, y, screen.getWidth() / 6, 3 * screen.getHeight() / 4 + titleHeight / 2 - 40, 40, 40);
	}

	public final boolean hitCancel(int x, int y) {
		// Starts 10 pixels left of where the cancel label is drawn, keeping the 40x40 target
		// inside the panel's right edge.
		return AppContext.containsPoint(x, y, 5 * screen.getWidth() / 6 - 15 - BitmapFont.textWidth("Bỏ qua"), 3 * screen.getHeight() / 4 + titleHeight / 2 - 40, 40, 40);
	}
}
