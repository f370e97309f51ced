/*
 * Shows a paged grid of avatars built from an '&'-separated list of id/price pairs, and lets the
 * player move a selection by keys or touch and buy the selected item. The key and pointer handlers
 * only change the selection, the page offset and the flags. update() runs the slide animation and
 * sends any pending request, and draw() paints the screen. The inherited originX field is the
 * state that all handlers share: 0 while browsing, 1 while awaiting the server, and 2 while a
 * result is shown. handleEvent() gathers the reply in chunks and, on success, applies the avatar
 * and deducts its price.
 */
package unnamed;

import com.rennovel.game.PiPoGame;
import com.rennovel.game.PiPoOnline;
import com.rennovel.game.SpriteLoader;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

public final class AvatarShopScreen extends BaseWidget{

	public SpriteLoader 	 gameDesign;
	private GameClient       client; 

	private DialogView buyDialog;
	private DialogView resultDialog;
	public PiPoOnline game;

	private Sprite backButton;
	private Sprite buyButton;
	private Sprite nextButton;
	private Sprite avatarSprite;
	private Sprite shopIcon;

	private TiledLayer headerBar;

	private PlayerBadge items[];
	private Sprite pageMarkers[]; 

	private int pointerX;
	private int pointerY;
	/**
	 * Set by onFire or by a tap on an item, and consumed by the next update(), which sends the
	 * request once and resets this to ACTION_NONE.
	 */
	private int pendingAction;

	private String avatarList;



	/**
	 * Gathers the reply chunks across handleEvent calls; it is cleared after the final chunk, so
	 * the next purchase starts empty.
	 */
	private String responseBuffer = ""; 

	private static final int ACTION_NONE = 0;
	private static final int ACTION_BUY_CHAR = 1;


	private int columns;
	private int rows;
	/**
	 * Index of the first item on the visible page; it always moves by a whole page (columns*rows)
	 * together with selectedIndex, which keeps the up and down bounds inside the page.
	 */
	private int pageOffset;

	private int selectedIndex;

	private boolean scrollingNext;
	private boolean scrollingPrev;

	/**
	 * Counts the update() ticks of the current slide, from 0 up to SCROLL_STEP_MAX.
	 */
	private int animationStep;


	private static final int SCROLL_STEP_MAX = 4;

	public AvatarShopScreen( AppContext owner, String avatarList ){
		super( owner );

		game = ((PiPoGame)owner.gameLoop).app;

		gameDesign = ((PiPoGame)owner.gameLoop).app.gameDesign; 
		client     = ((PiPoGame)owner.gameLoop).gameServerClient; 

		this.avatarList = avatarList;

		buyDialog = new DialogView( this.owner, 1 );

		resultDialog = new DialogView( this.owner, 0 );


		nextButton = SpriteLoader.buttonSprite();
		nextButton.setFrame( 3 );
		buyButton = SpriteLoader.buttonSprite();
		buyButton.setFrame( 1 );
		backButton = SpriteLoader.buttonSprite();
		backButton.setFrame( 0 );
		avatarSprite = SpriteLoader.backBottomSprite();
		shopIcon = SpriteLoader.iconMenuSprite();
		shopIcon.setFrame( 4 );

		headerBar = SpriteLoader.topBarLayer(54);
		// Places the header bar so that its bottom edge sits at y=40, the height of the title
		// strip that draw() fills.
		headerBar.setPosition(0, 40-headerBar.getHeight());

		shopIcon.setPosition(5, 20-shopIcon.getHeight()/2);
		avatarSprite.setPosition( width/2-avatarSprite.getWidth()/2, height-avatarSprite.getHeight());
		buyButton.setPosition( width/2-buyButton.getWidth()/2, height-3-buyButton.getHeight() );
		backButton.setPosition( 5, height-3-backButton.getHeight() );
		nextButton.setPosition( width-nextButton.getWidth()-5, height-3-nextButton.getHeight() );


		// entries are "id/price" separated by '&'
		String avatarArray[] = BitmapFont.split( this.avatarList, '&' );
		items = new PlayerBadge[avatarArray.length];

		String itemPrice[];
		for( int i=0; i<avatarArray.length; i++ ){
			itemPrice = BitmapFont.split(avatarArray[i],'/');
			// Both fields go through Integer.parseInt, so a non-numeric id or price throws
			// NumberFormatException. The price shown (and deducted on success) is the one the server charges.
			items[i] = new PlayerBadge( this, i, Integer.parseInt(itemPrice[0]), Integer.parseInt(itemPrice[1]) );
		}

		// The grid shape depends on the inherited layer value: 0 or 2 give 3x3 pages, and any
		// other value gives 4x2.
		if( layer == 0 || layer == 2 ){
			columns = 3;
			rows = 3;
		} else {
			columns = 4;
			rows = 2;
		}

		// lay items out in a grid, one screen width per page
		for( int i=0; i<items.length; i++ ){
			// x is the column slot plus centring plus one screen width per page; with width 240
			// and 3 columns each slot is 76 pixels, so item 10 (page 1, column 1) starts near
			// 81+240. y splits the area below the 40-pixel header and above the buy button into
			// rows and centres the item vertically in its row.
			items[i].setPosition(
								  (width-10)/columns*(i%columns)+5 + ((width-10)/columns-items[i].body.getWidth())/2 + i/(columns*rows)*width,
								  i%(columns*rows)/columns*(height-40-buyButton.getHeight()-10)/rows+40 + (height-40-buyButton.getHeight()-10)/(rows<<1) - items[i].height/2
								  );
		}

		// One marker per page, rounding up: 10 items at 9 per page give 2 markers.
		if( items.length % (columns*rows) == 0 )
			pageMarkers = new Sprite[items.length/(columns*rows)];
		else
			pageMarkers = new Sprite[items.length/(columns*rows)+1];

		for( int i=0; i<pageMarkers.length; i++ )
			pageMarkers[i] = SpriteLoader.pagePointSprite();

		for( int i=0; i<pageMarkers.length; i++ )
			pageMarkers[i].setPosition( width/2-pageMarkers.length*(pageMarkers[i].getWidth()+5)/2+i*(pageMarkers[i].getWidth()+5), height-buyButton.getHeight()-5-pageMarkers[i].getHeight() );
	}

	public final void update(){

		if( pageMarkers != null ){
			for( int i=0; i<pageMarkers.length; i++ )
				pageMarkers[i].setFrame(0);
			// Highlights the marker of the page that holds the selection.
			pageMarkers[selectedIndex/(columns*rows)].setFrame(1);
		}



		// With width 178 each step moves 44 pixels, so four steps cover 176 and the final move
		// adds the remaining 2; with width 240 the remainder is 0.
		if( scrollingNext ){
			for( int i=0; i<items.length; i++ )
				items[i].move( -width/4, 0 );
			animationStep++;
			if( animationStep == SCROLL_STEP_MAX ){
				scrollingNext = false;
				animationStep = 0;
				// move the remainder left over by the integer step
				for( int i=0; i<items.length; i++ )
					items[i].move( -(width-SCROLL_STEP_MAX*(width/4)), 0 );
			}
		} else if( scrollingPrev ){
			for( int i=0; i<items.length; i++ )
				items[i].move( width/4, 0 );
			animationStep++;
			if( animationStep == SCROLL_STEP_MAX ){
				scrollingPrev = false;
				animationStep = 0;
				for( int i=0; i<items.length; i++ )
					items[i].move( width-SCROLL_STEP_MAX*(width/4), 0 );
			}
		}
		// The buy request is sent here instead of from the key handler. Setting originX to 1 shows
		// buyDialog and blocks navigation and the right soft key until a reply arrives; with the
		// connection lost nothing is sent, and nothing waits.
		switch( pendingAction ){
			case ACTION_BUY_CHAR:
				client.requestBuyAvatar( items[selectedIndex].index );
				pendingAction = ACTION_NONE;
				if( client.game.isConnected() )
					originX = 1;
				break;
		}
	}

	public final void draw( Graphics g ){
		g.setColor( 0, 44, 55 );
		g.fillRect( 0, 0, width, height );

		avatarSprite.paint(g);
		nextButton.paint(g);
		backButton.paint(g);

		g.setColor( 0xFFFFFF );
		g.fillRect( 5, 0, width-10, height-backButton.getHeight()-10 );

		g.setColor( 0,0,0 );
		g.fillRect( 0, 0, width, 40 );
		g.setColor( 219,85,45 );
		g.fillRect( 5, 0, width-10, 40 );
		headerBar.paint(g);
		shopIcon.paint(g);
		BitmapFont.drawText( g, "C\u1eecA H\u00c0NG", -1, 0, shopIcon.getX()+shopIcon.getWidth()+5, shopIcon.getY()+shopIcon.getHeight()/2-8 );


		BitmapFont.drawCentered( g, "Mua", -1, 0, width/2, buyButton.getY() );

		for( int i=0; i<items.length; i++ )
			items[i].paint(g);



		g.setColor( 219,85,45 );
		// Two nested rectangles draw a two-pixel outline around the selected item.
		g.drawRect( items[selectedIndex].x, items[selectedIndex].y, items[selectedIndex].width, items[selectedIndex].height );
		g.drawRect( items[selectedIndex].x+1, items[selectedIndex].y+1, items[selectedIndex].width-2, items[selectedIndex].height-2 );

		// Markers appear only when there is more than one page.
		if( pageMarkers.length > 1 )
			for( int i=0; i<pageMarkers.length; i++ )
				pageMarkers[i].paint(g);



		if( originX == 1 )
			buyDialog.paint(g);

		if( originX == 2 )
			resultDialog.paint(g);
	}

	public final void onLeftSoftKey(){

	}

	public final void onUp(){
		if( originX == 0 )
			if( selectedIndex >= columns )
				if( selectedIndex >= pageOffset+columns ){
					selectedIndex -= columns;
			}
	}

	public final void onDown(){
		// Moves down one row only if an item exists there and that row is still on the current
		// page.
		if( originX == 0 )
			if( selectedIndex < items.length-columns )
				if( selectedIndex < pageOffset + columns*rows-columns )
					selectedIndex += columns;
	}

	public final void onRight(){
		if( originX == 0 )
			if( selectedIndex < items.length-1 )
				if( selectedIndex%columns == columns-1 ){
					// From the last column, the cursor jumps to column 0 of the same row on the
					// next page: adding columns*(rows-1)+1, which is 7 for a 3x3 grid, turns index
					// 5 into 12. The move happens only if that target exists; otherwise the cursor
					// stays where it is.
					if( selectedIndex < items.length/(columns*rows)*(columns*rows) )
						if( selectedIndex+(columns*(rows-1)+1) <= items.length-1 ){
							selectedIndex += (columns*(rows-1)+1);
							scrollingNext = true;
							pageOffset += columns*rows;
					}
				} else
					selectedIndex++;
	}

	public final void onLeft(){
		if( originX == 0 )
			if( selectedIndex > 0 )
				if( selectedIndex%columns == 0 ){
					// Mirror of onRight: from column 0 on any page after the first, subtracting 7
					// in a 3x3 grid turns index 12 into 5, the last column of the same row on the
					// previous page.
					if( selectedIndex >= columns*rows ){
						selectedIndex -= (columns*(rows-1)+1);
						scrollingPrev = true;
						pageOffset -= columns*rows;
					}
				} else
					selectedIndex--;
	}
	/**
	 * originX 2 means a result is on screen, and fire closes it.
	 */
	public final void onFire(){
		if( originX == 0 )
			pendingAction = ACTION_BUY_CHAR;
		else if( originX == 2 )
			originX = 0;
	}

	public final void releaseResources(){
		// Each PlayerBadge is released before the array is dropped.
		for( int i=0; i<items.length; i++ )
			items[i].release();
		items = null;
		pageMarkers = null;
		backButton = null;
		buyButton = null;
		nextButton = null;
		avatarSprite = null;
		shopIcon = null;
		headerBar = null;
	}

	public final void onOtherKey(){
	}

	public final void onRightSoftKey(){
		// Leaving is blocked only while a purchase awaits the server's reply.
		if( originX != 1 )
			owner.goBack();
	}

	public final void onKey( int keyStatus ){
	}

	
	public final void onPointerPressed( int px, int py ){

		// The press position is kept so that onPointerReleased can tell a drag from a tap.
		pointerX = px;
		pointerY = py;
	}

	
	public final void onPointerReleased( int px, int py ){
		// The bottom 40-pixel strip is split into thirds that act as the left soft key, fire and
		// the right soft key.
		if( containsPoint( px, py, 0, height-40, width/3, 40) )
		{
			// left soft key area: no action
		}
		else if( containsPoint( px, py, 2*width/3, height-40, width/3, 40) )
		{

			onRightSoftKey();
		} else if( containsPoint( px, py, width/3, height-40, width/3, 40) )
		{

			onFire();
		} else{
			if( originX == 0 ){
				// a horizontal drag of more than 10 pixels flips the page
				boolean scroll = Math.abs(pointerX-px) > 10;
				if( scroll ){
					// Dragging right shows the previous page and dragging left the next one; the
					// selection shifts by a whole page so it keeps its slot, e.g. index 11 in a
					// 3x3 grid becomes 2.
					if( px > pointerX ){
						if( selectedIndex >= rows*columns ){
							scrollingPrev = true;
							selectedIndex -= rows*columns;
							pageOffset -= rows*columns;
						}
					} else if( px < pointerX )
						if( selectedIndex < items.length-rows*columns ){
							scrollingNext = true;
							selectedIndex += rows*columns;
							pageOffset += rows*columns;
					}
					return;
				}
				// A tap on an item selects it and queues the purchase at once, without a separate
				// fire press.
				for( int i=0; i<items.length; i++ )
					if( containsPoint( px, py, items[i].x, items[i].y, items[i].width, items[i].height ) ){
						selectedIndex = i;
						pendingAction = ACTION_BUY_CHAR;
						break;
					}

			}
		}
	}

	public final void handleEvent( Packet pk ){
		switch( pk.type ){
			case 2:
				// Only packets of type 2 with command 36 are handled here; pk.label carries one
				// piece of the reply text.
				if( pk.command == 36 ){
					responseBuffer += pk.label;

					GameClient.logReceived("BUY AVATAR", responseBuffer);

					// rank -1 marks the last chunk of the response
					if( pk.result == -1 ){
						
						// Any reply other than SUCCESS, such as a server error text, is a failure.
						if( responseBuffer.startsWith("SUCCESS") ){
							originX = 2;
							resultDialog.statusText = "\u0110\u1ed5i avatar th\u00e0nh c\u00f4ng";
							// The bought avatar (variant selectedIndex, as drawn in the grid) becomes the player's.
							game.myPlayer.setFrame(selectedIndex);
							game.myPlayer.money -= items[selectedIndex].price; 

						} else {
							originX = 2;
							resultDialog.statusText = "\u0110\u1ed5i avatar th\u1ea5t b\u1ea1i";
						}

						responseBuffer = "";
					}
				}
				break;
		}
	}

}
