/*
 * Shows a friend list built from server data, lets the user pick a friend and type a message, then
 * sends it to the server. The inherited originX field acts as the mode: 0 browses the list and 2
 * edits text. Outside code sets listData and listPending, and update rebuilds the list from them.
 * onFire in typing mode stores the recipient and text and sets pendingAction, and the next update
 * sends the request. handleEvent gathers incoming message fragments into incomingText.
 */
package unnamed;

import com.rennovel.game.PiPoGame;
import com.rennovel.game.PiPoOnline;
import com.rennovel.game.SpriteLoader;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

public final class FriendMessageScreen extends BaseWidget {

    // SPRITES
    private Sprite backButton;
    private Sprite sendButton;
    private Sprite rightButton;
    private Sprite bottomBanner;
    private Sprite friendsButton;
    private Sprite badge;
    private TiledLayer headerLayer;

    // OTHER
    private TextInput inputField;
    /**
     * releaseResources disposes this and sets it to null. update and draw test it for null before
     * use.
     */
    public ItemMenu messageList;
    
    /**
     * Press point saved by onPointerPressed and passed to messageList.onDrag as the drag start
     * when the pointer is released.
     */
    private int pointerX, pointerY;

    private GameClient client;

    /**
     * 0 means idle and 1 means a message is queued. onFire sets it, and update sends the message
     * and resets it, so the network send runs in the update pass rather than in the key handler.
     */
    private int pendingAction;

    public SpriteLoader design;

//--------------------------------------------------------------------------------------------------
// CONSTRUCTOR
//--------------------------------------------------------------------------------------------------    

    public FriendMessageScreen(AppContext screen) {
        super(screen);

        // Casts the owner's game loop to PiPoGame; any other loop type throws ClassCastException
        // here.
        this.design = ((PiPoGame)screen.gameLoop).app.gameDesign;
        this.client = ((PiPoGame)screen.gameLoop).gameServerClient;

        // CREATE BUTTONS
        rightButton = SpriteLoader.buttonSprite();
        rightButton.setFrame(3);

        sendButton = SpriteLoader.buttonSprite();
        sendButton.setFrame(1);

        backButton = SpriteLoader.buttonSprite();
        backButton.setFrame(0);

        bottomBanner = SpriteLoader.backBottomSprite();

        friendsButton = SpriteLoader.iconMenuSprite();
        friendsButton.setFrame(2);

        headerLayer = SpriteLoader.menuBackLayer(54);

        badge = SpriteLoader.messageSprite();

        // CREATE INPUT FIELD
        inputField = new TextInput(255, 0, false, PiPoOnline.keyPad);
        inputField.setFocused(false);

        // CREATE MESSAGE LIST
        if (layer == 0) {
            messageList = new ItemMenu(1, super.owner, width - 10, 225);
            messageList.setOrigin(5, 50);
        } else {
            messageList = new ItemMenu(1, super.owner, width - 10, 150);
            messageList.setOrigin(5, 50);
        }

        // SET LOCATIONS
        headerLayer.setPosition(0, 40 - headerLayer.getHeight());
        // Centres the icon vertically on y=20, the middle of the header band.
        friendsButton.setPosition(5, 20 - friendsButton.getHeight() / 2);
        bottomBanner.setPosition((width / 2) - (bottomBanner.getWidth() / 2), height - bottomBanner.getHeight());
        // draw does not paint this sprite. Its y places the centred send label, and its height
        // sizes the input strip.
        sendButton.setPosition((width / 2) - (sendButton.getWidth() / 2), height - 3 - sendButton.getHeight());
        backButton.setPosition(5, height - 3 - backButton.getHeight());
        rightButton.setPosition(width - rightButton.getWidth() - 5, height - 3 - rightButton.getHeight());
    }

//--------------------------------------------------------------------------------------------------
// UPDATE
//--------------------------------------------------------------------------------------------------

    /**
     * Updates the screen widgets and sends a pending message.
     */
    public final void update() {

        // LOAD MESSAGE LIST
        if (listPending) {
            // listData holds '&'-separated entries of the form name/status/money/exp/avatar. An
            // entry equal to "%" (ignoring case) is skipped. For example, "An/1/500/20/3&%" adds
            // one item. An entry with fewer than five fields, or a non-numeric field, throws. The
            // index i passed to PlayerSprite counts skipped entries too.
            String list = this.listData;
            // Clearing first makes each delivery replace the list instead of appending to it.
            this.messageList.clear();
            String[] listArray = BitmapFont.split(list, '&');
            for (int i = 0; i < listArray.length; i++) {
                if (!listArray[i].equalsIgnoreCase("%")) {
                    String[] fields = BitmapFont.split(listArray[i], '/');
                    String name = fields[0];
                    int status = Integer.parseInt(fields[1]);
                    int money = Integer.parseInt(fields[2]);
                    int exp = Integer.parseInt(fields[3]);
                    int avatar = Integer.parseInt(fields[4]);
                    PlayerSprite playerSprite = new PlayerSprite(this, i, name, money, exp, avatar, status);
                    if (layer == 0) {
                        playerSprite.setSize(messageList.width - 6, messageList.height / 3);
                    } else {
                        playerSprite.setSize(messageList.width - 6, messageList.height / 2);
                    }
                    messageList.addItem(playerSprite);
                }
            }
            // Clearing the flag makes each delivery parse only once.
            listPending = false;
        }

        if (this.originX == 2) {
            this.inputField.tick();
        }
        if (messageList != null) {
            // The list update runs only when there is at least one item.
            if (this.messageList.items.size() > 0) {
                this.messageList.update();
            }
        }

        // CHECK FOR MESSAGE SEND
        switch (this.pendingAction) {

            case 1:
                String toName = this.selectedName;
                String message = this.messageText;

                // SEND MESSAGE REQUEST TO SERVER
                if (client.game.isConnected()) {
                    // For example, recipient "An" and text "hi" give "025RQ##An##hi".
                    client.connection.send("025RQ##" + toName + "##" + message);
                }
                this.pendingAction = 0;
                break;

            default:
                break;
        }
    }

//--------------------------------------------------------------------------------------------------
// RENDER CONTENT
//--------------------------------------------------------------------------------------------------

    /**
     * Paints the background, buttons, header, message list and, while
     * typing, the input field.
     */
    public final void draw(Graphics g) {

        // PAINT BACKGROUND
        g.setColor(0,44,55);
        g.fillRect(0, 0, width, height);

        // PAINT BOTTOM BUTTONS
        bottomBanner.paint(g);
        rightButton.paint(g);
        backButton.paint(g);

        // PAINT MESASGE BOX
        g.setColor(0xffffff);
        // The white message box starts at y=0, and the header drawn next paints over its top 40
        // px, so this order matters.
        g.fillRect(5, 0, width - 10, height-backButton.getHeight()-10);

        // PAINT HEADER
        g.setColor(0, 0, 0);
        // Black full width first, then orange inset by 5 px, leaving 5 px black edges on both
        // sides.
        g.fillRect(0, 0, width, 40);
        g.setColor(0xdb552d);
        g.fillRect(5, 0, width - 10, 40);

        // PAINT HEADER
        headerLayer.paint(g);
        friendsButton.paint(g);
        // unreadMessages counts completed incoming messages (see LobbyScreen.handleEvent). The badge shows only
        // when it is above zero.
        if (AppSettings.unreadMessages > 0) {
            badge.setPosition(2, 2);
            badge.paint(g);
            BitmapFont.drawText(g, "(" + AppSettings.unreadMessages + ")", 0xffffffff, 0,
                    badge.getX() + badge.getWidth() + 1, badge.getY() + badge.getHeight() / 2 - 8);
        }
        // The title sits 5 px right of the friends icon, at the same vertical anchor as the badge
        // count.
        BitmapFont.drawText(g, "BẠN BÈ", 0xffffffff, 0,
                friendsButton.getX() + friendsButton.getWidth() + 5, friendsButton.getY() + friendsButton.getHeight() / 2 - 8);

        // PAINT BUTTON NAMES
        BitmapFont.drawCentered(g, "Gửi T.Nhắn", 0xffffffff, 0,
                width/2, sendButton.getY());

        // PAINT MESSAGE LIST
        if (messageList != null) {
            // The clip keeps scrolled rows inside the list bounds; the next line restores the
            // full-screen clip for later painting.
            g.setClip(messageList.originX, messageList.originY, messageList.width, messageList.height);
            this.messageList.paint(g);
            g.setClip(0, 0, width, height);
        }

        // PAINT INPUT FIELD
        if (this.originX == 2) {
            // The orange band is 30 px tall, starting 5 px above the 20 px white field. With
            // height 320 and a 30 px button, the band covers 225–255 and the field 230–250.
            g.setColor(0xdb552d);
            g.fillRect(0, height - 3*sendButton.getHeight() - 5, width, 30);
            g.setColor(0xffffff);
            g.fillRect(5, height - 3*sendButton.getHeight(), width - 10, 20);
            this.inputField.paint(g, 5, height - 3*sendButton.getHeight(), width, 20);
            this.inputField.setFocused(true);
        }
    }

//--------------------------------------------------------------------------------------------------
// RELEASE RESOURCES
//--------------------------------------------------------------------------------------------------
    
    public final void releaseResources() {
        // Drops the sprite references and disposes the list. update and draw check messageList for
        // null, so they can still run after this.
        backButton = null;
        sendButton = null;
        rightButton = null;
        bottomBanner = null;
        friendsButton = null;
        headerLayer = null;
        this.badge = null;
        messageList.dispose();
        messageList = null;
    }

//--------------------------------------------------------------------------------------------------
// EVENT HANDLERS
//--------------------------------------------------------------------------------------------------

    // SELECT PREVIOUS LIST ITEM
    public final void onUp() {
        // Arrow keys move the selection only in list mode; in typing mode they do nothing here.
        if (this.originX == 0) {
            this.messageList.selectPrevious();
        }
    }

    // SELECT NEXT LIST ITEM
    public final void onDown() {
        if (this.originX == 0) {
            this.messageList.selectNext();
        }
    }

    public final void onLeft() {

    }

    public final void onRight() {
    }

    // ACTION BUTTON FIRED
    public final void onFire() {
        // Typing mode opens only when the list has at least one entry.
        if (this.originX == 0) {
            if (this.messageList.items.size() > 0) {
                originX = 2;
            }
        } else if (this.originX == 2) {
            // The cast relies on the list holding PlayerSprite items, which are the only items
            // update adds.
            this.selectedName = ((PlayerSprite)messageList.getSelected()).playerName;
            this.messageText = this.inputField.getText();
            // Empty text keeps typing mode and queues nothing.
            if (messageText.length() > 0) {
                this.pendingAction = 1; // SEND MESSAGE
                originX = 0;
                this.inputField.setText("");
            }
        }
    }

    // START BUTTON FIRED
    public final void onLeftSoftKey() {      

    }

    // CLEAR BUTTON FIRED
    public final void onRightSoftKey() {
        // In list mode this clears the list and returns to the owner's previous screen. In typing
        // mode it deletes a character, and on empty text it leaves typing mode.
        if (this.originX == 0) {
            messageList.clear();
            super.owner.goBack();
        } else if (this.originX == 2) {
            if (inputField.getText().length() > 0) {
                inputField.deleteChar();
            } else {
                originX = 0;
            }
        }
    }

    // CALLED WHEN KEY IS PRESSED
    public final void onKey(int keyCode) {
        // Mapped code 211 resets the field in typing mode. Other keys go to the field only while
        // its text is shorter than 30 characters. In list mode keys are ignored.
        switch (KeyMapper.getInstance().map(keyCode)) {
            case 211:
                if (this.originX == 2) {
                    inputField.reset();
                }
                break;

            default:
                if (this.originX == 2) {
                    if (inputField.getText().length() < 30) {
                        inputField.onKey(keyCode);
                    }
                }
                break;
        }
    }

    // POINT LOCATION UPDATED
    public final void onPointerPressed(int x, int y) {
        // Stores the press point used as the drag start in onPointerReleased.
        this.pointerX = x;
        this.pointerY = y;
    }

    // ON CLICK
    public final void onPointerReleased(int x, int y) {
        // DETERMINE SCREEN ACTION
        if (containsPoint(x, y, 0, height - 40, width / 3, 40)) {

        } else if (containsPoint(x, y, 2 * width / 3, height - 40, width / 3, 40)) {

            // CLEAR / BACK
            onRightSoftKey();

        } else if (containsPoint(x, y, width / 3, height - 40, width / 3, 40)) {

            // SEND MESSAGE
            onFire();

        } else {
            // CHECK FOR INPUT FOCUS
            if (this.originX == 2) {
                // The bottom 40 px strip is split into thirds: the left does nothing, the right
                // acts as onRightSoftKey and the middle as onFire. Elsewhere in typing mode with keypad
                // drawing, the system input form opens and the list is not dragged.
                PiPoOnline app = ((PiPoGame)owner.gameLoop).app;
                // Only large touch screens open the input form. On other devices a tap in typing
                // mode falls through to the list drag below.
                if (owner.gameLoop.isLargeTouchScreen()) {
                    app.inputForm.open(
                            inputField, "Nội dung tin nhắn",
                            inputField.getText());
                    app.setDisplayInputForm();
                    return;
                }
            }
            // DRAG LIST
            this.messageList.onDrag(x, y, this.pointerX, this.pointerY);
        }
    }

//--------------------------------------------------------------------------------------------------
// MESSAGE HANDLER
//--------------------------------------------------------------------------------------------------

    private String selectedName;
    /**
     * Text copied from the input field by onFire and read by update when sending.
     */
    private String messageText;
    /**
     * Starts as "" because += on a null String would prepend the text "null".
     */
    private String incomingText = "";

    /**
     * Set by outside code together with listData; update parses listData once and clears this
     * flag.
     */
    public boolean listPending;
    public String listData;

    /**
     * Handles a server message fragment.
     */
    public final void handleEvent(Packet packet) {
        // Only type 2 with command 0x73 is handled; every other packet is ignored here.
        switch (packet.type) {
            case 2:
                switch (packet.command) {

                    // Fragments are appended until rank is -1, which marks the last one and
                    // resets the buffer. The lobby, which hands every packet on, counts the message.
                    case 0x73: // INCOMING MESSAGE

                        // ADD MESSAGE TO ASSEMBLER STRING
                        this.incomingText += packet.label;

                        // LOG RECEIVED MESSAGE
                        GameClient.logReceived("HAS MESSAGE", this.incomingText);

                        // CHECK IF MESSAGE DATA IS COMPLETE
                        if (packet.result == -1) {
                            incomingText = "";
                        }
                        break;

                    default:
                        break;
                }
                break;

            default:
                break;
        }
    }
}
