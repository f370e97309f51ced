/*
 * Runs the screen of one game table with eight seats. The host can set the bet and password, start
 * a game or practice, and kick players; guests can ready up; everyone can chat, invite, send
 * friend requests and view player info. Key and pointer handlers only pick a mode and store a
 * requestCode or screenAction. update then sends the matching request string or switches scene, so
 * these fields carry work from input to the game loop. handleEvent rebuilds server replies in
 * packetData, updates seats, static table state and modes, and leaves some work to update through
 * pending flags; drawScreen paints the seats plus the dialog, menu or input of the current mode.
 */
package unnamed;

import com.rennovel.game.PiPoGame;
import com.rennovel.game.PiPoOnline;
import com.rennovel.game.Player;
import com.rennovel.game.PlayerInfo;
import com.rennovel.game.ScoreEntry;
import com.rennovel.game.SpriteLoader;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * The mode field selects what input does and what is drawn. The values are: 0 idle table, 1 error
 * dialog, 2 invitation, 3 waiting dialog while a request is out, 4 bet entry, 5 password entry, 6
 * in-game menu, 7 and 8 the answer card in place of the bet, 9 info dialog, 10 seat selection, 11
 * menu for a chosen player, 12 that player's info card, 13 chat entry. setMode keeps the previous
 * mode in returnState, which dialogs and menus go back to.
 */
public final class TableScreen extends AppContext {
   private PiPoOnline app;
   // The table's own mode (see above) and the buffer that reassembles chunked replies
   public int mode;
   /**
    * A reply can arrive in several packets. Each handler appends packet.label here until a packet
    * with result -1 marks the last piece, then parses the whole text. Each branch that finishes a
    * reply empties the buffer, because the next command reuses it.
    */
   public String packetData = "";
   /**
    * Set to null by release; update sends nothing while it is null.
    */
   private GameClient serverConnection;
   public SpriteLoader gameDesign;
   private PacketDispatcher queue;
   private PlayerInfo playerInfo;
   private DialogView waitingDialog;
   private DialogView errorDialog;
   private DialogView invitationDialog;
   private DialogView infoDialog;
   // Players at the table other than the local one
   public static Vector visibleSeats = new Vector();
   private TextInput betInputText;
   private TextInput passwordInputText;
   private TextInput chatInputText;
   private TiledLayer topBarBg;
   private Sprite tableFrame;
   private Sprite coinIcon;
   private Sprite expIcon;
   private Sprite btMenu;
   private Sprite btStart;
   private Sprite btBack;
   private Sprite bottomBar;
   private Sprite cardBg;
   private Sprite imgTienThuong;
   private Sprite messageBar;
   /**
    * One view per seat index 0 to 7. Empty seats get a placeholder view, and joins, quits and
    * kicks swap the player inside a view, so no entry is null until release.
    */
   private SeatView[] pos;
   private MenuView ingameMenu;
   private MenuView playersMenuActive;
   /**
    * Where the last press began. pointerReleased passes pressY to the menu so it can tell a drag
    * from a tap.
    */
   private int pressX;
   private int pressY;
   /**
    * The seat highlighted in seat selection (mode 10) and the target of the player menu. It starts
    * on the local seat.
    */
   private int focusedSeat;
   private int emoticonIndex;
   private String initData;
   private String roomData;
   private String gameData;
   private String resultData;
   private String endGameData;
   public String summaryData;
   public String answerText = "";
   /**
    * The bet typed by the host. onCenterSoftKey parses it, request code 4 sends it with 007RQ, and
    * it is copied into betAmount only on a SUCCESS reply.
    */
   private int betValue;
   private String chatMessage = "";
   private String newPassword;
   /**
    * The seat named in the kick request. The SUCCESS reply carries no seat, so the handler clears
    * this stored one.
    */
   private int kickSeat;
   private String targetName;
   /**
    * The current table bet, shared with the next screens. The ready failure checks whether the
    * player has at least 18 times this amount, and applyResults charges it to losing players.
    */
   public static int betAmount;
   public static int winAmount;
   /**
    * Null, empty or "%" means the table has no password. Any other value is drawn on the table
    * frame and makes the host menu the variant with a remove-password row.
    */
   public static String tablePassword;
   /**
    * Set when update switches to the game scene. Cleared by the end-of-game reply and by leaving
    * for the lobby. While set, the menu button is hidden and the left soft key does not open the
    * menu from modes 0 and 10.
    */
   public static boolean gameInProgress;
   /**
    * The request queued for the next update, which sends the matching string and resets this to 0.
    * Codes: 1 leave, 2 ready, 3 player info, 4 bet, 5 unready, 6 start, 7 chat, 8 set password, 9
    * remove password, 10 kick, 11 invite, 13 practice, 15 add friend, 16 accept invite.
    */
   private int requestCode = 0;
   /**
    * A scene change requested by a handler and carried out by update. Values: 1 home screen, 4
    * lobby, 6 game scene, 7 results summary, 8 the table of an accepted invite.
    */
   private int screenAction = 0;
   /**
    * Set by any START GAME reply chunk and cleared when that reply is FAIL. While it is set,
    * update drops a leave request (code 1) without sending it.
    */
   private boolean startRequested = false;
   /**
    * Raised by the END GAME handler and consumed by update, which applies the payload in
    * endGameData on the next frame.
    */
   private boolean endGamePending = false;
   /**
    * Milliseconds spent in mode 7 or 8, summed from GameLoop.frameDelay. It is reset when the
    * timed mode ends and by resetTimers.
    */
   public int stateTimer = 0;
   /**
    * Milliseconds a guest has spent not ready in modes 0, 1, 2 or 9. At 15000 update queues the
    * ready request for them and starts counting again from 0.
    */
   private int readyIdleTimer = 0;
   /**
    * Set when the 15-second idle rule sends the ready request for the player. Afterwards
    * onCenterSoftKey refuses to un-ready and shows a warning instead.
    */
   private boolean forcedReady = false;
   /**
    * Toggled by the left soft key in chat mode. While it is open, the direction keys move
    * emoticonIndex over the 60-cell sheet instead of the text cursor.
    */
   private boolean emoticonPickerOpen;
   /**
    * Raised by the ID ANSWER handler; update then calls applyResults with resultData and enters
    * mode 8.
    */
   private boolean resultsPending;
   private boolean connectionErrorShown;
   /**
    * Held until the table is idle in mode 0, so the reward dialog does not cover another dialog.
    * The bonus is added to the coins only when the dialog opens.
    */
   private boolean levelUpPending;
   /**
    * Set by EXCHANGE MONEY, whose amount is added to the coins on receipt; only the dialog waits
    * for mode 0.
    */
   private boolean giftPending;
   private int levelUpBonus;
   private int giftAmount;
   private String inviterName;
   /**
    * Room, table and bet from the last invitation. Accepting sends the room and table, and update
    * gives all three to the local player when the new table opens.
    */
   private int inviteRoom;
   private int inviteTable;
   private int inviteBet;

   /**
    * With initData the seats come from the server's table snapshot. With null they are rebuilt
    * from the static visibleSeats and the myPlayer.seat left by the previous screen. Seat and
    * board positions then depend on layer, and the menus on role and gameInProgress.
    */
   public void setMode(int mode) {
      // returnState is the mode that dialogs and menus go back to. Two setMode calls in a row make
      // the first mode the return target: setMode(10) then setMode(9) shows the info dialog and
      // returns to seat selection when it is closed.
      this.returnState = this.mode;
      this.mode = mode;
   }

   public TableScreen(PiPoGame game, String initData) {
      super(game);
      this.app = game.app;
      this.gameDesign = this.app.gameDesign;
      this.serverConnection = game.gameServerClient;
      // The sender is built with this screen and the app's sms manager; it is not stored in a
      // field.
      new SmsSender(this, this.app.smsManger);
      this.initData = initData;
      this.app.myPlayer.updateCharacterGraphicsifLevelChanges();
      // Bet field: set to input mode 2 and limited to 10 characters. onCenterSoftKey parses its
      // text as an int.
      this.betInputText = new TextInput(255, 0, false, PiPoOnline.keyPad);
      this.betInputText.setFocused(false);
      this.betInputText.setInputMode(2);
      this.betInputText.setMaxLength(10);
      // Password field, read back with getPassword and limited to 10 characters.
      this.passwordInputText = new TextInput(255, 0, true, PiPoOnline.keyPad);
      this.passwordInputText.setFocused(false);
      this.passwordInputText.setMaxLength(10);
      // Chat field, limited to 27 characters by the field itself.
      this.chatInputText = new TextInput(255, 0, false, PiPoOnline.keyPad);
      this.chatInputText.setFocused(false);
      this.chatInputText.setMaxLength(27);
      // One dialog per mode: waiting for 3, error for 1, invitation for 2, info for 9.
      this.waitingDialog = new DialogView(this, 1);
      this.errorDialog = new DialogView(this, 0);
      this.invitationDialog = new DialogView(this, 2);
      this.infoDialog = new DialogView(this, 3);
      this.topBarBg = SpriteLoader.topBarLayer(this.width);
      this.tableFrame = SpriteLoader.topBoardSprite();
      // The coin and exp icons come from one sheet, and the three buttons from another; each
      // sprite is told apart by its frame.
      this.coinIcon = SpriteLoader.coinExpSprite();
      this.coinIcon.setFrame(2);
      this.expIcon = SpriteLoader.coinExpSprite();
      this.expIcon.setFrame(3);
      this.btBack = SpriteLoader.buttonSprite();
      this.btBack.setFrame(3);
      this.btStart = SpriteLoader.buttonSprite();
      this.btStart.setFrame(1);
      this.btMenu = SpriteLoader.buttonSprite();
      this.btMenu.setFrame(0);
      this.bottomBar = SpriteLoader.backBottomSprite();
      this.messageBar = SpriteLoader.messageSprite();
      this.pos = new SeatView[8];
      if (this.initData != null) {
         // coins&question-or-practice&seat&player/player/...
         String[] parts = BitmapFont.split(this.initData, '&');
         // parts[0] is the local player's coin count.
         this.app.myPlayer.money = Integer.parseInt(parts[0]);
         int practiceFlag = 0;
         // The own entry's role flag other than 1 and 0 (see the seat loop below) seats the local
         // player as a spectator.
         for (int k = 3; k < parts.length; ++k) {
            String[] fields = BitmapFont.split(parts[k], '/');
            // This first pass only looks for the local player's role flag. parts[1] is the
            // question number for a spectator and the practice flag otherwise, so it can only be
            // read once the role is known.
            if (fields[0].equals(this.app.myPlayer.name) && !fields[3].equals("1") && !fields[3].equals("0")) {
               this.app.myPlayer.setState(2);
            }
         }

         if (this.app.myPlayer.state == 2) {
            QuizScreen.questionNumber = Integer.parseInt(parts[1]);
         } else {
            practiceFlag = Integer.parseInt(parts[1]);
         }

         // parts[2] is the local seat; the layout below is built around it.
         this.app.myPlayer.seat = Integer.parseInt(parts[2]);

         // The second pass builds one Player per entry, each written
         // name/ready/coins/roleFlag/avatar/score/group, where "%" marks an empty seat. The seat
         // is the entry's position: the fourth entry (k = 6) sits at seat 3.
         for (int k = 3; k < parts.length; ++k) {
            if (!parts[k].equalsIgnoreCase("%")) {
               Player player = new Player();
               String[] fields = BitmapFont.split(parts[k], '/');
               player.name = fields[0];
               if (fields[1].equalsIgnoreCase("true")) {
                  player.setState(1);
               } else {
                  player.setState(0);
               }

               player.money = Integer.parseInt(fields[2]);
               // Flag "1" is the host (role 0) and "0" a guest (role 1). Any other value is a
               // guest put in state 2, the spectator state.
               if (fields[3].equals("1")) {
                  player.role = 0;
               } else if (fields[3].equals("0")) {
                  player.role = 1;
               } else {
                  player.role = 1;
                  player.setState(2);
               }

               player.score = Integer.parseInt(fields[5]);
               player.group = Integer.parseInt(fields[6]);
               player.setFrame(Integer.parseInt(fields[4]));
               // The local player's role and avatar come from its own entry. The local player is
               // app.myPlayer, which is not added to visibleSeats.
               if (this.app.myPlayer.name.equalsIgnoreCase(player.name)) {
                  this.app.myPlayer.role = player.role;
                  this.app.myPlayer.setFrame(Integer.parseInt(fields[4]));
               }

               player.seat = k - 3;
               // During practice the host is shown in state 3, the state that GET ANSWER excludes
               // from exp gain.
               if (player.role == 0 && practiceFlag == 1) {
                  player.setState(3);
               }

               if (!player.name.equals(this.app.myPlayer.name)) {
                  visibleSeats.addElement(player);
               }
            }
         }

         // The local view is built first; every other player in visibleSeats then fills the view
         // at its own seat.
         this.pos[this.app.myPlayer.seat] = new SeatView(this, this.app.myPlayer);
         for (int k = 0; k < visibleSeats.size(); ++k) {
            Player player = (Player) visibleSeats.elementAt(k);
            this.pos[player.seat] = new SeatView(this, player);
         }
      } else {
         // Rebuilt from the static list after a game or results scene. A bet below 10 is raised to
         // 10, the same floor the start-failure message checks.
         this.pos[this.app.myPlayer.seat] = new SeatView(this, this.app.myPlayer);
         for (int k = 0; k < visibleSeats.size(); ++k) {
            Player player = (Player) visibleSeats.elementAt(k);
            this.pos[player.seat] = new SeatView(this, player);
         }

         if (betAmount < 10) {
            betAmount = 10;
         }
      }

      // Every seat left without a player gets a placeholder view for its index, so later code can
      // use pos[k] for any k from 0 to 7.
      for (int k = 0; k < this.pos.length; ++k) {
         if (this.pos[k] == null) {
            this.pos[k] = new SeatView(this, k);
         }
      }

      this.focusedSeat = this.app.myPlayer.seat;
      this.btMenu.setPosition(5, this.getHeight() - 3 - this.btMenu.getHeight());
      // The host gets the play menu at a free table, or the room menu while a game runs. A guest
      // gets the invite menu anchored at x 0. Each menu is paired with the matching player menu.
      if (this.app.myPlayer.role == 0) {
         if (!gameInProgress) {
            this.ingameMenu = new MenuView(this, MenuView.playLabels, MenuView.playCodes, 213);
            this.playersMenuActive = new MenuView(this, MenuView.friendLabels, MenuView.friendCodes, 213);
            this.ingameMenu.setPosition(this.btMenu.getX(), this.btMenu.getY() - this.ingameMenu.layerHeight);
         } else {
            this.ingameMenu = new MenuView(this, MenuView.roomLabels, MenuView.roomCodes, 213);
            this.playersMenuActive = new MenuView(this, MenuView.friendMenuLabels, MenuView.friendMenuCodes, 213);
            this.ingameMenu.setPosition(this.btMenu.getX(), this.btMenu.getY() - this.ingameMenu.layerHeight);
         }
      } else if (this.app.myPlayer.role == 1) {
         this.ingameMenu = new MenuView(this, MenuView.inviteLabels, MenuView.inviteCodes, 213);
         this.playersMenuActive = new MenuView(this, MenuView.friendMenuLabels, MenuView.friendMenuCodes, 213);
         this.ingameMenu.setPosition(0, this.btMenu.getY() - this.ingameMenu.layerHeight);
      }

      // Layers other than 0 and 2 use two rows of four seats below the frame in fixed seat order,
      // with the card board beside the frame at the top. Example: a width of 240 gives columns of
      // 60, so seat 5 is centred in the second column of the lower row.
      if (this.layer != 0 && this.layer != 2) {
         this.cardBg = SpriteLoader.topBoardSprite();
         this.cardBg.setFrame(1);
         this.imgTienThuong = SpriteLoader.coinExpSprite();
         this.imgTienThuong.setFrame(0);
         // Free height split into two rows. Example: height 320, frame 40 and button 30 leave 250,
         // giving rows of 125 with seat centres at y 102 and 227; the frame's y is still 0 here.
         int rowHeight = (this.getHeight() - this.tableFrame.getHeight() - this.btStart.getHeight()) / 2;
         int columnWidth = this.getWidth() / 4;

         for (int k = 0; k < this.pos.length; ++k) {
            if (k < 4) {
               this.pos[k].setPosition(k * columnWidth + (columnWidth - this.pos[k].width) / 2, this.tableFrame.getY() + this.tableFrame.getHeight() + rowHeight / 2 - this.pos[k].height / 2);
            } else {
               this.pos[k].setPosition((k - 4) * columnWidth + (columnWidth - this.pos[k].width) / 2, this.tableFrame.getY() + this.tableFrame.getHeight() + rowHeight + rowHeight / 2 - this.pos[k].height / 2);
            }
         }

         // The frame takes the left half of the width and the card board the right half; the
         // reward icon sits a third of the way down the board.
         this.tableFrame.setPosition(this.getWidth() / 2 - this.tableFrame.getWidth(), 0);
         this.cardBg.setPosition(this.getWidth() / 2, this.tableFrame.getY());
         this.imgTienThuong.setPosition(this.cardBg.getX() + this.cardBg.getWidth() / 2 - this.imgTienThuong.getWidth() / 2, this.cardBg.getY() + this.cardBg.getHeight() / 3 - this.imgTienThuong.getHeight() / 2);
      } else {
         // Layers 0 and 2 use a 3x3 grid below the frame with the board in the centre cell.
         // Counting from the local seat: +1 bottom left, +2 middle left, +3 top left, +4 top
         // middle, +5 top right, +6 middle right, +7 bottom right. Example: local seat 6 puts seat
         // 7 bottom left and seat 1 top left.
         this.cardBg = SpriteLoader.tableSprite();
         this.cardBg.setFrame(1);
         this.imgTienThuong = SpriteLoader.coinExpSprite();
         this.imgTienThuong.setFrame(1);
         // Both values are the free height divided by three. Example: 250 of free height gives 83,
         // so the middle row starts 83 pixels below the frame.
         int boardRow = (this.getHeight() - this.tableFrame.getHeight() - this.btStart.getHeight()) / 3;
         int rowHeight = (this.getHeight() - this.tableFrame.getHeight() - this.btStart.getHeight()) / 3;
         // Seats are laid out around the board, starting from the local player at the bottom centre
         int mySeat = this.app.myPlayer.seat;
         this.pos[this.app.myPlayer.seat].setPosition(1 * (this.getWidth() / 3) + this.getWidth() / 6 - this.pos[mySeat].width / 2, this.tableFrame.getY() + this.tableFrame.getHeight() + rowHeight * 2 + rowHeight / 2 - this.pos[mySeat].height / 2);
         int seat = (mySeat + 1) % 8;
         this.pos[seat].setPosition(this.getWidth() / 6 - this.pos[mySeat].width / 2, this.tableFrame.getY() + this.tableFrame.getHeight() + rowHeight * 2 + rowHeight / 2 - this.pos[seat].height / 2);
         seat = (mySeat + 2) % 8;
         this.pos[seat].setPosition(this.getWidth() / 6 - this.pos[7].width / 2, this.tableFrame.getY() + this.tableFrame.getHeight() + rowHeight + rowHeight / 2 - this.pos[7].height / 2);
         seat = (mySeat + 3) % 8;
         this.pos[seat].setPosition(this.getWidth() / 6 - this.pos[seat].width / 2, this.tableFrame.getY() + this.tableFrame.getHeight() + rowHeight / 2 - this.pos[seat].height / 2);
         seat = (mySeat + 4) % 8;
         this.pos[seat].setPosition(1 * (this.getWidth() / 3) + this.getWidth() / 6 - this.pos[seat].width / 2, this.tableFrame.getY() + this.tableFrame.getHeight() + rowHeight / 2 - this.pos[seat].height / 2);
         seat = (mySeat + 5) % 8;
         this.pos[seat].setPosition(2 * (this.getWidth() / 3) + this.getWidth() / 6 - this.pos[seat].width / 2, this.tableFrame.getY() + this.tableFrame.getHeight() + rowHeight / 2 - this.pos[seat].height / 2);
         seat = (mySeat + 6) % 8;
         this.pos[seat].setPosition(2 * (this.getWidth() / 3) + this.getWidth() / 6 - this.pos[3].width / 2, this.tableFrame.getY() + this.tableFrame.getHeight() + rowHeight + rowHeight / 2 - this.pos[3].height / 2);
         seat = (mySeat + 7) % 8;
         this.pos[seat].setPosition(2 * (this.getWidth() / 3) + this.getWidth() / 6 - this.pos[mySeat].width / 2, this.tableFrame.getY() + this.tableFrame.getHeight() + rowHeight * 2 + rowHeight / 2 - this.pos[seat].height / 2);
         this.cardBg.setPosition(this.getWidth() / 2 - this.cardBg.getWidth() / 2, this.tableFrame.getY() + this.tableFrame.getHeight() + boardRow + boardRow / 2 - this.cardBg.getHeight() / 2);
         this.imgTienThuong.setPosition(this.cardBg.getX() + this.cardBg.getWidth() / 2 - this.imgTienThuong.getWidth() / 2, this.cardBg.getY() + this.cardBg.getHeight() / 3 - this.imgTienThuong.getHeight() / 2);
      }

      // btStart is centred and btBack sits at the right, each 3 pixels above the bottom edge;
      // btMenu was placed at the left earlier.
      this.bottomBar.setPosition(this.getWidth() / 2 - this.bottomBar.getWidth() / 2, this.getHeight() - this.bottomBar.getHeight());
      this.btStart.setPosition(this.getWidth() / 2 - this.btStart.getWidth() / 2, this.getHeight() - 3 - this.btStart.getHeight());
      this.btBack.setPosition(this.getWidth() - this.btBack.getWidth() - 5, this.getHeight() - 3 - this.btBack.getHeight());
      // Only layer 0 centres the frame. In layer 2 the frame is not moved and stays at the origin.
      if (this.layer == 0) {
         this.tableFrame.setPosition(this.getWidth() / 2 - this.tableFrame.getWidth() / 2, 0);
      }

      // The top bar is centred on the frame's height, so the icons placed below line up with the
      // frame.
      this.topBarBg.setPosition(this.getWidth() / 2 - this.topBarBg.getWidth() / 2, this.tableFrame.getHeight() / 2 - this.topBarBg.getHeight() / 2);
      // sideWidth is the top-bar margin on each side of the frame, and of the card board outside
      // layout 0. The coin and exp icons are centred in those margins. Example: a bar of 240 and a
      // frame of 100 in layout 0 give 70, so coinIcon is centred at x 35.
      int sideWidth;
      if (this.layer == 0) {
         sideWidth = this.topBarBg.getWidth() / 2 - this.tableFrame.getWidth() / 2;
      } else {
         sideWidth = this.topBarBg.getWidth() / 2 - (this.tableFrame.getWidth() + this.cardBg.getWidth()) / 2;
      }

      this.coinIcon.setPosition(sideWidth / 2 - this.coinIcon.getWidth() / 2, this.topBarBg.getY() + 5);
      if (this.layer == 0) {
         this.expIcon.setPosition(this.tableFrame.getX() + this.tableFrame.getWidth() + sideWidth / 2 - this.coinIcon.getWidth() / 2, this.topBarBg.getY() + 5);
      } else {
         this.expIcon.setPosition(this.tableFrame.getX() + this.tableFrame.getWidth() + this.cardBg.getWidth() + sideWidth / 2 - this.coinIcon.getWidth() / 2, this.topBarBg.getY() + 5);
      }

      // The one-time guide opens as the info dialog, with a text that depends on role. Storing
      // step 1 stops it from showing on later tables.
      if (this.app.userInfoRMS.tutorialStep == 0) {
         this.setMode(9);
         if (this.app.myPlayer.role == 0) {
            this.infoDialog.statusText = "B\u1ea1n c\u00f3 th\u1ec3 m\u1eddi ho\u1eb7c \u0111\u1ee3i nh\u1eefng ng\u01b0\u1eddi ch\u01a1i kh\u00e1c v\u00e0o b\u00e0n. Trong l\u00fac \u0111\u1ee3i b\u1ea1n c\u00f3 th\u1ec3 luy\u1ec7n t\u1eadp !";
            this.infoDialog.setTitle("H\u01af\u1edaNG D\u1eaaN");
         } else if (this.app.myPlayer.role == 1) {
            this.infoDialog.statusText = "B\u1ea1n h\u00e3y s\u1eb5n s\u00e0ng \u0111\u1ec3 c\u00f3 th\u1ec3 b\u1eaft \u0111\u1ea7u ch\u01a1i. Ch\u00fa \u00fd ti\u1ec1n c\u1ee7a b\u1ea1n c\u1ea7n l\u1edbn h\u01a1n 18 l\u1ea7n ti\u1ec1n c\u01b0\u1ee3c.";
            this.infoDialog.setTitle("H\u01af\u1edaNG D\u1eaaN");
         }

         this.app.userInfoRMS.setTutorialStep(1);
      }

      // Wraps the game's packet queue. handleEvent passes packets the current mode cannot take to it,
      // and release() stops it.
      this.queue = new PacketDispatcher(game.queue, this);
   }

   /**
    * Runs once per frame, in this order: popup, connection check, pending results, timed and idle
    * rules, pending end of game, scene switch, then one outgoing request. Every request case
    * returns, so at most one request is sent per frame, and state changes from replies handled
    * since the last frame are applied before it goes out.
    */
   public final void update() {
      // While a popup widget has focus it gets the whole frame and the table is frozen.
      if (this.popup != null && this.popup.focused) {
         this.popup.update();
         return;
      }

      // Shown once per screen, because connectionErrorShown stops the dialog from reopening every
      // frame. Selection 100 makes its dismissal lead to the home screen.
      if (!this.gameLoop.isConnected() && !this.connectionErrorShown) {
         this.setMode(1);
         this.errorDialog.statusText = "L\u1ed7i k\u1ebft n\u1ed1i. H\u00e3y th\u1eed l\u1ea1i !";
         this.errorDialog.selection = 100;
         this.connectionErrorShown = true;
      }

      // On the V_OVI edition, once AppSettings.errorCount reaches 60000, the leave request is
      // queued, AppSettings.idleTimeout is set and the waiting dialog is shown.
      if (AppSettings.edition.equalsIgnoreCase("V_OVI") && AppSettings.errorCount >= 60000) {
         this.requestCode = 1;
         AppSettings.idleTimeout = true;
         this.setMode(3);
      }

      // handleEvent only stores the ID ANSWER payload. It is applied here, and then the result
      // display (mode 8) starts.
      if (this.resultsPending) {
         this.applyResults(this.resultData);
         this.setMode(8);
         this.resultsPending = false;
      }

      // Outside the result display every seated player's card flag is cleared, so cards only show
      // in mode 8.
      if (this.mode != 8) {
         for (int k = 0; k < this.pos.length; ++k) {
            if (this.pos[k].player != null) {
               this.pos[k].player.card = false;
            }
         }
      }

      // Only the field of the current input mode is ticked.
      if (this.mode == 4) {
         this.betInputText.tick();
      } else if (this.mode == 5) {
         this.passwordInputText.tick();
      } else if (this.mode == 13) {
         this.chatInputText.tick();
      } else if (this.mode == 7) {
         // With a frameDelay of 100 the 2000 ms wait takes 20 frames. Questions 1 to 9 go on to
         // the result display, question 10 ends in the summary scene, and any other number returns
         // to the table.
         this.stateTimer += GameLoop.frameDelay;
         if (this.stateTimer >= 2000) {
            this.stateTimer = 0;
            if (QuizScreen.questionNumber > 0 && QuizScreen.questionNumber < 10) {
               this.setMode(8);
            } else if (QuizScreen.questionNumber != 10) {
               this.setMode(0);
            } else {
               this.setMode(3);
               this.screenAction = 7;
            }
         }
      } else if (this.mode == 8) {
         this.stateTimer += GameLoop.frameDelay;
         // After the last question (10) the summary follows after 4 seconds; otherwise the table
         // returns after 8 seconds.
         if (QuizScreen.questionNumber != 10) {
            if (this.stateTimer >= 8000) {
               this.stateTimer = 0;
               this.setMode(0);
            }
         } else if (this.stateTimer >= 4000) {
            this.stateTimer = 0;
            this.setMode(3);
            this.screenAction = 7;
         }
      } else if (this.mode == 0) {
         // A pending level-up takes precedence over a pending gift; the gift dialog then waits for
         // a later frame in mode 0.
         if (this.levelUpPending) {
            this.setMode(9);
            this.infoDialog.setTitle("QU\u00c0 T\u1eb6NG");
            this.infoDialog.statusText = GameMessages.levelUpMessage(this.app.myPlayer.getTier(), this.levelUpBonus);
            this.app.myPlayer.money += this.levelUpBonus;
            this.levelUpPending = false;
         } else if (this.giftPending) {
            this.setMode(9);
            this.infoDialog.setTitle("QU\u00c0 T\u1eb6NG");
            this.infoDialog.statusText = GameMessages.lowCoinsMessage(this.giftAmount);
            this.giftPending = false;
         }

         // A guest who stays unready for 15 seconds is readied. requestCode 2 is sent by the
         // request step of this same frame, and forcedReady then stops un-readying.
         if (this.app.myPlayer.role == 1 && this.app.myPlayer.state == 0) {
            this.readyIdleTimer += GameLoop.frameDelay;
            if (this.readyIdleTimer >= 15000) {
               this.readyIdleTimer = 0;
               this.forcedReady = true;
               this.requestCode = 2;
            }
         }
      } else if ((this.mode == 2 || this.mode == 1 || this.mode == 9) && this.app.myPlayer.role == 1 && this.app.myPlayer.state == 0) {
         this.readyIdleTimer += GameLoop.frameDelay;
         if (this.readyIdleTimer >= 15000) {
            this.readyIdleTimer = 0;
            this.forcedReady = true;
            this.requestCode = 2;
         }
      }

      if (this.endGamePending) {
         // parts[1] is the score change of the seat in the first entry. The first entry after it
         // that is not "%" gives the seat in its first field and coins in its third. If there is
         // no such entry, seat stays 0.
         String[] parts = BitmapFont.split(this.endGameData, '&');
         int score = Integer.parseInt(parts[1]);
         int seat = 0;
         int coins = 0;

         for (int k = 2; k < parts.length; ++k) {
            if (!parts[k].equalsIgnoreCase("%")) {
               String[] fields = BitmapFont.split(parts[k], '/');
               seat = Integer.parseInt(fields[0]);
               coins = Integer.parseInt(fields[2]);
               break;
            }
         }

         this.pos[seat].player.scoreDelta = score;
         this.pos[seat].player.updateScoreView();
         this.pos[seat].player.money = coins;
         gameInProgress = false;

         // Answer marks go back to 2. handleEvent writes 1 for a right answer and 3 for a wrong one.
         for (int k = 0; k < this.app.myPlayer.answers.length; ++k) {
            this.app.myPlayer.answers[k] = 2;
         }

         // Everyone, local and visible, goes back to not ready with fresh answer marks, ready for
         // the next round.
         this.app.myPlayer.setState(0);
         this.setMode(8);
         this.stateTimer = 0;

         for (int k = 0; k < visibleSeats.size(); ++k) {
            Player player = (Player) visibleSeats.elementAt(k);
            player.setState(0);

            for (int j = 0; j < player.answers.length; ++j) {
               player.answers[j] = 2;
            }
         }

         // The effect sprite marks the seat from the end-of-game entry, just as applyResults marks
         // the top seat.
         this.pos[seat].effectSprite.setVisible(true);
         this.pos[seat].updateRankBadge();
         this.endGamePending = false;
      }

      // Runs each frame. Cases 1, 4, 6, 7 and 8 switch scene, and case 8 also builds the next
      // table.
      switch (this.screenAction) {
         case 1:
            ((PiPoGame) this.gameLoop).handleError();
            this.gameLoop.switchScene(new HomeScreen((PiPoGame) this.gameLoop));
            break;
         case 4:
            // Clears every static table value before the lobby opens, so a later table does not
            // inherit bet, password, seats or answer marks. roomData is the QUIT TABLE reply.
            betAmount = 0;
            QuizScreen.questionNumber = 0;
            tablePassword = "";
            gameInProgress = false;
            visibleSeats.removeAllElements();
            this.app.myPlayer.setState(0);

            for (int k = 0; k < this.app.myPlayer.answers.length; ++k) {
               this.app.myPlayer.answers[k] = 2;
            }

            this.gameLoop.switchScene(new LobbyScreen((PiPoGame) this.gameLoop, this.roomData));
            break;
         case 6: {
            // gameInProgress makes the table rebuilt after the game use the in-game menus. Chat
            // bubbles are cleared so they do not reappear on return.
            gameInProgress = true;

            for (int k = 0; k < this.pos.length; ++k) {
               if (this.pos[k].player != null) {
                  this.pos[k].player.chatText = "";
                  this.pos[k].player.chatAge = 0;
               }
            }

            QuizScreen quiz = new QuizScreen((PiPoGame) this.gameLoop, this.gameData);
            quiz.startTime = System.currentTimeMillis();
            this.gameLoop.switchScene(quiz);
            break;
         }
         case 7: {
            // Only the local state is reset here; ResultScreen gets the summary text.
            this.app.myPlayer.state = 0;
            ResultScreen summary = new ResultScreen((PiPoGame) this.gameLoop, this.summaryData);
            this.gameLoop.switchScene(summary);
            break;
         }
         case 8: {
            // The players of the table left behind must not be seated at the new one.
            visibleSeats.removeAllElements();
            TableScreen table = new TableScreen((PiPoGame) this.gameLoop, this.initData);
            // These are set after the new screen is built. The constructor takes seats, role and
            // own seat from initData, which here is the ACCEPT INVITE PLAY reply.
            betAmount = this.inviteBet;
            this.app.myPlayer.roomNo = this.inviteRoom;
            this.app.myPlayer.tableNo = this.inviteTable;
            this.app.myPlayer.chatText = "";
            this.app.myPlayer.role = 1;
            this.gameLoop.switchScene(table);
            break;
         }
         default:
            break;
      }

      // Each case checks the connection, sends one request string with arguments joined by ##, and
      // clears requestCode even when nothing was sent, so a request made while disconnected is
      // dropped. Example: a bet of 250 sends "007RQ##250"; room 1 and table 4 send "049RQ##1##4".
      if (this.serverConnection != null) {
         switch (this.requestCode) {
            case 1:
               // A leave request is sent only while no start reply is pending.
               if (!this.startRequested) {
                  if (this.serverConnection.game.isConnected()) {
                     this.serverConnection.connection.send("012RQ");
                  }
               }

               this.requestCode = 0;
               return;
            case 2:
               if (this.serverConnection.game.isConnected()) {
                  this.serverConnection.connection.send("008RQ");
               }

               this.requestCode = 0;
               return;
            case 3:
               if (this.serverConnection.game.isConnected()) {
                  this.serverConnection.connection.send("035RQ##" + this.targetName);
               }

               this.requestCode = 0;
               return;
            case 4: {
               String bet = this.betValue + "";
               if (this.serverConnection.game.isConnected()) {
                  this.serverConnection.connection.send("007RQ##" + bet);
               }

               this.requestCode = 0;
               return;
            }
            case 5:
               if (this.serverConnection.game.isConnected()) {
                  this.serverConnection.connection.send("009RQ");
               }

               this.requestCode = 0;
               return;
            case 6:
               if (this.serverConnection.game.isConnected()) {
                  this.serverConnection.connection.send("011RQ");
               }

               this.requestCode = 0;
               return;
            case 7:
               if (this.serverConnection.game.isConnected()) {
                  this.serverConnection.connection.send("014RQ##" + this.chatMessage);
               }

               this.requestCode = 0;
               return;
            case 8:
               if (this.serverConnection.game.isConnected()) {
                  this.serverConnection.connection.send("023RQ##" + this.newPassword);
               }

               this.requestCode = 0;
               return;
            case 9:
               if (this.serverConnection.game.isConnected()) {
                  this.serverConnection.connection.send("024RQ");
               }

               this.requestCode = 0;
               return;
            case 10:
               if (this.serverConnection.game.isConnected()) {
                  this.serverConnection.connection.send("033RQ##" + this.kickSeat);
               }

               this.requestCode = 0;
               return;
            case 11: {
               int roomNo = this.app.myPlayer.roomNo;
               int tableNo = this.app.myPlayer.tableNo;
               if (this.serverConnection.game.isConnected()) {
                  this.serverConnection.connection.send("049RQ##" + roomNo + "##" + tableNo);
               }

               this.requestCode = 0;
               return;
            }
            // Codes 12 and 14 send nothing and leave requestCode unchanged.
            case 12:
               return;
            case 13:
               if (this.serverConnection.game.isConnected()) {
                  this.serverConnection.connection.send("046RQ");
               }

               this.requestCode = 0;
               return;
            case 14:
               return;
            case 15:
               if (this.serverConnection.game.isConnected()) {
                  this.serverConnection.connection.send("028RQ##" + this.targetName);
               }

               this.requestCode = 0;
               return;
            case 16:
               // Accepting goes through GameClient with the stored room and table, and its reply
               // arrives as ACCEPT INVITE PLAY (command 51).
               this.serverConnection.acceptInvite(this.inviteRoom, this.inviteTable);
               this.requestCode = 0;
               break;
            default:
               break;
         }
      }
   }

   /**
    * Paints back to front: background, bars, frame, icons and board, then labels, seats, the
    * highlight and the overlay of the current mode. It also sets input focus and advances the card
    * animation, so those modes rely on it running each frame.
    */
   public final void drawScreen(Graphics g) {
      if (this.popup != null && this.popup.focused) {
         this.popup.draw(g);
         return;
      }

      g.setColor(0, 44, 55);
      g.fillRect(0, 0, this.width, this.height);
      this.bottomBar.paint(g);
      this.btBack.paint(g);
      this.topBarBg.paint(g);
      this.tableFrame.paint(g);
      this.coinIcon.paint(g);
      this.expIcon.paint(g);
      this.cardBg.paint(g);
      // In chat mode the left soft-key area shows the Emotion label instead of the menu button.
      // The button is also hidden during a game, when the menu cannot open.
      if (this.mode != 13) {
         if (!gameInProgress) {
            this.btMenu.paint(g);
         }
      } else {
         BitmapFont.drawText(g, "Emotion", -1, 0, 0, this.getHeight() - 17);
      }

      if (this.mode != 8 && this.mode != 7) {
         this.imgTienThuong.paint(g);
      }

      // The unread count beside the message bar comes from the HAS MESSAGE handler.
      if (AppSettings.unreadMessages > 0) {
         this.messageBar.setPosition(2, 2);
         this.messageBar.paint(g);
         BitmapFont.drawText(g, "(" + AppSettings.unreadMessages + ")", -1, 0, this.messageBar.getX() + this.messageBar.getWidth() + 1, this.messageBar.getY() + this.messageBar.getHeight() / 2 - 8);
      }

      // Table and room are shown one-based: tableNo 4 and roomNo 0 read "B: 5 P: 1". With a
      // password the frame holds two lines, the second showing the password.
      if (tablePassword != null && !tablePassword.equals("%") && tablePassword.length() > 0) {
         BitmapFont.drawCentered(g, "B: " + (this.app.myPlayer.tableNo + 1) + " P: " + (this.app.myPlayer.roomNo + 1), -1, 0, this.tableFrame.getX() + this.tableFrame.getWidth() / 2, this.tableFrame.getY() + this.tableFrame.getHeight() / 3 - 8);
         BitmapFont.drawCentered(g, "MK: " + tablePassword, -16777216, 0, this.tableFrame.getX() + this.tableFrame.getWidth() / 2, this.tableFrame.getY() + 2 * this.tableFrame.getHeight() / 3 - 8);
      } else {
         BitmapFont.drawCentered(g, "B: " + (this.app.myPlayer.tableNo + 1) + " P: " + (this.app.myPlayer.roomNo + 1), -1, 0, this.tableFrame.getX() + this.tableFrame.getWidth() / 2, this.tableFrame.getY() + this.tableFrame.getHeight() / 2 - 8);
      }

      BitmapFont.drawCentered(g, this.app.myPlayer.money + "", -16777216, 0, this.coinIcon.getX() + this.coinIcon.getWidth() / 2, this.coinIcon.getY() + this.coinIcon.getHeight() + 2);
      BitmapFont.drawCentered(g, this.app.myPlayer.score + "", -16777216, 0, this.expIcon.getX() + this.expIcon.getWidth() / 2, this.expIcon.getY() + this.expIcon.getHeight() + 2);
      // In modes 7 and 8 the bet gives way to the answer card. Question 0 shows the summary
      // heading; otherwise answerText is drawn centred, or wrapped once it is no narrower than the
      // board minus 3.
      if (this.mode != 8 && this.mode != 7) {
         BitmapFont.drawCentered(g, betAmount + "", -256, 0, this.imgTienThuong.getX() + this.imgTienThuong.getWidth() / 2, this.imgTienThuong.getY() + this.imgTienThuong.getHeight() + 2);
      } else if (QuizScreen.questionNumber == 0) {
         BitmapFont.drawCentered(g, "T\u1ed5ng k\u1ebft", -256, 0, this.cardBg.getX() + this.cardBg.getWidth() / 2, this.cardBg.getY() + 5);
      } else {
         BitmapFont.drawCentered(g, "\u0110\u00e1p \u00e1n", -256, 0, this.cardBg.getX() + this.cardBg.getWidth() / 2, this.cardBg.getY() + 5);
         if (BitmapFont.textWidth(this.answerText) < this.cardBg.getWidth() - 3) {
            BitmapFont.drawCentered(g, this.answerText, -256, 0, this.cardBg.getX() + this.cardBg.getWidth() / 2, this.cardBg.getY() + 5 + 16);
         } else {
            BitmapFont.drawTextWrapped(g, this.answerText, -256, 0, this.cardBg.getX() + 3, this.cardBg.getY() + 5 + 16, this.cardBg.getWidth());
         }
      }

      // In modes 0 and 8 the centre label differs by role and state, matching the action onCenterSoftKey
      // takes in those modes.
      if (this.mode != 0 && this.mode != 8) {
         this.btStart.paint(g);
      } else if (this.app.myPlayer.role == 0) {
         BitmapFont.drawCentered(g, "B\u1eaft \u0111\u1ea7u", -1, 0, this.getWidth() / 2, this.getHeight() - 17);
      } else if (this.app.myPlayer.state == 0) {
         BitmapFont.drawCentered(g, "S\u1eb5n s\u00e0ng", -1, 0, this.getWidth() / 2, this.getHeight() - 17);
      } else if (this.app.myPlayer.state == 1) {
         BitmapFont.drawCentered(g, "B\u1ecf s\u1eb5n s\u00e0ng", -1, 0, this.getWidth() / 2, this.getHeight() - 17);
      } else if (this.app.myPlayer.state == 2) {
         BitmapFont.drawCentered(g, "\u0110ang xem", -1, 0, this.getWidth() / 2, this.getHeight() - 17);
      }

      // Synchronized with the join and quit handlers in handleEvent, which replace seat players.
      // Later paints draw over earlier ones: first the top and right seats, then the local seat
      // and the two seats after it.
      synchronized (this.pos) {
         int mySeat = this.app.myPlayer.seat;
         this.pos[(mySeat + 3) % 8].paint(g);
         this.pos[(mySeat + 4) % 8].paint(g);
         this.pos[(mySeat + 5) % 8].paint(g);
         this.pos[(mySeat + 6) % 8].paint(g);
         this.pos[(mySeat + 7) % 8].paint(g);
         this.pos[mySeat].paint(g);
         this.pos[(mySeat + 2) % 8].paint(g);
         this.pos[(mySeat + 1) % 8].paint(g);
      }

      // The seat-selection highlight is two nested rectangles, making a frame two pixels thick.
      if (this.mode == 10) {
         g.setColor(0, 253, 255);
         g.drawRect(this.pos[this.focusedSeat].x, this.pos[this.focusedSeat].y, this.pos[this.focusedSeat].width, this.pos[this.focusedSeat].height);
         g.drawRect(this.pos[this.focusedSeat].x + 1, this.pos[this.focusedSeat].y + 1, this.pos[this.focusedSeat].width - 2, this.pos[this.focusedSeat].height - 2);
      }

      g.setColor(16776960);
      if (this.mode == 2) {
         this.invitationDialog.paint(g);
      }

      if (this.mode == 3) {
         this.waitingDialog.paint(g);
      }

      if (this.mode == 1) {
         this.errorDialog.paint(g);
      }

      if (this.mode == 9) {
         this.infoDialog.paint(g);
      }

      if (this.mode == 6) {
         this.ingameMenu.paint(g);
      }

      // Each input mode focuses its own field and unfocuses the other two; this matters because
      // onKeyPressed hands keys to both the bet and password fields.
      if (this.mode == 4) {
         g.setColor(16777215);
         g.fillRect(this.getWidth() / 2 - 70, this.getHeight() - 3 * this.btStart.getHeight(), 130, 20);
         this.betInputText.paint(g, this.getWidth() / 2 - 70, this.getHeight() - 3 * this.btStart.getHeight(), 140, 20);
         this.betInputText.setFocused(true);
         this.passwordInputText.setFocused(false);
         this.chatInputText.setFocused(false);
      }

      if (this.mode == 5) {
         g.setColor(16777215);
         g.fillRect(this.getWidth() / 2 - 70, this.getHeight() - 3 * this.btStart.getHeight(), 130, 20);
         this.passwordInputText.paint(g, this.getWidth() / 2 - 70, this.getHeight() - 3 * this.btStart.getHeight(), 140, 20);
         this.passwordInputText.setFocused(true);
         this.betInputText.setFocused(false);
         this.chatInputText.setFocused(false);
      }

      if (this.mode == 13) {
         g.setColor(16777215);
         g.fillRect(5, this.getHeight() - 3 * this.btStart.getHeight(), this.width - 10, 20);
         this.chatInputText.paint(g, 5, this.getHeight() - 3 * this.btStart.getHeight(), this.width, 20);
         this.chatInputText.setFocused(true);
         this.passwordInputText.setFocused(false);
         this.betInputText.setFocused(false);
         if (this.emoticonPickerOpen) {
            g.setColor(16777215);
            g.fillRect(5, this.getHeight() - 3 * this.btStart.getHeight() - 3 - SpriteLoader.emotionImage.getHeight(), SpriteLoader.emotionImage.getWidth(), SpriteLoader.emotionImage.getHeight());
            g.drawImage(SpriteLoader.emotionImage, 5, this.getHeight() - 3 * this.btStart.getHeight() - 3 - SpriteLoader.emotionImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            // The emoticon sheet is a grid of 10 columns of 18x18 cells
            int column = this.emoticonIndex % 10;
            int row = this.emoticonIndex / 10;
            g.setColor(16711680);
            // Example: index 23 is column 3 and row 2, so the box is drawn 54 pixels right and 36
            // pixels below the sheet's top-left corner.
            g.drawRoundRect(5 + column * 18, this.getHeight() - 3 * this.btStart.getHeight() - 3 - SpriteLoader.emotionImage.getHeight() + row * 18, 18, 18, 5, 5);
         }
      }

      // The score animation is advanced from drawScreen, so it runs at the frame rate.
      if (this.mode == 8) {
         for (int k = 0; k < this.pos.length; ++k) {
            if (this.pos[k].player != null) {
               this.pos[k].player.updateCardFlicker();
            }
         }
      }

      if (this.mode == 11) {
         this.playersMenuActive.paint(g);
      }

      // The card layer is built once for each PlayerInfo and centred on its owner screen; a gender
      // value of 0 selects the first label.
      if (this.mode == 12) {
         PlayerInfo info = this.playerInfo;
         if (info.card == null) {
            info.card = SpriteLoader.menuBackLayer(148);
         }

         info.card.setPosition(info.owner.getWidth() / 2 - info.card.getWidth() / 2, info.owner.getHeight() / 2 - info.card.getHeight() / 2);
         info.card.paint(g);
         String text = "T\u00ean: " + info.name + "\n" + "Level: " + Player.getTierName(info.level) + "\n" + "Ti\u1ec1n: " + info.coins + "\n" + "Exp: " + info.exp + "\n" + "Gi\u1edbi t\u00ednh: " + (info.gender == 0 ? "Nam" : "N\u1eef");
         BitmapFont.drawTextWrapped(g, text, -1, 0, info.card.getX() + 15, info.card.getY() + 15, info.card.getWidth());
      }
   }

   /**
    * Drops references and stops the dispatcher. Many fields are null afterwards, so the screen
    * cannot be updated or drawn again.
    */
   public final void release() {
      this.topBarBg = null;
      this.tableFrame = null;
      this.coinIcon = null;
      this.expIcon = null;
      this.btMenu = null;
      this.btStart = null;
      this.btBack = null;
      this.bottomBar = null;
      this.app = null;
      this.serverConnection = null;
      this.gameDesign = null;
      // The dispatcher is stopped before the reference is dropped, so it does not keep delivering
      // packets to this screen.
      this.queue.stop();
      this.queue = null;
      this.waitingDialog = null;
      this.errorDialog = null;
      this.invitationDialog = null;
      this.cardBg = null;
      this.imgTienThuong = null;
      this.messageBar = null;
      if (this.popup != null) {
         this.popup.releaseResources();
      }

      this.ingameMenu.release();
      this.ingameMenu = null;

      // Each seat view is released before its slot is cleared.
      for (int k = 0; k < this.pos.length; ++k) {
         this.pos[k].release();
         this.pos[k] = null;
      }

      this.pos = null;
   }

   /**
    * True when every other player is in state 1, and also when there are no other players; the
    * local player is not checked. Only the START GAME failure message uses it.
    */
   private static boolean isEveryoneReady() {
      boolean ready = true;

      for (int k = 0; k < visibleSeats.size(); ++k) {
         Player player = (Player) visibleSeats.elementAt(k);
         if (player.state != 1) {
            ready = false;
            break;
         }
      }

      return ready;
   }

   /**
    * Anchors the player menu to a corner of the chosen seat view. In layer 0, seats 0 and 1 use
    * the top-left corner, 2 and 3 line up the right edges at the top, 4 and 5 use the
    * bottom-right, and 6 and 7 the bottom-left. In layer 1 the corner differs per seat. Other
    * layers leave the menu where it was.
    */
   private void positionPlayerMenu(int seat) {
      if (this.layer == 0) {
         if (seat == 0) {
            this.playersMenuActive.setPosition(this.pos[seat].x, this.pos[seat].y);
            return;
         }

         if (seat == 1) {
            this.playersMenuActive.setPosition(this.pos[seat].x, this.pos[seat].y);
            return;
         }

         if (seat == 2 || seat == 3) {
            this.playersMenuActive.setPosition(this.pos[seat].x + this.pos[seat].width - this.playersMenuActive.layerWidth, this.pos[seat].y);
            return;
         }

         if (seat == 4) {
            this.playersMenuActive.setPosition(this.pos[seat].x + this.pos[seat].width - this.playersMenuActive.layerWidth, this.pos[seat].y + this.pos[seat].height - this.playersMenuActive.layerHeight);
            return;
         }

         if (seat == 5) {
            this.playersMenuActive.setPosition(this.pos[seat].x + this.pos[seat].width - this.playersMenuActive.layerWidth, this.pos[seat].y + this.pos[seat].height - this.playersMenuActive.layerHeight);
            return;
         }

         if (seat == 6) {
            this.playersMenuActive.setPosition(this.pos[seat].x, this.pos[seat].y + this.pos[seat].height - this.playersMenuActive.layerHeight);
            return;
         }

         if (seat == 7) {
            this.playersMenuActive.setPosition(this.pos[seat].x, this.pos[seat].y + this.pos[seat].height - this.playersMenuActive.layerHeight);
            return;
         }
      } else if (this.layer == 1) {
         if (seat == 0) {
            this.playersMenuActive.setPosition(this.pos[seat].x, this.pos[seat].y);
            return;
         }

         if (seat == 1) {
            this.playersMenuActive.setPosition(this.pos[seat].x, this.pos[seat].y);
            return;
         }

         if (seat == 2) {
            this.playersMenuActive.setPosition(this.pos[seat].x, this.pos[seat].y);
            return;
         }

         if (seat == 3) {
            this.playersMenuActive.setPosition(this.pos[seat].x + this.pos[seat].width - this.playersMenuActive.layerWidth, this.pos[seat].y);
            return;
         }

         if (seat == 4) {
            this.playersMenuActive.setPosition(this.pos[seat].x, this.pos[seat].y + this.pos[seat].height - this.playersMenuActive.layerHeight);
            return;
         }

         if (seat == 5) {
            this.playersMenuActive.setPosition(this.pos[seat].x, this.pos[seat].y + this.pos[seat].height - this.playersMenuActive.layerHeight);
            return;
         }

         if (seat == 6) {
            this.playersMenuActive.setPosition(this.pos[seat].x, this.pos[seat].y + this.pos[seat].height - this.playersMenuActive.layerHeight);
            return;
         }

         if (seat == 7) {
            this.playersMenuActive.setPosition(this.pos[seat].x + this.pos[seat].width - this.playersMenuActive.layerWidth, this.pos[seat].y + this.pos[seat].height - this.playersMenuActive.layerHeight);
         }
      }
   }

   /**
    * Steps the open menu. In the emoticon picker it moves up one row of 10; the top row, indices 0
    * to 9, stays put.
    */
   public final void moveUp() {
      if (this.popup != null && this.popup.focused) {
         this.popup.onUp();
         return;
      }

      if (this.mode == 6) {
         this.ingameMenu.selectPrev();
         return;
      }

      if (this.mode == 11) {
         this.playersMenuActive.selectPrev();
         return;
      }

      if (this.mode == 13 && this.emoticonPickerOpen && this.emoticonIndex >= 10) {
         this.emoticonIndex -= 10;
      }
   }

   public final void moveDown() {
      if (this.popup != null && this.popup.focused) {
         this.popup.onDown();
         return;
      }

      if (this.mode == 6) {
         this.ingameMenu.selectNext();
         return;
      }

      if (this.mode == 11) {
         this.playersMenuActive.selectNext();
         return;
      }

      // Moving down is allowed only from indices below 50, which keeps the cursor in the six rows
      // 0 to 59: 47 goes to 57, while 52 stays.
      if (this.mode == 13 && this.emoticonPickerOpen && this.emoticonIndex < 50) {
         this.emoticonIndex += 10;
      }
   }

   public final void moveLeft() {
      if (this.popup != null && this.popup.focused) {
         this.popup.onLeft();
         return;
      }

      if (this.mode == 10) {
         // Adding 7 modulo 8 steps one seat back with wrap: from seat 0 focus moves to seat 7.
         this.focusedSeat = (this.focusedSeat + 7) % 8;
         return;
      }

      if (this.mode == 13) {
         if (this.emoticonPickerOpen) {
            // In the picker, left steps to the next index and wraps 59 to 0. moveRight steps back
            // and wraps 0 to 59.
            if (this.emoticonIndex < 59) {
               ++this.emoticonIndex;
               return;
            }

            this.emoticonIndex = 0;
            return;
         }

         this.chatInputText.moveLeft();
         return;
      }

      if (this.mode == 4) {
         this.betInputText.moveLeft();
      }
   }

   public final void moveRight() {
      if (this.popup != null && this.popup.focused) {
         this.popup.onRight();
         return;
      }

      if (this.mode == 10) {
         // One seat forward with wrap: from seat 7 focus moves to seat 0.
         this.focusedSeat = (this.focusedSeat + 1) % 8;
         return;
      }

      if (this.mode == 13) {
         if (this.emoticonPickerOpen) {
            if (this.emoticonIndex > 0) {
               --this.emoticonIndex;
               return;
            }

            this.emoticonIndex = 59;
            return;
         }

         this.chatInputText.moveRight();
         return;
      }

      if (this.mode == 4) {
         this.betInputText.moveRight();
      }
   }

   /**
    * Fire key, which confirms the current mode. In modes 0 and 8 it performs the table action
    * picked by the local player's role and state, the same choice drawScreen uses for the centre
    * label.
    */
   public final void onCenterSoftKey() {
      if (this.popup != null && this.popup.focused) {
         this.popup.onFire();
         return;
      }

      // The error dialog's selection decides what follows: 100 lost connection, 101 kicked, 102
      // friend request answered, any other value just returns to the table. Setting mode 0 first
      // makes 0 the return mode of a following info dialog.
      if (this.mode == 1) {
         this.setMode(0);
         // Selection 100 is carried into the info dialog, so the next fire press on it goes to the
         // home screen.
         if (this.errorDialog.selection == 100) {
            this.setMode(9);
            this.infoDialog.statusText = "Ki\u1ec3m tra l\u1ea1i k\u1ebft n\u1ed1i m\u1ea1ng c\u1ee7a b\u1ea1n. B\u1ea1n c\u0169ng c\u00f3 th\u1ec3 \u0111\u00e3 b\u1ecb lo\u1ea1i kh\u1ecfi b\u00e0n v\u00ec qu\u00e1 l\u00e2u kh\u00f4ng th\u1ef1c hi\u1ec7n thao t\u00e1c trong b\u00e0n ch\u01a1i!";
            this.infoDialog.setTitle("C\u1ea2NH B\u00c1O");
            this.infoDialog.selection = 100;
            return;
         }

         // After a kick the leave request is sent; its QUIT TABLE reply then opens the lobby.
         if (this.errorDialog.selection == 101) {
            this.requestCode = 1;
            this.setMode(3);
            return;
         }

         if (this.errorDialog.selection == 102) {
            this.setMode(10);
            return;
         }
      } else if (this.mode != 0 && this.mode != 8) {
         if (this.mode == 6) {
            this.onIngameMenuSelect();
            return;
         }

         if (this.mode == 4) {
            // An empty bet closes the input without sending anything, like an empty password; a
            // value above 2147483647, which ten digits allow, shows the bet failure.
            try {
               this.betValue = Integer.parseInt(this.betInputText.getText());
            } catch (NumberFormatException e) {
               if (this.betInputText.getText().length() > 0) {
                  this.errorDialog.statusText = "\u0110\u1eb7t ti\u1ec1n th\u1ea5t b\u1ea1i";
                  this.setMode(1);
                  return;
               }

               this.setMode(0);
               return;
            }

            // The waiting dialog stays up until the BET MONEY reply sets the mode again.
            this.requestCode = 4;
            this.setMode(3);
            return;
         }

         if (this.mode == 5) {
            // An empty password cancels. The field is cleared after reading, so the next entry
            // starts empty.
            if (this.passwordInputText.getPassword().length() > 0) {
               this.newPassword = this.passwordInputText.getPassword();
               this.requestCode = 8;
               this.passwordInputText.setPassword("");
               this.setMode(3);
               return;
            }

            this.setMode(0);
            return;
         }

         // Only an info dialog opened after a lost connection (selection 100) leads home; any
         // other returns to the mode it covered.
         if (this.mode == 9) {
            if (this.infoDialog.selection != 100) {
               this.setMode(this.returnState);
               return;
            }

            this.screenAction = 1;
            return;
         }

         if (this.mode == 10) {
            // Only a seat holding another player opens the player menu; the local or an empty seat
            // does nothing.
            if (this.pos[this.focusedSeat].player != null && !this.pos[this.focusedSeat].player.name.equals(this.app.myPlayer.name)) {
               this.positionPlayerMenu(this.focusedSeat);
               this.playersMenuActive.reset();
               this.setMode(11);
               return;
            }
         } else {
            if (this.mode == 11) {
               this.onPlayerMenuSelect();
               return;
            }

            if (this.mode == 12) {
               this.setMode(10);
               return;
            }

            if (this.mode == 13) {
               if (!this.emoticonPickerOpen) {
                  // Text that is empty after trimming is not sent. The local seat shows the
                  // message at once without waiting for a reply.
                  if (this.chatInputText.getText().trim().length() > 0) {
                     this.requestCode = 7;
                     this.chatMessage = this.chatInputText.getText();
                     this.app.myPlayer.chatText = this.chatMessage;
                     this.setMode(0);
                     this.chatInputText.setText("");
                     return;
                  }

                  this.setMode(0);
                  return;
               }

               // With the picker open, fire closes it and appends the chosen smiley unless the
               // text is already 30 characters or longer.
               this.emoticonPickerOpen = false;
               if (this.chatInputText.getText().length() < 30) {
                  this.chatInputText.setText(this.chatInputText.getText() + Player.smiley[this.emoticonIndex]);
               }
            }
         }
      } else if (this.app.myPlayer.state == 0) {
         // A guest can ready only before question 10. A host who is alone starts practice; with
         // company, the start request is sent instead.
         if (this.app.myPlayer.role == 1) {
            if (QuizScreen.questionNumber < 10) {
               this.requestCode = 2;
               this.setMode(3);
               return;
            }
         } else {
            if (visibleSeats == null || visibleSeats.size() <= 0) {
               this.requestCode = 13;
               this.setMode(3);
               return;
            }

            if (QuizScreen.questionNumber < 10) {
               this.requestCode = 6;
               this.setMode(3);
               return;
            }
         }
      } else if (this.app.myPlayer.state == 1 && this.app.myPlayer.role == 1) {
         // A ready guest un-readies unless the idle rule readied them, in which case a warning
         // opens instead.
         if (!this.forcedReady) {
            this.requestCode = 5;
            this.setMode(3);
            return;
         }

         this.setMode(9);
         this.infoDialog.statusText = "Th\u1eddi gian ch\u1edd b\u1ea1n s\u1eb5n s\u00e0ng qu\u00e1 l\u00e2u. H\u1ec7 th\u1ed1ng bu\u1ed9c b\u1ea1n ph\u1ea3i s\u1eb5n s\u00e0ng. B\u1ea1n kh\u00f4ng th\u1ec3 b\u1ecf s\u1eb5n s\u00e0ng. H\u00e3y ch\u00fa \u00fd nh\u1eefng l\u1ea7n ch\u01a1i sau !";
         this.infoDialog.setTitle("C\u1ea2NH B\u00c1O");
      }
   }

   /**
    * In modes 0 and 10 this opens the menu when no game runs. Otherwise it closes menus, leaves
    * the info card, toggles the emoticon picker, or accepts an invitation whose dialog carries
    * selection 103.
    */
   public final void onLeftSoftKey() {
      if (this.popup != null && this.popup.focused) {
         this.popup.onLeftSoftKey();
         return;
      }

      if (this.mode != 0 && this.mode != 10) {
         if (this.mode == 6) {
            this.setMode(0);
            return;
         }

         if (this.mode == 11) {
            this.setMode(this.returnState);
            return;
         }

         if (this.mode == 12) {
            this.setMode(10);
            return;
         }

         if (this.mode == 13) {
            this.emoticonPickerOpen = !this.emoticonPickerOpen;
            return;
         }

         if (this.mode == 2 && this.invitationDialog.selection == 103) {
            this.requestCode = 16;
            this.setMode(3);
         }
      } else if (!gameInProgress) {
         this.setMode(6);
      }
   }

   /**
    * Back key. In modes 0, 7 and 8 it leaves the table by queuing the leave request behind the
    * waiting dialog. In the bet and password modes it deletes a character, or cancels when the
    * text is empty; other modes step back one level.
    */
   public final void onRightSoftKey() {
      if (this.popup != null && this.popup.focused) {
         this.popup.onRightSoftKey();
         return;
      }

      if (this.mode != 0 && this.mode != 7 && this.mode != 8) {
         if (this.mode == 4) {
            if (this.betInputText.getText().length() <= 0) {
               this.setMode(0);
               return;
            }

            if (this.betInputText.canDelete()) {
               this.betInputText.deleteChar();
               return;
            }
         } else if (this.mode == 5) {
            if (this.passwordInputText.getText().length() <= 0) {
               this.setMode(0);
               return;
            }

            if (this.passwordInputText.canDelete()) {
               this.passwordInputText.deleteChar();
               return;
            }
         } else {
            if (this.mode == 6) {
               this.setMode(0);
               return;
            }

            if (this.mode == 11) {
               this.setMode(this.returnState);
               return;
            }

            if (this.mode == 12) {
               this.setMode(10);
               return;
            }

            if (this.mode == 10) {
               this.setMode(0);
               return;
            }

            if (this.mode == 13) {
               if (this.chatInputText.getText().length() > 0) {
                  if (!this.emoticonPickerOpen) {
                     this.chatInputText.deleteChar();
                     return;
                  }

                  this.emoticonPickerOpen = false;
                  return;
               }

               this.setMode(0);
               return;
            }

            if (this.mode == 2) {
               this.setMode(0);
            }
         }

         return;
      }

      this.setMode(3);
      this.requestCode = 1;
   }

   /**
    * KeyMapper code 211 clears the field of the current input mode. Other keys type into the bet
    * and password fields in modes 4 and 5, and into chat in mode 13 while it is under 30
    * characters. In mode 0 the first key opens chat and is typed into it; in the remaining modes
    * keys are ignored.
    */
   public final void onKeyPressed(int keyCode) {
      if (this.popup != null && this.popup.focused) {
         this.popup.onKey(keyCode);
         return;
      }

      switch (KeyMapper.getInstance().map(keyCode)) {
         case 211:
            if (this.mode != 4 && this.mode != 5) {
               if (this.mode == 13) {
                  this.chatInputText.reset();
                  return;
               }
               break;
            }

            this.betInputText.reset();
            this.passwordInputText.reset();
            return;
         default:
            if (this.mode != 4 && this.mode != 5) {
               if (this.mode == 13) {
                  if (this.chatInputText.getText().length() < 30) {
                     this.chatInputText.onKey(keyCode);
                     return;
                  }
                  break;
               }

               if (this.mode == 0) {
                  this.setMode(13);
                  // The field takes keys only when focused; drawScreen focuses it a frame later.
                  this.chatInputText.setFocused(true);
                  this.chatInputText.onKey(keyCode);
               }
               break;
            }

            this.betInputText.onKey(keyCode);
            this.passwordInputText.onKey(keyCode);
            return;
      }
   }

   /**
    * Only records the press point; all actions happen on release.
    */
   public final void pointerPressed(int x, int y) {
      if (this.popup != null && this.popup.focused) {
         this.popup.onPointerPressed(x, y);
         return;
      }

      this.pressX = x;
      this.pressY = y;
   }

   /**
    * Releases in the bottom 40 pixels act as soft keys, tested left, right, then centre. Example:
    * at width 240 the left key covers x 0 to 79, the centre 80 to 159 and the right 160 to 239.
    */
   public final void pointerReleased(int x, int y) {
      if (this.popup != null && this.popup.focused) {
         this.popup.onPointerReleased(x, y);
         return;
      }

      // The bottom bar is split into three soft-key areas
      if (this.containsPoint(x, y, 0, this.getHeight() - 40, this.width / 3, 40)) {
         this.onLeftSoftKey();
         return;
      }

      if (this.containsPoint(x, y, 2 * this.getWidth() / 3, this.getHeight() - 40, this.width / 3, 40)) {
         this.onRightSoftKey();
         return;
      }

      if (this.containsPoint(x, y, this.getWidth() / 3, this.getHeight() - 40, this.width / 3, 40)) {
         this.onCenterSoftKey();
         return;
      }

      // A release that finishes a drag only scrolls the menu; a tap selects the row under it.
      if (this.mode == 6) {
         if (this.ingameMenu.handleDrag(y, this.pressY)) {
            return;
         }

         if (this.ingameMenu.selectAt(x, y)) {
            this.onIngameMenuSelect();
            return;
         }
      } else if (this.mode == 11) {
         if (this.playersMenuActive.selectAt(x, y)) {
            this.onPlayerMenuSelect();
            return;
         }
      } else if (this.mode == 1) {
         // Unlike the fire key, OK on a selection 100 error goes straight home without the warning
         // dialog.
         if (this.errorDialog.hitOk(x, y)) {
            this.setMode(0);
            if (this.errorDialog.selection == 100) {
               this.screenAction = 1;
               return;
            }

            if (this.errorDialog.selection == 101) {
               this.requestCode = 1;
               this.setMode(3);
               return;
            }

            if (this.errorDialog.selection == 102) {
               this.setMode(10);
               return;
            }
         }
      } else {
         // Any tap closes the info dialog back to its return mode, even one opened with selection
         // 100.
         if (this.mode == 9) {
            this.setMode(this.returnState);
            return;
         }

         if (this.mode == 10) {
            // Every seat is tested. A tap on another player's seat opens the player menu for it; a
            // tap on any seat still moves the focus.
            for (int k = 0; k < this.pos.length; ++k) {
               if (this.containsPoint(x, y, this.pos[k].x, this.pos[k].y, this.pos[k].width, this.pos[k].height)) {
                  this.focusedSeat = k;
                  if (this.pos[this.focusedSeat].player != null && !this.pos[this.focusedSeat].player.name.equals(this.app.myPlayer.name)) {
                     this.positionPlayerMenu(this.focusedSeat);
                     this.playersMenuActive.reset();
                     this.setMode(11);
                  }
               }
            }

            return;
         }

         if (this.mode == 12) {
            this.setMode(10);
            return;
         }

         if (this.mode == 2) {
            if (this.invitationDialog.hitAccept(x, y)) {
               if (this.invitationDialog.selection == 103) {
                  this.requestCode = 16;
                  this.setMode(3);
                  return;
               }
            } else if (this.invitationDialog.hitCancel(x, y)) {
               this.setMode(0);
               return;
            }
         } else if (this.mode == 4) {
            // On large touch screens a tap in an input mode opens the app's full input form on
            // that field instead of typing in place.
            if (this.gameLoop.isLargeTouchScreen()) {
               this.app.inputForm.open(this.betInputText, "Nh\u1eadp ti\u1ec1n c\u01b0\u1ee3c", this.betInputText.getText());
               this.app.setDisplayInputForm();
               return;
            }
         } else if (this.mode == 13) {
            if (this.gameLoop.isLargeTouchScreen()) {
               this.app.inputForm.open(this.chatInputText, "Nh\u1eadp n\u1ed9i dung chat", this.chatInputText.getText());
               this.app.setDisplayInputForm();
               return;
            }
         } else if (this.mode == 5 && this.gameLoop.isLargeTouchScreen()) {
            this.app.inputForm.open(this.passwordInputText, "Nh\u1eadp m\u1eadt kh\u1ea9u b\u00e0n", this.passwordInputText.getPassword());
            this.app.setDisplayInputForm();
         }
      }
   }

   public final void pointerDragged(int x, int y) {
   }

   /**
    * Receives server packets. Only type 2 packets are handled: each command gathers its text in
    * packetData and acts once result is -1. The invitation, exchange-money and command 74 packets
    * go back to the dispatcher when they cannot be handled now.
    */
   public final void handleEvent(Packet packet) {
      if (this.popup != null && this.popup.focused) {
         this.popup.handleEvent(packet);
         return;
      }

      switch (packet.type) {
         case 2: {
            // QUIT TABLE reply: anything other than FAIL is the lobby data that update passes to
            // LobbyScreen. The FAIL branch assigns mode directly, leaving returnState as it was.
            if (packet.command == 12) {
               this.packetData = this.packetData + packet.label;
               GameClient.logReceived("QUIT TABLE", this.packetData);
               if (packet.result == -1) {
                  if (!this.packetData.equals("FAIL")) {
                     this.screenAction = 4;
                     this.roomData = this.packetData;
                  } else {
                     this.mode = 1;
                     this.errorDialog.statusText = "Kh\u00f4ng th\u1ec3 r\u1eddi b\u00e0n !";
                  }

                  this.packetData = "";
                  return;
               }
               break;
            }

            // END GAME reply: clearing questionNumber here makes the table treat the next round as
            // new; the payload is applied in update.
            if (packet.command == 21) {
               this.packetData = this.packetData + packet.label;
               GameClient.logReceived("END GAME", this.packetData);
               if (packet.result == -1) {
                  this.endGamePending = true;
                  QuizScreen.questionNumber = 0;
                  this.endGameData = this.packetData;
                  this.packetData = "";
                  return;
               }
               break;
            }

            // Synchronized with drawScreen, so a seat is not painted while its player is replaced.
            if (packet.command == 101) {
               synchronized (this.pos) {
                  if (this.pos != null) {
                     // Payload name&seat&coins&avatar&exp&group. A player who joins during
                     // questions 1 to 9 watches in state 2, and every joiner is a guest.
                     this.packetData = this.packetData + packet.label;
                     GameClient.logReceived("JOIN IN TABLE", this.packetData);
                     if (packet.result == -1) {
                        String[] parts = BitmapFont.split(this.packetData, '&');
                        String name = parts[0];
                        int seat = Integer.parseInt(parts[1]);
                        int coins = Integer.parseInt(parts[2]);
                        int avatar = Integer.parseInt(parts[3]);
                        int exp = Integer.parseInt(parts[4]);
                        int group = Integer.parseInt(parts[5]);
                        Player player = new Player();
                        player.setSeat(seat);
                        player.name = name;
                        player.money = coins;
                        player.score = exp;
                        player.group = group;
                        player.setFrame(avatar);
                        if (QuizScreen.questionNumber > 0 && QuizScreen.questionNumber < 10) {
                           player.setState(2);
                        }

                        player.role = 1;
                        visibleSeats.addElement(player);
                        this.pos[seat].setPlayer(player);
                        this.packetData = "";
                     }
                  } else {
                     this.queue.enqueue(packet);
                  }
                  break;
               }
            }

            // READY PLAY reply. On FAIL the message is picked by coins: with a bet of 100, fewer
            // than 1800 coins shows the not-enough-money text, otherwise the generic failure.
            if (packet.command == 8) {
               this.packetData = this.packetData + packet.label;
               GameClient.logReceived("READY PLAY", this.packetData);
               if (packet.result == -1) {
                  if (this.packetData.startsWith("FAIL")) {
                     this.setMode(1);
                     if (this.app.myPlayer.money < 18 * betAmount) {
                        this.errorDialog.statusText = "B\u1ea1n kh\u00f4ng \u0111\u1ee7 ti\u1ec1n c\u01b0\u1ee3c !";
                     } else {
                        this.errorDialog.statusText = "Kh\u00f4ng th\u1ec3 s\u1eb5n s\u00e0ng !";
                     }
                  } else if (this.packetData.startsWith("SUCCESS")) {
                     this.setMode(0);
                     this.app.myPlayer.setState(1);
                  }

                  this.packetData = "";
                  return;
               }
               break;
            }

            // UNREADY reply: SUCCESS puts the local player back to state 0.
            if (packet.command == 9) {
               this.packetData = this.packetData + packet.label;
               GameClient.logReceived("UNREADY", this.packetData);
               if (packet.result == -1) {
                  if (this.packetData.startsWith("FAIL")) {
                     this.setMode(1);
                     this.errorDialog.statusText = "Kh\u00f4ng th\u1ec3 b\u1ecf s\u1eb5n s\u00e0ng !";
                  } else if (this.packetData.startsWith("SUCCESS")) {
                     this.setMode(0);
                     this.app.myPlayer.setState(0);
                  }

                  this.packetData = "";
                  return;
               }
               break;
            }

            // The payload is a single seat number whose player is now ready; 106 below marks the
            // same seat not ready.
            if (packet.command == 105) {
               this.packetData = this.packetData + packet.label;
               GameClient.logReceived("HAS READY PLAY", this.packetData);
               if (packet.result == -1) {
                  int seat = Integer.parseInt(this.packetData);
                  this.pos[seat].player.setState(1);
                  this.packetData = "";
                  return;
               }
               break;
            }

            if (packet.command == 106) {
               this.packetData = this.packetData + packet.label;
               GameClient.logReceived("HAS UNREADY PLAY", this.packetData);
               if (packet.result == -1) {
                  int seat = Integer.parseInt(this.packetData);
                  this.pos[seat].player.setState(0);
                  this.packetData = "";
                  return;
               }
               break;
            }

            if (packet.command == 108) {
               this.packetData = this.packetData + packet.label;
               GameClient.logReceived("HAS QUIT TABLE", this.packetData);
               if (packet.result == -1) {
                  synchronized (this.pos) {
                     // seat that left & seat of the new host
                     String[] parts = BitmapFont.split(this.packetData, '&');
                     int leftSeat = Integer.parseInt(parts[0]);
                     int hostSeat = Integer.parseInt(parts[1]);
                     this.removeSeat(leftSeat);
                     if (hostSeat >= 0) {
                        if (hostSeat == this.app.myPlayer.seat) {
                           this.app.myPlayer.role = 0;
                           this.app.myPlayer.state = 0;
                           // onPlayerMenuSelect now takes the host's indices (0 kick).
                           this.playersMenuActive.setItems(MenuView.friendLabels, MenuView.friendCodes, 213);
                           if (tablePassword != null && tablePassword.length() > 0 && !tablePassword.equalsIgnoreCase("%")) {
                              this.ingameMenu.setItems(MenuView.betLabels, MenuView.betCodes, 213);
                              this.ingameMenu.setPosition(this.btMenu.getX(), this.btMenu.getY() - this.ingameMenu.layerHeight);
                           } else {
                              this.ingameMenu.setItems(MenuView.playLabels, MenuView.playCodes, 213);
                              this.ingameMenu.setPosition(this.btMenu.getX(), this.btMenu.getY() - this.ingameMenu.layerHeight);
                           }
                        } else {
                           this.pos[hostSeat].player.role = 0;
                           this.pos[hostSeat].player.state = 0;
                        }

                        for (int k = 0; k < visibleSeats.size(); ++k) {
                           ((Player) visibleSeats.elementAt(k)).setState(0);
                        }

                        this.app.myPlayer.setState(0);
                        // Any mode other than the result display closes back to the idle table.
                        if (this.mode != 8) {
                           this.setMode(0);
                        }
                     }
                  }

                  this.packetData = "";
                  return;
               }
               break;
            }

            // BET MONEY reply: SUCCESS takes the value that was sent as the new bet and clears
            // other players' ready state.
            if (packet.command == 7) {
               this.packetData = this.packetData + packet.label;
               GameClient.logReceived("BET MONEY", this.packetData);
               if (packet.result == -1) {
                  if (this.packetData.equalsIgnoreCase("FAIL")) {
                     this.errorDialog.statusText = "\u0110\u1eb7t ti\u1ec1n th\u1ea5t b\u1ea1i";
                     this.setMode(1);
                  } else if (this.packetData.equalsIgnoreCase("SUCCESS")) {
                     betAmount = this.betValue;

                     for (int k = 0; k < visibleSeats.size(); ++k) {
                        ((Player) visibleSeats.elementAt(k)).setState(0);
                     }

                     this.setMode(0);
                  }

                  this.packetData = "";
                  return;
               }
               break;
            }

            // Another player's bet change carries the new amount and clears everyone's ready
            // state, the local player's included.
            if (packet.command == 103) {
               this.packetData = this.packetData + packet.label;
               GameClient.logReceived("HAS BET MONEY", this.packetData);
               if (packet.result == -1) {
                  betAmount = Integer.parseInt(this.packetData);

                  for (int k = 0; k < visibleSeats.size(); ++k) {
                     ((Player) visibleSeats.elementAt(k)).setState(0);
                  }

                  this.app.myPlayer.setState(0);
                  this.packetData = "";
                  return;
               }
               break;
            }

            // SET PASS reply: success stores the password sent and switches the menu to the
            // variant with the remove-password row.
            if (packet.command == 23) {
               this.packetData = this.packetData + packet.label;
               GameClient.logReceived("SET PASS", this.packetData);
               if (packet.result == -1) {
                  if (this.packetData.startsWith("FAIL")) {
                     this.setMode(1);
                     this.errorDialog.statusText = "Kh\u00f4ng th\u1ec3 \u0111\u1eb7t password";
                  } else {
                     this.setMode(0);
                     tablePassword = this.newPassword;
                     this.ingameMenu.setItems(MenuView.betLabels, MenuView.betCodes, 213);
                     this.ingameMenu.setPosition(this.btMenu.getX(), this.btMenu.getY() - this.ingameMenu.layerHeight);
                  }

                  this.packetData = "";
                  return;
               }
               break;
            }

            // REMOVE PASS reply: "%" is the no-password marker tested by drawScreen and the menus.
            if (packet.command == 24) {
               this.packetData = this.packetData + packet.label;
               GameClient.logReceived("REMOVE PASS", this.packetData);
               if (packet.result == -1) {
                  if (this.packetData.equalsIgnoreCase("FAIL")) {
                     this.setMode(1);
                     this.errorDialog.statusText = "Kh\u00f4ng b\u1ecf \u0111\u01b0\u1ee3c password";
                  } else {
                     this.setMode(0);
                     this.ingameMenu.setItems(MenuView.playLabels, MenuView.playCodes, 213);
                     this.ingameMenu.setPosition(this.btMenu.getX(), this.btMenu.getY() - this.ingameMenu.layerHeight);
                     tablePassword = "%";
                  }

                  this.packetData = "";
                  return;
               }
               break;
            }

            // The payload is the table's new password, stored as sent; a "%" payload reads as no
            // password.
            if (packet.command == 111) {
               this.packetData = this.packetData + packet.label;
               GameClient.logReceived("PASS IN TABLE", this.packetData);
               if (packet.result == -1) {
                  tablePassword = this.packetData;
                  this.packetData = "";
                  return;
               }
               break;
            }

            if (packet.command == 113) {
               this.packetData = this.packetData + packet.label;
               GameClient.logReceived("REMOVE PASS IN TABLE", this.packetData);
               if (packet.result == -1) {
                  tablePassword = this.packetData;
                  this.packetData = "";
                  return;
               }
               break;
            }

            // START GAME reply. A FAIL picks its message in this order: a bet under 10, other
            // players not ready, then a generic error. Success keeps startRequested set and lets
            // update open the game scene with gameData.
            if (packet.command == 11) {
               this.packetData = this.packetData + packet.label;
               this.startRequested = true;
               GameClient.logReceived("START GAME", this.packetData);
               if (packet.result == -1) {
                  if (this.packetData.equalsIgnoreCase("FAIL")) {
                     if (betAmount < 10) {
                        this.errorDialog.statusText = "Ti\u1ec1n c\u01b0\u1ee3c ph\u1ea3i l\u1edbn h\u01a1n 10 xu";
                     } else if (!isEveryoneReady()) {
                        this.errorDialog.statusText = "Ng\u01b0\u1eddi ch\u01a1i ch\u01b0a s\u1eb5n s\u00e0ng";
                     } else {
                        this.errorDialog.statusText = "Kh\u00f4ng th\u1ec3 b\u1eaft \u0111\u1ea7u v\u00e1n ch\u01a1i !";
                     }

                     this.startRequested = false;
                     this.setMode(1);
                  } else {
                     this.setMode(0);
                     this.screenAction = 6;
                     this.gameData = this.packetData;
                  }

                  this.packetData = "";
                  return;
               }
               break;
            }

            // START PRACTICE reply: success puts the local player in state 3 and opens the game
            // scene. A FAIL ending in ER_5 shows the money message; any other FAIL shows a generic
            // error.
            if (packet.command == 46) {
               this.packetData = this.packetData + packet.label;
               GameClient.logReceived("START PRACTICE", this.packetData);
               if (packet.result == -1) {
                  if (!this.packetData.startsWith("FAIL")) {
                     this.gameData = this.packetData;
                     this.app.myPlayer.setState(3);
                     this.screenAction = 6;
                  } else if (this.packetData.endsWith("ER_5")) {
                     this.setMode(1);
                     this.errorDialog.statusText = "B\u1ea1n kh\u00f4ng \u0111\u1ee7 ti\u1ec1n !";
                  } else {
                     this.setMode(1);
                     this.errorDialog.statusText = "\u0110\u00e3 c\u00f3 l\u1ed7i h\u00e3y th\u1eed l\u1ea1i";
                  }

                  this.packetData = "";
                  return;
               }
               break;
            }

            if (packet.command == 24) {
               this.packetData = this.packetData + packet.label;
               GameClient.logReceived("REMOVE PASS", this.packetData);
               if (packet.result == -1) {
                  if (this.packetData.startsWith("FAIL")) {
                     this.setMode(1);
                     this.errorDialog.statusText = "Kh\u00f4ng th\u1ec3 b\u1ecf \u0111\u01b0\u1ee3c m\u1eadt kh\u1ea9u";
                  } else {
                     this.setMode(0);
                     this.ingameMenu.setItems(MenuView.playLabels, MenuView.playCodes, 213);
                     this.ingameMenu.setPosition(this.btMenu.getX(), this.btMenu.getY() - this.ingameMenu.layerHeight);
                     tablePassword = "%";
                  }

                  this.packetData = "";
                  return;
               }
               break;
            }

            if (packet.command == 113) {
               this.packetData = this.packetData + packet.label;
               GameClient.logReceived("REMOVE PASS", this.packetData);
               if (packet.result == -1) {
                  tablePassword = "%";
                  this.packetData = "";
                  return;
               }
               break;
            }

            // KICK PLAYER reply: SUCCESS clears the seat stored in kickSeat and shows a
            // confirmation in the error dialog.
            if (packet.command == 33) {
               this.packetData = this.packetData + packet.label;
               GameClient.logReceived("KICK PLAYER", this.packetData);
               if (packet.result == -1) {
                  if (this.packetData.startsWith("SUCCESS")) {
                     this.removeSeat(this.kickSeat);
                     this.setMode(1);
                     this.errorDialog.statusText = "Ng\u01b0\u1eddi ch\u01a1i \u0111\u00e3 b\u1ecb lo\u1ea1i kh\u1ecfi b\u00e0n";
                  } else {
                     this.setMode(1);
                     this.errorDialog.statusText = "\u0110\u00e3 c\u00f3 l\u1ed7i x\u1ea3y ra! H\u00e3y th\u1eed l\u1ea1i";
                  }

                  this.packetData = "";
                  return;
               }
               break;
            }

            // The payload is the seat of a player kicked by someone else.
            if (packet.command == 119) {
               this.packetData = this.packetData + packet.label;
               GameClient.logReceived("HAS KICKED IN TABLE", this.packetData);
               if (packet.result == -1) {
                  this.removeSeat(Integer.parseInt(this.packetData));
                  this.packetData = "";
                  return;
               }
               break;
            }

            // The local player was kicked. Selection 101 makes dismissing the dialog send the
            // leave request.
            if (packet.command == 118) {
               this.packetData = this.packetData + packet.label;
               GameClient.logReceived("HAS BE KICKED", this.packetData);
               if (packet.result == -1) {
                  this.setMode(1);
                  this.errorDialog.selection = 101;
                  this.errorDialog.statusText = "B\u1ea1n \u0111\u00e3 b\u1ecb kick kh\u1ecfi b\u00e0n";
                  this.packetData = "";
                  return;
               }
               break;
            }

            // INFO payload: name, then exp, coins, gender and one more value at parts[2] to
            // parts[5]; parts[1] is skipped. The rank comes from the exp.
            if (packet.command == 35) {
               this.packetData = this.packetData + packet.label;
               GameClient.logReceived("INFO", this.packetData);
               if (packet.result == -1) {
                  String[] parts = BitmapFont.split(this.packetData, '&');
                  String name = parts[0];
                  int exp = Integer.parseInt(parts[2]);
                  int coins = Integer.parseInt(parts[3]);
                  int gender = Integer.parseInt(parts[4]);
                  int extra = Integer.parseInt(parts[5]);
                  this.playerInfo = new PlayerInfo(this, name, Player.getRank(exp), coins, exp, gender, extra);
                  this.setMode(12);
                  this.packetData = "";
                  return;
               }
               break;
            }

            // Both outcomes use selection 102, so dismissing the dialog returns to seat selection.
            if (packet.command == 28) {
               this.packetData = this.packetData + packet.label;
               GameClient.logReceived("ADD FRIEND", this.packetData);
               if (packet.result == -1) {
                  if (this.packetData.startsWith("SUCCESS")) {
                     this.errorDialog.selection = 102;
                     this.errorDialog.statusText = "G\u1eedi y\u00eau c\u1ea7u th\u00e0nh c\u00f4ng";
                     this.setMode(1);
                  } else {
                     this.errorDialog.selection = 102;
                     this.errorDialog.statusText = "G\u1eedi y\u00eau c\u1ea7u th\u1ea5t b\u1ea1i";
                     this.setMode(1);
                  }

                  this.packetData = "";
                  return;
               }
               break;
            }

            // Payload seat&text. chatAge restarts so the new bubble shows for its full time.
            if (packet.command == 14) {
               this.packetData = this.packetData + packet.label;
               GameClient.logReceived("CHAT", this.packetData);
               if (packet.result == -1) {
                  String[] parts = BitmapFont.split(this.packetData, '&');
                  int seat = Integer.parseInt(parts[0]);
                  String text = parts[1];
                  if (this.pos[seat].player != null) {
                     this.pos[seat].player.chatText = text;
                     this.pos[seat].player.chatAge = 0;
                  }

                  this.packetData = "";
                  return;
               }
               break;
            }

            // INVITE PLAY reply: any completed reply shows the success text.
            if (packet.command == 49) {
               this.packetData = this.packetData + packet.label;
               GameClient.logReceived("INVITE PLAY", this.packetData);
               if (packet.result == -1) {
                  this.errorDialog.statusText = "G\u1eedi l\u1eddi m\u1eddi th\u00e0nh c\u00f4ng";
                  this.setMode(1);
                  this.packetData = "";
                  return;
               }
               break;
            }

            // Payload seat&amount, added to that seat's coins when the seat has a player.
            if (packet.command == 66) {
               this.packetData = this.packetData + packet.label;
               GameClient.logReceived("HAS ADD MONEY IN TABLE", this.packetData);
               if (packet.result == -1) {
                  String[] parts = BitmapFont.split(this.packetData, '&');
                  int seat = Integer.parseInt(parts[0]);
                  int amount = Integer.parseInt(parts[1]);
                  if (this.pos[seat].player != null) {
                     this.pos[seat].player.money += amount;
                  }

                  this.packetData = "";
                  return;
               }
               break;
            }

            // An invitation shows only at the idle table; in any other mode the packet goes back
            // to the dispatcher. Payload inviter&room&table&bet, with room and table shown
            // one-based.
            if (packet.command == 50) {
               this.packetData = this.packetData + packet.label;
               GameClient.logReceived("HAS INVITE PLAY", this.packetData);
               if (packet.result == -1) {
                  if (this.mode != 0) {
                     this.queue.enqueue(packet);
                  } else {
                     String[] parts = BitmapFont.split(this.packetData, '&');
                     this.inviterName = parts[0];
                     this.inviteRoom = Integer.parseInt(parts[1]);
                     this.inviteTable = Integer.parseInt(parts[2]);
                     this.inviteBet = Integer.parseInt(parts[3]);
                     this.setMode(2);
                     this.invitationDialog.statusText = this.inviterName + " mu\u1ed1n m\u1eddi b\u1ea1n tham gia thi \u0111\u1ea5u." + " Ph\u00f2ng " + (this.inviteRoom + 1) + " .B\u00e0n " + (this.inviteTable + 1) + "\n" + "Ti\u1ec1n c\u01b0\u1ee3c : " + this.inviteBet;
                     this.invitationDialog.setTitle("L\u1edcI M\u1edcI");
                     // Selection 103 marks the dialog as an invitation that the left soft key or
                     // the accept button can accept.
                     this.invitationDialog.selection = 103;
                  }

                  this.packetData = "";
                  return;
               }
               break;
            }

            // ACCEPT INVITE PLAY reply: success stores the new table's snapshot in initData, and
            // update opens that table.
            if (packet.command == 51) {
               this.packetData = this.packetData + packet.label;
               GameClient.logReceived("ACCEPT INVITE PLAY", this.packetData);
               if (packet.result == -1) {
                  if (this.packetData.startsWith("FAIL")) {
                     this.errorDialog.statusText = "Kh\u00f4ng th\u1ec3 v\u00e0o ph\u00f2ng !";
                     this.setMode(1);
                  } else {
                     this.initData = this.packetData;
                     this.screenAction = 8;
                     this.setMode(0);
                  }

                  this.packetData = "";
                  return;
               }
               break;
            }

            // The answer payload is only stored; update applies it on the next frame.
            if (packet.command == 13) {
               this.packetData = this.packetData + packet.label;
               GameClient.logReceived("ID ANSWER", this.packetData);
               if (packet.result == -1) {
                  this.resultData = this.packetData;
                  this.resultsPending = true;
                  this.packetData = "";
                  return;
               }
               break;
            }

            // Each HAS MESSAGE reply adds one to the unread count shown at the top left.
            if (packet.command == 115) {
               this.packetData = this.packetData + packet.label;
               GameClient.logReceived("HAS MESSAGE", this.packetData);
               if (packet.result == -1) {
                  AppSettings.unreadMessages++;
                  this.packetData = "";
                  return;
               }
               break;
            }

            // The payload is an answer id, compared with QuizScreen.selectedAnswer. Practice (state
            // 3) earns no exp and spectating (state 2) adds no correct count. answers is indexed
            // by questionNumber - 1, so questionNumber must be at least 1 here.
            if (packet.command == 22) {
               this.packetData = this.packetData + packet.label;
               GameClient.logReceived("GET ANSWER", this.packetData);
               if (packet.result == -1) {
                  int answer = Integer.parseInt(this.packetData);
                  if (answer == QuizScreen.selectedAnswer) {
                     if (this.app.myPlayer.state != 3) {
                        this.app.myPlayer.score++;
                     }

                     if (this.app.myPlayer.state != 2) {
                        this.app.myPlayer.correctCount++;
                     }

                     this.app.myPlayer.answers[QuizScreen.questionNumber - 1] = 1;
                  } else {
                     this.app.myPlayer.answers[QuizScreen.questionNumber - 1] = 3;
                  }

                  this.packetData = "";
                  return;
               }
               break;
            }

            // When the host leaves practice, each host seat goes back to state 0.
            if (packet.command == 58) {
               this.packetData = this.packetData + packet.label;
               GameClient.logReceived("MASTER QUIT PRACTICE", this.packetData);
               if (packet.result == -1) {
                  if (this.packetData.startsWith("SUCCESS")) {
                     for (int k = 0; k < this.pos.length; ++k) {
                        if (this.pos[k].player != null && this.pos[k].player.role == 0) {
                           this.pos[k].player.setState(0);
                        }
                     }
                  }

                  this.packetData = "";
                  return;
               }
               break;
            }

            // The payload is the bonus, held until update shows it at the idle table.
            if (packet.command == 78) {
               this.packetData = this.packetData + packet.label;
               GameClient.logReceived("LEVEL UP", this.packetData);
               if (packet.result == -1) {
                  this.levelUpBonus = Integer.parseInt(this.packetData);
                  this.levelUpPending = true;
                  this.packetData = "";
                  return;
               }
               break;
            }

            if (packet.command == 89) {
               // While the waiting dialog is up the packet goes back to the dispatcher; otherwise
               // its amount is added to the coins at once.
               if (this.mode != 3) {
                  this.packetData = this.packetData + packet.label;
                  GameClient.logReceived("EXCHANGE MONEY", this.packetData);
                  if (packet.result == -1) {
                     this.app.myPlayer.money += Integer.parseInt(this.packetData);
                     this.giftAmount = Integer.parseInt(this.packetData);
                     this.giftPending = true;
                     this.packetData = "";
                     return;
                  }
                  break;
               }

               this.queue.enqueue(packet);
               return;
            }

            if (packet.command == 74) {
               this.queue.enqueue(packet);
            }
            break;
         }
         default:
            break;
      }
   }

   /**
    * Empty: the screen draws through drawScreen.
    */
   protected final void paint(Graphics g) {
   }

   public final void setActive(boolean active) {
   }

   /**
    * Maps the selected row of ingameMenu to an action. The meaning of each index depends on role,
    * gameInProgress and whether a password is set, matching the label set chosen in the
    * constructor and after password changes. In every branch the last row leaves the table.
    */
   private void onIngameMenuSelect() {
      if (this.app.myPlayer.role == 0) {
         if (!gameInProgress) {
            // With a password: 1 bet, 2 invite, 3 new password, 4 remove password, 5 seat
            // selection, 6 messages, 0 top-up.
            if (tablePassword != null && tablePassword.length() > 0 && !tablePassword.equalsIgnoreCase("%")) {
               if (this.ingameMenu.selected == this.ingameMenu.cells.length - 1) {
                  this.requestCode = 1;
                  this.setMode(3);
                  return;
               }

               if (this.ingameMenu.selected == 1) {
                  this.setMode(4);
                  this.betInputText.setText("");
                  return;
               }

               // The invite is queued without the waiting dialog; its reply opens the error dialog
               // with a success text.
               if (this.ingameMenu.selected == 2) {
                  this.requestCode = 11;
                  this.setMode(0);
                  return;
               }

               if (this.ingameMenu.selected == 3) {
                  this.setMode(5);
                  this.passwordInputText.setText("");
                  return;
               }

               if (this.ingameMenu.selected == 4) {
                  this.requestCode = 9;
                  this.setMode(3);
                  return;
               }

               if (this.ingameMenu.selected == 5) {
                  // setMode(10) then setMode(9) leaves 10 as the return mode, so the one-time hint
                  // closes into seat selection. hintStep is stored so the hint shows only once.
                  this.setMode(10);
                  if (this.app.userInfoRMS.hintStep == 0) {
                     this.setMode(9);
                     if (this.gameLoop.hasTouch()) {
                        this.infoDialog.statusText = "Ch\u1ea1m v\u00e0o ng\u01b0\u1eddi ch\u01a1i mu\u1ed1n l\u1ef1a ch\u1ecdn. L\u1ef1a ch\u1ecdn h\u00e0nh \u0111\u1ed9ng trong menu m\u1edf ra";
                        this.infoDialog.setTitle("H\u01af\u1edaNG D\u1eaaN");
                     } else {
                        this.infoDialog.statusText = "D\u00f9ng ph\u00edm tr\u00e1i, ph\u1ea3i \u0111\u1ec3 ch\u1ecdn ng\u01b0\u1eddi ch\u01a1i. \u1ea4n n\u00fat gi\u1eefa \u0111\u1ec3 l\u1ef1a ch\u1ecdn.";
                        this.infoDialog.setTitle("H\u01af\u1edaNG D\u1eaaN");
                     }

                     this.app.userInfoRMS.setHintStep(1);
                     return;
                  }
               } else {
                  if (this.ingameMenu.selected == 6) {
                     // The widget opens as a popup that takes all input while focused; the table
                     // stays in mode 0 beneath it.
                     this.setWidget(new MessageScreen(this));
                     this.openWidget();
                     this.setMode(0);
                     return;
                  }

                  if (this.ingameMenu.selected == 0) {
                     this.setWidget(new TopUpScreen(this));
                     this.openWidget();
                     this.setMode(0);
                     return;
                  }
               }
            } else {
               // Without a password there is no remove row: 4 is seat selection and 5 messages.
               if (this.ingameMenu.selected == this.ingameMenu.cells.length - 1) {
                  this.requestCode = 1;
                  this.setMode(3);
                  return;
               }

               if (this.ingameMenu.selected == 1) {
                  this.setMode(4);
                  this.betInputText.setText("");
                  return;
               }

               if (this.ingameMenu.selected == 2) {
                  this.requestCode = 11;
                  this.setMode(0);
                  return;
               }

               if (this.ingameMenu.selected == 3) {
                  this.setMode(5);
                  this.passwordInputText.setText("");
                  return;
               }

               if (this.ingameMenu.selected == 4) {
                  this.setMode(10);
                  if (this.app.userInfoRMS.hintStep == 0) {
                     this.setMode(9);
                     if (this.gameLoop.hasTouch()) {
                        this.infoDialog.statusText = "Ch\u1ea1m v\u00e0o ng\u01b0\u1eddi ch\u01a1i mu\u1ed1n l\u1ef1a ch\u1ecdn. L\u1ef1a ch\u1ecdn h\u00e0nh \u0111\u1ed9ng trong menu m\u1edf ra";
                        this.infoDialog.setTitle("H\u01af\u1edaNG D\u1eaaN");
                     } else {
                        this.infoDialog.statusText = "D\u00f9ng ph\u00edm tr\u00e1i, ph\u1ea3i \u0111\u1ec3 ch\u1ecdn ng\u01b0\u1eddi ch\u01a1i. \u1ea4n n\u00fat gi\u1eefa \u0111\u1ec3 l\u1ef1a ch\u1ecdn.";
                        this.infoDialog.setTitle("H\u01af\u1edaNG D\u1eaaN");
                     }

                     this.app.userInfoRMS.setHintStep(1);
                     return;
                  }
               } else {
                  if (this.ingameMenu.selected == 5) {
                     this.setWidget(new MessageScreen(this));
                     this.openWidget();
                     this.setMode(0);
                     return;
                  }

                  if (this.ingameMenu.selected == 0) {
                     this.setWidget(new TopUpScreen(this));
                     this.openWidget();
                     this.setMode(0);
                     return;
                  }
               }
            }
         } else {
            // Host during a game, and the guest branch below: 1 seat selection, 2 messages, 0
            // top-up; the last two only when no game runs.
            if (this.ingameMenu.selected == this.ingameMenu.cells.length - 1) {
               this.requestCode = 1;
               this.setMode(3);
               return;
            }

            if (this.ingameMenu.selected == 1) {
               this.setMode(10);
               if (this.app.userInfoRMS.hintStep == 0) {
                  this.setMode(9);
                  if (this.gameLoop.hasTouch()) {
                     this.infoDialog.statusText = "Ch\u1ea1m v\u00e0o ng\u01b0\u1eddi ch\u01a1i mu\u1ed1n l\u1ef1a ch\u1ecdn. L\u1ef1a ch\u1ecdn h\u00e0nh \u0111\u1ed9ng trong menu m\u1edf ra";
                     this.infoDialog.setTitle("H\u01af\u1edaNG D\u1eaaN");
                  } else {
                     this.infoDialog.statusText = "D\u00f9ng ph\u00edm tr\u00e1i, ph\u1ea3i \u0111\u1ec3 ch\u1ecdn ng\u01b0\u1eddi ch\u01a1i. \u1ea4n n\u00fat gi\u1eefa \u0111\u1ec3 l\u1ef1a ch\u1ecdn.";
                     this.infoDialog.setTitle("H\u01af\u1edaNG D\u1eaaN");
                  }

                  this.app.userInfoRMS.setHintStep(1);
                  return;
               }
            } else if (this.ingameMenu.selected == 2) {
               if (!gameInProgress) {
                  this.setWidget(new MessageScreen(this));
                  this.openWidget();
                  this.setMode(0);
                  return;
               }
            } else if (this.ingameMenu.selected == 0 && !gameInProgress) {
               this.setWidget(new TopUpScreen(this));
               this.openWidget();
               this.setMode(0);
               return;
            }
         }
      } else if (this.app.myPlayer.role == 1) {
         if (this.ingameMenu.selected == this.ingameMenu.cells.length - 1) {
            this.requestCode = 1;
            this.setMode(3);
            return;
         }

         if (this.ingameMenu.selected == 1) {
            this.setMode(10);
            if (this.app.userInfoRMS.hintStep == 0) {
               this.setMode(9);
               if (this.gameLoop.hasTouch()) {
                  this.infoDialog.statusText = "Ch\u1ea1m v\u00e0o ng\u01b0\u1eddi ch\u01a1i mu\u1ed1n l\u1ef1a ch\u1ecdn. L\u1ef1a ch\u1ecdn h\u00e0nh \u0111\u1ed9ng trong menu m\u1edf ra";
                  this.infoDialog.setTitle("H\u01af\u1edaNG D\u1eaaN");
               } else {
                  this.infoDialog.statusText = "D\u00f9ng ph\u00edm tr\u00e1i, ph\u1ea3i \u0111\u1ec3 ch\u1ecdn ng\u01b0\u1eddi ch\u01a1i. \u1ea4n n\u00fat gi\u1eefa \u0111\u1ec3 l\u1ef1a ch\u1ecdn.";
                  this.infoDialog.setTitle("H\u01af\u1edaNG D\u1eaaN");
               }

               this.app.userInfoRMS.setHintStep(1);
               return;
            }
         } else if (this.ingameMenu.selected == 2) {
            if (!gameInProgress) {
               this.setWidget(new MessageScreen(this));
               this.openWidget();
               this.setMode(0);
               return;
            }
         } else if (this.ingameMenu.selected == 0 && !gameInProgress) {
            this.setWidget(new TopUpScreen(this));
            this.openWidget();
            this.setMode(0);
         }
      }
   }

   /**
    * Host outside a game: 0 kick, 1 info, 2 add friend. Everyone else: 0 info, 1 add friend. The
    * last row closes the menu. Info and add friend send the name of the focused seat's player.
    */
   private void onPlayerMenuSelect() {
      if (this.app.myPlayer.role == 0 && !gameInProgress) {
         if (this.playersMenuActive.selected == this.playersMenuActive.cells.length - 1) {
            this.setMode(this.returnState);
            return;
         }

         if (this.playersMenuActive.selected == 0) {
            this.kickSeat = this.focusedSeat;
            this.requestCode = 10;
            this.setMode(3);
            return;
         }

         if (this.playersMenuActive.selected == 1) {
            this.requestCode = 3;
            this.targetName = "";
            if (this.pos[this.focusedSeat].player != null) {
               this.targetName = this.pos[this.focusedSeat].player.name;
               this.setMode(3);
               return;
            }
         } else if (this.playersMenuActive.selected == 2) {
            this.requestCode = 15;
            this.targetName = "";
            if (this.pos[this.focusedSeat].player != null) {
               this.targetName = this.pos[this.focusedSeat].player.name;
               this.setMode(3);
               return;
            }
         }
      } else {
         if (this.playersMenuActive.selected == this.playersMenuActive.cells.length - 1) {
            this.setMode(this.returnState);
            return;
         }

         if (this.playersMenuActive.selected == 0) {
            this.requestCode = 3;
            this.targetName = "";
            if (this.pos[this.focusedSeat].player != null) {
               this.targetName = this.pos[this.focusedSeat].player.name;
               this.setMode(3);
               return;
            }
         } else if (this.playersMenuActive.selected == 1) {
            this.requestCode = 15;
            this.targetName = "";
            if (this.pos[this.focusedSeat].player != null) {
               this.targetName = this.pos[this.focusedSeat].player.name;
               this.setMode(3);
            }
         }
      }
   }

   /**
    * Removes the seat's player from visibleSeats and empties its view. If the player menu was open
    * on that seat, the screen falls back to seat selection.
    */
   private void removeSeat(int seat) {
      for (int k = 0; k < visibleSeats.size(); ++k) {
         Player player = (Player) visibleSeats.elementAt(k);
         if (player.seat == seat) {
            visibleSeats.removeElement(player);
         }
      }

      this.pos[seat].setPlayer(null);
      if (this.focusedSeat == seat && this.mode == 11) {
         this.setMode(10);
      }
   }

   /**
    * Case-insensitive, first match, null when no visible player matches; the local player is never
    * found here.
    */
   public static Player findPlayerByName(String name) {
      for (int k = 0; k < visibleSeats.size(); ++k) {
         Player player = (Player) visibleSeats.elementAt(k);
         if (player.name.equalsIgnoreCase(name)) {
            return player;
         }
      }

      return null;
   }

   /**
    * Applies an ID ANSWER payload. "END" changes nothing but the badges. Otherwise it stores each
    * seat's score, text and variant on its Player, ranks players by score and marks the top seat.
    * It then settles coins: the top score wins winAmount, a negative score loses betAmount, any
    * other score gets 0.
    */
   public final void applyResults(String data) {
      int bestScore = 0;
      int bestSeat = -1;
      String[] parts = BitmapFont.split(data, '&');
      if (!parts[0].equalsIgnoreCase("END")) {
         int index = 0;
         int count = 0;

         for (int k = 0; k < parts.length; ++k) {
            if (!parts[k].equalsIgnoreCase("%")) {
               ++count;
            }
         }

         ScoreEntry[] entries = new ScoreEntry[count];

         for (int k = 0; k < parts.length; ++k) {
            if (!parts[k].equalsIgnoreCase("%")) {
               // seat/variant/score/text
               String[] fields = BitmapFont.split(parts[k], '/');
               int seat = Integer.parseInt(fields[0]);
               int variant = Integer.parseInt(fields[1]);
               int score = Integer.parseInt(fields[2]);
               // Strictly greater, so among tied scores the first in payload order keeps the mark.
               // Starting from 0 means no seat is marked when no score is positive.
               if (score > bestScore) {
                  bestScore = score;
                  bestSeat = seat;
               }

               String rankText = fields[3];
               String playerName = "";

               for (int j = 0; j < visibleSeats.size(); ++j) {
                  Player player = (Player) visibleSeats.elementAt(j);
                  if (player.seat != seat) {
                     continue;
                  }

                  player.scoreDelta = score;
                  player.lbl = rankText;
                  player.cardValue = variant;
                  playerName = player.name;
                  player.updateScoreView();
                  if (player.scoreDelta < 0) {
                     player.rank = -1;
                  } else {
                     player.rank = 0;
                  }
                  break;
               }

               if (this.app.myPlayer.seat == seat) {
                  this.app.myPlayer.scoreDelta = score;
                  this.app.myPlayer.lbl = rankText;
                  this.app.myPlayer.cardValue = variant;
                  playerName = this.app.myPlayer.name;
                  if (this.app.myPlayer.scoreDelta < 0) {
                     this.app.myPlayer.rank = -1;
                  } else {
                     this.app.myPlayer.rank = 0;
                  }

                  this.app.myPlayer.updateScoreView();
               }

               entries[index] = new ScoreEntry(seat, score, playerName);
               ++index;
            }
         }

         // Sort by score, highest first
         for (int k = 0; k < entries.length - 1; ++k) {
            // Each pair is swapped when the later score is at least the earlier one, so 3,5,1
            // becomes 5,3,1 and equal scores trade places.
            for (int j = k + 1; j < entries.length; ++j) {
               int first = entries[k].score;
               if (entries[j].score >= first) {
                  ScoreEntry swap = entries[k];
                  entries[k] = entries[j];
                  entries[j] = swap;
               }
            }
         }

         // Rank is the sorted position (0 is top) unless the score was negative, which keeps -1.
         // When the name lookup finds no visible player, the local player is assumed.
         for (int k = 0; k < entries.length; ++k) {
            Player player = findPlayerByName(entries[k].name);
            if (player == null) {
               player = this.app.myPlayer;
            }

            if (player.rank >= 0) {
               player.rank = k;
            }
         }

         if (bestSeat >= 0) {
            this.pos[bestSeat].effectSprite.setVisible(true);
         }

         // Example with betAmount 10 and winAmount 50: scores 4, 2 and -1 end as +50, 0 and -10,
         // and the same rule is applied to each visible player below.
         if (this.app.myPlayer.scoreDelta == bestScore) {
            this.app.myPlayer.scoreDelta = winAmount;
            this.app.myPlayer.money += winAmount;
         } else if (this.app.myPlayer.scoreDelta < 0) {
            this.app.myPlayer.scoreDelta = -betAmount;
            this.app.myPlayer.money -= betAmount;
         } else {
            this.app.myPlayer.scoreDelta = 0;
         }

         for (int k = 0; k < visibleSeats.size(); ++k) {
            Player player = (Player) visibleSeats.elementAt(k);
            if (player.scoreDelta == bestScore) {
               player.scoreDelta = winAmount;
               player.money += winAmount;
            } else if (player.scoreDelta < 0) {
               player.scoreDelta = -betAmount;
               player.money -= betAmount;
            } else {
               player.scoreDelta = 0;
            }
         }
      }

      this.resetTimers();
   }

   /**
    * Restarts the mode timer and refreshes every seat's rank badge from the ranks just set.
    */
   public final void resetTimers() {
      this.stateTimer = 0;

      for (int k = 0; k < this.pos.length; ++k) {
         this.pos[k].updateRankBadge();
      }
   }
}
