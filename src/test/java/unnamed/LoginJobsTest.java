/*
 * Drives the game's login screen through GameHarness key presses and checks each account job
 * against the StandInServer on port 8888: first-start guide, login and its errors, connection
 * failure, remembered credentials, registration, SMS activation, forgotten password, about text,
 * exit, pause and resume, and the record store layout. startGame and loginForm give a fresh
 * LoginScreen; fill, logIn and menu turn a user's steps into key sequences; awaitForm and
 * awaitMessage poll the screen's state and mode fields until they match. reply pushes a packet
 * straight into game.queue, and sent checks server.requests after an index taken before the
 * action. All helpers use the harness's shared static game, server and midlet, so start() must run
 * first.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

import java.net.Socket;

import org.junit.Assume;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import com.rennovel.game.OviStoreRms;
import com.rennovel.game.PiPoGame;
import com.rennovel.game.SaveData;

import standin.StandInServer;

/** The account jobs of the login screen, run as a user runs them against the stand-in. */
public class LoginJobsTest {

    /** The login screen after a new start of the game; firstStart empties the record stores first. */
    static LoginScreen startGame(boolean firstStart) throws Exception {
        start();
        // restart runs before the await, so awaitScene returns the LoginScreen of this start and
        // not one left from an earlier test.
        restart(firstStart);
        return awaitScene(LoginScreen.class);
    }

    /** The login form of a new start, past the first-start guide if it shows. */
    static LoginScreen loginForm() throws Exception {
        LoginScreen login = startGame(false);
        // Gives the screen time to reach the guide before state is read; the check runs only once,
        // so a guide that shows later would not be passed.
        sleep(200);
        // State 4 is the first-start guide; the right soft key leads from it to the login form, as
        // the first test shows.
        if (login.state == 4)
            key(SOFT_RIGHT);
        awaitForm(login, 0);
        return login;
    }

    /** Waits for the form (state 0) in mode 0 (login) or 1 (register). */
    static void awaitForm(LoginScreen login, int mode) {
        // Both state 0 and the wanted mode must hold; the label only names the wait in a timeout
        // message.
        waitFor(mode == 0 ? "the login form" : "the register form", () -> login.state == 0 && login.mode == mode);
    }

    /** Types the values into the form's fields from the top one down, each cleared first ('#'). */
    static void fill(String... values) {
        // Four UP presses bring focus to the top field from anywhere on the form, so the first
        // value always lands in the first field.
        for (int i = 0; i < 4; i++)
            key(UP);
        for (int i = 0; i < values.length; i++) {
            // fill("a", "b", "c") presses UP four times, then '#', "a", DOWN, '#', "b", DOWN, '#',
            // "c"; DOWN comes only between values.
            if (i > 0)
                key(DOWN);
            // 35 is the key code of '#'.
            key(35);
            type(values[i]);
        }
    }

    static void logIn(String name, String password) {
        fill(name, password);
        key(FIRE);
    }

    /** Opens the menu (left soft key) and fires on its entry at index. */
    static void menu(int index) {
        // The left soft key opens the menu; three UP presses reach its first entry, then index
        // DOWN presses pick the entry (0 register, 1 forgotten password, 2 about, 3 exit, as the
        // tests use them).
        key(SOFT_LEFT);
        for (int i = 0; i < 3; i++)
            key(UP);
        for (int i = 0; i < index; i++)
            key(DOWN);
        key(FIRE);
    }

    static Object field(LoginScreen login, String name) {
        return LobbyPath.field(login, name);
    }

    static String text(LoginScreen login, String fieldName) throws Exception {
        // Throws ClassCastException if the named field is not a TextInput.
        return ((TextInput) field(login, fieldName)).getText();
    }

    /** Waits until the message dialog (state 3) shows text. */
    static void awaitMessage(LoginScreen login, String text) throws Exception {
        // The dialog is read once, and only its statusText is polled; a message with other text,
        // or state other than 3, does not end the wait.
        DialogView dialog = (DialogView) field(login, "messageDialog");
        waitFor("the message \"" + text + "\"", () -> login.state == 3 && text.equals(dialog.statusText));
    }

    /** A reply as the master sends it, for replies the stand-in never gives. */
    static void reply(int code, String body) {
        // The packet is appended to game.queue, so the game handles it like a received reply; for
        // example reply(40, "FAIL&1042&ER_6") later sets myPlayer.id to 1042.
        Packet entry = new Packet((byte) 2, (short) code, (byte) -1, (short) -1);
        entry.label = body;
        game.queue.addElement(entry);
    }

    /** Whether the stand-in got a request starting with prefix, after its first `from` requests. */
    static boolean sent(int from, String prefix) {
        // Only requests from index from up to the current size count; if before was 5, the first
        // five requests are ignored. A from larger than the list size throws.
        return server.requests.subList(from, server.requests.size()).stream().anyMatch(r -> r.startsWith(prefix));
    }

    /** Typed keys reach the login form's name field, which is the one shown focused. */
    static void assertTypingFillsTheName(LoginScreen login, String name) throws Exception {
        awaitForm(login, 0);
        // '#' clears the field, so the assertion compares only what is typed here; a pass shows
        // focus went back to the name field.
        key(35);
        type(name);
        assertEquals(name, text(login, "userNameField"));
    }

    static SaveData storedUser(String store) {
        SaveData data = new SaveData(store);
        // Opening and closing loads the stored values into the SaveData fields that callers read
        // afterwards.
        data.open();
        data.close();
        return data;
    }

    @Test
    public void theFirstStartGuideLeadsToTheRegisterOrTheLoginFormAndIsNotShownAgain() throws Exception {
        // firstStart true empties the stores, so the guide must show; the left soft key from it
        // opens the register form (mode 1).
        LoginScreen login = startGame(true);
        waitFor("the welcome guide", () -> login.state == 4);
        assertEquals(GameMessages.welcomeText, ((DialogView) field(login, "guideDialog")).statusText);
        key(SOFT_LEFT);
        awaitForm(login, 1);

        // Without emptying the stores the guide stays hidden, because it was shown once; state is
        // read after 300 ms.
        LoginScreen next = startGame(false);
        sleep(300);
        assertEquals(0, next.state);

        LoginScreen fresh = startGame(true);
        waitFor("the welcome guide", () -> fresh.state == 4);
        // The right soft key from the guide goes to the login form, and the guideShown flag stored
        // is 1.
        key(SOFT_RIGHT);
        awaitForm(fresh, 0);
        assertEquals(1, storedUser("PiPoOnlineUser").guideShown);
    }

    @Test
    public void logInWithAccountAndPasswordOpensTheServerList() throws Exception {
        loginForm();
        // The account is created on the server first, so the login succeeds and the server list
        // opens.
        WirePlayer.register("lan", "secret");
        logIn("lan", "secret");
        awaitScene(HomeScreen.class);
        assertEquals("lan", game.app.myPlayer.name);
        assertEquals(2, AppSettings.servers.size());             // the stand-in's two servers
    }

    @Test
    public void loginAndRegisterErrorsShowTheirMessages() throws Exception {
        LoginScreen login = loginForm();
        WirePlayer.register("mai", "secret");
        logIn("mai", "wrong");
        awaitMessage(login, "Sai t\u00ean \u0111\u0103ng nh\u1eadp ho\u1eb7c m\u1eadt kh\u1ea9u");
        key(FIRE);
        logIn("nobody", "secret");
        // An unknown name shows the same message as a wrong password.
        awaitMessage(login, "Sai t\u00ean \u0111\u0103ng nh\u1eadp ho\u1eb7c m\u1eadt kh\u1ea9u");
        key(FIRE);
        // A one-letter name gives the too-short message.
        logIn("m", "secret");
        awaitMessage(login, "T\u00ean ho\u1eb7c M.Kh\u1ea9u qu\u00e1 ng\u1eafn !");
        key(FIRE);
        // minh is seated from another connection, so logging in as minh reports the account as
        // already in use; closing the resource logs minh out again.
        try (WirePlayer playing = WirePlayer.seated("minh", 0)) {
            logIn("minh", "pw");
            awaitMessage(login, "T\u00e0i kho\u1ea3n \u0111\u00e3 \u0111\u0103ng nh\u1eadp");
        }
        key(FIRE);
        reply(40, "FAIL&1042&ER_6");                                   // not activated: OK leads to activation
        awaitMessage(login, "T\u00e0i kho\u1ea3n ch\u01b0a \u0111\u01b0\u1ee3c k\u00edch ho\u1ea1t");
        key(FIRE);
        // OK on the not-activated message opens the activation prompt (state 4), with the id taken
        // from the reply body.
        waitFor("the activation prompt", () -> login.state == 4);
        assertEquals(1042, game.app.myPlayer.id);
        key(SOFT_RIGHT);

        menu(0);                                                       // "Đăng kí"
        // Register with the existing name mai; the form now has three fields, so fill sets name,
        // password and confirm.
        fill("mai", "abc", "abc");
        key(FIRE);
        awaitMessage(login, "T\u00ean \u0111\u0103ng nh\u1eadp \u0111\u00e3 t\u1ed3n t\u1ea1i");
        key(FIRE);
        reply(71, "FAIL&ER_7");                                        // the recovery SMS came from another phone
        awaitMessage(login, "S\u1ed1 \u0111i\u1ec7n tho\u1ea1i kh\u00f4ng \u0111\u00fang !");
    }

    @Test
    public void aFailedConnectionShowsItsMessageAndTheNextTryConnects() throws Exception {
        LoginScreen login = loginForm();
        server.stop();
        try {
            boolean localhostServed;
            // Something other than the StandInServer may listen on localhost 8888; then the login
            // would connect, so the test is skipped through Assume.
            try (Socket s = new Socket("localhost", 8888)) {
                localhostServed = true;                                // the game's fallback master
            } catch (java.io.IOException e) {
                localhostServed = false;
            }
            Assume.assumeFalse(localhostServed);
            logIn("lan", "secret");
            awaitMessage(login, "L\u1ed7i k\u1ebft n\u1ed1i! H\u00e3y th\u1eed l\u1ea1i!");
        } finally {
            // Runs even when the assumption skips the test, so later tests still have a server.
            server = StandInServer.start(8888);
        }
        // The restarted server starts with no accounts, so lan is registered again before the
        // retry.
        WirePlayer.register("lan", "secret");
        // The first FIRE closes the message; the second submits the form, which still holds lan
        // and secret.
        key(FIRE);
        key(FIRE);
        awaitScene(HomeScreen.class);
    }

    @Test
    public void rememberLoginFillsTheFormOnTheNextStartAndUntickedKeepsNothing() throws Exception {
        loginForm();
        WirePlayer.register("hoa", "matkhau");
        fill("hoa", "matkhau");
        // One DOWN from the password field reaches the remember checkbox; UP returns to the
        // password field before FIRE submits.
        key(DOWN);
        key(FIRE);                                                     // tick "Nhớ tên đăng nhập"
        key(UP);
        key(FIRE);
        awaitScene(HomeScreen.class);
        LoginScreen next = startGame(false);
        assertEquals("hoa", text(next, "userNameField"));
        assertEquals("matkhau", text(next, "passwordField"));
        // Frame 1 of rememberSprite shows the box ticked.
        assertEquals(1, ((javax.microedition.lcdui.game.Sprite) field(next, "rememberSprite")).getFrame());
        // Two DOWN presses from the name field reach the checkbox.
        key(DOWN);
        key(DOWN);
        key(FIRE);                                                     // untick
        key(UP);
        key(FIRE);
        awaitScene(HomeScreen.class);
        LoginScreen third = startGame(false);
        // With the box unticked, nothing is kept, so both fields start empty on the third start.
        assertEquals("", text(third, "userNameField"));
        assertEquals("", text(third, "passwordField"));
    }

    @Test
    public void registerNewAccountLeadsToTheActivationPromptAndMismatchedPasswordsAreRefused() throws Exception {
        LoginScreen login = loginForm();
        menu(0);                                                       // "Đăng kí"
        awaitForm(login, 1);
        // Leaving the register form from its confirm field must still put focus back on the name
        // field of the login form.
        key(DOWN);
        key(DOWN);                                                     // the confirm field
        key(SOFT_LEFT);                                                // back to the login form
        assertTypingFillsTheName(login, "ky");
        menu(0);
        int before = server.requests.size();
        fill("tuan", "abc", "abd");
        key(FIRE);
        awaitMessage(login, "M\u1eadt kh\u1ea9u kh\u00f4ng kh\u1edbp !");
        // Mismatched passwords are refused on the phone: no register request reaches the server.
        assertFalse(sent(before, "002RQ"));
        key(FIRE);
        fill("tuan", "abc", "abc");
        // DOWN from the confirm field reaches the gender choice; UP returns before FIRE submits.
        key(DOWN);
        key(FIRE);                                                     // gender "Nam"
        key(UP);
        key(FIRE);
        DialogView guide = (DialogView) field(login, "guideDialog");
        // selection 2 marks the activation prompt, not the guide that also uses state 4.
        waitFor("the activation prompt", () -> login.state == 4 && guide.selection == 2);
        assertEquals(GameMessages.activationMessage(game.app.smsManger), guide.statusText);
        assertTrue(game.app.myPlayer.id > 0);
        // The register request carries name, password and the gender value 0 chosen with FIRE.
        assertTrue(sent(before, "002RQ##tuan##abc##0##"));
    }

    @Test
    public void activationBySmsCannotBeSentAndTheAccountStaysUnactivated() throws Exception {
        LoginScreen login = loginForm();
        menu(0);
        fill("thu", "abc", "abc");
        key(FIRE);
        waitFor("the activation prompt", () -> login.state == 4);
        // Money and the request count are taken before the SMS step, so the checks below see only
        // its effects.
        int money = game.app.myPlayer.money, before = server.requests.size();
        key(SOFT_LEFT);                                                // send the activation SMS
        // The send failure is shown first, then the activation failure.
        awaitMessage(login, "Kh\u00f4ng th\u1ec3 g\u1eedi tin nh\u1eafn !");
        awaitMessage(login, "K\u00edch ho\u1ea1t kh\u00f4ng th\u00e0nh c\u00f4ng !");
        assertEquals(money, game.app.myPlayer.money);                  // no +500
        assertTrue(sent(before, "099RQ##thu"));
        // No 064RQ follows the 099RQ, and the money stays unchanged.
        assertFalse(sent(before, "064RQ"));
    }

    @Test
    public void forgottenPasswordShowsAWrongAccountAndTheSmsStepStaysUnpaid() throws Exception {
        LoginScreen login = loginForm();
        WirePlayer.register("binh", "cu");
        menu(1);                                                       // "Quên Mật Khẩu"
        // State 5 asks for the account, state 6 for the new password.
        waitFor("\"Nhập Tài Khoản\"", () -> login.state == 5);
        type("khongco");
        key(FIRE);
        waitFor("\"Nhập M.Khẩu mới\"", () -> login.state == 6);
        type("moi");
        key(FIRE);
        // An unknown account is refused after both steps.
        awaitMessage(login, "Sai t\u00e0i kho\u1ea3n !");
        key(FIRE);
        menu(1);
        type("binh");
        key(FIRE);
        type("moi");
        key(FIRE);
        // For an existing account the flow stops at the SMS, so the password stays unchanged.
        awaitMessage(login, "Kh\u00f4ng th\u1ec3 g\u1eedi tin nh\u1eafn !");
        key(FIRE);
        logIn("binh", "moi");                                          // the password is unchanged
        awaitMessage(login, "Sai t\u00ean \u0111\u0103ng nh\u1eadp ho\u1eb7c m\u1eadt kh\u1ea9u");
        key(FIRE);
        menu(1);
        key(FIRE);                                                     // no account: back to the form
        assertTypingFillsTheName(login, "ky");
        menu(1);
        type("binh");
        key(FIRE);
        type("m");
        key(FIRE);                                                     // too short: back to the form
        assertTypingFillsTheName(login, "lo");
    }

    @Test
    public void theAboutTextReturnsToTheLoginScreen() throws Exception {
        LoginScreen login = loginForm();
        menu(2);                                                       // "Giới Thiệu"
        IntroScreen intro = awaitScene(IntroScreen.class);
        // Scrolling is checked against the top bar's height: a line counts as gone once its y plus
        // 17 is no more than that height.
        int top = ((javax.microedition.lcdui.game.Sprite) LobbyPath.field(intro, "topSprite")).getHeight();
        waitFor("the first line under the top bar", () -> (Integer) LobbyPath.field(intro, "scrollY") + 17 <= top);
        waitFor("the last line under the top bar", () -> BitmapFont.lineY + 17 <= top);   // then it starts again
        key(FIRE);
        LoginScreen back = awaitScene(LoginScreen.class);
        // Leaving the about text builds a new LoginScreen.
        assertTrue(back != login);
        menu(2);
        awaitScene(IntroScreen.class);
        // A tap on the screen leaves the about text too, like FIRE.
        tap(120, 160);
        awaitScene(LoginScreen.class);
    }

    @Test
    public void exitFromTheMenuSaysGoodbyeAndDestroysTheMidlet() throws Exception {
        LoginScreen login = loginForm();
        logIn("nobody", "secret");                                     // the master is now connected
        awaitMessage(login, "Sai t\u00ean \u0111\u0103ng nh\u1eadp ho\u1eb7c m\u1eadt kh\u1ea9u");
        key(FIRE);
        int before = server.requests.size();
        menu(3);                                                       // "Thoát"
        // The MIDlet is taken as destroyed once it is no longer the current one.
        waitFor("the MIDlet destroyed", () -> MIDletBridge.getCurrentMIDlet() != midlet);
        // The exit sends 016RQ over the connected master link before the MIDlet goes.
        assertTrue(sent(before, "016RQ"));
    }

    @Test
    public void aResumeAfterAPauseShowsTheSameGameWithItsMasterConnection() throws Exception {
        LoginScreen login = loginForm();
        logIn("nobody", "secret");                                     // the master is now connected
        awaitMessage(login, "Sai t\u00ean \u0111\u0103ng nh\u1eadp ho\u1eb7c m\u1eadt kh\u1ea9u");
        PiPoGame shown = midlet.pipoGame;
        GameClient master = shown.masterServerClient;
        // pauseApp then startApp through MIDletAccess acts like the phone pausing and resuming the
        // MIDlet.
        MIDletAccess phone = MIDletBridge.getMIDletAccess(midlet);
        phone.pauseApp();                                              // e.g. a call comes in, then ends
        phone.startApp();
        sleep(300);
        // A resume must keep the same PiPoGame, its master client and the shown login scene, not
        // build new ones.
        assertSame(shown, midlet.pipoGame);
        assertTrue(master != null && master == shown.masterServerClient);
        assertTrue(shown.isShown() && shown.getScene() == login);
    }

    @Test
    public void userAndTrialRecordsSurviveACloseAndReopen() throws Exception {
        start();
        SaveData user = new SaveData("LayoutUser");
        user.open();
        user.close();
        // Each flag gets a different value, so a field stored or read in the wrong slot changes
        // the joined string "an/pw/5/4/3/6/2".
        user.setCredentials("an", "pw");
        user.setGuideShown(5);                                            // each flag stores the value it is given
        user.setTutorialStep(4);
        user.setRemember(3);
        user.setHintStep(6);
        user.setRulesNoticeSeen(2);
        // A new SaveData reads the store afresh, so only persisted values reach the string.
        SaveData u = storedUser("LayoutUser");
        assertEquals("an/pw/5/4/3/6/2", u.account + "/" + u.password + "/" + u.guideShown + "/" + u.tutorialStep + "/"
                + u.remember + "/" + u.hintStep + "/" + u.rulesNoticeSeen);

        OviStoreRms ovi = new OviStoreRms("LayoutOvi");
        ovi.open();
        ovi.close();
        ovi.setNickname("an");
        ovi.setCount(4);
        ovi.setPoints(7);
        ovi.markFirstRun(0);                                           // always marks 1
        OviStoreRms o = new OviStoreRms("LayoutOvi");
        o.open();
        o.close();
        // firstRunFlag reads 1 even though markFirstRun got 0.
        assertEquals("an/1/4/7", o.nickname + "/" + o.firstRunFlag + "/" + o.count + "/" + o.points);
    }
}
