package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;
import static unnamed.LobbyPath.field;

import org.junit.Test;

/** Paid offers: the lobby's SMS offers (one-time activation, monthly gift) stay unpaid here. */
public class PaidOffersTest {

    @Test
    public void theActivationOfferAndTheMonthlyGiftAreRefusedAsUnpaid() throws Exception {
        LobbyScreen lobby = LobbyPath.enterLobby("fay");
        DialogView prompt = field(lobby, "actionBox");
        DialogView error = field(lobby, "errorBox");
        assertEquals(106, prompt.selection);       // the one-time activation offer comes first
        key(SOFT_LEFT);                            // accepts: SMS 8733 and 084
        waitFor("the answer", () -> lobby.state == 1);
        assertEquals("Giao d\u1ecbch th\u1ea5t b\u1ea1i !", error.statusText);
        assertEquals(1500, game.app.myPlayer.money);
        key(FIRE);
        waitFor("the rules prompt", () -> lobby.state == 2 && prompt.selection == 102);
        key(SOFT_RIGHT);
        server.offerGift("fay", 3000);
        key(SOFT_RIGHT);                           // the offer comes with the next game login
        awaitScene(HomeScreen.class);
        key(FIRE);
        LobbyScreen again = awaitScene(LobbyScreen.class);
        DialogView gift = field(again, "actionBox");
        waitFor("the gift", () -> again.state == 2 && gift.selection == 103);
        assertTrue(gift.statusText, gift.statusText.contains("3000 xu"));
        key(SOFT_LEFT);                            // accepts: SMS 8733 and 076
        waitFor("the answer", () -> again.state == 1);
        assertEquals("Giao d\u1ecbch th\u1ea5t b\u1ea1i !", ((DialogView) field(again, "errorBox")).statusText);
        key(FIRE);
        sleep(300);
        assertEquals(0, again.state);              // neither offer comes back
        assertEquals(1500, game.app.myPlayer.money);
    }
}
