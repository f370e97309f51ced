/*
 * Draws one row of a result table from four sprite pieces laid out left to right, with text drawn
 * over them. The first constructor builds a score row showing a value, a letter grade taken from
 * the index and a bonus that is never below zero. The second builds a coin row with an amount and
 * a count, and mode picks which layout paint uses. setPosition places the sprites, setState
 * switches all four to the same frame, and release drops them, after which paint and setPosition
 * cannot be used.
 */
package unnamed;

import com.rennovel.game.SpriteLoader;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class RankCard extends ScreenItem
{

  public String label;
  private String value;
  private String grade;
  private int bonus;
  
  // 0: value, grade and bonus; 1: coin amount and count
  private int mode = 0;
  
  private int amount;
  private int count;

  private Sprite frameStart;
  private Sprite frameEnd;

  private Sprite frameSecond;
  private Sprite frameThird;

  public RankCard(ResultScreen screen, String label, String value, int index, int bonus)
  {
    this.mode = 0;
    this.label = label;
    this.value = value;
    // Index 0 to 3 gives grade A to D; any other index leaves grade null.
    if (index == 0)
    {
      grade = "A";
    }
    else if (index == 1)
    {
      grade = "B";
    }
    else if (index == 2)
    {
      grade = "C";
    }
    else if (index == 3)
    {
      grade = "D";
    }
    this.bonus = bonus;
    // A negative bonus is shown as +0.
    if (this.bonus < 0)
    {
      this.bonus = 0;
    }
    
    frameStart = SpriteLoader.resultNameSprite();
    frameEnd = SpriteLoader.resultScoreSprite();
    
    frameSecond = SpriteLoader.resultSpaceSprite();
    frameThird = SpriteLoader.resultTimeSprite();
    
    // Width is the sum of the four pieces less 6 px, because setPosition overlaps each of the
    // three joins by 2 px; height adds 5 px to the first piece's height.
    setSize(frameStart.getWidth() + frameEnd.getWidth() + frameSecond.getWidth() + frameThird.getWidth() - 6, frameStart.getHeight() + 5);
  }

  public RankCard(ResultScreen screen, String label, int amount, int count)
  {
    this.mode = 1;
    this.label = label;
    this.amount = amount;
    this.count = count;
    frameStart = SpriteLoader.resultNameSprite();
    frameEnd = SpriteLoader.resultScoreSprite();
    
    frameSecond = SpriteLoader.resultSpaceSprite();
    frameThird = SpriteLoader.resultTimeSprite();
    
    setSize(frameStart.getWidth() + frameEnd.getWidth() + frameSecond.getWidth() + frameThird.getWidth() - 6, frameStart.getHeight() + 5);
  }

  public final void setPosition(int x, int y)
  {
    // Pieces are chained start, second, third, end, each one starting 2 px inside the one before
    // it; the second piece sits 2 px lower than the others.
    this.frameStart.setPosition(x, y);
    frameSecond.setPosition(frameStart.getX() + frameStart.getWidth() - 2, y + 2);
    frameThird.setPosition(frameSecond.getX() + frameSecond.getWidth() - 2, y);
    frameEnd.setPosition(frameThird.getX() + frameThird.getWidth() - 2, y);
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
  
   private void setSize(int w, int h) {
    this.width = w;
    this.height = h;
  }

  /**
   * Only the stored x and y change; the sprites stay where setPosition last put them.
   */
  public final void move(int dx, int dy)
  {
    this.x += dx;
    this.y += dy;
  }

  public final void paint(Graphics g)
  {
    // The second piece is painted first so that the start piece covers their overlapping edge.
    frameSecond.paint(g);
    frameStart.paint(g);
    frameEnd.paint(g);
    frameThird.paint(g);
    
    if(mode == 0)
    {
      BitmapFont.drawText(g, label, 0xffffffff, 0, frameStart.getX() + 3, frameStart.getY() + frameStart.getHeight()/2 - 8);
      BitmapFont.drawCentered(g, value, 0xffffffff, 0, frameThird.getX() + frameThird.getWidth()/2, frameThird.getY() + frameThird.getHeight()/2 - 8);
      // The grade sits at a quarter of the end piece's width and the bonus at three quarters, so
      // both share that piece.
      BitmapFont.drawCentered(g, grade, 0xffffff00, 0, frameEnd.getX() + frameEnd.getWidth()/4, frameEnd.getY() + frameEnd.getHeight()/2 - 8);
      BitmapFont.drawCentered(g, "+" + bonus, 0xff00ff00 , 0, frameEnd.getX() + 3*frameEnd.getWidth()/4, frameEnd.getY() + frameEnd.getHeight()/2 - 8);
    }
    else if(mode == 1)
    {
      BitmapFont.drawText(g, label, 0xffffffff, 0, frameStart.getX() + 3, frameStart.getY() + frameStart.getHeight()/2 - 8);
      // A non-negative amount gets an explicit plus sign: 50 shows as "+50xu", while -20 shows as
      // "-20xu".
      if(amount >= 0)
      {
        BitmapFont.drawCentered(g, "+" + amount + "xu", 0xffffffff, 0, frameThird.getX() + frameThird.getWidth()/2, frameThird.getY() + frameThird.getHeight()/2 - 8);
      }
      else
        BitmapFont.drawCentered(g, amount + "xu", 0xffffffff, 0, frameThird.getX() + frameThird.getWidth()/2, frameThird.getY() + frameThird.getHeight()/2 - 8);
      BitmapFont.drawCentered(g, count + "", 0xffffff00, 0, frameEnd.getX() + 3*frameEnd.getWidth()/4, frameEnd.getY() + frameEnd.getHeight()/2 - 8);
    }
      
  }

  public final void setState(int i)
  {
    this.frameStart.setFrame(i);
    this.frameSecond.setFrame(i);
    this.frameEnd.setFrame(i);
    this.frameThird.setFrame(i);
  }

  public final void release()
  {
    this.frameStart = null;
    this.frameSecond = null;
    this.frameEnd = null;
    this.frameThird = null;
  }
}
