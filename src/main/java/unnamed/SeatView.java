/*
 * Draws one seat at the table: a chair background, two tick icons, a light-up effect and, in
 * result mode, a rank star with the player's place. A seat can be empty or hold a Player.
 * setPlayer and setPosition keep the player sized and located to the seat, and move shifts all
 * sprites together. Fields of the parent TableScreen drive paint: mode 8 shows the score change
 * and the rank star, and the change appears only within a window of stateTimer. The rank and score
 * change it shows are set on the Player elsewhere, as ResultScreen does after a round.
 */
package unnamed;

import com.rennovel.game.Player;
import com.rennovel.game.SpriteLoader;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class SeatView extends ScreenItem
{
  private Sprite backgroundSprite;
  private Sprite leftIconSprite;
  private Sprite rightIconSprite;
  /**
   * Starts hidden; paint plays it and hides it again once it reaches its last frame.
   */
  public Sprite effectSprite;
  /**
   * Stays null until updateRankBadge creates it, so move and paint check for null.
   */
  private Sprite rankSprite;
  public Player player;
  private final TableScreen parent;

  public SeatView(TableScreen parent, int seat)
  {
    this.parent = parent;
    this.backgroundSprite = SpriteLoader.chairSprite();
    // An empty seat uses background frame 2 and holds no player.
    this.backgroundSprite.setFrame(2);
    this.leftIconSprite = SpriteLoader.tickMasterSprite();
    this.rightIconSprite = SpriteLoader.tickViewSprite();
    this.effectSprite = SpriteLoader.lightUpSprite();
    setSize(this.backgroundSprite.getWidth(), this.backgroundSprite.getHeight());
    this.effectSprite.setVisible(false);
  }

  public SeatView(TableScreen parent, Player player)
  {
    this.parent = parent;
    this.player = player;
    this.backgroundSprite = SpriteLoader.chairSprite();
    this.leftIconSprite = SpriteLoader.tickMasterSprite();
    this.rightIconSprite = SpriteLoader.tickViewSprite();
    this.effectSprite = SpriteLoader.lightUpSprite();
    setSize(this.backgroundSprite.getWidth(), this.backgroundSprite.getHeight());
    // The player takes the seat's size, which comes from the chair sprite.
    this.player.setSize(this.width, this.height);
    this.effectSprite.setVisible(false);
  }

  public final void setPlayer(Player player)
  {
    this.player = player;
    // Frame 0 marks an occupied chair and frame 2 an empty one.
    if (player != null)
    {
      this.player.setSize(this.width, this.height);
      player.setLocation(this.x, this.y);
      this.backgroundSprite.setFrame(0);
    }
    else
    {
      this.backgroundSprite.setFrame(2);
    }
  }

  public final void setPosition(int x, int y)
  {
    this.x = x;
    this.y = y;
    this.backgroundSprite.setPosition(x, y);
    // The left tick sits 2 pixels in from the top-left corner and the right tick 2 pixels in from
    // the top-right; the effect is centred.
    this.leftIconSprite.setPosition(this.backgroundSprite.getX() + 2, this.backgroundSprite.getY() + 2);
    this.rightIconSprite.setPosition(x + this.width - 2 - this.rightIconSprite.getWidth(), y + 2);
    this.effectSprite.setPosition(x + this.width / 2 - this.effectSprite.getWidth() / 2, y + this.height / 2 - this.effectSprite.getHeight() / 2);

    if (this.player != null)
      this.player.setLocation(x, y);
  }

  public final void updateRankBadge()
  {
    // The badge is built only once, for a player in state 0. A negative rank gives no badge.
    if ((this.player != null) && (this.player.state == 0))
    {
      if (this.rankSprite == null)
        if (this.player.rank == 0)
          this.rankSprite = SpriteLoader.starSprite(0);
        else if (this.player.rank > 0) {
          // Places after first get the second star set, jumped straight to its last frame so it
          // needs no animation.
          this.rankSprite = SpriteLoader.starSprite(1);
          this.rankSprite.setFrame(this.rankSprite.getFrameSequenceLength() - 1);
        }

      // The star sits 5 pixels left of the seat, centred vertically.
      if (this.rankSprite != null)
        this.rankSprite.setPosition(this.x - 5, this.y + this.height / 2 - this.rankSprite.getHeight() / 2);
    }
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

  private void setSize(int width, int height)
  {
    this.width = width;
    this.height = height;
  }

  public final void move(int dx, int dy)
  {
    this.x += dx;
    this.y += dy;
    this.backgroundSprite.move(dx, dy);
    this.leftIconSprite.move(dx, dy);
    this.rightIconSprite.move(dx, dy);
    this.effectSprite.move(dx, dy);
    if (this.rankSprite != null)
      this.rankSprite.move(dx, dy);
    // The player is placed at the new absolute position rather than shifted by the delta.
    if (this.player != null)
      this.player.setLocation(this.x, this.y);
  }

  public final void paint(Graphics g)
  {
    // The effect is hidden on its last frame, and nextFrame then wraps it to the first, so showing
    // it again replays it from the start.
    if (this.effectSprite.getFrame() == this.effectSprite.getFrameSequenceLength() - 1)
      this.effectSprite.setVisible(false);
    this.effectSprite.nextFrame();
    // Drawing order is background, then player and icons, with the effect on top.
    this.backgroundSprite.paint(g);
    if (this.player != null)
    {
      this.player.paint(g);
      // The tick icons appear only when the player's role is 0. The second tick appears only in
      // state 3.
      if (this.player.role == 0)
      {
        this.leftIconSprite.paint(g);
        if (this.player.state == 3)
          this.rightIconSprite.paint(g);
      }
      // Mode 8 is the result display that ResultScreen opens the table in.
      if (this.parent.mode == 8)
      {
        // Score deltas show only while stateTimer is between 2000 and 4000 inclusive.
        if ((this.parent.stateTimer >= 2000) && (this.parent.stateTimer <= 4000))
          this.player.paintScoreChange(g);
        if ((this.rankSprite != null) && (this.player.rank >= 0))
        {
          // The star advances until its last frame and stays there; the number is drawn only then,
          // as rank + 1, so rank 0 shows 1.
          if (this.rankSprite.getFrame() != this.rankSprite.getFrameSequenceLength() - 1)
            this.rankSprite.nextFrame();
          this.rankSprite.paint(g);
          if (this.rankSprite.getFrame() == this.rankSprite.getFrameSequenceLength() - 1)
            BitmapFont.drawCentered(g, this.player.rank + 1 + "", -14468280, 0, this.rankSprite.getX() + this.rankSprite.getWidth() / 2, this.rankSprite.getY() + this.rankSprite.getHeight() / 2 - 8);
        }
      }
    }
    if (this.effectSprite.isVisible())
      this.effectSprite.paint(g);
  }

  public final void setState(int frame)
  {
    // Sets the chair frame directly, overriding the frame setPlayer chose.
    this.backgroundSprite.setFrame(frame);
  }

  /**
   * Drops every sprite and the player, so the seat must not be painted or moved afterwards.
   */
  public final void release()
  {
    this.backgroundSprite = null;
    this.leftIconSprite = null;
    this.rightIconSprite = null;
    this.effectSprite = null;
    this.rankSprite = null;
    this.player = null;
  }
}
