/*
 * Shows the outcome of a round as a list of RankCard rows, then returns to the table. The
 * constructor parses resultData. A string starting with END is a final result: its scores are
 * ranked, the prize is split among the top scorers and stakes are charged to the rest, with the
 * changes written into the Player objects that SeatView later draws. Any other string is a list of
 * per-player lines shown in arrival order. While the screen is open, type 2 packets go to a
 * PacketDispatcher, and update switches to a new TableScreen in mode 8 after the centre key or 12
 * seconds.
 */
package unnamed;

import com.rennovel.game.ScoreEntry;
import com.rennovel.game.PiPoGame;
import com.rennovel.game.PiPoOnline;
import com.rennovel.game.Player;
import com.rennovel.game.SpriteLoader;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class ResultScreen extends AppContext
{
  private Sprite leftSprite;
  private Sprite centerSprite;
  private Sprite rightSprite;
  private Sprite titleSprite;
  private PiPoOnline gameCanvas;
  private SpriteLoader gameDesign;
  private ItemMenu resultList;
  private PacketDispatcher dispatcher;
  private int unusedCounter = 0;
  /**
   * Target chosen by input or timeout; update acts on 1, 5 or 7, and 0 means stay.
   */
  private int nextScreen = 0;
  /**
   * 0 for a plain list, 1 for a final ranked result.
   */
  private int state;
  private int totalPrize;
  private String title;
  private String resultData;
  private long startTime;

  public void moveLeft()
  {
    this.resultList.pageDown();
  }

  public void moveRight()
  {
    this.resultList.pageUp();
  }

  /**
   * Both states lead to the table; the switch happens on the next update.
   */
  public void onCenterSoftKey()
  {
    if (this.state == 0)
      this.nextScreen = 5;
    else if (this.state == 1)
      this.nextScreen = 5;
  }

  public void drawScreen(Graphics g)
  {
    g.setColor(0, 44, 55);
    g.fillRect(0, 0, this.width, this.height);
    this.titleSprite.paint(g);
    this.rightSprite.paint(g);
    this.centerSprite.paint(g);
    this.leftSprite.paint(g);
    this.resultList.paint(g);
    // Only a final result sets the heading text before it is drawn.
    if (this.state == 1)
      this.title = "KẾT QUẢ";
    BitmapFont.drawCentered(g, this.title, -256, 0, getWidth() / 2, 12);
  }

  /**
   * Every type 2 packet is queued on the dispatcher whatever its command; other packet types are
   * ignored.
   */
  public void handleEvent(Packet packet)
  {
    switch (packet.type)
    {
    case 2:
      if ((packet.command != 108) && (packet.command != 103) && (packet.command != 106) && (packet.command != 105) && (packet.command != 115) && (packet.command != 118) && (packet.command != 119) && (packet.command != 115) && (packet.command != 111) && (packet.command != 113) && (packet.command != 108) && (packet.command != 105) && (packet.command != 101))
      {
        short command = packet.command;
      }
      this.dispatcher.enqueue(packet); break;
    }
  }

  public ResultScreen(PiPoGame game, String resultData)
  {
    super(game);

    this.gameCanvas = game.app;
    this.gameDesign = this.gameCanvas.gameDesign;
    new SmsSender(this, game.app.smsManger);

    this.resultData = resultData;
    this.startTime = System.currentTimeMillis();
    new DialogView(this, 1);
    new DialogView(this, 0);
    new DialogView(this, 2);
    this.rightSprite = SpriteLoader.buttonSprite();
    this.rightSprite.setFrame(3);
    this.centerSprite = SpriteLoader.buttonSprite();
    this.centerSprite.setFrame(1);
    this.leftSprite = SpriteLoader.buttonSprite();
    this.leftSprite.setFrame(0);
    this.titleSprite = SpriteLoader.backBottomSprite();

    // The list fills the space between a 45-pixel top band and the button row, leaving a 5-pixel
    // gap above the buttons.
    this.resultList = new ItemMenu(0, this, getWidth(), getHeight() - 40 - 5 - this.centerSprite.getHeight() - 5);

    this.resultList.setOrigin(0, 45);

    if (this.resultData != null)
    {
      // Entries are split on &; an entry that is just % is skipped in both formats.
      String[] entries = BitmapFont.split(this.resultData, '&');
      // Plain format: every entry is playerId/first/second/detail and becomes one card, in arrival
      // order.
      if (!entries[0].equalsIgnoreCase("END"))
      {
        this.state = 0;
        for (int i = 0; i < entries.length; i++)
        {
          if (entries[i].equalsIgnoreCase("%")) continue;
          String[] fields = BitmapFont.split(entries[i], '/');
          int playerId = Integer.parseInt(fields[0]);
          int firstValue = Integer.parseInt(fields[1]);
          int secondValue = Integer.parseInt(fields[2]);
          String detail = fields[3];
          String name = "";
          // The name comes from the visible seat whose seat number equals playerId; failing that,
          // from the local player if its seat matches; otherwise it stays empty.
          for (int j = 0; j < TableScreen.visibleSeats.size(); j++) {
            Player player = (Player)TableScreen.visibleSeats.elementAt(j);
            if (player.seat == playerId) {
              name = player.name;
              break;
            }
          }

          if ((name.length() == 0) && (this.gameCanvas.myPlayer.seat == playerId))
            name = this.gameCanvas.myPlayer.name;
          this.resultList.addItem(new RankCard(this, name, detail, firstValue, secondValue));
        }
      }
      else if (this.gameCanvas.myPlayer.state != 3)
      {
        // Final format, skipped when the local player's state is 3: entries[1] is the total prize,
        // and each later entry is playerId/score/money.
        this.state = 1;
        int count = 0;
        int index = 0;
        int winners = 0;
        // The first pass only counts the non-% entries, so the ranking array can be sized exactly.
        for (int i = 2; i < entries.length; i++) {
          if (entries[i].equalsIgnoreCase("%")) continue;
          count++;
        }

        ScoreEntry[] ranking = new ScoreEntry[count];
        this.totalPrize = Integer.parseInt(entries[1]);
        for (int i = 2; i < entries.length; i++) {
          if (entries[i].equalsIgnoreCase("%")) continue;
          String[] fields = BitmapFont.split(entries[i], '/');
          int playerId = Integer.parseInt(fields[0]);
          int score = Integer.parseInt(fields[1]);
          String name = null;
          int cost = Integer.parseInt(fields[2]);
          name = "";
          for (int j = 0; j < TableScreen.visibleSeats.size(); j++) {
            Player player = (Player)TableScreen.visibleSeats.elementAt(j);
            if (player.seat == playerId) {
              // The matching seat's money is set from the third field.
              player.money = cost;
              name = player.name;
              break;
            }
          }

          if ((name.length() == 0) && (this.gameCanvas.myPlayer.seat == playerId))
            name = this.gameCanvas.myPlayer.name;
          ranking[index] = new ScoreEntry(playerId, score, name);
          index++;
        }
        // Sort by score, highest first.
        for (int i = 0; i < ranking.length - 1; i++)
          for (int j = i + 1; j < ranking.length; j++) {
            int first = ranking[i].score;
            int second = ranking[j].score;
            // Equal scores are swapped as well, so ties can change order: 5, 8a, 8b ends as 8b,
            // 8a, 5.
            if (second < first) continue;
            ScoreEntry swap = ranking[i];
            ranking[i] = ranking[j];
            ranking[j] = swap;
          }

        // winners counts every score equal to the top one; it is at least 1 whenever the loop
        // below runs.
        for (int i = 0; i < ranking.length; i++)
          if (ranking[i].score == ranking[0].score)
            winners++;
        for (int i = 0; i < ranking.length; i++)
          if (ranking[i].score == ranking[0].score) {
            // Tied top scorers share the prize by integer division, so 1000 among 3 gives 333
            // each.
            this.resultList.addItem(new RankCard(this, ranking[i].name, this.totalPrize / winners, ranking[i].score));

            Player winner = TableScreen.findPlayerByName(ranking[i].name);
            if ((winner == null) && (this.gameCanvas.myPlayer.name.equalsIgnoreCase(ranking[i].name)))
              winner = this.gameCanvas.myPlayer;
            if (winner != null) {
              winner.scoreDelta = (this.totalPrize / winners);
              winner.money += this.totalPrize / winners;
              // rank is the place shown by SeatView: 0 draws the winner star and a positive
              // value draws the numbered star.
              winner.rank = 0;
              // Winners also gain 10 score points before their seat view is refreshed.
              winner.score += 10;
              winner.updateScoreView();
            }
          } else {
            // Below the top score, the loss grows with sorted position: with two winners and
            // betAmount 100, index 2 loses 200 and gets rank 2, which SeatView shows as 3.
            this.resultList.addItem(new RankCard(this, ranking[i].name, 0 - i * TableScreen.betAmount, ranking[i].score));

            Player loser = TableScreen.findPlayerByName(ranking[i].name);
            if ((loser == null) && (this.gameCanvas.myPlayer.name.equalsIgnoreCase(ranking[i].name)))
              loser = this.gameCanvas.myPlayer;
            if (loser != null) {
              loser.scoreDelta = (0 - i * TableScreen.betAmount);
              loser.rank = i;
              loser.money -= i * TableScreen.betAmount;
              loser.updateScoreView();
            }
          }

        // -1 hides this player's rank star, because SeatView draws it only for rank >= 0.
        if (this.gameCanvas.myPlayer.state == 2)
          this.gameCanvas.myPlayer.rank = -1;
        // Ends the round: clears the table's in-progress flag, resets the question counter and
        // puts every visible seat and the local player back in state 0.
        TableScreen.gameInProgress = false;
        QuizScreen.questionNumber = 0;
        for (int i = 0; i < TableScreen.visibleSeats.size(); i++) {
          Player player = (Player)TableScreen.visibleSeats.elementAt(i);
          player.setState(0);
        }
        this.gameCanvas.myPlayer.setState(0);
      }
    }
    // Highlights the card whose label matches the local player's name, ignoring case.
    for (int i = 0; i < this.resultList.items.size(); i++) {
      RankCard card = (RankCard)this.resultList.getItem(i);
      if (card.label.equalsIgnoreCase(this.gameCanvas.myPlayer.name)) {
        card.setState(1);
      }
    }
    this.titleSprite.setPosition(getWidth() / 2 - this.titleSprite.getWidth() / 2, getHeight() - this.titleSprite.getHeight());

    this.centerSprite.setPosition(getWidth() / 2 - this.centerSprite.getWidth() / 2, getHeight() - 3 - this.centerSprite.getHeight());

    this.leftSprite.setPosition(5, getHeight() - 3 - this.leftSprite.getHeight());

    this.rightSprite.setPosition(getWidth() - this.rightSprite.getWidth() - 5, getHeight() - 3 - this.rightSprite.getHeight());

    // Created last, and handleEvent needs it, so the screen is fully built before packets are
    // queued.
    this.dispatcher = new PacketDispatcher(game.queue, this);
  }

  public void update()
  {
    // After 12 seconds the screen leaves for the table even without input.
    if (System.currentTimeMillis() - this.startTime >= 12000L)
      this.nextScreen = 5;
    switch (this.nextScreen)
    {
    
    case 1:
      ((PiPoGame)this.gameLoop).handleError();
      this.gameLoop.switchScene(new LoginScreen((PiPoGame)this.gameLoop));
      break;
    
    case 5:
      // Resets the local player to state 0 with every answer set to 2, and seats in state 1 to 0.
      // It then builds a table in mode 8, whose seats show the score changes and ranks set in the
      // constructor.
      this.gameCanvas.myPlayer.state = 0;
      for (int i = 0; i < this.gameCanvas.myPlayer.answers.length; i++)
        this.gameCanvas.myPlayer.answers[i] = 2;
      for (int i = 0; i < TableScreen.visibleSeats.size(); i++) {
        if (((Player)TableScreen.visibleSeats.elementAt(i)).state != 1)
          continue;
        ((Player)TableScreen.visibleSeats.elementAt(i)).state = 0;
      }

      TableScreen table = new TableScreen((PiPoGame)this.gameLoop, null);
      table.setMode(8);
      table.resetTimers();
      this.gameLoop.switchScene(table);
      break;
    
    case 7:
      this.gameCanvas.myPlayer.state = 0;
      // With no data the new screen shows an empty list.
      ResultScreen next = new ResultScreen((PiPoGame)this.gameLoop, null);
      this.gameLoop.switchScene(next);
    }
  }

  protected void paint(Graphics g)
  {
  }

  public void moveUp()
  {
  }

  public void moveDown()
  {
  }

  public void onKeyPressed(int key)
  {
  }

  public void onVisibility(boolean visible)
  {
  }

  public void onLeftSoftKey()
  {
  }

  public void onRightSoftKey()
  {
  }

  public void pointerPressed(int x, int y)
  {
  }

  public void pointerReleased(int x, int y)
  {
    // The bottom 40 pixels are split into thirds; only the middle third acts, as the centre soft
    // key.
    if (containsPoint(x, y, 0, getHeight() - 40, this.width / 3, 40))
    {
      return;
    }if (containsPoint(x, y, 2 * getWidth() / 3, getHeight() - 40, this.width / 3, 40))
    {
      return;
    }if (containsPoint(x, y, getWidth() / 3, getHeight() - 40, this.width / 3, 40))
    {
      onCenterSoftKey();
      return;
    }
  }

  public void pointerDragged(int x, int y)
  {
  }

  /**
   * Stops the dispatcher before dropping it and disposes the list; the screen cannot be drawn
   * afterwards.
   */
  public void release()
  {
    this.leftSprite = null;
    this.centerSprite = null;
    this.rightSprite = null;
    this.titleSprite = null;
    this.gameCanvas = null;
    this.gameDesign = null;
    this.dispatcher.stop();
    this.dispatcher = null;
    this.resultList.dispose();
    this.resultList = null;
  }
}
