/*
 * Keeps an ordered list of ScreenItems with one selected index, and moves between them with a
 * short slide animation. Callers add items, call paint each frame (which lays items out again
 * whenever the list changed), and call update each frame to refresh item states and the page dots
 * and to advance any running slide. selectNext, selectPrevious, pageUp and pageDown only start a
 * slide and shift firstVisible; update then moves every item. While a slide is running these four
 * calls do nothing, so a new step cannot begin mid-animation.
 */
package unnamed;

import java.util.Vector;

import com.rennovel.game.SpriteLoader;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Holds ScreenItems and lays them out on first paint. Layout 1 is a vertical list. Layout 0 is
 * pages of `columns` rows placed side by side, one full width apart.
 */
public final class ItemMenu {
	private AppContext owner;
	public Vector items; 
	private int layout;
	private Sprite[] pageIndicators;
	private boolean laidOut;

	/**
	 * Index into items of the highlighted entry; navigation, findItemAt and removal all reset or
	 * change it.
	 */
	public int selected;
	private boolean scrollingDown;
	private boolean scrollingLeft;
	private boolean scrollingRight;
	private boolean scrollingUp;

	/**
	 * Items per page (layout 0) or visible rows (layout 1), set on layout from the first item's
	 * height, e.g. height 210 and item height 40 give (210 - 10) / 40 = 5.
	 */
	private int columns;
	/**
	 * Index of the top item in view; in layout 0 it is always a multiple of columns, so
	 * firstVisible / columns is the current page.
	 */
	private int firstVisible;
	private int scrollStep;

	public int originX;
	public int originY;
	
	public int width;
	public int height;
	
	public ItemMenu(int layout, AppContext owner, int w, int h) {
		items = new Vector();
		this.layout = layout;
		this.owner = owner;
		width = w;
		height = h;
	}

	public void addItem(ScreenItem item) {
		items.addElement(item);
		// Clearing the flag makes the next paint recompute positions and page dots.
		laidOut = false;
	}

	public ScreenItem getItem(int index) {
		return (ScreenItem) items.elementAt(index);
	}

	/**
	 * Positions are rebuilt from the origin on the next paint, so the view is reset to the first
	 * item to match.
	 */
	public void removeSelected() {
		
		items.removeElementAt(selected);
		selected = 0;
		firstVisible = 0;
		laidOut = false;
	}
	
	public void setOrigin(int x, int y) {
		originX = x;
		originY = y;
	}
	
	public void clear() {
		laidOut = false;
		items.removeAllElements();
		
		selected = 0;
		firstVisible = 0;
	}

	public ScreenItem getSelected() {
		return getItem(selected);
	}

	/**
	 * Needs at least one item, because the selected item is looked up without a bounds check.
	 * pageIndicators stays null until the first layout, so the dots are skipped before then and
	 * columns is never used while still zero.
	 */
	public void update() {
		for (int i = 0; i < items.size(); i++) {
			getItem(i).setState(0);
		}

		getItem(selected).setState(1);

		if (pageIndicators != null) {
			for (int i = 0; i < pageIndicators.length; i++) {
				pageIndicators[i].setFrame(0);
			}

			pageIndicators[firstVisible / columns].setFrame(1);
		}

		// scrolling animations run in four steps, the remainder is applied at the end
		if (scrollingRight) {
			for (int i = 0; i < items.size(); i++) {
				getItem(i).move((width / 4), 0);
			}
			scrollStep++;
			if (scrollStep == 4) {
				scrollingRight = false;
				scrollStep = 0;
				for (int i = 0; i < items.size(); i++) {
					// Example: width 130 moves 32 px per step, 128 after four steps, and this adds
					// the last 2 px so a page shifts by exactly one width.
					int len = width - 4 * (width / 4);
					getItem(i).move(len, 0);
				}
			}
		} else if (scrollingLeft) {
			for (int i = 0; i < items.size(); i++) {
				getItem(i).move(-(width / 4), 0);
			}
			scrollStep++;
			if (scrollStep == 4) {
				scrollingLeft = false;
				scrollStep = 0;
				for (int i = 0; i < items.size(); i++) {
					int len = width - 4 * (width / 4);
					getItem(i).move(-len, 0);
				}
			}
		} else if (scrollingUp) {
			for (int i = 0; i < items.size(); i++) {
				// Vertical slides use each item's own height, so a one-row scroll lands exactly
				// when all items are the same height.
				getItem(i).move(0, -getItem(i).getHeight() / 4);
			}
			scrollStep++;
			if (scrollStep == 4) {
				scrollingUp = false;
				scrollStep = 0;
				for (int i = 0; i < items.size(); i++) {
					int len = getItem(i).getHeight() - 4 * (getItem(i).getHeight() / 4);
					getItem(i).move(0, -len);
				}
			}
		} else if (scrollingDown) {
			for (int i = 0; i < items.size(); i++) {
				getItem(i).move(0, getItem(i).getHeight() / 4);
			}
			scrollStep++;
			if (scrollStep == 4) {
				scrollingDown = false;
				scrollStep = 0;
				for (int i = 0; i < items.size(); i++) {
					int len = getItem(i).getHeight() - 4 * (getItem(i).getHeight() / 4);
					getItem(i).move(0, len);
				}
			}
		}
	}

	public void paint(Graphics g) {
		if (!laidOut) {
			laidOut = true;

			// Layout reads item 0, so the menu must hold at least one item before it is painted.
			columns = (height - 10) / getItem(0).height;

			if (layout == 1) {
				for (int i = 0; i < items.size(); i++) {
					ScreenItem item = getItem(i);
					item.setPosition(originX + (width / 2 - item.getWidth() / 2),
							originY + i * item.getHeight());
				}
			} else if (layout == 0) {
				// y is the height of one row slot, and each item is centred in its slot. Example:
				// y 40 and columns 5 put item 7 one width to the right (page 1), in row 2, with
				// its centre at 100.
				int y = ((height - 10) / columns);
				for (int i = 0; i < items.size(); i++) {
					ScreenItem item = getItem(i);
					item.setPosition(originX
							+ (width / 2 - item.getWidth() / 2 + (i / columns)
									* width), originY
							+ (y * (i % columns) + y / 2 - item.getHeight() / 2));
				}
			}

			// One dot per page, rounding up: 11 items at 5 per page give 3 dots.
			if (items.size() % columns == 0)
				pageIndicators = new Sprite[items.size() / columns];
			else
				pageIndicators = new Sprite[items.size() / columns + 1];

			for (int i = 0; i < pageIndicators.length; i++) {
				pageIndicators[i] = SpriteLoader.pagePointSprite();
				// The row of dots is centred using width alone, with 5 px gaps, and sits 5 px
				// above the bottom of the menu area.
				pageIndicators[i]
						.setPosition(
								(width / 2 - (pageIndicators.length
										* (pageIndicators[i].getWidth() + 5) - 5) / 2)
										+ i
										* (pageIndicators[i].getWidth() + 5),
								originY + height
										- pageIndicators[i].getHeight() - 5);
			}
			pageIndicators[0].setFrame(1);
		}

		for (int i = 0; i < items.size(); i++) {
			getItem(i).paint(g);
		}

		// Dots are drawn only for the paged layout, and only when there is more than one page.
		if (layout == 0 && pageIndicators.length > 1) {
			for (int i = 0; i < pageIndicators.length; i++) {
				pageIndicators[i].paint(g);
			}
		}
	}

	/**
	 * The first item containing the point wins and becomes the selection; -1 means no hit and
	 * leaves the selection unchanged.
	 */
	public int findItemAt(int x, int y) {
		for (int i = 0; i < items.size(); i++) {
			ScreenItem item = getItem(i);
			if (AppContext.containsPoint(x, y, item.getX(), item.getY(),
					item.getWidth(), item.getHeight())) {
				selected = i;
				return i;
			}
		}
		return -1;
	}

	/**
	 * A move of more than 10 px along the layout's axis counts as a swipe and returns true even if
	 * the page or selection could not move; shorter moves return false. A drag with x1 > x2 calls
	 * pageUp, which shows the previous page.
	 */
	public boolean onDrag(int x1, int y1, int x2, int y2) {
		int len;
		boolean changed = true;

		if (layout == 0) {
			len = Math.abs(x2 - x1);
			if (len > 10) {
				changed = true;
				if (x1 > x2) {
					pageUp();
				} else if (x1 < x2) {
					pageDown();
				}
			} else
				changed = false;
		} else if (layout == 1) {
			len = Math.abs(y2 - y1);
			if (len > 10) {
				changed = true;
				if (y1 > y2) {
					selectPrevious();
				}

				if (y1 < y2) {
					selectNext();
				}
			} else
				changed = false;
		}

		return changed;
	}

	/**
	 * In the list layout, stepping above the top visible row starts a scroll down by one row; in
	 * the paged layout the selection cannot leave the current page.
	 */
	public void selectPrevious() {
		if (scrollingDown || scrollingLeft || scrollingRight || scrollingUp)
			return;
		if (layout == 1) {
			if (selected > 0) {
				if (firstVisible == selected) {
					firstVisible--;
					scrollingDown = true;
				}
				selected--;
			}
		} else if (layout == 0) {
			if (selected > 0) {
				if (selected > firstVisible)
					selected--;
			}
		}
	}

	public void selectNext() {
		if (scrollingDown || scrollingLeft || scrollingRight || scrollingUp)
			return;
		if (layout == 1) {
			if (selected < items.size() - 1) {
				// Stepping past the last visible row starts a one-row scroll up.
				if (selected == firstVisible + columns - 1) {
					firstVisible++;
					scrollingUp = true;
				}
				selected++;
			}
		} else if (layout == 0) {
			if (selected < items.size() - 1) {
				if (selected < firstVisible + columns - 1)
					selected++;
			}
		}
	}

	public void pageUp() {
		if (scrollingDown || scrollingLeft || scrollingRight || scrollingUp)
			return;
		// Only possible from the second page onwards; the selection jumps to the first item of the
		// new page.
		if (layout == 0 && firstVisible >= columns) {
			scrollingRight = true;
			firstVisible -= columns;
			selected = firstVisible;
		}
	}

	public void pageDown() {
		if (scrollingDown || scrollingLeft || scrollingRight || scrollingUp)
			return;
		// Another page exists while firstVisible < size - columns: with 11 items at 5 per page, 5
		// goes on to 10, but 10 stops.
		if (layout == 0 && firstVisible < items.size() - columns) {
			scrollingLeft = true;
			firstVisible += columns;
			selected = firstVisible;
		}
	}

	/**
	 * Afterwards items is null, so this must be the last call made on the menu.
	 */
	public void dispose() {
		for (int i = 0; i < items.size(); i++) {
			getItem(i).release();
		}
		items = null;
		pageIndicators = null;

		owner = null;
	}
}
