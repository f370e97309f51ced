/*
 * Draws one tab of a top bar as a 40-pixel-high filled box with an icon centred in it. paint
 * compares the tab's index with MessageScreen.getTabIndex(parent); the selected tab gets a lighter
 * fill and a pointer triangle, placed according to the parent's layer.
 */
package unnamed;

import com.rennovel.game.SpriteLoader;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

final class MenuTab
{
  private Sprite icon;
  public int x;
  public int y;
  public int width;
  public int height;
  private int index;
  private final MessageScreen parent;

  public MenuTab(MessageScreen parent, int index, int width, int extra)
  {
    this.parent = parent;
    this.width = width;
    this.height = 40;
    this.index = index;
    this.icon = SpriteLoader.topBarIconAltSprite(index);
  }

  /**
   * Only x is used; y is fixed at 0 and offset is ignored, and the icon is re-centred in the
   * width-by-40 box.
   */
  public final void setBounds(int x, int offset)
  {
    this.x = x;
    this.y = 0;
    this.icon.setPosition(x + this.width / 2 - this.icon.getWidth() / 2, 0 + this.height / 2 - this.icon.getHeight() / 2);
  }

  public final void paint(Graphics g)
  {
    if (this.index == MessageScreen.getTabIndex(this.parent))
      g.setColor(230, 115, 63);
    else
      g.setColor(219, 85, 45);
    g.fillRect(this.x, this.y, this.width, this.height);
    // The colour is changed before the triangle so that the pointer stands out from the tab fill.
    if (this.index == MessageScreen.getTabIndex(this.parent))
    {
      g.setColor(16777215);
      // With layer 0 the pointer sits on the bottom edge and points up at the icon; otherwise it
      // sits on the right edge and points left at it.
      if (this.parent.layer == 0)
        g.fillTriangle(this.x + this.width / 2 - this.icon.getWidth() / 4, this.y + this.height, this.x + this.width / 2 + this.icon.getWidth() / 4, this.y + this.height, this.x + this.width / 2, this.icon.getY() + this.icon.getHeight() + 2);
      else
        g.fillTriangle(this.x + this.width, this.y + this.height / 2 - this.icon.getHeight() / 4, this.x + this.width, this.y + this.height / 2 + this.icon.getHeight() / 4, this.icon.getX() + this.icon.getWidth() + 2, this.icon.getY() + this.icon.getHeight() / 2);
    }

    this.icon.paint(g);
  }
}
