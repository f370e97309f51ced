package unnamed;

import com.rennovel.game.PiPoGame;
import com.rennovel.game.PiPoOnline;
import com.rennovel.game.SpriteLoader;
import com.rennovel.game.ServerInfo;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * Server selection and login screen. state is 0 for the server list, 1 for the error dialog, 2 for
 * the gift dialog and 3 for the login dialog.
 */
public final class HomeScreen extends AppContext {

    // STATIC DATA
    private PiPoOnline gameApp; // ROOT APPLICATION OBJECT
    private GameClient connection; // NETWORK CONNECTION

    // SPRITES
    private Sprite backButton;
    private Sprite menuButton;
    private Sprite profileButton;
    private Sprite bottomButton;
    private Sprite titleSprite;
    private Sprite leftStat;
    private Sprite rightStat;
    private TiledLayer headerLayer;

    // WIDGETS
    private ItemMenu serverList; // MAIN MENU

    // DIALOGS
    private DialogView loginDialog; // LOGIN DIALOG
    private DialogView errorDialog; // ERROR DIALOG
    private DialogView giftDialog; // GIFT NOTIFICATION DIALOG

    // OTHER
    public SpriteLoader design;

    /**
     * When set, the next update calls handleError and switches to LoginScreen.
     */
    private boolean logoutRequested;
    private boolean pendingLaunch;
    private boolean serverSelectPending;
    private String roomData;

    private int pointerX, pointerY;
    private PacketDispatcher dispatcher;

//--------------------------------------------------------------------------------------------------
// CONSTRUCTOR
//--------------------------------------------------------------------------------------------------

    /*
     * Screen Layout:
     * 1: Title sprite
     * 2: Server List
     * 3: Menu buttons
     */
    public HomeScreen(PiPoGame app) {
        super(app);

        // CREATE CACHED REFERENCES
        this.gameApp = app.app;
        this.design = gameApp.gameDesign;
        this.connection = app.gameServerClient;

        // CREATE SMS SENDER
        new SmsSender(this, this.gameApp.smsManger);

        // PREPARE PACKET DISPATCHER
        dispatcher = new PacketDispatcher(app.queue, this);

        // CREATE DIALOGS
        this.loginDialog = new DialogView(this, 1);
        this.errorDialog = new DialogView(this, 0);
        this.giftDialog = new DialogView(this, 2);

        // CREATE HEADER LAYER
        headerLayer = SpriteLoader.topBarLayer(width);
        titleSprite = SpriteLoader.topBoardSprite();
        leftStat = SpriteLoader.coinExpSprite();
        leftStat.setFrame(2);
        rightStat = SpriteLoader.coinExpSprite();
        rightStat.setFrame(3);

        // CREATE BUTTONS
        profileButton = SpriteLoader.buttonSprite();
        profileButton.setFrame(3);
        menuButton = SpriteLoader.buttonSprite();
        menuButton.setFrame(1);
        backButton = SpriteLoader.buttonSprite();
        backButton.setFrame(0);
        bottomButton = SpriteLoader.backBottomSprite();

        // CREATE LIST
        this.serverList = new ItemMenu(0, this, getWidth(),
                getHeight() - titleSprite.getHeight() - 5 - menuButton.getHeight() - 5);

        // ADD LIST ITEMS
        for (int i = 0; i < AppSettings.servers.size(); i++) {
            ServerInfo server = (ServerInfo) AppSettings.servers.elementAt(i);
            ActionButton button = new ActionButton(this, server.label);
            serverList.addItem(button);
        }

        // SET LOCATIONS
        bottomButton.setPosition(getWidth() / 2 - bottomButton.getWidth() / 2, getHeight() - bottomButton.getHeight());
        menuButton.setPosition(getWidth() / 2 - menuButton.getWidth() / 2, getHeight() - 3 - menuButton.getHeight());
        backButton.setPosition(5, getHeight() - 3 - backButton.getHeight());
        profileButton.setPosition(getWidth() - profileButton.getWidth() - 5, getHeight() - 3 - profileButton.getHeight());

        titleSprite.setPosition(getWidth() / 2 - titleSprite.getWidth() / 2, 0);
        // Centres the header layer on the title's vertical midline.
        headerLayer.setPosition(getWidth() / 2 - headerLayer.getWidth()/2, titleSprite.getHeight()/2 - headerLayer.getHeight()/2);
        serverList.setOrigin(0, titleSprite.getY() + titleSprite.getHeight() + 5);
        // Width of each side gap between the header edge and the title. With a 240 px header and a
        // 120 px title, 120 - 60 = 60, so the left stat is centred at x = 30.
        int stat_space = ( headerLayer.getWidth() / 2 ) - ( titleSprite.getWidth()/2) ;
        leftStat.setPosition(stat_space / 2 - leftStat.getWidth() / 2, headerLayer.getY() + 5);
        // Centres the right stat in the gap to the right of the title.
        rightStat.setPosition(titleSprite.getX()
                + titleSprite.getWidth() + stat_space / 2 - leftStat.getWidth() / 2, headerLayer.getY() + 5);
    }

//--------------------------------------------------------------------------------------------------
// UPDATE
//--------------------------------------------------------------------------------------------------

    /**
     * Updates the server list and handles pending login, gift and screen switches.
     */
    public final void update() {

        // UPDATE SERVER MENU
        if (this.state == 0) {
            // The list animates only while no dialog is open.
            this.serverList.update();
        }

        // CHECK FOR SERVER SELECTION
        if (this.serverSelectPending) {
            // RESET FLAG
            this.serverSelectPending = false;
            // CHECK IF NETWORK CONNECTION NEEDS ESTABLISHING
            if (connection == null) {
                ServerInfo server = (ServerInfo) AppSettings.servers.elementAt(serverList.selected);
                ((PiPoGame) this.gameLoop).connectToServer(server.host, server.port);
                connection = ((PiPoGame) this.gameLoop).gameServerClient;
            }
            // CHECK IF MESSAGE CAN BE SENT
            String userName = gameApp.myPlayer.name;
            String userPass = gameApp.myPlayer.password;
            // Login is sent only when isConnected() is true. Otherwise the error dialog (selection
            // 100) leads back to LoginScreen.
            if (connection.game.isConnected()) {
                // SEND LOGIN REQUEST
                String call = "001RQ##" + userName + "##" + userPass + "##" + AppSettings.protocolVersion;
                connection.connection.send(call);
            } else {
                setState(1);
                this.errorDialog.statusText = "Lỗi kết nối. Hãy thử lại !";
                this.errorDialog.selection = 100;
            }
        }

        // CHECK FOR GIFT
        if (AppSettings.dailyBonus > 0) {
            setState(2);
            this.giftDialog.statusText = GameMessages.dailyBonusMessage(AppSettings.dailyBonus);
            this.giftDialog.setTitle("QUÀ TẶNG");
            gameApp.myPlayer.money += 500;
            AppSettings.dailyBonus = 0;
        }

        // CHECK IF LOGOUT IS PENDING
        if (this.logoutRequested) {
            ((PiPoGame) this.gameLoop).handleError();
            this.gameLoop.switchScene(new LoginScreen((PiPoGame) this.gameLoop));
        }

        // CHECK IF SCREEN LAUNCH PENDING
        if (this.pendingLaunch) {
            this.gameLoop.switchScene(new LobbyScreen((PiPoGame) gameLoop, roomData));
        }
    }

//--------------------------------------------------------------------------------------------------
// RENDER CONTENT
//--------------------------------------------------------------------------------------------------
    
    /**
     * Paints the screen contents.
     */
    public final void drawScreen(Graphics g) {

        // PAINT BACKGROUND
        g.setColor(0,44,55);
        g.fillRect(0, 0, width, height);
        
        // PAINT BOTTOM BUTTONS
        bottomButton.paint(g);
        profileButton.paint(g);
        menuButton.paint(g);
        headerLayer.paint(g);
        titleSprite.paint(g);

        // PAINT SERVER LIST
        if(serverList.items.size() >0){
            this.serverList.paint(g);
        }
        leftStat.paint(g);
        rightStat.paint(g);
        BitmapFont.drawCentered(g, "SERVER", 0xffffffff, 0,
                titleSprite.getX() + titleSprite.getWidth() / 2, titleSprite.getY() + titleSprite.getHeight() / 2 - 8);
        BitmapFont.drawCentered(g, gameApp.myPlayer.money + "", 0xff000000, 0,
                leftStat.getX() + leftStat.getWidth() / 2, leftStat.getY() + leftStat.getHeight() + 2);
        BitmapFont.drawCentered(g, gameApp.myPlayer.score + "", 0xff000000, 0,
                rightStat.getX() + rightStat.getWidth() / 2, rightStat.getY() + rightStat.getHeight() + 2);

        // PAINT ERROR DIALOG
        if (this.state == 1) {
            this.errorDialog.paint(g);
        }

        // PAINT GIFT DIALOG
        if (this.state == 2) {
            this.giftDialog.paint(g);
        }

        // PAINT LOGIN DIALOGUE
        if (this.state == 3) {
            this.loginDialog.paint(g);
        }
    }

//--------------------------------------------------------------------------------------------------
// RELEASE RESOURCES
//--------------------------------------------------------------------------------------------------
    
    public final void release() {
        headerLayer = null;
        titleSprite = null;
        leftStat = null;
        rightStat = null;
        backButton = null;
        menuButton = null;
        profileButton = null;
        bottomButton = null;
        this.gameApp = null;
        this.connection = null;
        this.design = null;
        // The dispatcher is stopped before the reference is dropped.
        dispatcher.stop();
        dispatcher = null;
        this.loginDialog = null;
        this.errorDialog = null;
        this.giftDialog = null;
        this.serverList.dispose();
        this.serverList = null;
    }

//--------------------------------------------------------------------------------------------------
// EVENT HANDLERS
//--------------------------------------------------------------------------------------------------
    
    public final void onVisibilityChanged(boolean visible) {
    }

    // ON UP KEY PRESSED OR RELEASED
    public final void moveUp() {
        if (this.state == 0) {
            this.serverList.selectPrevious();
        }
    }

    // ON DOWN KEY PRESSED OR RELEASED
    public final void moveDown() {
        if (this.state == 0) {
            this.serverList.selectNext();
        }
    }

    // ON LEFT KEY PRESSED OR RELEASED
    public final void moveLeft() {
        // Left pages down and right pages up.
        if (this.state == 0) {
            this.serverList.pageDown();
        }
    }

    // ON RIGHT KEY PRESSED OR RELEASED
    public final void moveRight() {
        if (this.state == 0) {
            this.serverList.pageUp();
        }
    }

    // ACTION BUTTON FIRED
    public final void onCenterSoftKey() {
        // From the list this opens the login dialog and defers the login to update. On the error
        // dialog, selection 100 requests the LoginScreen switch; otherwise it returns to the list.
        if (this.state == 0) {
            // OPEN LOGIN DIALOG
            setState(3);
            this.serverSelectPending = true;
        } else if (this.state == 1) {
            if (this.errorDialog.selection == 100) {
                this.logoutRequested = true;
            } else {
                setState(0);
            }
        }
    }

    // SOFT RIGHT BUTTON FIRED
    public final void onRightSoftKey() {
        // From the list this requests the LoginScreen switch. On the gift dialog it only dismisses
        // the dialog.
        if (this.state == 0) {
            this.logoutRequested = true;
        } else if (this.state == 2) {
            this.setState(0);
        }
    }

    // SOFT LEFT BUTTON FIRED
    public final void onLeftSoftKey() {
        if (this.state == 2) {
            this.setState(0);
        }
    }

    // CALLED WHEN KEY IS PRESSED
    public final void onKeyPressed(int keyCode) {
    }

    // POINTER PRESSED
    public final void pointerPressed(int x, int y) {
        this.pointerX = x;
        this.pointerY = y;
    }

    // POINTER DRAGGED
    public final void pointerDragged(int x, int y) {
        
    }

    // POINT CLICKED
    public final void pointerReleased(int x, int y) {
        // DETERMINE SCREEN ACTION
        if (containsPoint(x, y, 0, getHeight() - 40, width / 3, 40)) {
            this.onLeftSoftKey();
        } else if (containsPoint(x, y, 2 * getWidth() / 3, getHeight() - 40, width / 3, 40)) {
            this.onRightSoftKey();
        } else if (containsPoint(x, y, getWidth() / 3, getHeight() - 40, width / 3, 40)) {
            this.onCenterSoftKey();
        } else {
            if (this.state == 0) {
                // A drag consumes the release. Otherwise a tap on a row starts login, the same as
                // the fire button.
                if (this.serverList.onDrag(x, y, pointerX, pointerY)) {

                } else {
                    int index = this.serverList.findItemAt(x, y);
                    if (index >= 0) {
                        this.serverSelectPending = true;
                        setState(3);
                    }
                }
            }
        }
    }

//--------------------------------------------------------------------------------------------------
// MESSAGE HANDLER
//--------------------------------------------------------------------------------------------------

    /**
     * Handles a server message fragment.
     */
    public final void handleEvent(Packet packet) {
        // All assembled codes share messageBuffer. Fragments are appended until rank is -1, then
        // acted on and cleared.
        switch (packet.type) {
            case 2:
                switch (packet.command) {

                    case 0x01: // LOGIN MESSAGE
                        this.messageBuffer += packet.label;
                        GameClient.logReceived("LOGIN SLAVE", this.messageBuffer);
                        if (packet.result == -1) {
                            // Only ER_4 and ER_3 set a message; any other failure shows whatever
                            // message the dialog already holds.
                            if (this.messageBuffer.startsWith("FAIL")) {
                                setState(1);
                                if (this.messageBuffer.endsWith("ER_4")) {
                                    this.errorDialog.statusText = "Tài khoản đã đăng nhập";
                                } else if (this.messageBuffer.endsWith("ER_3")) {
                                    this.errorDialog.statusText = "Sai tên đăng nhập hoặc mật khẩu";
                                }
                            } else {
                                this.pendingLaunch = true;
                                // The whole reply becomes the room data passed to LobbyScreen on
                                // the next update.
                                this.roomData = this.messageBuffer;
                            }
                            messageBuffer = "";
                        }
                        break;

                    case 0x26: // SERVER BANNER MESSAGE
                        this.messageBuffer += packet.label;
                        GameClient.logReceived("BANNER", this.messageBuffer);
                        // The banner is assembled and logged, then discarded.
                        if (packet.result == -1) {
                            this.messageBuffer = "";
                        }
                        break;

                    case 0x4C: // MONTHLY SUBSCRIPTION REGISTER
                        this.messageBuffer += packet.label;
                        GameClient.logReceived("MONTH SUBSCRIBE", this.messageBuffer);
                        if (packet.result == -1) {
                            // Expects at least three '&'-separated fields: the value passed to
                            // buildCode, an integer timeout and the notice text. Fewer fields or a
                            // non-numeric timeout throws.
                            String[] params = BitmapFont.split(this.messageBuffer, '&');

                            // PASS TO SMS DISPATCHER
                            this.gameApp.smsManger.buildCode(params[0]);

                            AppSettings.timeoutMs = Integer.parseInt(params[1]);
                            GameMessages.lastNotice = params[2];
                            gameApp.myPlayer.giftClaimed = 0;
                            messageBuffer = "";
                        }
                        break;

                    case 0x44: // CARD PAYMENT RESPONSE
                        this.messageBuffer += packet.label;
                        GameClient.logReceived("PAY CARD", this.messageBuffer);
                        if (packet.result == -1) {
                            GameMessages.lastAlert = this.messageBuffer;
                            this.messageBuffer = "";
                        }
                        break;

                    case 0x50: // SOFTWARE UPDATE MESSAGE
                        this.messageBuffer += packet.label;
                        GameClient.logReceived("UPDATE VERSION", this.messageBuffer);
                        if (packet.result == -1) {
                            GameMessages.lastPrompt = this.messageBuffer;
                            // The room list raises the update prompt while updatePending is set.
                            AppSettings.updatePending = true;
                            this.messageBuffer = "";
                        }
                        break;

                    case 0x59: // PASS TO PACKET DISPATCHER
                        // Passed on as the raw fragment, with no assembly here.
                        dispatcher.enqueue(packet);
                        break;

                    default:
                        break;
                }
                break;

            default:
                break;
        }
    }

    protected final void paint(Graphics g) {
    }
}
