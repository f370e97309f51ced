package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;
import static unnamed.LobbyPath.field;

import org.junit.Test;

/** Read the rules: the rules of this version, offered once on the first visit to the room list. */
public class RulesPromptTest {

    @Test
    public void theRulesPromptOpensTheRulesOnceAndFireLeavesThem() throws Exception {
        LobbyScreen lobby = LobbyPath.enterLobby("eva");
        DialogView prompt = field(lobby, "actionBox");
        waitFor("the activation offer", () -> lobby.state == 2 && prompt.selection == 106);
        key(SOFT_RIGHT);                           // declines the activation offer first
        waitFor("the rules prompt", () -> lobby.state == 2 && prompt.selection == 102);
        assertEquals(GameMessages.updateText, prompt.statusText);
        key(SOFT_LEFT);
        IntroScreen2 rules = LobbyPath.popup(lobby, IntroScreen2.class);
        assertEquals(2, game.app.userInfoRMS.score);
        key(FIRE);
        assertFalse(rules.focused);
        key(SOFT_RIGHT);                           // to the server list and back: not offered again
        awaitScene(HomeScreen.class);
        key(FIRE);
        LobbyScreen again = awaitScene(LobbyScreen.class);
        sleep(300);
        assertEquals(0, again.state);
    }
}
