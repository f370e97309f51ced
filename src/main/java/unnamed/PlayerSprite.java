/*
 * Shows one player as a row in a FriendMessageScreen list. The row has a chair sprite with a rank
 * avatar on top, gender, money and experience text to its right, and the name below the avatar.
 * The row is highlighted when its seatIndex equals parent.messageList.selected. setPosition places
 * both sprites and move shifts them together, so the avatar stays centred on the chair.
 */
package unnamed;

import com.rennovel.game.Player;
import com.rennovel.game.SpriteLoader;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

final class PlayerSprite extends ScreenItem
{
  private Sprite avatarSprite;
  private Sprite badgeSprite;
  public String playerName;
  private int money;
  private int experience;
  private int gender;
  private int seatIndex;
  private final FriendMessageScreen parent;

  public PlayerSprite(FriendMessageScreen parent, int seatIndex, String playerName, int money, int experience, int gender, int variant)
  {
    this.parent = parent;
    this.seatIndex = seatIndex;
    this.playerName = playerName;
    this.money = money;
    this.experience = experience;
    this.gender = gender;
    this.avatarSprite = SpriteLoader.chairSprite();
    // The avatar is picked from the rank that Player.getRank derives from experience, together
    // with gender and variant.
    this.badgeSprite = SpriteLoader.avatarSprite(Player.getRank(experience), gender, variant);
  }

  public final void setPosition(int x, int y)
  {
    this.x = x;
    this.y = y;
    this.avatarSprite.setPosition(x, y);
    this.badgeSprite.setPosition(this.x + this.avatarSprite.getWidth() / 2 - this.badgeSprite.getWidth() / 2, y + 2);
  }

  /**
   * Does nothing; selection is read from parent.messageList in paint.
   */
  public final void setState(int state)
  {
  }

  public final int getX()
  {
    return this.x;
  }

  public final int getY()
  {
    return this.y;
  }

  public final int getWidth()
  {
    return this.width;
  }

  public final int getHeight()
  {
    return this.height;
  }

  public final void setSize(int width, int height)
  {
    this.width = width;
    this.height = height;
  }

  public final void move(int dx, int dy)
  {
    this.x += dx;
    this.y += dy;
    this.avatarSprite.move(dx, dy);
    this.badgeSprite.move(dx, dy);
  }

  public final void paint(Graphics g)
  {
    if (this.seatIndex != this.parent.messageList.selected)
      g.setColor(218, 200, 160);
    else
      g.setColor(230, 115, 63);
    // The fill is as tall as the chair sprite, not the height given to setSize.
    g.fillRect(this.x, this.y, this.width, this.avatarSprite.getHeight());
    this.avatarSprite.paint(g);
    this.badgeSprite.paint(g);
    String genderText = null;
    // Gender 0 gives the male label; any other value gives the female label.
    if (this.gender == 0)
      genderText = "Giới tính: Nam";
    else
      genderText = "Giới tính: Nữ";
    BitmapFont.drawText(g, genderText + "\n" + "Tiền: " + this.money + "\n" + "Kinh nghiệm: " + this.experience + "\n", -16777216, 0, this.avatarSprite.getX() + this.avatarSprite.getWidth() + 10, this.y + this.height / 2 - 27);

    String shownName = null;
    // Names of up to 10 characters show in full; a 12-character name shows its first 10 characters
    // followed by "...".
    if (this.playerName.length() < 11)
      shownName = this.playerName;
    else
      shownName = this.playerName.substring(0, 10) + "...";
    BitmapFont.drawCentered(g, shownName, -1, 0, this.badgeSprite.getX() + this.badgeSprite.getWidth() / 2, this.badgeSprite.getY() + this.badgeSprite.getHeight());
  }

  /**
   * Drops the sprites and the name, so paint and move must not be called afterwards.
   */
  public final void release()
  {
    this.avatarSprite = null;
    this.badgeSprite = null;
    this.playerName = null;
  }
}
