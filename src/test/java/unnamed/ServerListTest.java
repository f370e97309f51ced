package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;
import static unnamed.LobbyPath.field;

import org.junit.Test;

/**
 * Choose a game server, the daily bonus, log out: the server list (HomeScreen). Each test logs in
 * with its own account.
 */
public class ServerListTest {

    @Test
    public void choosingAServerLogsInThereAndShowsItsRoomList() throws Exception {
        HomeScreen home = LobbyPath.serverList("ann");
        if (home.state == 2)
            key(SOFT_LEFT);
        key(DOWN);                                 // the second server of the list
        key(FIRE);
        LobbyScreen lobby = awaitScene(LobbyScreen.class);
        assertEquals(server.gamePorts()[1], (int) (Integer) field(game.gameServerClient, "serverPort"));
        assertEquals(6, ((ItemMenu) field(lobby, "itemList")).items.size());   // the rooms of reply 1
    }

    @Test
    public void theDailyBonusShowsItsDialogAndCoinsUntilAKeyClosesIt() throws Exception {
        HomeScreen home = LobbyPath.serverList("bea");
        assertEquals(2, home.state);
        assertEquals(GameMessages.dailyBonusMessage(500), ((DialogView) field(home, "giftDialog")).statusText);
        assertEquals(1000 + 500, game.app.myPlayer.money);
        key(SOFT_RIGHT);                           // closes the dialog only
        assertEquals(0, home.state);
        assertSame(home, scene());
    }

    @Test
    public void leavingTheRoomListThenLoggingOutFreesTheAccount() throws Exception {
        LobbyPath.lobby("cal");
        key(SOFT_RIGHT);
        HomeScreen home = awaitScene(HomeScreen.class);
        assertNull(game.gameServerClient);         // the game server was left
        assertEquals(0, home.state);
        key(SOFT_RIGHT);
        awaitScene(LoginScreen.class);
        HomeScreen again = LobbyPath.serverList("cal", "pw");   // not "already logged in"
        assertEquals(0, again.state);              // and no second bonus the same day
    }
}
