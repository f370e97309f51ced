/*
 * Shows a ranking screen with four tabs. Each tab lists players parsed from one of the title
 * strings into PlayerItem rows inside a scrolling ItemMenu. Key and touch handlers change
 * selectedIndex and set dirty, and the next update rebuilds the list from the selected tab's
 * string, so a new tab's rows appear only after update runs. Layout depends on layer: in layers 0
 * and 2 the tabs run across the top with the list below, and in layer 1 they stack in a left
 * column beside the list. In layer 1, originX serves as a focus switch, 0 for the tabs and 1 for
 * the list, and left and right toggle it.
 */
package unnamed;

import com.rennovel.game.PiPoGame;
import com.rennovel.game.SpriteLoader;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class RankScreen extends BaseWidget
{
  public ItemMenu panel;
  private int selectedIndex;
  public SpriteLoader gameDesign;

  private Sprite leftIcon;
  private Sprite centerIcon;
  private Sprite rightIcon;
  private Sprite bottomIcon;

  private SelectorButton[] items;

  public String titleGreat;
  public String titleHigh;
  public String titleWeekly;
  public String titleMonthly;
  public boolean dirty;
  private int lastX;
  private int lastY;
  
  public RankScreen(AppContext context)
  {
    super(context);

    // Reads the shared sprite loader from the running game, so context.gameLoop must be a
    // PiPoGame.
    this.gameDesign = ((PiPoGame)context.gameLoop).app.gameDesign;

    this.rightIcon = SpriteLoader.buttonSprite();
    this.rightIcon.setFrame(3);

    this.centerIcon = SpriteLoader.buttonSprite();
    this.centerIcon.setFrame(1);

    this.leftIcon = SpriteLoader.buttonSprite();
    this.leftIcon.setFrame(0);

    this.bottomIcon = SpriteLoader.backBottomSprite();
    this.items = new SelectorButton[4];
    for (int i = 0; i < this.items.length; i++) {
      // Tabs split the space evenly. At width 240 in layer 0, each tab is (240 - 10) / 4 = 57 px
      // wide, placed at x = 5, 62, 119 and 176.
      if ((this.layer == 0) || (this.layer == 2)) {
        this.items[i] = new SelectorButton(this, i, (this.width - 10) / 4, 40);
        this.items[i].setPosition(5 + i * this.items[i].width, 0);
      } else {
        this.items[i] = new SelectorButton(this, i, 40, (this.height - 10 - 25) / 4);
        this.items[i].setPosition(0, 10 + i * this.items[i].height);
      }
    }
    if ((this.layer == 0) || (this.layer == 2)) {
      // In the horizontal layout the list starts 60 px down, below the 40 px tab strip and the
      // title drawn at y 42.
      this.panel = new ItemMenu(1, this.owner, this.width - 10, 225);
      this.panel.setOrigin(5, 60);
    } else {
      this.panel = new ItemMenu(1, this.owner, this.width - 40 - 5 - 5 - 5, 150);
      this.panel.setOrigin(45, 45);
    }

    this.bottomIcon.setPosition(this.width / 2 - this.bottomIcon.getWidth() / 2, this.height - this.bottomIcon.getHeight());
    this.centerIcon.setPosition(this.width / 2 - this.centerIcon.getWidth() / 2, this.height - 3 - this.centerIcon.getHeight());
    this.leftIcon.setPosition(5, this.height - 3 - this.leftIcon.getHeight());
    this.rightIcon.setPosition(this.width - this.rightIcon.getWidth() - 5, this.height - 3 - this.rightIcon.getHeight());
  }

  public final void update()
  {
    // dirty is cleared only after loadEntries returns, so if parsing throws, the flag stays set
    // and the reload is tried again on the next update.
    if (this.dirty) {
      if (this.selectedIndex == 0)
        loadEntries(this.titleGreat);
      else if (this.selectedIndex == 1)
        loadEntries(this.titleHigh);
      else if (this.selectedIndex == 2)
        loadEntries(this.titleWeekly);
      else if (this.selectedIndex == 3) {
        loadEntries(this.titleMonthly);
      }
      this.dirty = false;
    }
    // The panel is updated on every call, whether or not its entries were reloaded.
    this.panel.update();
  }

  public final void draw(Graphics g) {
    g.setColor(0, 44, 55);
    g.fillRect(0, 0, this.width, this.height);
    this.bottomIcon.paint(g);
    this.rightIcon.paint(g);
    this.centerIcon.paint(g);
    this.leftIcon.paint(g);
    g.setColor(16777215);
    // Paints the white content area; a layer outside 0 to 2 leaves it unpainted.
    if ((this.layer == 0) || (this.layer == 2))
      g.fillRect(5, 0, this.width - 10, this.height - this.leftIcon.getHeight() - 10);
    else if (this.layer == 1) {
      g.fillRect(40, 10, this.width - 45 - 5, this.height - 10 - 25);
    }
    String str = "";
    if ((this.layer == 0) || (this.layer == 2)) {
      g.setColor(0, 0, 0);
      g.fillRect(0, 0, this.width, 40);
      g.setColor(219,85,45);
      g.fillRect(5, 0, this.width - 10, 40);
    }

    for (int i = 0; i < this.items.length; i++) {
      this.items[i].paint(g);
    }
    // The title follows selectedIndex; an index outside 0 to 3 leaves it empty.
    if (this.selectedIndex == 0)
      str = "Đại Gia";
    else if (this.selectedIndex == 1)
      str = "Cao Thủ";
    else if (this.selectedIndex == 2)
      str = "Top Tuần";
    else if (this.selectedIndex == 3) {
      str = "Top Tháng";
    }
    if ((this.layer == 0) || (this.layer == 2))
      BitmapFont.drawCentered(g, str, 0xff0000ff, 0, this.width/2, 42);
    else if (this.layer == 1) {
      BitmapFont.drawCentered(g, str, 0xff0000ff, 0, 45 + (this.width - 40 - 5 - 5) / 2, 20);
    }

    if (this.panel != null) {
      // Clipping to the panel keeps rows scrolled outside it from painting over the tabs and
      // buttons; the clip is then reset to the whole screen.
      g.setClip(this.panel.originX, this.panel.originY, this.panel.width, this.panel.height);
      this.panel.paint(g);
      g.setClip(0, 0, this.width, this.height);
    }
  }

  public final void releaseResources()
  {
    this.panel.dispose();

    this.leftIcon = null;
    this.centerIcon = null;
    this.rightIcon = null;
    this.bottomIcon = null;

    this.items = null;
  }

  public final void onUp()
  {
    // In layers 0 and 2, up and down always move the list selection; in layer 1 they move between
    // tabs or list rows, depending on originX.
    if ((this.layer == 0) || (this.layer == 2)) {
      this.panel.selectPrevious();
    }
    else if (this.layer == 1)
    {
      if (this.originX == 0) {
        if (this.selectedIndex > 0) {
          this.selectedIndex -= 1;
          this.dirty = true;
        }
      }
      else if (this.originX == 1)
        this.panel.selectPrevious();
    }
  }

  public final void onDown() {
    if ((this.layer == 0) || (this.layer == 2)) {
      this.panel.selectNext();
    }
    else if (this.layer == 1)
    {
      if (this.originX == 0) {
        // The index stays within 0 to 3, so pressing down on the last tab changes nothing and
        // starts no reload.
        if (this.selectedIndex < this.items.length - 1) {
          this.selectedIndex += 1;
          this.dirty = true;
        }
      }
      else if (this.originX == 1)
        this.panel.selectNext();
    }
  }

  public final void onLeft()
  {
    // In the horizontal layout, left moves to the next tab index and right moves to the previous
    // one.
    if ((this.layer == 0) || (this.layer == 2)) {
      if (this.selectedIndex < this.items.length - 1) {
        this.selectedIndex += 1;
        this.dirty = true;
      }
    }
    else if (this.layer == 1) {
      if (this.originX == 0) {
        this.originX = 1;
      }
      else if (this.originX == 1)
        this.originX = 0;
    }
  }

  public final void onRight() {
    if ((this.layer == 0) || (this.layer == 2)) {
      if (this.selectedIndex > 0) {
        this.selectedIndex -= 1;
        this.dirty = true;
      }
    }
    else if (this.layer == 1)
      if (this.originX == 0) {
        this.originX = 1;
      }
      else if (this.originX == 1)
        this.originX = 0;
  }

  public final void onFire()
  {
  }

  public final void onLeftSoftKey()
  {
  }

  public final void onRightSoftKey()
  {
    // Empties the list before handing control back to the owner.
    this.panel.clear();
    this.owner.goBack();
  }

  public final void onKey(int keyCode)
  {
  }

  public final void handleEvent(Packet packet) {
  }

  /**
   * Only records the last pointer point, used as the drag origin in onPointerReleased.
   */
  public final void onPointerPressed(int ax, int ay) {
    this.lastX = ax;
    this.lastY = ay;
  }

  /**
   * The bottom 40 px are split into thirds. Only the right third acts, calling onRightSoftKey; the other
   * two swallow the touch. Next come tab hits, and anything else drags the panel.
   */
  public final void onPointerReleased(int ax, int ay)
  {
    if (containsPoint(ax, ay, 0, this.height - 40, this.width / 3, 40)) {
      return;
    }
    if (containsPoint(ax, ay, 2 * this.width / 3, this.height - 40, this.width / 3, 40)) {
      onRightSoftKey();
      return;
    }
    if (containsPoint(ax, ay, this.width / 3, this.height - 40, this.width / 3, 40)) {
      return;
    }
    for (int m = 0; m < this.items.length; m++) {
      if (containsPoint(ax, ay, this.items[m].x, this.items[m].y, this.items[m].width, this.items[m].height)) {
        this.selectedIndex = m;
        this.dirty = true;

        return;
      }
    }
    // Any release outside the bottom buttons and the tabs scrolls the list, using the release
    // point and the last press point recorded by onPointerPressed.
    this.panel.onDrag(ax, ay, this.lastX, this.lastY);
  }

  /**
   * Entries are separated by '&', and each holds five '/'-separated fields: name, score, win
   * count, level and rank. For example, "p1/1200/7/3/1&p2/900/4/2/2" gives two rows. A field that
   * is not a number, or an entry with fewer than five fields, throws and leaves the rows added so
   * far in the panel.
   */
  private void loadEntries(String history)
  {
    this.panel.clear();
    PlayerItem loadButton;
    if (this.selectedIndex == 0)
    {
      String[] entries = BitmapFont.split(history, '&');
      for (int i = 0; i < entries.length; i++)
      {
        String[] fields = BitmapFont.split(entries[i], '/');

        String gamer = fields[0];
        int score = Integer.parseInt(fields[1]);
        int winCount = Integer.parseInt(fields[2]);
        int level = Integer.parseInt(fields[3]);
        int ranker = Integer.parseInt(fields[4]);
        // The first tab passes score before level to PlayerItem; the other tabs pass level before
        // score.
        loadButton = new PlayerItem(this, i, gamer, score, level, ranker, winCount);
        // Rows take a third of the panel's height in the horizontal layout and half of it in layer
        // 1, so three rows or two rows fit in view.
        if ((this.layer == 0) || (this.layer == 2))
          loadButton.setSize(this.panel.width - 6, this.panel.height / 3);
        else {
          loadButton.setSize(this.panel.width - 6, this.panel.height / 2);
        }
        this.panel.addItem(loadButton);
      }
    }
    else if ((this.selectedIndex == 1) || (this.selectedIndex == 3) || (this.selectedIndex == 2))
    {
      String[] entries = BitmapFont.split(history, '&');
      for (int i = 0; i < entries.length; i++)
      {
        String[] fields = BitmapFont.split(entries[i], '/');

        String gamer = fields[0];
        int score = Integer.parseInt(fields[1]);
        int winCount = Integer.parseInt(fields[2]);
        int level = Integer.parseInt(fields[3]);
        int ranker = Integer.parseInt(fields[4]);
        loadButton = new PlayerItem(this, i, gamer, level, score, ranker, winCount);
        if ((this.layer == 0) || (this.layer == 2))
          loadButton.setSize(this.panel.width - 6, this.panel.height / 3);
        else
          loadButton.setSize(this.panel.width - 6, this.panel.height / 2);
        this.panel.addItem(loadButton);
      }
    }
  }

	/**
	 * Static accessor for the current tab index.
	 */
	static int getSelectedIndex(RankScreen x) {
		return x.selectedIndex;
	}
}
