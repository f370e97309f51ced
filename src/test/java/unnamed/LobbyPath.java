package unnamed;

import static unnamed.GameHarness.*;

import java.lang.reflect.Field;

/** The user's ways to the server list and the room list, for the server-list and lobby tests. */
final class LobbyPath {

    private LobbyPath() {
    }

    /** Back to the login screen from wherever the game is: closes popups and dialogs, then leaves. */
    static LoginScreen toLogin() throws Exception {
        start();
        for (int i = 0; i < 60 && !(scene() instanceof LoginScreen); i++) {
            AppContext s = scene();
            if (s == null)
                sleep(50);                         // between two scenes
            else if (s.popup != null && s.popup.focused)
                key(SOFT_RIGHT);
            else if (s.state == 3)
                sleep(100);                        // a request in flight
            else if (s.state == 1 || s.state == 6)
                key(FIRE);                         // message dialogs
            else
                key(SOFT_RIGHT);                   // prompts, menu, entry field, then the screen
        }
        return awaitScene(LoginScreen.class);
    }

    /** Logs in through the login screen (declining the first-start guide). */
    static HomeScreen serverList(String name, String password) throws Exception {
        LoginScreen login = toLogin();
        if (game.app.userInfoRMS.guideShown == 0) {
            waitFor("the welcome guide", () -> login.state == 4);
            key(SOFT_RIGHT);
        }
        key(35);                                   // '#' clears the focused field
        type(name);
        key(DOWN);
        type(password);
        key(FIRE);
        return awaitScene(HomeScreen.class);
    }

    /** The server list of a registered account (registered now if new, password "pw"). */
    static HomeScreen serverList(String name) throws Exception {
        start();
        WirePlayer.register(name, "pw");
        return serverList(name, "pw");
    }

    /** Past the daily bonus, fire on the first server; the room list as it first shows. */
    static LobbyScreen enterLobby(String name) throws Exception {
        HomeScreen home = serverList(name);
        if (home.state == 2)
            key(SOFT_LEFT);
        key(FIRE);
        return awaitScene(LobbyScreen.class);
    }

    /** The room list, its prompts (activation, rules, gift, update) declined. */
    static LobbyScreen lobby(String name) throws Exception {
        LobbyScreen lobby = enterLobby(name);
        com.rennovel.game.Player me = game.app.myPlayer;
        for (int i = 0; i < 100 && !(lobby.state == 0 && me.activated == 1 && me.giftClaimed == 1
                && game.app.userInfoRMS.rulesNoticeSeen == 2 && !AppSettings.updatePending); i++) {
            if (lobby.state == 2)
                key(SOFT_RIGHT);
            else
                sleep(50);
        }
        return lobby;
    }

    /** Opens the lobby menu and taps its item i (rows of 33 px from y 87, MenuView under 213 px). */
    static void menu(int i) {
        key(SOFT_LEFT);
        tap(74, 87 + 33 * i + 16);
    }

    static <T extends BaseWidget> T popup(AppContext screen, Class<T> type) {
        waitFor(type.getSimpleName(), () -> type.isInstance(screen.popup) && screen.popup.focused);
        return type.cast(screen.popup);
    }

    /**
     * Makes two accounts friends over the wire before the first logs in through the game (its wire
     * session logs out again first), and returns the friend, logged in on a game server.
     */
    static WirePlayer befriend(String name, String friend) throws Exception {
        start();
        WirePlayer.register(name, "pw");
        WirePlayer f = WirePlayer.seated(friend, 5);
        f.send("028RQ##" + name);
        f.await(28);
        try (WirePlayer me = WirePlayer.seated(name, 5)) {
            me.send("027RQ##1##0");
            me.send("029RQ##" + me.await(27).split("/")[0]);
            me.await(29);
            me.send("016RQ");
            me.send("001RQ##-##-##3");             // answered once the logout is done
            me.await(1);
        }
        return f;
    }

    /** A private field of a screen or widget, as the user sees it drawn. */
    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }
}
