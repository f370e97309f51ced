/*
 * Runs the login screen of a mobile game client: a login form, a registration form, a menu, and
 * overlays for password change, guide and messages. Key and touch handlers mostly set flags and
 * change `state`, `mode` and `selectedIndex`. The per-tick `update` acts on those flags, sending
 * at most one request to the master server per tick. Replies come back through the
 * `PacketDispatcher` into `handleEvent`, which joins multi-packet replies in a shared buffer
 * before parsing. A successful login loads the player and server list, and the next `update` swaps
 * in `HomeScreen`. `drawScreen` paints everything from the same `mode`/`state` pair.
 */
package unnamed;

import com.rennovel.game.AppConfig;
import com.rennovel.game.PiPoGame;
import com.rennovel.game.PiPoOnline;
import com.rennovel.game.SpriteLoader;
import com.rennovel.game.ServerInfo;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Screen-level controller; `state` (inherited) picks the overlay: 0 form, 1 menu, 2 waiting
 * dialog, 3 message dialog, 4 guide dialog, 5 account entry, 6 new-password entry, as read from
 * the branches of `drawScreen`.
 */
public final class LoginScreen extends AppContext {

    /**
     * Game-wide object holding the stored user record, player data, SMS config and input form;
     * read and written throughout, never replaced after construction.
     */
    private PiPoOnline game;
    /**
     * Sends SMS through `selectService`; its outcome arrives in `onSmsResult`.
     */
    private SmsSender smsHandler;
    private SpriteLoader design;
    /**
     * The five text inputs are created once in the constructor; `userNameField` and
     * `passwordField` serve both forms, while `accountField` and `newPasswordField` belong only to
     * states 5 and 6.
     */
    private TextInput userNameField;
    private TextInput passwordField;
    private TextInput confirmPasswordField;
    private TextInput accountField;
    private TextInput newPasswordField;
    /**
     * `waitDialog` is shown in state 2, `messageDialog` in state 3 and `guideDialog` in state 4;
     * the `selection` value of the last two decides what the soft keys do next.
     */
    private DialogView waitDialog;
    private DialogView messageDialog;
    private DialogView guideDialog;
    private MenuView mainMenu;

    private Sprite titleSprite;
    private Sprite subtitleSprite;
    private Sprite exitSprite;
    private Sprite nameRowSprite;
    private Sprite passwordRowSprite;
    private Sprite rememberSprite;
    /**
     * Two checkbox sprites used as a radio pair in the registration form: whichever shows frame 1
     * is the chosen one, and `update` derives the sent gender value from frame 1 of the first
     * sprite.
     */
    private Sprite[] genderSprites;
    private Sprite leftButtonSprite;
    private Sprite centerButtonSprite;
    private Sprite rightButtonSprite;
    private Sprite footerSprite;

    /**
     * 0 shows the login form and 1 the registration form; public so other code can force a form.
     */
    public int mode;
    /**
     * Focused row of the current form: 0..2 in login (name, password, remember box), 0..4 in
     * registration (name, password, confirm, first and second gender box), clamped by
     * `moveUp`/`moveDown`.
     */
    private int selectedIndex;
    /**
     * Credentials copied from the fields when a login or registration is confirmed; they are what
     * gets sent and what `loadAccountData` stores in the player.
     */
    private String userName;
    private String password;
    /**
     * Set by `loadAccountData` from the network thread side; `update` checks it each tick and
     * switches to `HomeScreen`.
     */
    private boolean gameDataLoaded;
    private boolean openAboutPending;
    /**
     * Master-server client in use; `update` refreshes it from the game loop before each send and
     * clears it when the link drops.
     */
    private GameClient connection;
    private PacketDispatcher dispatcher;
    /**
     * `pendingSend` asks `update` to send the login request; `sendDelay` holds it back for one
     * tick the first time, and since it is never reset, later sends go out on the first tick.
     */
    private boolean pendingSend;
    private int sendDelay;
    /**
     * Same pairing for registration: `registerDelay` starts at 0, so the first registration waits
     * one extra tick and later ones go on the first.
     */
    private boolean pendingRegister;
    private int registerDelay;
    /**
     * Account and new password gathered in states 5 and 6, passed to `changePassword` by `update`
     * once `pendingChangePass` is set.
     */
    private String accountName;
    private String newPassword;
    /**
     * Set after a successful activation reply (command 99) so that `update` sends the follow-up
     * request on its next tick.
     */
    private boolean activatePending;
    private boolean pendingSmsSend;
    private boolean pendingChangePass;
    /**
     * Joins `packet.label` chunks of one reply until a packet with `result == -1` ends it; shared
     * by every command, so it must be emptied after each complete reply to keep the next one
     * clean.
     */
    private String responseBuffer = "";

    /**
     * Called once per game tick; does text-field ticking, the guide check, at most one pending
     * network action, scene switches, and connection-loss handling, in that order.
     */
    public final void update() {
        try {
            // Only the focused field is ticked; the indexes mirror `updateSelection`, so
            // selectedIndex 2 in login and 3 or 4 in registration tick none.
            if (mode == 0) {
                if (selectedIndex == 0) {
                    userNameField.tick();
                } else if (selectedIndex == 1) {
                    passwordField.tick();
                }
            } else if (mode == 1) {
                if (selectedIndex == 0) {
                    userNameField.tick();
                } else if (selectedIndex == 1) {
                    passwordField.tick();
                } else if (selectedIndex == 2) {
                    confirmPasswordField.tick();
                }
            }

            // Overlay fields tick regardless of `mode`, since states 5 and 6 sit on top of either
            // form.
            if (state == 5) {
                accountField.tick();
            } else if (state == 6) {
                newPasswordField.tick();
            }

            // While the guide has not been marked shown, this forces state 4 on every tick; only
            // `setGuideShown(1)` in the soft-key handlers stops it reopening.
            if (game.userInfoRMS.guideShown == 0) {
                setState(4);
                guideDialog.statusText = GameMessages.welcomeText;
                guideDialog.setTitle("H\u01af\u1edaNG D\u1eaaN");
                guideDialog.selection = 1;
            }

            // The else-if chain means only one pending action is served per tick; login takes
            // priority, then register, password change, activation, and SMS.
            if (pendingSend) {
                if (sendDelay > 0) {
                    // The master client is fetched again rather than reusing `connection`, because
                    // the connection-loss branch below clears the game loop's client and the next
                    // attempt must reconnect.
                    connection = ((PiPoGame) gameLoop).masterServerClient;
                    if (((PiPoGame) gameLoop).masterServerClient == null) {
                        ((PiPoGame) gameLoop).connectToMaster();
                        connection = ((PiPoGame) gameLoop).masterServerClient;
                    }
                    // login request
                    if (connection.game.isConnected()) {
                        connection.connection.send("040RQ##" + userName + "##" + password + "##" + AppSettings.clientVersion);
                    }
                    // Cleared even when not connected, so a request made while offline is dropped
                    // rather than retried.
                    pendingSend = false;
                } else {
                    sendDelay++;
                }
            } else if (pendingRegister) {
                // Flag is cleared before sending so a thrown exception below cannot make the
                // request repeat on every tick.
                if (registerDelay > 0) {
                    pendingRegister = false;
                    connection = ((PiPoGame) gameLoop).masterServerClient;
                    if (((PiPoGame) gameLoop).masterServerClient == null) {
                        ((PiPoGame) gameLoop).connectToMaster();
                        connection = ((PiPoGame) gameLoop).masterServerClient;
                    }
                    // Gender 0 when the first box is ticked, otherwise 1; with the constructor's
                    // defaults (first box frame 0, second frame 1) an untouched form sends 1.
                    int gender = 0;
                    if (genderSprites[0].getFrame() != 1) {
                        gender = 1;
                    }

                    // `vibrateOn` picks between the plain register request and the store-edition
                    // one, which also carries `oviStoreRMS.points`; both end with a session token
                    // and the client version.
                    if (!AppSettings.vibrateOn) {
                        // register request
                        String token = KeyMapper.sessionToken();
                        if (connection.game.isConnected()) {
                            connection.connection.send("002RQ##" + userName + "##" + password + "##" + gender + "##"
                                    + "PARTNER1" + "##" + token + "##" + AppSettings.clientVersion);
                        }
                    } else {
                        // register request for the store edition
                        int storeCode = game.oviStoreRMS.points;
                        String token = KeyMapper.sessionToken();
                        if (connection.game.isConnected()) {
                            connection.connection.send("086RQ##" + storeCode + "##" + userName + "##" + password + "##"
                                    + gender + "##" + "PARTNER1" + "##" + token + "##" + AppSettings.clientVersion);
                        }
                    }
                } else {
                    registerDelay++;
                }
            } else if (pendingChangePass) {
                // Password change needs no delay tick; the waiting dialog is shown only after the
                // request is handed to the client.
                connection = ((PiPoGame) gameLoop).masterServerClient;
                if (((PiPoGame) gameLoop).masterServerClient == null) {
                    ((PiPoGame) gameLoop).connectToMaster();
                    connection = ((PiPoGame) gameLoop).masterServerClient;
                }
                connection.changePassword(accountName, newPassword);
                setState(2);
                pendingChangePass = false;
            } else if (activatePending) {
                // Uses `connection` as it stands, without fetching the master client again as the
                // branches above do.
                if (connection.game.isConnected()) {
                    connection.connection.send("064RQ");
                }
                activatePending = false;
            } else if (pendingSmsSend) {
                if (connection.game.isConnected()) {
                    connection.connection.send("099RQ##" + userName);
                }
                pendingSmsSend = false;
            }

            // Both scene switches return at once, so the connection check below never runs for a
            // screen that is being replaced.
            if (gameDataLoaded) {
                gameLoop.switchScene(new HomeScreen((PiPoGame) gameLoop));
                return;
            }

            if (openAboutPending) {
                gameLoop.switchScene(new IntroScreen((PiPoGame) gameLoop));
                return;
            }

            // The game loop reporting no link while this screen still holds a client means the
            // link dropped; both references are cleared so the next pending action reconnects.
            if (!gameLoop.isConnected() && connection != null) {
                setState(3);
                messageDialog.statusText = "L\u1ed7i k\u1ebft n\u1ed1i! H\u00e3y th\u1eed l\u1ea1i!";
                connection = null;
                // the next try connects anew
                ((PiPoGame) gameLoop).masterServerClient = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Left empty; drawing happens in `drawScreen`.
     */
    protected final void paint(Graphics graphics) {
    }

    /**
     * Builds the inputs, dialogs, menu and sprites, restores saved credentials and remember state,
     * and lays the sprites out once for the current screen size.
     */
    public LoginScreen(PiPoGame gameApp) {
        super(gameApp);
        game = gameApp.app;
        design = game.gameDesign;
        connection = gameApp.masterServerClient;
        smsHandler = new SmsSender(this, game.smsManger);
        dispatcher = new PacketDispatcher(gameApp.queue, this);
        // Name and account fields are plain text; the third argument `true` marks the masked
        // fields, which are read back with `getPassword` instead of `getText`.
        userNameField = new TextInput(255, 0, false, PiPoOnline.keyPad);
        userNameField.setText(game.userInfoRMS.account);
        userNameField.setFocused(true);
        passwordField = new TextInput(255, 0, true, PiPoOnline.keyPad);
        passwordField.setPassword(game.userInfoRMS.password);
        passwordField.setFocused(false);
        // Password and confirmation are capped at 16 characters; the name field gets no cap here.
        passwordField.setMaxLength(16);
        confirmPasswordField = new TextInput(255, 0, true, PiPoOnline.keyPad);
        confirmPasswordField.setFocused(false);
        confirmPasswordField.setMaxLength(16);
        accountField = new TextInput(255, 0, false, PiPoOnline.keyPad);
        accountField.setFocused(false);
        newPasswordField = new TextInput(255, 0, true, PiPoOnline.keyPad);
        newPasswordField.setFocused(false);
        waitDialog = new DialogView(this, 1);
        messageDialog = new DialogView(this, 0);
        guideDialog = new DialogView(this, 2);
        mainMenu = new MenuView(this, MenuView.loginLabels, MenuView.loginCodes, 213);
        titleSprite = SpriteLoader.loginPipoOnlineSprite();
        subtitleSprite = SpriteLoader.loginRennovelSprite();
        exitSprite = SpriteLoader.loginPlayerBackSprite();
        nameRowSprite = SpriteLoader.loginNamePassSprite();
        passwordRowSprite = SpriteLoader.registerNamePassSprite();
        rememberSprite = SpriteLoader.loginCheckboxSprite();
        footerSprite = SpriteLoader.backBottomSprite();
        genderSprites = new Sprite[2];

        // `index % 2` gives the first box frame 0 and the second frame 1, so the second choice
        // starts ticked.
        for (int index = 0; index < genderSprites.length; ++index) {
            genderSprites[index] = SpriteLoader.loginCheckboxSprite();
            genderSprites[index].setFrame(index % 2);
        }

        rightButtonSprite = SpriteLoader.buttonSprite();
        rightButtonSprite.setFrame(3);
        centerButtonSprite = SpriteLoader.buttonSprite();
        centerButtonSprite.setFrame(1);
        leftButtonSprite = SpriteLoader.buttonSprite();
        leftButtonSprite.setFrame(0);
        // A stored `remember` above 0 ticks the box, matching the frame-1 test in
        // `onCenterSoftKey` that decides whether credentials are saved.
        if (game.userInfoRMS.remember > 0) {
            rememberSprite.setFrame(1);
        } else {
            rememberSprite.setFrame(0);
        }

        titleSprite.setPosition(this.getWidth() / 2 - titleSprite.getWidth() / 2, 5);
        footerSprite.setPosition(this.getWidth() / 2 - footerSprite.getWidth() / 2, this.getHeight() - footerSprite.getHeight());
        // With `layer` 0 the subtitle sits 5 pixels below the title; otherwise it overlaps the
        // title's bottom edge, and `drawScreen` does not paint it.
        if (layer == 0) {
            subtitleSprite.setPosition(this.getWidth() / 2 - subtitleSprite.getWidth() / 2, titleSprite.getY() + titleSprite.getHeight() + 5);
        } else {
            subtitleSprite.setPosition(this.getWidth() / 2 - subtitleSprite.getWidth() / 2, titleSprite.getY() + titleSprite.getHeight() - subtitleSprite.getHeight());
        }

        // Centres the name/password sprite together with the 145 pixels to its right (a 5-pixel
        // gap plus the 140-wide input box); for a 240-wide screen and an 80-wide sprite this gives
        // 120 - 112 = 8.
        int panelX = this.getWidth() / 2 - (nameRowSprite.getWidth() + 145) / 2;
        int panelY = subtitleSprite.getY() + subtitleSprite.getHeight() + 5;
        // This position is provisional; `drawScreen` re-places the exit sprite against whichever
        // row sprite the current mode shows.
        exitSprite.setPosition(this.getWidth() - exitSprite.getWidth(), panelY + nameRowSprite.getHeight() - exitSprite.getHeight() - 5);
        nameRowSprite.setPosition(panelX, panelY);
        // Centres the checkbox plus its label width as one block, so the label drawn to its right
        // stays centred too.
        int checkX = this.getWidth() / 2 - (rememberSprite.getWidth() + BitmapFont.textWidth("Nh\u1edb t\u00ean \u0111\u0103ng nh\u1eadp")) / 2;
        rememberSprite.setPosition(checkX, nameRowSprite.getY() + nameRowSprite.getHeight() + 10);
        // The registration row shares the login row's y, since only one of them is shown at a
        // time.
        passwordRowSprite.setPosition(this.getWidth() / 2 - (passwordRowSprite.getWidth() + 140) / 2, nameRowSprite.getY());
        // Each gender box and its label are centred in one quarter: the first around width/4, the
        // second around 3*width/4 (60 and 180 on a 240-wide screen).
        checkX = this.getWidth() / 4 - (genderSprites[0].getWidth() + BitmapFont.textWidth(" Nam")) / 2;
        genderSprites[0].setPosition(checkX, passwordRowSprite.getY() + passwordRowSprite.getHeight() + 5);
        checkX = 3 * this.getWidth() / 4 - (genderSprites[1].getWidth() + BitmapFont.textWidth(" N\u1eef")) / 2;
        genderSprites[1].setPosition(checkX, passwordRowSprite.getY() + passwordRowSprite.getHeight() + 5);
        // All three buttons sit 3 pixels above the bottom edge; the left and right ones keep a
        // 5-pixel side margin.
        centerButtonSprite.setPosition(this.getWidth() / 2 - centerButtonSprite.getWidth() / 2, this.getHeight() - 3 - centerButtonSprite.getHeight());
        leftButtonSprite.setPosition(5, this.getHeight() - 3 - leftButtonSprite.getHeight());
        rightButtonSprite.setPosition(this.getWidth() - rightButtonSprite.getWidth() - 5, this.getHeight() - 3 - rightButtonSprite.getHeight());
        // The menu opens upward from the left button, so its bottom meets the button's top.
        mainMenu.setPosition(leftButtonSprite.getX(), leftButtonSprite.getY() - mainMenu.layerHeight);
    }

    /**
     * Paints background, title, footer and buttons, then the form for `mode`, then the overlay for
     * `state` on top, so overlays always cover the form.
     */
    public final void drawScreen(Graphics graphics) {
        graphics.setColor(0, 44, 55);
        graphics.fillRect(0, 0, width, height);
        titleSprite.paint(graphics);
        footerSprite.paint(graphics);
        if (layer == 0) {
            subtitleSprite.paint(graphics);
        }

        rightButtonSprite.paint(graphics);
        centerButtonSprite.paint(graphics);
        leftButtonSprite.paint(graphics);
        // Login form: the row sprite is split into two halves, and each input box is centred in
        // its half at height/4 and 3*height/4, minus 10 for the 20-pixel box; an 80-high row puts
        // them at y+10 and y+50.
        if (mode == 0) {
            graphics.setColor(4, 165, 184);
            graphics.fillRect(0, nameRowSprite.getY(), width, nameRowSprite.getHeight());
            nameRowSprite.paint(graphics);
            exitSprite.setPosition(this.getWidth() - exitSprite.getWidth(), nameRowSprite.getY() + nameRowSprite.getHeight() - exitSprite.getHeight() - 5);
            exitSprite.paint(graphics);
            // 16777215 is 0xFFFFFF, white, used as the input box background and the focus outline.
            graphics.setColor(16777215);
            graphics.fillRect(nameRowSprite.getX() + nameRowSprite.getWidth() + 5, nameRowSprite.getY() + nameRowSprite.getHeight() / 4 - 10, 140, 20);
            userNameField.paint(graphics, nameRowSprite.getX() + nameRowSprite.getWidth() + 5, nameRowSprite.getY() + nameRowSprite.getHeight() / 4 - 10, 150, 20);
            graphics.setColor(16777215);
            graphics.fillRect(nameRowSprite.getX() + nameRowSprite.getWidth() + 5, nameRowSprite.getY() + nameRowSprite.getHeight() / 2 + nameRowSprite.getHeight() / 4 - 10, 140, 20);
            passwordField.paint(graphics, nameRowSprite.getX() + nameRowSprite.getWidth() + 5, nameRowSprite.getY() + nameRowSprite.getHeight() / 2 + nameRowSprite.getHeight() / 4 - 10, 150, 20);
            rememberSprite.paint(graphics);
            BitmapFont.drawText(graphics, "Nh\u1edb t\u00ean \u0111\u0103ng nh\u1eadp", -16472648, -16472648, rememberSprite.getX() + 5 + rememberSprite.getWidth(), rememberSprite.getY() - 2);
            // The remember row has no text field, so its focus is shown with a rounded outline
            // around box and label.
            if (selectedIndex == 2) {
                graphics.setColor(16777215);
                graphics.drawRoundRect(rememberSprite.getX() - 2, rememberSprite.getY() - 2, rememberSprite.getWidth() + BitmapFont.textWidth("Nh\u1edb t\u00ean \u0111\u0103ng nh\u1eadpt") + 5 + 4, rememberSprite.getHeight() + 4, 7, 7);
            }

            BitmapFont.drawCentered(graphics, "T\u00ean", -1, -1, nameRowSprite.getX() + 3 * nameRowSprite.getWidth() / 4, nameRowSprite.getY() + 5);
            BitmapFont.drawCentered(graphics, "M.Kh\u1ea9u", -1, -1, nameRowSprite.getX() + nameRowSprite.getWidth() / 4 + 3, nameRowSprite.getY() + 39 + 5);
        } else if (mode == 1) {
            graphics.setColor(4, 165, 184);
            graphics.fillRect(0, passwordRowSprite.getY(), width, passwordRowSprite.getHeight());
            passwordRowSprite.paint(graphics);
            exitSprite.setPosition(this.getWidth() - exitSprite.getWidth(), passwordRowSprite.getY() + passwordRowSprite.getHeight() - exitSprite.getHeight() - 5);
            exitSprite.paint(graphics);
            graphics.setColor(16777215);
            graphics.fillRect(passwordRowSprite.getX() + passwordRowSprite.getWidth() + 5, passwordRowSprite.getY() + passwordRowSprite.getHeight() / 6 - 10, 130, 20);
            userNameField.paint(graphics, passwordRowSprite.getX() + passwordRowSprite.getWidth() + 5, passwordRowSprite.getY() + passwordRowSprite.getHeight() / 6 - 10, 140, 20);
            graphics.setColor(16777215);
            graphics.fillRect(passwordRowSprite.getX() + passwordRowSprite.getWidth() + 5, passwordRowSprite.getY() + passwordRowSprite.getHeight() / 3 + passwordRowSprite.getHeight() / 6 - 10, 130, 20);
            passwordField.paint(graphics, passwordRowSprite.getX() + passwordRowSprite.getWidth() + 5, passwordRowSprite.getY() + passwordRowSprite.getHeight() / 3 + passwordRowSprite.getHeight() / 6 - 10, 140, 20);
            graphics.setColor(16777215);
            graphics.fillRect(passwordRowSprite.getX() + passwordRowSprite.getWidth() + 5, passwordRowSprite.getY() + 2 * passwordRowSprite.getHeight() / 3 + passwordRowSprite.getHeight() / 6 - 10, 130, 20);
            confirmPasswordField.paint(graphics, passwordRowSprite.getX() + passwordRowSprite.getWidth() + 5, passwordRowSprite.getY() + 2 * passwordRowSprite.getHeight() / 3 + passwordRowSprite.getHeight() / 6 - 10, 140, 20);

            for (int index = 0; index < genderSprites.length; ++index) {
                genderSprites[index].paint(graphics);
            }

            BitmapFont.drawText(graphics, " Nam", -16472648, -16472648, genderSprites[0].getX() + 5 + genderSprites[0].getWidth(), genderSprites[0].getY() - 2);
            BitmapFont.drawText(graphics, " N\u1eef", -16472648, -16472648, genderSprites[1].getX() + 5 + genderSprites[1].getWidth(), genderSprites[1].getY() - 2);
            // Indexes 3 and 4 outline the first or second gender box, matching the selection rules
            // in `onCenterSoftKey`.
            if (selectedIndex == 3) {
                graphics.setColor(16777215);
                graphics.drawRoundRect(genderSprites[0].getX() - 2, genderSprites[0].getY() - 2, genderSprites[0].getWidth() + BitmapFont.textWidth("Nam") + 5 + 6, genderSprites[0].getHeight() + 4, 7, 7);
            } else if (selectedIndex == 4) {
                graphics.setColor(16777215);
                graphics.drawRoundRect(genderSprites[1].getX() - 2, genderSprites[1].getY() - 2, genderSprites[1].getWidth() + BitmapFont.textWidth("N\u1eef") + 5 + 6, genderSprites[1].getHeight() + 4, 7, 7);
            }

            BitmapFont.drawCentered(graphics, "T\u00ean", -1, -1, passwordRowSprite.getX() + passwordRowSprite.getWidth() / 2 + 5, passwordRowSprite.getY() + 5);
            BitmapFont.drawCentered(graphics, "M\u1eadt\nKh\u1ea9u", -1, -1, passwordRowSprite.getX() + passwordRowSprite.getWidth() / 4, passwordRowSprite.getY() + 27);
            BitmapFont.drawCentered(graphics, "Nh\u1eadp L\u1ea1i\nM\u1eadt Kh\u1ea9u", -1, -1, passwordRowSprite.getX() + 2 * passwordRowSprite.getWidth() / 3 - 10, passwordRowSprite.getY() + passwordRowSprite.getHeight() - 40);
        }

        if (state == 2) {
            waitDialog.paint(graphics);
        }

        if (state == 3) {
            messageDialog.paint(graphics);
        }

        if (state == 4) {
            guideDialog.paint(graphics);
        }

        if (state == 1) {
            mainMenu.paint(graphics);
        }

        // Account-entry overlay: a band 18 pixels above the input box holds the label and the box,
        // placed from the centre button's height so it clears the bottom buttons.
        if (state == 5) {
            graphics.setColor(219, 85, 45);
            graphics.fillRect(0, getHeight() - 3 * centerButtonSprite.getHeight() - 18, width, 43);
            graphics.setColor(16777215);
            graphics.fillRect(getWidth() / 2 - 75, getHeight() - 3 * centerButtonSprite.getHeight(), 150, 20);
            accountField.paint(graphics, getWidth() / 2 - 75, getHeight() - 3 * centerButtonSprite.getHeight(), 160, 20);
            BitmapFont.drawCentered(graphics, "Nh\u1eadp T\u00e0i Kho\u1ea3n", -1, 0, width / 2, getHeight() - 3 * centerButtonSprite.getHeight() - 17);
            // Focus is reasserted on every frame while the overlay is up, so only this field shows
            // as active whatever `selectedIndex` last set.
            accountField.setFocused(true);
            newPasswordField.setFocused(false);
            userNameField.setFocused(false);
            passwordField.setFocused(false);
            confirmPasswordField.setFocused(false);
        }

        // New-password overlay: same geometry as state 5, with focus moved to `newPasswordField`
        // on every frame.
        if (state == 6) {
            graphics.setColor(219, 85, 45);
            graphics.fillRect(0, getHeight() - 3 * centerButtonSprite.getHeight() - 18, width, 43);
            BitmapFont.drawCentered(graphics, "Nh\u1eadp M.Kh\u1ea9u m\u1edbi", -1, 0, width / 2, getHeight() - 3 * centerButtonSprite.getHeight() - 17);
            graphics.setColor(16777215);
            graphics.fillRect(getWidth() / 2 - 75, getHeight() - 3 * centerButtonSprite.getHeight(), 150, 20);
            newPasswordField.paint(graphics, getWidth() / 2 - 75, getHeight() - 3 * centerButtonSprite.getHeight(), 160, 20);
            newPasswordField.setFocused(true);
            accountField.setFocused(false);
            userNameField.setFocused(false);
            passwordField.setFocused(false);
            confirmPasswordField.setFocused(false);
        }

    }

    /**
     * Tears the screen down: drops the master-server client (disconnecting it), stops the packet
     * dispatcher and nulls the fields; the screen is not usable afterwards.
     */
    public final void release() {
        connection = null;
        if (((PiPoGame) gameLoop).masterServerClient != null) {
            ((PiPoGame) gameLoop).masterServerClient.disconnect();
            ((PiPoGame) gameLoop).masterServerClient = null;
        }

        userNameField = null;
        passwordField = null;
        confirmPasswordField = null;
        accountField = null;
        newPasswordField = null;
        dispatcher.stop();
        titleSprite = null;
        subtitleSprite = null;
        exitSprite = null;
        nameRowSprite = null;
        rememberSprite = null;
        passwordRowSprite = null;
        genderSprites = null;
        leftButtonSprite = null;
        centerButtonSprite = null;
        rightButtonSprite = null;
        footerSprite = null;
        smsHandler = null;
        waitDialog = null;
        messageDialog = null;
        guideDialog = null;
        mainMenu.release();
        mainMenu = null;
    }

    /**
     * In the form, moves focus up one row and stops at 0; in the menu, moves its highlight
     * instead. Other states ignore the key.
     */
    public final void moveUp() {
        if (state == 0) {
            if (mode == 0) {
                if (selectedIndex > 0) {
                    --selectedIndex;
                }

                updateSelection();
                return;
            }

            if (mode == 1) {
                if (selectedIndex > 0) {
                    --selectedIndex;
                }

                updateSelection();
                return;
            }
        } else if (state == 1) {
            mainMenu.selectPrev();
            return;
        }

    }

    /**
     * Upper limits differ by form: 2 for login (name, password, remember) and 4 for registration
     * (three fields plus two gender boxes).
     */
    public final void moveDown() {
        if (state == 0) {
            if (mode == 0) {
                if (selectedIndex < 2) {
                    ++selectedIndex;
                }

                updateSelection();
                return;
            }

            if (mode == 1) {
                if (selectedIndex < 4) {
                    ++selectedIndex;
                }

                updateSelection();
                return;
            }
        } else if (state == 1) {
            mainMenu.selectNext();

        }

    }

    /**
     * Moves the text cursor of whichever field is active: the focused form field in state 0, or
     * the overlay field in states 5 and 6.
     */
    public final void moveRight() {
        if (state == 0) {
            if (mode == 0) {
                if (selectedIndex == 0) {
                    userNameField.moveRight();
                    return;
                }

                if (selectedIndex == 1) {
                    passwordField.moveRight();
                    return;
                }
            } else if (mode == 1) {
                if (selectedIndex == 0) {
                    userNameField.moveRight();
                    return;
                }

                if (selectedIndex == 1) {
                    passwordField.moveRight();
                    return;
                }

                if (selectedIndex == 2) {
                    confirmPasswordField.moveRight();
                    return;
                }
            }
        } else if (state == 5) {
            accountField.moveRight();
            return;
        } else if (state == 6) {
            newPasswordField.moveRight();

        }

    }

    /**
     * Mirror of `moveRight`, with the same selection rules.
     */
    public final void moveLeft() {
        if (state == 0) {
            if (mode == 0) {
                if (selectedIndex == 0) {
                    userNameField.moveLeft();
                    return;
                }

                if (selectedIndex == 1) {
                    passwordField.moveLeft();
                    return;
                }
            } else if (mode == 1) {
                if (selectedIndex == 0) {
                    userNameField.moveLeft();
                    return;
                }

                if (selectedIndex == 1) {
                    passwordField.moveLeft();
                    return;
                }

                if (selectedIndex == 2) {
                    confirmPasswordField.moveLeft();
                    return;
                }
            }
        } else if (state == 5) {
            accountField.moveLeft();
            return;
        } else if (state == 6) {
            newPasswordField.moveLeft();

        }

    }

    /**
     * Confirm key; its meaning depends on `state`, `mode` and `selectedIndex`. Network work is
     * only flagged here and done by `update`, except the password change, which is also flagged.
     */
    public final void onCenterSoftKey() {
        if (state == 0) {
            if (mode == 0) {
                // On the remember row the key toggles the checkbox; on any other row it submits.
                if (selectedIndex != 2) {
                    userName = userNameField.getText();
                    password = passwordField.getPassword();
                    // Names or passwords under 2 characters are refused locally; e.g. a one-letter
                    // name shows the message dialog and nothing is sent.
                    if (userName.length() < 2 || password.length() < 2) {
                        setState(3);
                        messageDialog.statusText = "T\u00ean ho\u1eb7c M.Kh\u1ea9u qu\u00e1 ng\u1eafn !";
                        return;
                    }

                    pendingSend = true;
                    // The checkbox frame read at submit time decides storage: frame 1 saves the
                    // credentials with remember 1, anything else wipes them to empty strings with
                    // remember 0.
                    if (rememberSprite.getFrame() == 1) {
                        game.userInfoRMS.setCredentials(userName, password);
                        game.userInfoRMS.setRemember(1);
                    } else {
                        game.userInfoRMS.setCredentials("", "");
                        game.userInfoRMS.setRemember(0);
                    }

                    setState(2);
                    return;
                }

                rememberSprite.nextFrame();
                return;
            }

            if (mode == 1) {
                // Rows 3 and 4 act as a radio pair: picking one sets it to frame 1 and the other
                // to 0.
                if (selectedIndex == 3) {
                    genderSprites[0].setFrame(1);
                    genderSprites[1].setFrame(0);
                    return;
                }

                if (selectedIndex == 4) {
                    genderSprites[0].setFrame(0);
                    genderSprites[1].setFrame(1);
                    return;
                }

                // Checks run in order and the first failure sets the message: name length,
                // password length, confirmation length, then that password and confirmation match.
                boolean valid = true;
                if (mode == 0) {
                    if (userNameField.getText().length() < 2) {
                        messageDialog.statusText = "T\u00ean \u0111\u0103ng nh\u1eadp qu\u00e1 ng\u1eafn !";
                        valid = false;
                    } else if (passwordField.getText().length() < 2) {
                        messageDialog.statusText = "M\u1eadt kh\u1ea9u qu\u00e1 ng\u1eafn!";
                        valid = false;
                    }
                } else if (mode == 1) {
                    if (userNameField.getText().length() < 2) {
                        messageDialog.statusText = "T\u00ean \u0111\u0103ng nh\u1eadp qu\u00e1 ng\u1eafn !";
                        valid = false;
                    } else if (passwordField.getText().length() < 2) {
                        messageDialog.statusText = "M\u1eadt kh\u1ea9u qu\u00e1 ng\u1eafn !";
                        valid = false;
                    } else if (confirmPasswordField.getText().length() < 2) {
                        messageDialog.statusText = "M\u1eadt kh\u1ea9u qu\u00e1 ng\u1eafn !";
                        valid = false;
                    } else if (!passwordField.getPassword().equals(confirmPasswordField.getPassword())) {
                        messageDialog.statusText = "M\u1eadt kh\u1ea9u kh\u00f4ng kh\u1edbp !";
                        valid = false;
                    }
                }

                if (!valid) {
                    setState(3);
                }

                // On success the credentials are copied now, because `update` reads `userName` and
                // `password` a tick or more later.
                if (valid) {
                    userName = userNameField.getText();
                    password = passwordField.getPassword();
                    pendingRegister = true;
                    setState(2);
                    return;
                }
            }
        } else if (state == 3) {
            // Selection 0 is set only by the ER_6 login failure; confirming that message opens the
            // activation guide with selection 2, whose left key starts the SMS flow.
            if (messageDialog.selection == 0) {
                messageDialog.selection = -1;
                setState(4);
                guideDialog.statusText = GameMessages.activationMessage(game.smsManger);
                guideDialog.setTitle("H\u01af\u1edaNG D\u1eaaN");
                guideDialog.selection = 2;
                return;
            }

            setState(0);
            return;
        } else if (state == 1) {
            onMenuSelect();
            return;
        } else if (state == 5) {
            // An empty account abandons the password-change flow and returns to the form with the
            // name field focused.
            if (accountField.getText().length() <= 0) {
                setState(0);
                selectedIndex = 0;
                updateSelection();
                return;
            }

            setState(6);
            accountName = accountField.getText();
            return;
        } else if (state == 6) {
            // A new password under 2 characters also abandons the flow; state stays 6 on success
            // until `update` sends the change and moves to state 2.
            if (newPasswordField.getText().length() < 2) {
                setState(0);
                selectedIndex = 0;
                updateSelection();
                return;
            }

            newPassword = newPasswordField.getPassword();
            newPasswordField.setFocused(false);
            accountField.setFocused(false);
            userNameField.setFocused(true);
            passwordField.setFocused(false);
            confirmPasswordField.setFocused(false);
            // Both overlay fields are emptied so a later password change starts clean; the values
            // survive in `accountName` and `newPassword`.
            newPasswordField.setPassword("");
            accountField.setText("");
            pendingChangePass = true;

        }

    }

    /**
     * Acts on the highlighted menu row: 0 opens registration, 1 starts password change, 2 opens
     * the intro screen, and the last row quits.
     */
    private void onMenuSelect() {
        if (mainMenu.selected == 0) {
            mode = 1;
            setState(0);
        } else if (mainMenu.selected == mainMenu.cells.length - 1) {
            ((PiPoGame) gameLoop).quit();
        } else if (mainMenu.selected == 2) {
            openAboutPending = true;
        } else if (mainMenu.selected == 1) {
            setState(5);
        }

    }

    /**
     * Left soft key: in the form it opens the menu (login) or goes back to login (registration);
     * in the guide it acts on `guideDialog.selection`; in the menu it closes it.
     */
    public final void onLeftSoftKey() {
        if (state == 0) {
            if (mode == 0) {
                setState(1);
                return;
            }

            if (mode == 1) {
                mode = 0;
                selectedIndex = 0;
                updateSelection();
                return;
            }
        } else if (state == 4) {
            // Selection 2 is the activation guide: it asks the SMS handler for service 0 with the
            // player id stored by the ER_6 or registration reply, and flags the SMS request for
            // `update`.
            if (guideDialog.selection == 2) {
                pendingSmsSend = true;
                smsHandler.selectService(game.myPlayer.id, 0);
                setState(2);
                return;
            }

            // Selection 1 is the first-run guide; marking it shown stops `update` from reopening
            // it, and the user lands in the registration form at the first row.
            if (guideDialog.selection == 1) {
                game.userInfoRMS.setGuideShown(1);
                setState(0);
                selectedIndex = 0;
                mode = 1;
                return;
            }
        } else if (state == 1) {
            setState(0);
            return;
        }

    }

    /**
     * Right soft key: backspace in text fields; in login an already empty name or password field
     * quits the game instead.
     */
    public final void onRightSoftKey() {
        if (state == 0) {
            if (mode == 0) {
                if (selectedIndex == 0) {
                    if (userNameField.getText().length() > 0) {
                        userNameField.deleteChar();
                        return;
                    }

                    ((PiPoGame) gameLoop).quit();
                    return;
                }

                if (selectedIndex == 1) {
                    if (passwordField.getText().length() > 0) {
                        passwordField.deleteChar();
                        return;
                    }

                    ((PiPoGame) gameLoop).quit();
                    return;
                }
            } else if (mode == 1) {
                // Registration rows only delete; rows 3 and 4 do nothing, and there is no quit
                // from this form.
                if (selectedIndex == 0) {
                    userNameField.deleteChar();
                    return;
                }

                if (selectedIndex == 1) {
                    passwordField.deleteChar();
                    return;
                }

                if (selectedIndex == 2) {
                    confirmPasswordField.deleteChar();
                    return;
                }
            }
        } else if (state == 4) {
            // Closing the first-run guide must record it as shown, or the next `update` tick
            // reopens it.
            if (guideDialog.selection == 1) {
                game.userInfoRMS.setGuideShown(1);
            }

            setState(0);
            return;
        } else if (state == 1) {
            // Closes the menu by restoring `returnState`, the state the screen came from.
            setState(returnState);
            return;
        } else if (state == 5) {
            // In both overlays an empty field turns backspace into cancel, giving focus back to
            // the name field.
            if (accountField.getText().length() > 0) {
                accountField.deleteChar();
                return;
            }

            accountField.setFocused(false);
            userNameField.setFocused(true);
            setState(0);
            return;
        } else if (state == 6) {
            if (newPasswordField.getText().length() > 0) {
                newPasswordField.deleteChar();
                return;
            }

            newPasswordField.setFocused(false);
            userNameField.setFocused(true);
            setState(0);

        }

    }

    /**
     * Raw key input: the mapped code 211 clears every field while in the form; any other key is
     * passed on as the raw code for text entry.
     */
    public final void onKeyPressed(int keyCode) {
        switch (KeyMapper.getInstance().map(keyCode)) {
            case 211:
                if (state != 0) {
                    break;
                }

                userNameField.reset();
                passwordField.reset();
                confirmPasswordField.reset();
                accountField.reset();
                newPasswordField.reset();
                break;
            default:
                // In the form the key goes to all three form fields; which one shows the input
                // follows the focus set by `updateSelection`.
                if (state == 0) {
                    userNameField.onKey(keyCode);
                    passwordField.onKey(keyCode);
                    confirmPasswordField.onKey(keyCode);
                } else {
                    if (state == 5) {
                        accountField.onKey(keyCode);
                        return;
                    }

                    if (state == 6) {
                        newPasswordField.onKey(keyCode);
                        return;
                    }
                }
        }

    }

    public final void pointerPressed(int x, int y) {
    }

    /**
     * Touch release: the bottom 40 pixels are split into thirds acting as left, right and centre
     * soft keys (on a 240-wide screen 0–80, 160–240 and 80–160); other touches hit form rows or
     * overlay controls.
     */
    public final void pointerReleased(int x, int y) {
        if (containsPoint(x, y, 0, getHeight() - 40, width / 3, 40)) {
            onLeftSoftKey();
        } else if (containsPoint(x, y, 2 * getWidth() / 3, getHeight() - 40, width / 3, 40)) {
            onRightSoftKey();
        } else if (containsPoint(x, y, getWidth() / 3, getHeight() - 40, width / 3, 40)) {
            onCenterSoftKey();
        } else {
            if (state == 0) {
                if (mode == 0) {
                    // Login rows are hit-tested across the full width in two halves of the row
                    // sprite, matching the layout in `drawScreen`; large touch screens also open
                    // the platform input form for the field.
                    if (containsPoint(x, y, 0, nameRowSprite.getY(), width, nameRowSprite.getHeight() / 2)) {
                        selectedIndex = 0;
                        updateSelection();
                        if (gameLoop.isLargeTouchScreen()) {
                            game.inputForm.open(userNameField, "T\u00ean \u0111\u0103ng nh\u1eadp", userNameField.getText());
                            game.setDisplayInputForm();
                        }

                        return;
                    }

                    if (containsPoint(x, y, 0, nameRowSprite.getY() + nameRowSprite.getHeight() / 2, width, nameRowSprite.getHeight() / 2)) {
                        selectedIndex = 1;
                        updateSelection();
                        if (gameLoop.isLargeTouchScreen()) {
                            game.inputForm.open(passwordField, "M\u1eadt kh\u1ea9u", passwordField.getPassword());
                            game.setDisplayInputForm();
                        }

                        return;
                    }

                    // The remember hit area is wider than the box (half the screen) and twice its
                    // height, so tapping the label also toggles it.
                    if (containsPoint(x, y, rememberSprite.getX(), rememberSprite.getY(), width / 2, 2 * rememberSprite.getHeight())) {
                        rememberSprite.nextFrame();
                        return;
                    }
                } else if (mode == 1) {
                    // Registration rows are hit-tested in thirds of the row sprite, in the same
                    // order as `selectedIndex` 0..2.
                    if (containsPoint(x, y, 0, passwordRowSprite.getY(), width, passwordRowSprite.getHeight() / 3)) {
                        selectedIndex = 0;
                        updateSelection();
                        if (gameLoop.isLargeTouchScreen()) {
                            game.inputForm.open(userNameField, "T\u00ean \u0111\u0103ng nh\u1eadp", userNameField.getText());
                            game.setDisplayInputForm();
                        }

                        return;
                    }

                    if (containsPoint(x, y, 0, passwordRowSprite.getY() + passwordRowSprite.getHeight() / 3, width, passwordRowSprite.getHeight() / 3)) {
                        selectedIndex = 1;
                        updateSelection();
                        if (gameLoop.isLargeTouchScreen()) {
                            game.inputForm.open(passwordField, "M\u1eadt kh\u1ea9u", passwordField.getPassword());
                            game.setDisplayInputForm();
                        }

                        return;
                    }

                    if (containsPoint(x, y, 0, passwordRowSprite.getY() + 2 * passwordRowSprite.getHeight() / 3, width, passwordRowSprite.getHeight() / 3)) {
                        selectedIndex = 2;
                        updateSelection();
                        if (gameLoop.isLargeTouchScreen()) {
                            game.inputForm.open(confirmPasswordField, "Nh\u1eadp l\u1ea1i M\u1eadt kh\u1ea9u", confirmPasswordField.getPassword());
                            game.setDisplayInputForm();
                        }

                        return;
                    }

                    // Gender hit areas are twice the box size in each direction, so taps just
                    // right of or below a box still select it.
                    if (containsPoint(x, y, genderSprites[0].getX(), genderSprites[0].getY(), 2 * genderSprites[0].getWidth(), 2 * genderSprites[0].getHeight())) {
                        genderSprites[0].setFrame(1);
                        genderSprites[1].setFrame(0);
                        return;
                    }

                    if (containsPoint(x, y, genderSprites[1].getX(), genderSprites[1].getY(), 2 * genderSprites[1].getWidth(), 2 * genderSprites[1].getHeight())) {
                        genderSprites[0].setFrame(0);
                        genderSprites[1].setFrame(1);
                        return;
                    }
                }
            } else if (state == 4) {
                // Guide buttons route to the soft-key handlers, so touch and keys share one code
                // path.
                if (guideDialog.hitAccept(x, y)) {
                    onLeftSoftKey();
                    return;
                }

                if (guideDialog.hitCancel(x, y)) {
                    onRightSoftKey();
                    return;
                }
            } else if (state == 1) {
                // Only a tap that lands on a menu row acts; taps elsewhere keep the menu open.
                if (mainMenu.selectAt(x, y)) {
                    onMenuSelect();
                    return;
                }
            } else if (state == 5) {
                // The tap area runs from 18 pixels above the input box, covering the label band
                // and the box drawn in `drawScreen`.
                if (containsPoint(x, y, getWidth() / 2 - 75, getHeight() - 3 * centerButtonSprite.getHeight() - 18, 150, 60)) {
                    if (gameLoop.isLargeTouchScreen()) {
                        game.inputForm.open(accountField, "Nh\u1eadp t\u00ean t\u00e0i kho\u1ea3n", accountField.getText());
                        game.setDisplayInputForm();
                    }

                    return;
                }
            } else if (state == 6 && containsPoint(x, y, getWidth() / 2 - 75, getHeight() - 3 * centerButtonSprite.getHeight() - 18, 150, 60)) {
                if (gameLoop.isLargeTouchScreen()) {
                    game.inputForm.open(newPasswordField, "Nh\u1eadp l\u1ea1i M\u1eadt kh\u1ea9u", newPasswordField.getText());
                    game.setDisplayInputForm();
                }
            }
        }

    }

    public final void pointerDragged(int x, int y) {
    }

    /**
     * Handles server replies of packet type 2 by command number, appending each chunk to
     * `responseBuffer`; most commands parse only when `result == -1` marks the last chunk, then
     * empty the buffer.
     */
    public final void handleEvent(Packet packet) {
        switch (packet.type) {
            case 2:
                // Command 40 answers the login request: FAIL replies are told apart by suffix,
                // anything else is the account record.
                if (packet.command == 40) {

                    responseBuffer = responseBuffer + packet.label;
                    GameClient.logReceived("LOGIN MASTER", responseBuffer);

                    if (packet.result == -1) {
                        // A FAIL with a suffix not listed here leaves `messageDialog.statusText`
                        // as it was from before.
                        if (responseBuffer.startsWith("FAIL")) {
                            state = 3;
                            if (responseBuffer.endsWith("ER_4")) {
                                messageDialog.statusText = "T\u00e0i kho\u1ea3n \u0111\u00e3 \u0111\u0103ng nh\u1eadp";
                            } else if (responseBuffer.endsWith("ER_3")) {
                                messageDialog.statusText = "Sai t\u00ean \u0111\u0103ng nh\u1eadp ho\u1eb7c m\u1eadt kh\u1ea9u";
                            } else if (responseBuffer.endsWith("ER_6")) {
                                messageDialog.statusText = "T\u00e0i kho\u1ea3n ch\u01b0a \u0111\u01b0\u1ee3c k\u00edch ho\u1ea1t";
                                // For ER_6 the second '&' field is the player id, kept so the
                                // activation SMS can name the account; selection 0 makes
                                // confirming this message open the activation guide.
                                String[] parts = BitmapFont.split(responseBuffer, '&');
                                game.myPlayer.id = Integer.parseInt(parts[1]);
                                messageDialog.selection = 0;
                            } else if (responseBuffer.endsWith("ER_11")) {
                                messageDialog.statusText = "T\u00e0i kho\u1ea3n b\u1ea1n ch\u1ec9 s\u1eed d\u1ee5ng tr\u00ean v2.0";
                            }
                        } else {
                            loadAccountData(responseBuffer);
                        }

                        responseBuffer = "";
                        return;
                    }
                } else if (packet.command == 2) {

                    responseBuffer = responseBuffer + packet.label;
                    GameClient.logReceived("REGISTER", responseBuffer);

                    if (packet.result == -1) {
                        if (responseBuffer.startsWith("FAIL")) {
                            setState(3);
                            if (responseBuffer.endsWith("ER_1")) {
                                messageDialog.statusText = "T\u00ean \u0111\u0103ng nh\u1eadp \u0111\u00e3 t\u1ed3n t\u1ea1i";
                                messageDialog.selection = -1;
                            } else if (responseBuffer.endsWith("ER_2")) {
                                messageDialog.statusText = "T\u00ean \u0111\u0103ng nh\u1eadp kh\u00f4ng h\u1ee3p l\u1ec7";
                                messageDialog.selection = -1;
                            } else {
                                messageDialog.statusText = "\u0110\u0103ng k\u00ed th\u1ea5t b\u1ea1i";
                                messageDialog.selection = -1;
                            }
                        } else {

                            // On success the id comes from the second '&' field and the screen
                            // goes back to login mode before the activation guide is opened over
                            // it.
                            setState(0);
                            mode = 0;
                            String[] parts = BitmapFont.split(responseBuffer, '&');
                            game.myPlayer.id = Integer.parseInt(parts[1]);
                            if (!"PARTNER1".equalsIgnoreCase("PARTNER15")) {
                                setState(4);
                                guideDialog.statusText = GameMessages.activationMessage(game.smsManger);
                                guideDialog.setTitle("H\u01af\u1edaNG D\u1eaaN");
                                guideDialog.selection = 2;
                            }

                        }

                        responseBuffer = "";
                        return;
                    }
                } else if (packet.command == 67) {

                    responseBuffer = responseBuffer + packet.label;
                    GameClient.logReceived("SERVICE NUMBER", responseBuffer);

                    if (packet.result == -1) {
                        AppConfig config = game.smsManger;
                        String data = responseBuffer;
                        String[] parts = BitmapFont.split(data, '&');
                        config.serviceCode = parts[1];
                        config.serviceNumber = parts[2];
                        config.serviceSyntax = parts[3];
                        config.activeCode = parts[4];
                        config.provider = parts[5];
                        if (parts.length > 6) {
                            // the optional field is only parsed, not stored
                            Integer.parseInt(parts[6]);
                            Integer.parseInt(parts[6]);
                        }

                        // For the two listed providers `refCode` is cleared, which later decides
                        // whether command 80 may set `serverUrl`.
                        if (config.provider.equalsIgnoreCase("VENDOR") || config.provider.equalsIgnoreCase("VENDOR2")) {
                            config.refCode = "";
                        }

                        responseBuffer = "";

                        return;
                    }
                } else if (packet.command == 99) {
                    responseBuffer = responseBuffer + packet.label;
                    GameClient.logReceived("HAS ACTIVE", responseBuffer);

                    if (responseBuffer.startsWith("SUCCESS")) {
                        setState(3);
                        game.myPlayer.money += 500;
                        activatePending = true;
                        messageDialog.statusText = "K\u00edch ho\u1ea1t th\u00e0nh c\u00f4ng !";
                        messageDialog.selection = -1;
                    } else if (responseBuffer.startsWith("FAIL")) {
                        setState(3);
                        messageDialog.statusText = "K\u00edch ho\u1ea1t kh\u00f4ng th\u00e0nh c\u00f4ng !";
                        messageDialog.selection = -1;
                    }

                    responseBuffer = "";
                    return;
                } else if (packet.command == 61) {
                    responseBuffer = responseBuffer + packet.label;
                    GameClient.logReceived("TRANSACTION", responseBuffer);

                    if (responseBuffer.equals("FAIL")) {
                        setState(3);
                        messageDialog.statusText = "K\u00edch ho\u1ea1t kh\u00f4ng th\u00e0nh c\u00f4ng !";
                    }

                    responseBuffer = "";
                    return;
                } else if (packet.command == 71) {

                    responseBuffer = responseBuffer + packet.label;
                    GameClient.logReceived("CHANGE PASS", responseBuffer);

                    if (responseBuffer.startsWith("SUCCESS")) {
                        setState(3);
                        messageDialog.statusText = "\u0110\u1ed5i m\u1eadt kh\u1ea9u th\u00e0nh c\u00f4ng !";
                    } else if (responseBuffer.endsWith("ER_8")) {
                        setState(3);
                        messageDialog.statusText = "Sai t\u00e0i kho\u1ea3n !";
                    } else if (responseBuffer.endsWith("ER_7")) {
                        setState(3);
                        messageDialog.statusText = "S\u1ed1 \u0111i\u1ec7n tho\u1ea1i kh\u00f4ng \u0111\u00fang !";
                    } else {
                        setState(3);
                        messageDialog.statusText = "\u0110\u1ed5i m\u1eadt kh\u1ea9u th\u1ea5t b\u1ea1i !";
                    }

                    responseBuffer = "";
                    return;
                } else if (packet.command == 72) {

                    responseBuffer = responseBuffer + packet.label;
                    GameClient.logReceived("CHCK CHANGE PASS", responseBuffer);

                    if (responseBuffer.startsWith("SUCCESS")) {
                        String[] parts = BitmapFont.split(responseBuffer, '&');
                        smsHandler.selectService(Integer.parseInt(parts[1]), 3);
                    } else if (responseBuffer.endsWith("ER_8")) {
                        setState(3);
                        messageDialog.statusText = "Sai t\u00e0i kho\u1ea3n !";
                    } else if (responseBuffer.endsWith("ER_7")) {
                        setState(3);
                        messageDialog.statusText = "S\u1ed1 \u0111i\u1ec7n tho\u1ea1i kh\u00f4ng \u0111\u00fang !";
                    }

                    responseBuffer = "";
                    return;
                } else if (packet.command == 75) {
                    responseBuffer = responseBuffer + packet.label;
                    GameClient.logReceived("MONTH SUBSCRIBER", responseBuffer);

                    if (packet.result == -1) {
                        String[] parts = BitmapFont.split(responseBuffer, '&');
                        game.myPlayer.setMonthSubscriber(Integer.parseInt(parts[0]));
                        game.myPlayer.subscriberDays = Integer.parseInt(parts[1]);
                        game.smsManger.buildCode(parts[2]);
                        AppSettings.timeoutMs = Integer.parseInt(parts[3]);
                        responseBuffer = "";
                        return;
                    }
                } else if (packet.command == 70) {
                    responseBuffer = responseBuffer + packet.label;
                    GameClient.logReceived("PAY CARD", responseBuffer);
                    if (packet.result == -1) {
                        AppSettings.notice = responseBuffer;
                        responseBuffer = "";
                        return;
                    }
                } else if (packet.command == 80) {
                    responseBuffer = responseBuffer + packet.label;
                    GameClient.logReceived("UPDATE VERSION", responseBuffer);
                    if (packet.result == -1) {
                        // The URL from command 80 is taken only while `refCode` is empty.
                        if (game.smsManger.refCode.length() == 0) {
                            AppSettings.serverUrl = responseBuffer;
                        }
                        responseBuffer = "";
                        return;
                    }
                } else if (packet.command == 86) {
                    // Command 86 answers the store-edition registration; success switches the
                    // edition setting, records the first run, and returns to the login form.
                    responseBuffer = responseBuffer + packet.label;
                    GameClient.logReceived("OVI ACTIVE FULL", responseBuffer);
                    if (packet.result == -1) {
                        if (responseBuffer.startsWith("SUCCESS")) {
                            setState(0);
                            AppSettings.edition = "V_FULL";
                            game.oviStoreRMS.markFirstRun(1);
                            mode = 0;
                        }
                        responseBuffer = "";
                        return;
                    }
                } else if (packet.command == 87) {
                    responseBuffer = responseBuffer + packet.label;
                    GameClient.logReceived("BONUS DATE MONEY", responseBuffer);
                    if (packet.result == -1) {
                        // The command 87 reply must be a bare integer; anything else throws
                        // `NumberFormatException` to the caller.
                        AppSettings.dailyBonus = Integer.parseInt(responseBuffer);
                        responseBuffer = "";
                        return;
                    }
                }
            // Non-final chunks and unlisted commands end here with nothing done, keeping the
            // buffer for the next chunk.
            default:
        }

    }

    /**
     * Parses a login success record: five '&' fields give id, level, experience, money and avatar
     * frame (e.g. "7&2&300&5000&1" gives id 7, level 2, money 5000), and each later field is a '/'
     * server record.
     */
    private void loadAccountData(String data) {
        // The server list is emptied first so repeated logins do not duplicate entries.
        AppSettings.servers.removeAllElements();
        String[] parts = BitmapFont.split(data, '&');
        int id = Integer.parseInt(parts[0]);
        int level = Integer.parseInt(parts[1]);
        int experience = Integer.parseInt(parts[2]);
        int money = Integer.parseInt(parts[3]);
        int avatar = Integer.parseInt(parts[4]);
        // Name and password come from the values captured at submit time, not from the reply.
        game.myPlayer.name = userName;
        game.myPlayer.password = password;
        game.myPlayer.id = id;
        game.myPlayer.level = level;
        game.myPlayer.score = experience;
        game.myPlayer.money = money;
        game.myPlayer.frame = avatar;
        int subscriber = game.myPlayer.monthSubscriber;
        game.myPlayer.setMonthSubscriber(subscriber);
        // remaining entries are '/'-separated records
        for (int index = 5; index < parts.length; ++index) {
            String[] fields = BitmapFont.split(parts[index], '/');
            String host = fields[0];
            String port = fields[1];
            String label = fields[2];
            // Fields 3 and 4 must be integers; a sixth field, when present, sets the kind,
            // otherwise it stays 0.
            int value = Integer.parseInt(fields[3]);
            int count = Integer.parseInt(fields[4]);
            int kind = 0;
            if (fields.length > 5) {
                kind = Integer.parseInt(fields[5]);
            }

            AppSettings.servers.addElement(new ServerInfo(kind, label, host, port, value, count));
        }
        // Set last, so `update` switches scenes only after the player and server list are filled.
        gameDataLoaded = true;
    }

    /**
     * Callback from the SMS handler; only a failed send changes the screen, showing the message
     * dialog.
     */
    public final void onSmsResult(boolean sent) {
        if (!sent) {
            state = 3;
            messageDialog.statusText = "Kh\u00f4ng th\u1ec3 g\u1eedi tin nh\u1eafn !";
        }
    }

    /**
     * Syncs field focus with `selectedIndex`: all three form fields are cleared first so at most
     * one stays focused, and rows without a text field (remember, gender) leave none focused.
     */
    private void updateSelection() {
        if (mode == 0) {
            userNameField.setFocused(false);
            passwordField.setFocused(false);
            confirmPasswordField.setFocused(false);
            if (selectedIndex == 0) {
                userNameField.setFocused(true);
            } else if (selectedIndex == 1) {
                passwordField.setFocused(true);
            }
        } else if (mode == 1) {
            userNameField.setFocused(false);
            passwordField.setFocused(false);
            confirmPasswordField.setFocused(false);
            if (selectedIndex == 0) {
                userNameField.setFocused(true);
            } else if (selectedIndex == 1) {
                passwordField.setFocused(true);
            } else if (selectedIndex == 2) {
                confirmPasswordField.setFocused(true);
            }
        }
    }
}
