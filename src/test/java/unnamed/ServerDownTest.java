/*
 * Stops the StandInServer while the server list is shown, then checks that choosing a server shows
 * the connection error and that OK leads back to the login screen.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;
import static unnamed.LobbyPath.field;

import org.junit.Test;

/** Choose a game server: one that cannot be reached (the stand-in is stopped). */
public class ServerDownTest {

    @Test
    public void aServerThatCannotBeReachedShowsTheConnectionErrorAndLeadsBackToLogin() throws Exception {
        HomeScreen home = LobbyPath.serverList("dan");
        // A dialog shown on arrival (state 2) is closed first, so FIRE reaches the server list.
        if (home.state == 2)
            key(SOFT_LEFT);
        server.stop();
        key(FIRE);
        waitFor("the connection error", () -> home.state == 1);
        assertEquals("L\u1ed7i k\u1ebft n\u1ed1i. H\u00e3y th\u1eed l\u1ea1i !", ((DialogView) field(home, "errorDialog")).statusText);
        key(FIRE);
        awaitScene(LoginScreen.class);
    }
}
