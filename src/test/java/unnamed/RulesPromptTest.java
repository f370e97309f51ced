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
        assertEquals(GameMessages.rulesChangedText, prompt.statusText);
        key(SOFT_LEFT);
        RulesScreen rules = LobbyPath.popup(lobby, RulesScreen.class);
        assertEquals(2, game.app.userInfoRMS.rulesNoticeSeen);
        int top = ((javax.microedition.lcdui.game.Sprite) field(rules, "headerSprite")).getHeight();
        waitFor("the first line under the header", () -> (Integer) field(rules, "scrollY") + 17 <= top);
        waitFor("the last line under the header", () -> BitmapFont.lineY + 17 <= top);   // then it starts again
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
