/*
 * Shows the rules text as a credits-style crawl that moves up 2 px per update and starts again
 * from below once it has passed the top. draw paints the text first and then covers the header and
 * bottom strips with opaque fills and sprites, so the text seems to slide behind them. The text's
 * height is measured while drawing and fed back into update. Fire, or a tap on the bottom-centre
 * area, returns through owner.goBack.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

import com.rennovel.game.PiPoGame;
import com.rennovel.game.SpriteLoader;

public final class RulesScreen extends BaseWidget {
	private SpriteLoader design;
	private Sprite bottomSprite;

	/**
	 * Y of the first text line; it starts at the top of the bottom strip, so the text comes in
	 * from below.
	 */
	private int scrollY;
	/**
	 * Set only by draw; until the first draw it is 0, and the text scrolls only as far as y 0
	 * before it restarts.
	 */
	private int textHeight;

	private TiledLayer logoLayer;

	private Sprite headerSprite;
	private Sprite cornerSprite;		
		
	public RulesScreen(AppContext owner) {
		super(owner);
		PiPoGame game = (PiPoGame)owner.gameLoop;		
		design = game.app.gameDesign;
		bottomSprite = SpriteLoader.backBottomSprite();
		logoLayer = SpriteLoader.topBarLayer(width);
		headerSprite = SpriteLoader.topBoardSprite();
		cornerSprite = SpriteLoader.buttonSprite();
		cornerSprite.setFrame(1);
		
		scrollY = height - bottomSprite.getHeight();

		bottomSprite.setPosition(width / 2 - bottomSprite.getWidth() / 2,
				height - bottomSprite.getHeight());
		headerSprite.setPosition(width/2 - headerSprite.getWidth()/2, 0);
		logoLayer.setPosition(width/2 - logoLayer.getWidth()/2, headerSprite.getHeight()/2 - logoLayer.getHeight()/2);
		cornerSprite.setPosition(width/2 - cornerSprite.getWidth()/2, height - 3 - cornerSprite.getHeight());
	}

	public void onPointerPressed(int x, int y) {

	}

	/**
	 * Moves 2 px per call. Example: text 300 px high restarts once scrollY reaches -300.
	 */
	public void update() {
		// scroll the rules text upwards and restart it once it has left the screen
		if (scrollY > -textHeight)
			scrollY -= 2;
		else
			scrollY = height - bottomSprite.getHeight();
	}

	public void draw(Graphics g) {
		g.setColor(0x002C37);
		g.fillRect(0, 0, width, height);
		BitmapFont.drawTextWrapped(g, GameMessages.rulesText, 0xFFFFFFFF, 0, 0, scrollY, width);
		// lineY is the Y of the text's last line, and each line is 17 pixels high.
		textHeight = BitmapFont.lineY + 17 - scrollY;
		// Painted after the text so that lines scrolled into the header band are hidden.
		g.setColor(0x002C37);
		g.fillRect(0, 0, width, headerSprite.getHeight());
		logoLayer.paint(g);
		headerSprite.paint(g);
		BitmapFont.drawCentered(g, "GIỚI THIỆU", 0xFFFFFFFF, 0, headerSprite.getX() + headerSprite.getWidth()/2, headerSprite.getY() + headerSprite.getHeight()/2 - 8);		
		g.setColor(0x002C37);
		// The same covering for the bottom strip hides text that has not yet scrolled into view.
		g.fillRect(0, height - bottomSprite.getHeight(), width, bottomSprite.getHeight());
		bottomSprite.paint(g);		
	}

	public void releaseResources() {
		bottomSprite = null;
		logoLayer = null;
		headerSprite = null;
		cornerSprite = null;
	}

	public void handleEvent(Packet packet) {
		
	}

	public void onUp() {
		
	}

	public void onDown() {
		
	}
	
	public void onLeftSoftKey()
	{
		
	}
	
	public void onRightSoftKey()
	{
		
	}
	
	public void onFire() {
		owner.goBack();
	}

	public void onKey(int key) {

	}

	/**
	 * The hit area is the middle third of the width and the bottom 40 px: with width 240, x runs
	 * from 80 to 160.
	 */
	public void onPointerReleased(int x, int y) {
		// tap on the button area at the bottom centre
		if(containsPoint(x, y, width/3, height - 40, width/3, 40)) {
			owner.goBack();
			return;
		}	
	}
	
	public void onLeft() {

	}
	public void onRight() {

	}
	
}
