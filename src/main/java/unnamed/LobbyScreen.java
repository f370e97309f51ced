/*
 * Shows the room list and the top bar with the player's money and score, and runs the lobby's
 * menus, prompts and server requests. The rooms come from an '&'-separated string of integer ids.
 * Input handlers mostly set a flag or a pendingAction code and move to the wait state; update()
 * runs once per frame, sends the matching request and performs any scene switch. Replies reach
 * handleEvent through a PacketDispatcher bound to the game queue. Their chunked labels collect in
 * the inherited messageBuffer until the final chunk, which opens a widget or sets a dialog. A
 * focused popup is given each packet, but handleEvent still processes it afterwards.
 */
package unnamed;

import com.rennovel.game.PiPoGame;
import com.rennovel.game.PiPoOnline;
import com.rennovel.game.SpriteLoader;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * This is the room list screen. It uses these state values: 0 list, 1 errorBox, 2 actionBox, 3
 * waitBox after a request is queued, 4 main menu, 5 password entry, 6 noticeBox. A focused
 * popup takes all input and drawing before any state is considered.
 */
public final class LobbyScreen extends AppContext {
   private PiPoOnline midlet;
   private GameClient roomController;
   public SpriteLoader gameDesign;
   private SmsSender smsSender;
   private PacketDispatcher dispatcher;
   private DialogView waitBox;
   private DialogView errorBox;
   private DialogView actionBox;
   private DialogView noticeBox;
   private ItemMenu itemList;
   private TextInput textInput;
   private MenuView mainMenu;
   private TiledLayer backgroundLayer;
   private Sprite headerSprite;
   private Sprite leftInfoSprite;
   private Sprite rightInfoSprite;
   private Sprite leftButtonSprite;
   private Sprite centerButtonSprite;
   private Sprite rightButtonSprite;
   private Sprite softKeySprite;
   private Sprite messageIconSprite;
   /**
    * Request code read by update(): 1 to 4 chain the four ranking requests, 5 asks for the friend
    * list, 6 sends a pair, 7 changes the password, 8 and 10 send raw requests, 9 asks for avatars,
    * and 0 means nothing is queued.
    */
   private int pendingAction = 0;
   private int unusedCounter = 0;
   /**
    * The constructor parses it, so "1&2&5" gives three RoomItems with ids 1, 2 and 5 at list
    * indexes 0, 1 and 2.
    */
   private String roomCode;
   /**
    * Final texts of the four ranking replies. They are kept until the command 63 reply arrives and
    * hands all four to one RankScreen.
    */
   private String topMoneyText;
   private String topScoreText;
   private String topWeekText;
   private String topMonthText;
   /**
    * Set by the right soft key in the list, by the last menu item, or by OK on a connection error.
    * update() then calls handleError and switches to HomeScreen.
    */
   private boolean screenSwitchPending;
   /**
    * Position of the last press made outside a popup; pointerReleased passes it to the list and
    * the menu so they can tell a drag from a tap.
    */
   private int pointerDownX;
   private int pointerDownY;
   /**
    * Set when a room is chosen; update() sends the request for itemList.selected on the next frame
    * and clears it.
    */
   private boolean roomSelectionSent;
   /**
    * Final text of a successful room-select reply, passed unchanged to the TableScreen
    * constructor.
    */
   private String roomToJoin;
   private boolean joinRoomPending;
   /**
    * Captured from the field when the new password is confirmed. It is sent by action 7 and copied
    * to the player only when the reply is SUCCESS.
    */
   private String inputPassword;
   /**
    * Filled by the command 89 reply; update() shows noticeBox for it the next time the list state
    * runs, then clears exchangePending so the notice appears once per exchange.
    */
   private int exchangedAmount;
   private boolean exchangePending;

   /**
    * Builds every dialog, sprite and the menu, fills the list, and then positions everything from
    * the screen size. Integer.parseInt is applied to each room id, so a non-numeric segment throws
    * NumberFormatException out of the constructor. The dispatcher is created last, after every
    * field that handleEvent touches has been set.
    */
   public LobbyScreen(PiPoGame game, String roomCode) {
      super(game);
      this.midlet = game.app;
      this.gameDesign = this.midlet.gameDesign;
      this.roomController = game.gameServerClient;
      this.smsSender = new SmsSender(this, this.midlet.smsManger);
      this.roomCode = roomCode;
      // screen is only a second name for this; both refer to the same object throughout the class.
      LobbyScreen screen = this;
      // Each DialogView is painted only in its own state: errorBox in 1, actionBox in 2, waitBox
      // in 3, noticeBox in 6.
      this.waitBox = new DialogView(this, 1);
      screen.errorBox = new DialogView(this, 0);
      screen.actionBox = new DialogView(this, 2);
      screen.noticeBox = new DialogView(this, 3);
      // The password field is focused from the start, but key and pointer handlers reach it only
      // in state 5.
      screen.textInput = new TextInput(255, 0, true, PiPoOnline.keyPad);
      screen.textInput.setFocused(true);
      screen.mainMenu = new MenuView(screen, MenuView.mainLabels, MenuView.mainCodes, 213);
      screen.backgroundLayer = SpriteLoader.topBarLayer(screen.width);
      screen.headerSprite = SpriteLoader.topBoardSprite();
      screen.leftInfoSprite = SpriteLoader.coinExpSprite();
      screen.leftInfoSprite.setFrame(2);
      screen.rightInfoSprite = SpriteLoader.coinExpSprite();
      screen.rightInfoSprite.setFrame(3);
      screen.rightButtonSprite = SpriteLoader.buttonSprite();
      screen.rightButtonSprite.setFrame(3);
      screen.centerButtonSprite = SpriteLoader.buttonSprite();
      screen.centerButtonSprite.setFrame(1);
      screen.leftButtonSprite = SpriteLoader.buttonSprite();
      screen.leftButtonSprite.setFrame(0);
      screen.softKeySprite = SpriteLoader.backBottomSprite();
      screen.messageIconSprite = SpriteLoader.messageSprite();
      // The list gets the height left after the header, the center button and two 5-pixel gaps, so
      // a 320-pixel screen with a 40-pixel header and a 30-pixel button gives 320 - 40 - 5 - 30 -
      // 5 = 240.
      screen.itemList = new ItemMenu(0, screen, screen.getWidth(), screen.getHeight() - screen.headerSprite.getHeight() - 5 - screen.centerButtonSprite.getHeight() - 5);
      String[] roomIds = BitmapFont.split(screen.roomCode, '&');

      for(int index = 0; index < roomIds.length; ++index) {
         // Each RoomItem gets its list index and its parsed id. Join requests use the index, not
         // the id.
         RoomItem item = new RoomItem(screen, index, Integer.parseInt(roomIds[index]));
         screen.itemList.addItem(item);
      }

      // The soft-key strip is flush with the bottom edge, the three buttons sit 3 pixels above it,
      // and the side buttons are 5 pixels in from the screen edges.
      screen.softKeySprite.setPosition(screen.getWidth() / 2 - screen.softKeySprite.getWidth() / 2, screen.getHeight() - screen.softKeySprite.getHeight());
      screen.centerButtonSprite.setPosition(screen.getWidth() / 2 - screen.centerButtonSprite.getWidth() / 2, screen.getHeight() - 3 - screen.centerButtonSprite.getHeight());
      screen.leftButtonSprite.setPosition(5, screen.getHeight() - 3 - screen.leftButtonSprite.getHeight());
      screen.rightButtonSprite.setPosition(screen.getWidth() - screen.rightButtonSprite.getWidth() - 5, screen.getHeight() - 3 - screen.rightButtonSprite.getHeight());
      screen.headerSprite.setPosition(screen.getWidth() / 2 - screen.headerSprite.getWidth() / 2, 0);
      // The top bar is centered horizontally and vertically on the header's mid-height, so it may
      // extend above and below the header.
      screen.backgroundLayer.setPosition(screen.getWidth() / 2 - screen.backgroundLayer.getWidth() / 2, screen.headerSprite.getHeight() / 2 - screen.backgroundLayer.getHeight() / 2);
      // The list starts 5 pixels below the header, matching the gap subtracted from its height
      // above.
      screen.itemList.setOrigin(0, screen.headerSprite.getY() + screen.headerSprite.getHeight() + 5);
      // free space on each side of the header, used to center the info sprites
      int sideSpace = screen.backgroundLayer.getWidth() / 2 - screen.headerSprite.getWidth() / 2;
      // Centers the left info sprite in the left gap, so with sideSpace 60 and a 20-pixel sprite
      // its x is 30 - 10 = 20.
      screen.leftInfoSprite.setPosition(sideSpace / 2 - screen.leftInfoSprite.getWidth() / 2, screen.backgroundLayer.getY() + 5);
      screen.rightInfoSprite.setPosition(screen.headerSprite.getX() + screen.headerSprite.getWidth() + sideSpace / 2 - screen.leftInfoSprite.getWidth() / 2, screen.backgroundLayer.getY() + 5);
      // The menu is placed so that its bottom edge meets the top of the left button.
      screen.mainMenu.setPosition(0, screen.leftButtonSprite.getY() - screen.mainMenu.layerHeight);
      this.dispatcher = new PacketDispatcher(game.queue, this);
   }

   /**
    * Steps run in a fixed order each frame: connection check, prompt selection, list update, room
    * request, queued action, scene switch. Because the connection check comes first, a prompt
    * chosen later in the same frame can replace the error state it set.
    */
   public final void update() {
      if(this.popup != null && this.popup.focused) {
         this.popup.update();
      } else {
         this.textInput.tick();
         if(!this.gameLoop.isConnected()) {
            // Selection 100 marks the error as connection loss, so OK in onCenterSoftKey leaves
            // for HomeScreen instead of returning to the list. While the link stays down, this
            // state is set again every frame.
            this.setState(1);
            this.errorBox.statusText = "L\u1ed7i k\u1ebft n\u1ed1i. H\u00e3y th\u1eed l\u1ea1i !";
            this.errorBox.selection = 100;
         }

         // This check runs every frame. The activation prompt reopens until activated becomes
         // nonzero, which either soft key sets for selection 106. The debug prompt likewise
         // reopens until updatePending is false.
         if(this.midlet.myPlayer.activated == 0 && AppSettings.edition.equalsIgnoreCase("V_FULL")) {
            this.actionBox.statusText = "B\u1ea1n c\u00f3 mu\u1ed1n k\u00edch ho\u1ea1t 1 l\u1ea7n duy nh\u1ea5t \u0111\u1ec3 \u0111\u01b0\u1ee3c 10000 xu (Tin nh\u1eafn 15000VN\u0110)";
            this.actionBox.selection = 106;
            this.setState(2);
         } else if(AppSettings.updatePending) {
            this.actionBox.statusText = GameMessages.lastPrompt;
            this.actionBox.selection = 105;
            this.setState(2);
         } else if(this.state == 0) {
            if(this.midlet.myPlayer.giftClaimed == 0) {
               this.actionBox.statusText = GameMessages.getNotice();
               this.actionBox.setTitle("QU\u00c0 T\u1eb6NG");
               this.actionBox.selection = 103;
               this.setState(2);
            } else if(this.midlet.userInfoRMS.rulesNoticeSeen != 2) {
               // The rules changed in this version: offered until either soft key records 2.
               this.actionBox.statusText = GameMessages.rulesChangedText;
               this.actionBox.setTitle("H\u01af\u1edaNG D\u1eaaN");
               this.actionBox.selection = 102;
               this.setState(2);
            } else if(this.exchangePending) {
               this.noticeBox.statusText = GameMessages.lowCoinsMessage(this.exchangedAmount);
               this.noticeBox.setTitle("QU\u00c0 T\u1eb6NG");
               this.setState(6);
               this.exchangePending = false;
            }

            this.itemList.update();
         }

         LobbyScreen screen;
         if(this.roomSelectionSent) {
            screen = this;
            // The selected index goes into the request, so choosing the third row sends "003RQ##2"
            // whatever that room's id is.
            int selectedRoom = this.itemList.selected;
            // When the link is down, nothing is sent, yet the flag is still cleared. The wait
            // state then lasts until the connection check at the top of a later frame switches to
            // the error box.
            if(screen.roomController.game.isConnected()) {
               screen.roomController.connection.send("003RQ##" + selectedRoom);
            }

            this.roomSelectionSent = false;
         }

         // sends the request queued by a menu action; some requests chain over several frames
         screen = this;
         switch(this.pendingAction) {
         // Cases 1 to 4 send one ranking request per frame (1 → 2 → 3 → 4 → 0). The screen stays
         // in the wait state until the command 63 reply opens RankScreen.
         case 1:
            screen.roomController.requestTopMoney();
            screen.pendingAction = 2;
            break;
         case 2:
            screen.roomController.requestTopScore();
            screen.pendingAction = 3;
            break;
         case 3:
            screen.roomController.requestTopWeek();
            screen.pendingAction = 4;
            break;
         case 4:
            screen.roomController.requestTopMonth();
            screen.pendingAction = 0;
            break;
         case 5:
            screen.roomController.requestFriendList();
            screen.pendingAction = 0;
            break;
         case 6:
            screen.roomController.sendPair(0, 0);
            screen.pendingAction = 0;
            break;
         case 7:
            // Uses the player's name and the password captured when it was confirmed, not the
            // field's current text, which was cleared then.
            screen.roomController.changePassword(screen.midlet.myPlayer.name, screen.inputPassword);
            screen.pendingAction = 0;
            break;
         case 8:
            // Raw sends are skipped when the link is down, and pendingAction is reset either way,
            // so the request is not retried.
            if(screen.roomController.game.isConnected()) {
               screen.roomController.connection.send("076RQ");
            }

            screen.pendingAction = 0;
            break;
         case 9:
            screen.roomController.requestAvatarList();
            screen.pendingAction = 0;
            break;
         case 10:
            if(screen.roomController.game.isConnected()) {
               screen.roomController.connection.send("084RQ");
            }

            screen.pendingAction = 0;
         }

         // Checked after the queued request, so a request queued in this frame is still sent
         // before the screen leaves. The return stops a pending join from running in the same
         // frame.
         if(this.screenSwitchPending) {
            ((PiPoGame)this.gameLoop).handleError();
            this.gameLoop.switchScene(new HomeScreen((PiPoGame)this.gameLoop));
            return;
         }

         if(this.joinRoomPending) {
            // Records the list index that was used in the room-select request.
            this.midlet.myPlayer.roomNo = this.itemList.selected;
            this.gameLoop.switchScene(new TableScreen((PiPoGame)this.gameLoop, this.roomToJoin));
         }

      }
   }

   /**
    * Paints back to front: background, buttons, top bar, header, list and info sprites, then the
    * labels and the unread badge. The overlay for the current state is painted last; the list
    * state has no overlay.
    */
   public final void drawScreen(Graphics graphics) {
      if(this.popup != null && this.popup.focused) {
         this.popup.draw(graphics);
      } else {
         graphics.setColor(0, 44, 55);
         graphics.fillRect(0, 0, this.width, this.height);
         this.softKeySprite.paint(graphics);
         this.rightButtonSprite.paint(graphics);
         this.centerButtonSprite.paint(graphics);
         this.leftButtonSprite.paint(graphics);
         this.backgroundLayer.paint(graphics);
         this.headerSprite.paint(graphics);
         this.itemList.paint(graphics);
         this.leftInfoSprite.paint(graphics);
         this.rightInfoSprite.paint(graphics);
         BitmapFont.drawCentered(graphics, "DS PH\u00d2NG", -1, 0, this.headerSprite.getX() + this.headerSprite.getWidth() / 2, this.headerSprite.getY() + this.headerSprite.getHeight() / 2 - 8);
         // Money and score are drawn centered 2 pixels below their info sprites.
         BitmapFont.drawCentered(graphics, this.midlet.myPlayer.money + "", -16777216, 0, this.leftInfoSprite.getX() + this.leftInfoSprite.getWidth() / 2, this.leftInfoSprite.getY() + this.leftInfoSprite.getHeight() + 2);
         BitmapFont.drawCentered(graphics, this.midlet.myPlayer.score + "", -16777216, 0, this.rightInfoSprite.getX() + this.rightInfoSprite.getWidth() / 2, this.rightInfoSprite.getY() + this.rightInfoSprite.getHeight() + 2);
         // The badge appears only once at least one "HAS MESSAGE" response has raised unreadMessages.
         if(AppSettings.unreadMessages > 0) {
            this.messageIconSprite.setPosition(2, 2);
            this.messageIconSprite.paint(graphics);
            BitmapFont.drawText(graphics, "(" + AppSettings.unreadMessages + ")", -1, 0, this.messageIconSprite.getX() + this.messageIconSprite.getWidth() + 1, this.messageIconSprite.getY() + this.messageIconSprite.getHeight() / 2 - 8);
         }

         if(this.state == 2) {
            this.actionBox.paint(graphics);
         }

         if(this.state == 6) {
            this.noticeBox.paint(graphics);
         }

         if(this.state == 3) {
            this.waitBox.paint(graphics);
         }

         if(this.state == 1) {
            this.errorBox.paint(graphics);
         }

         if(this.state == 4) {
            this.mainMenu.paint(graphics);
         }

         if(this.state == 5) {
            graphics.setColor(219, 85, 45);
            // In password entry, a 43-pixel banner starts 18 pixels above the field. On a
            // 320-pixel screen with 30-pixel buttons, the field starts at 320 - 90 = 230 and the
            // banner covers 212 to 254.
            graphics.fillRect(0, this.getHeight() - 3 * this.centerButtonSprite.getHeight() - 18, this.width, 43);
            BitmapFont.drawCentered(graphics, "Nh\u1eadp M.Kh\u1ea9u m\u1edbi", -1, 0, this.width / 2, this.getHeight() - 3 * this.centerButtonSprite.getHeight() - 17);
            graphics.setColor(16777215);
            graphics.fillRect(this.getWidth() / 2 - 70, this.getHeight() - 3 * this.centerButtonSprite.getHeight(), 130, 20);
            this.textInput.paint(graphics, this.getWidth() / 2 - 70, this.getHeight() - 3 * this.centerButtonSprite.getHeight(), 140, 20);
         }

      }
   }

   /**
    * Frees the sprites, dialogs, list, popup resources and menu, and stops the dispatcher. Nothing
    * here is guarded against null, so every field it touches must still be set when it is called.
    */
   public final void release() {
      this.backgroundLayer = null;
      this.headerSprite = null;
      this.leftInfoSprite = null;
      this.rightInfoSprite = null;
      this.leftButtonSprite = null;
      this.centerButtonSprite = null;
      this.rightButtonSprite = null;
      this.softKeySprite = null;
      this.midlet = null;
      this.roomController = null;
      this.gameDesign = null;
      this.smsSender = null;
      // The dispatcher is stopped before its reference is dropped. Because dispatcher is nulled
      // here, this method must run only once.
      this.dispatcher.stop();
      this.dispatcher = null;
      this.waitBox = null;
      this.errorBox = null;
      this.actionBox = null;
      this.messageIconSprite = null;
      this.itemList.dispose();
      this.itemList = null;
      if(this.popup != null) {
         this.popup.releaseResources();
      }

      this.mainMenu.release();
      this.mainMenu = null;
   }

   protected final void paint(Graphics graphics) {}

   /**
    * Up moves the list selection in state 0 and the menu selection in state 4; all other states
    * ignore it.
    */
   public final void moveUp() {
      if(this.popup != null && this.popup.focused) {
         this.popup.onUp();
      } else if(this.state == 0) {
         this.itemList.selectPrevious();
      } else if(this.state == 4) {
         this.mainMenu.selectPrev();
      }

   }

   public final void moveDown() {
      if(this.popup != null && this.popup.focused) {
         this.popup.onDown();
      } else if(this.state == 0) {
         this.itemList.selectNext();
      } else if(this.state == 4) {
         this.mainMenu.selectNext();
      }

   }

   /**
    * Left pages the list down and right pages it up; in password entry both move the caret
    * instead.
    */
   public final void moveLeft() {
      if(this.popup != null && this.popup.focused) {
         this.popup.onLeft();
      } else if(this.state == 0) {
         this.itemList.pageDown();
      } else if(this.state == 5) {
         this.textInput.moveLeft();
      }

   }

   public final void moveRight() {
      if(this.popup != null && this.popup.focused) {
         this.popup.onRight();
      } else if(this.state == 0) {
         this.itemList.pageUp();
      } else if(this.state == 5) {
         this.textInput.moveRight();
      }

   }

   /**
    * Fire key. In the list it queues a join of the selected room for the next frame and shows the
    * wait box. In password entry, empty text cancels; otherwise it queues action 7, clears the
    * field and calls selectService with the player id and 3. States 2 and 3 ignore this key.
    */
   public final void onCenterSoftKey() {
      if(this.popup != null && this.popup.focused) {
         this.popup.onFire();
      } else if(this.state == 0) {
         this.roomSelectionSent = true;
         this.setState(3);
      } else if(this.state == 1) {
         if(this.errorBox.selection == 100) {
            this.screenSwitchPending = true;
         } else {
            this.setState(0);
         }
      } else if(this.state == 4) {
         this.activateMenuItem();
      } else if(this.state == 5) {
         // getText decides whether anything was typed, while getPassword provides the value that
         // is sent.
         if(this.textInput.getText().length() > 0) {
            this.pendingAction = 7;
            this.inputPassword = this.textInput.getPassword();
            this.textInput.setText("");
            this.setState(3);
            this.smsSender.selectService(this.midlet.myPlayer.id, 3);
         } else {
            this.setState(0);
         }
      } else if(this.state == 1) {
         this.setState(0);
      } else if(this.state == 6) {
         this.setState(0);
         // Closing the notice also clears updatePending, which stops the prompt checked in
         // update() from reopening.
         AppSettings.updatePending = false;
      }

   }

   /**
    * In the list it opens the menu, and in the menu it returns to the list. In state 2 it accepts
    * the action box according to its selection code.
    */
   public final void onLeftSoftKey() {
      if(this.popup != null && this.popup.focused) {
         this.popup.onLeftSoftKey();
      } else if(this.state == 0) {
         this.setState(4);
      } else if(this.state == 4) {
         this.setState(0);
      } else if(this.state == 2) {
         if(this.actionBox.selection == 101) {
            this.pendingAction = 6;
            this.setState(3);
         } else if(this.actionBox.selection == 102) {
            // Recording 2 stops update() from reopening the rules notice before RulesScreen opens.
            this.midlet.userInfoRMS.setRulesNoticeSeen(2);
            this.setWidget(new RulesScreen(this));
            this.openWidget();
            this.setState(0);
         } else if(this.actionBox.selection == 103) {
            this.pendingAction = 8;
            this.setState(3);
            // Claiming the gift queues action 8 and calls selectService with service 4. Setting
            // giftClaimed to 1 stops update() from offering the gift again.
            this.smsSender.selectService(this.midlet.myPlayer.id, 4);
            this.midlet.myPlayer.giftClaimed = 1;
         } else if(this.actionBox.selection == 104) {
            this.setState(0);
         } else if(this.actionBox.selection == 105) {
            PiPoOnline application = ((PiPoGame)this.gameLoop).app;

            try {
               // quit runs only if platformRequest returns normally. On
               // ConnectionNotFoundException the screen stays in state 2 with the same prompt.
               application.platformRequest(AppSettings.serverUrl);
               ((PiPoGame)this.gameLoop).quit();
            } catch (ConnectionNotFoundException e) {
               e.printStackTrace();
            }
         } else if(this.actionBox.selection == 106) {
            this.pendingAction = 10;
            this.setState(3);
            // Activation queues action 10 and calls selectService with service 5; setting
            // activated to 1 ends the prompt that update() reopens each frame.
            this.smsSender.selectService(this.midlet.myPlayer.id, 5);
            this.midlet.myPlayer.activated = 1;
         } else {
            this.setState(0);
         }
      }

   }

   /**
    * In the list it asks to leave for HomeScreen, and in the menu it returns to the list. In state
    * 2 it declines the prompt, recording the matching flag so update() does not reopen it. In
    * password entry it deletes a character, or cancels when the field is empty.
    */
   public final void onRightSoftKey() {
      if(this.popup != null && this.popup.focused) {
         this.popup.onRightSoftKey();
      } else if(this.state == 0) {
         this.screenSwitchPending = true;
      } else if(this.state == 4) {
         this.setState(0);
      } else if(this.state == 2) {
         if(this.actionBox.selection == 102) {
            this.midlet.userInfoRMS.setRulesNoticeSeen(2);
         } else if(this.actionBox.selection == 103) {
            this.midlet.myPlayer.giftClaimed = 1;
         } else if(this.actionBox.selection == 105) {
            AppSettings.updatePending = false;
         } else if(this.actionBox.selection == 106) {
            this.midlet.myPlayer.activated = 1;
         }

         this.setState(0);
      } else if(this.state == 5) {
         if(this.textInput.getText().length() > 0) {
            this.textInput.deleteChar();
         } else {
            this.setState(0);
         }
      }

   }

   public final void onVisibilityChanged(boolean visible) {}

   public final void onKeyPressed(int keyCode) {
      if(this.popup != null && this.popup.focused) {
         this.popup.onKey(keyCode);
      } else {
         // Keys reach the text field only during password entry, where action 211 clears it.
         switch(KeyMapper.getInstance().map(keyCode)) {
         // A mapped action of 211 clears the whole field and consumes the key; every other key is
         // passed raw to the field, but only in state 5.
         case 211:
            if(this.state == 5) {
               this.textInput.reset();
               return;
            }
            break;
         default:
            if(this.state == 5) {
               this.textInput.onKey(keyCode);
            }

         }
      }
   }

   public final void pointerPressed(int x, int y) {
      if(this.popup != null && this.popup.focused) {
         this.popup.onPointerPressed(x, y);
      } else {
         // Only recorded here; all actions happen on release.
         this.pointerDownX = x;
         this.pointerDownY = y;
      }
   }

   public final void pointerDragged(int x, int y) {
   }

   public final void pointerReleased(int x, int y) {
      // the bottom 40 pixels are split into left, center and right soft key zones
      if(this.popup != null && this.popup.focused) {
         this.popup.onPointerReleased(x, y);
      } else if(this.containsPoint(x, y, 0, this.getHeight() - 40, this.width / 3, 40)) {
         this.onLeftSoftKey();
      } else if(this.containsPoint(x, y, 2 * this.getWidth() / 3, this.getHeight() - 40, this.width / 3, 40)) {
         this.onRightSoftKey();
      } else if(this.containsPoint(x, y, this.getWidth() / 3, this.getHeight() - 40, this.width / 3, 40)) {
         this.onCenterSoftKey();
      } else if(this.state == 0) {
         // A true result means the release ended a drag of the list and is consumed. Otherwise a
         // tap on any item starts a join, which update() sends with itemList.selected.
         if(this.itemList.onDrag(x, y, this.pointerDownX, this.pointerDownY)) {
            return;
         }

         if(this.itemList.findItemAt(x, y) >= 0) {
            this.setState(3);
            this.roomSelectionSent = true;
         }
      } else if(this.state == 4) {
         // As with the list, a drag of the menu is consumed, and only a tap that selects a cell
         // runs it.
         if(this.mainMenu.handleDrag(y, this.pointerDownY)) {
            return;
         }

         if(this.mainMenu.selectAt(x, y)) {
            this.activateMenuItem();
         }
      } else if(this.state == 1) {
         if(this.errorBox.hitOk(x, y)) {
            this.onCenterSoftKey();
         }
      } else if(this.state == 2) {
         // Accept repeats the left soft key for codes 101 to 105, and cancel repeats the right
         // soft key for 102, 103 and 105. Any other code just returns to the list.
         if(this.actionBox.hitAccept(x, y)) {
            if(this.actionBox.selection == 101) {
               this.pendingAction = 6;
               this.setState(3);
            } else if(this.actionBox.selection == 102) {
               this.midlet.userInfoRMS.setRulesNoticeSeen(2);
               this.setWidget(new RulesScreen(this));
               this.openWidget();
               this.setState(0);
            } else if(this.actionBox.selection == 103) {
               this.pendingAction = 8;
               this.setState(3);
               this.smsSender.selectService(this.midlet.myPlayer.id, 4);
               this.midlet.myPlayer.giftClaimed = 1;
            } else if(this.actionBox.selection == 104) {
               this.setState(0);
            } else if(this.actionBox.selection == 105) {
               PiPoOnline application = ((PiPoGame)this.gameLoop).app;

               try {
                  application.platformRequest(AppSettings.serverUrl);
                  ((PiPoGame)this.gameLoop).quit();
               } catch (ConnectionNotFoundException e) {
                  e.printStackTrace();
               }
            } else {
               this.setState(0);
            }
         } else if(this.actionBox.hitCancel(x, y)) {
            if(this.actionBox.selection == 102) {
               this.midlet.userInfoRMS.setRulesNoticeSeen(2);
            } else if(this.actionBox.selection == 103) {
               this.midlet.myPlayer.giftClaimed = 1;
            } else if(this.actionBox.selection == 105) {
               AppSettings.updatePending = false;
            }

            this.setState(0);
         }
      } else if(this.state == 6) {
         // Any tap outside the soft-key zones closes the notice.
         this.setState(0);
      } else if(this.state == 5 && this.gameLoop.isLargeTouchScreen()) {
         this.midlet.inputForm.open(this.textInput, "Nh\u1eadp m\u1eadt kh\u1ea9u", this.textInput.getText());
         this.midlet.setDisplayInputForm();
      }
   }

   /**
    * Runs the selected menu cell: 0 top-up, 1 avatars, 2 rankings, 3 messages, 4 friends, 5
    * password entry. The last cell is tested first, so it leaves for HomeScreen even when its
    * index also matches a case below.
    */
   private void activateMenuItem() {
      if(this.mainMenu.selected == this.mainMenu.cells.length - 1) {
         this.screenSwitchPending = true;
      } else if(this.mainMenu.selected == 1) {
         // Request-based items only queue a pendingAction and show the wait box. Their replies in
         // handleEvent open the matching widget and return to state 0.
         this.pendingAction = 9;
         this.setState(3);
      } else if(this.mainMenu.selected == 2) {
         if(this.popup != null && this.popup.focused) {
            this.popup.onLeftSoftKey();
         } else {
            this.pendingAction = 1;
            this.setState(3);
         }
      } else if(this.mainMenu.selected == 3) {
         // Widget-based items open immediately and reset the state to 0 beneath the widget.
         this.setWidget(new MessageScreen(this));
         this.openWidget();
         this.setState(0);
      } else if(this.mainMenu.selected == 4) {
         this.pendingAction = 5;
         this.setState(3);
      } else if(this.mainMenu.selected == 0) {
         this.setWidget(new TopUpScreen(this));
         this.openWidget();
         this.setState(0);
      } else if(this.mainMenu.selected == 5) {
         this.setState(5);
      }

   }

   /**
    * Only type 2 packets are handled, by command number. Each branch appends the label to
    * messageBuffer, logs it, and at result -1 acts on the full text and resets the buffer to "".
    * Because every command shares one buffer, each reply must finish before another starts.
    */
   public final void handleEvent(Packet entry) {
      if(this.popup != null && this.popup.focused) {
         this.popup.handleEvent(entry);
      }

      // responses arrive in chunks; a rank of -1 marks the last chunk
      LobbyScreen screen = this;
      switch(entry.type) {
      case 2:
         if(entry.command == 3) {
            screen.messageBuffer = screen.messageBuffer + entry.label;
            GameClient.logReceived("SELECT ROOM", screen.messageBuffer);
            if(entry.result == -1) {
               // An exact "FAIL" shows the error box. Any other final text is kept as the room to
               // join, and update() switches to TableScreen on the next frame.
               if(screen.messageBuffer.equals("FAIL")) {
                  screen.setState(1);
                  screen.errorBox.statusText = "Kh\u00f4ng th\u1ec3 v\u00e0o ph\u00f2ng";
               } else {
                  screen.roomToJoin = screen.messageBuffer;
                  screen.joinRoomPending = true;
               }

               screen.messageBuffer = "";
            }
         } else if(entry.command == 43) {
            screen.messageBuffer = screen.messageBuffer + entry.label;
            GameClient.logReceived("TOP MONEY", screen.messageBuffer);
            if(entry.result == -1) {
               // The money, score and week ranking texts are only stored; nothing is shown until
               // the month reply completes the set.
               screen.topMoneyText = screen.messageBuffer;
               screen.messageBuffer = "";
            }
         } else if(entry.command == 44) {
            screen.messageBuffer = screen.messageBuffer + entry.label;
            GameClient.logReceived("TOP SCORE", screen.messageBuffer);
            if(entry.result == -1) {
               screen.topScoreText = screen.messageBuffer;
               screen.messageBuffer = "";
            }
         } else if(entry.command == 59) {
            screen.messageBuffer = screen.messageBuffer + entry.label;
            GameClient.logReceived("TOP WEEK", screen.messageBuffer);
            if(entry.result == -1) {
               screen.topWeekText = screen.messageBuffer;
               screen.messageBuffer = "";
            }
         } else if(entry.command == 63) {
            screen.messageBuffer = screen.messageBuffer + entry.label;
            GameClient.logReceived("TOP MONTH", screen.messageBuffer);
            if(entry.result == -1) {
               screen.topMonthText = screen.messageBuffer;
               screen.setState(0);
               RankScreen rankScreen = new RankScreen(screen);
               rankScreen.titleGreat = screen.topMoneyText;
               rankScreen.titleHigh = screen.topScoreText;
               rankScreen.titleWeekly = screen.topWeekText;
               rankScreen.titleMonthly = screen.topMonthText;
               rankScreen.dirty = true;
               screen.setWidget(rankScreen);
               screen.openWidget();
               screen.messageBuffer = "";
            }
         } else if(entry.command == 32) {
            screen.messageBuffer = screen.messageBuffer + entry.label;
            GameClient.logReceived("FRIEND LIST", screen.messageBuffer);
            if(entry.result == -1) {
               // A final text of "%" means an empty list and is reported in the error box instead
               // of opening the friend screen.
               if(screen.messageBuffer.equalsIgnoreCase("%")) {
                  screen.errorBox.statusText = "Danh s\u00e1ch b\u1ea1n b\u00e8 tr\u1ed1ng";
                  screen.setState(1);
               } else {
                  screen.setState(0);
                  FriendMessageScreen friendScreen = new FriendMessageScreen(screen);
                  friendScreen.listData = screen.messageBuffer;
                  friendScreen.listPending = true;
                  screen.setWidget(friendScreen);
                  screen.openWidget();
               }

               screen.messageBuffer = "";
            }
         } else if(entry.command == 71) {
            screen.messageBuffer = screen.messageBuffer + entry.label;
            GameClient.logReceived("CHANGE PASSWORD", screen.messageBuffer);
            if(entry.result == -1) {
               // Only SUCCESS updates the stored password. A reply that is neither SUCCESS nor
               // FAIL leaves the wait box showing.
               if(screen.messageBuffer.equalsIgnoreCase("SUCCESS")) {
                  screen.setState(1);
                  screen.errorBox.statusText = "\u0110\u1ed5i m\u1eadt kh\u1ea9u th\u00e0nh c\u00f4ng";
                  screen.midlet.myPlayer.password = screen.inputPassword;
               } else if(screen.messageBuffer.equalsIgnoreCase("FAIL")) {
                  screen.setState(1);
                  screen.errorBox.statusText = "\u0110\u1ed5i m\u1eadt kh\u1ea9u th\u1ea5t b\u1ea1i";
               }

               screen.messageBuffer = "";
            }
         } else if(entry.command == 76) {
            screen.messageBuffer = screen.messageBuffer + entry.label;
            GameClient.logReceived("MONTH SUBSCRIBE", screen.messageBuffer);
            if(entry.result == -1) {
               if(screen.messageBuffer.equalsIgnoreCase("SUCCESS")) {
                  screen.setState(1);
                  screen.errorBox.statusText = "Giao d\u1ecbch th\u00e0nh c\u00f4ng !";
                  screen.midlet.myPlayer.money += AppSettings.timeoutMs;
               }

               screen.messageBuffer = "";
            }
         } else if(entry.command == 61) {
            screen.messageBuffer = screen.messageBuffer + entry.label;
            GameClient.logReceived("TRANSACTION", screen.messageBuffer);
            if(entry.result == -1) {
               // Only an exact "FAIL" is reported; other final texts leave the current state
               // unchanged.
               if(screen.messageBuffer.equals("FAIL")) {
                  screen.setState(1);
                  screen.errorBox.statusText = "Giao d\u1ecbch th\u1ea5t b\u1ea1i !";
               }

               screen.messageBuffer = "";
            }
         } else if(entry.command == 115) {
            screen.messageBuffer = screen.messageBuffer + entry.label;
            GameClient.logReceived("HAS MESSAGE", screen.messageBuffer);
            if(entry.result == -1) {
               // Each completed reply raises the count by one, whatever its text.
               ++AppSettings.unreadMessages;
               screen.messageBuffer = "";
            }
         } else if(entry.command == 37) {
            screen.messageBuffer = screen.messageBuffer + entry.label;
            GameClient.logReceived("LIST AVATAR", screen.messageBuffer);
            if(entry.result == -1) {
               screen.setWidget(new AvatarShopScreen(screen, screen.messageBuffer));
               screen.openWidget();
               screen.setState(0);
               screen.messageBuffer = "";
            }
         } else if(entry.command == 84) {
            screen.messageBuffer = screen.messageBuffer + entry.label;
            GameClient.logReceived("ANDROID ACTIVE", screen.messageBuffer);
            if(entry.result == -1) {
               screen.setState(1);
               screen.errorBox.statusText = "Giao d\u1ecbch th\u00e0nh c\u00f4ng !";
               // Unlike command 76, this credits a fixed 10000 and reports success without
               // checking the reply text.
               screen.midlet.myPlayer.money += 10000;
               screen.messageBuffer = "";
            }
         } else if(entry.command == 89) {
            screen.messageBuffer = screen.messageBuffer + entry.label;
            GameClient.logReceived("EXCHANGE MONEY", screen.messageBuffer);
            if(entry.result == -1) {
               // The final text must be a plain integer, or parseInt throws NumberFormatException.
               // A reply of "500" adds 500 to money and queues the notice for the next list frame.
               screen.midlet.myPlayer.money += Integer.parseInt(screen.messageBuffer);
               screen.exchangedAmount = Integer.parseInt(screen.messageBuffer);
               screen.exchangePending = true;
               screen.messageBuffer = "";
            }
         }
      }
   }
}
