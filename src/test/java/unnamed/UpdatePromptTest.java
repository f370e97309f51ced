/*
 * Sets the server's latest version to 2.2, enters the lobby as a new user and follows its prompts
 * to the update. A listener on the emulator's message channel records each platform message's
 * text. The test then waits for a message naming AppSettings.serverUrl and for the MIDlet's
 * context to go away.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;
import static unnamed.LobbyPath.field;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

import standin.StandInServer;

/** Update the game: a client older than the server's version is prompted to update, then quits. */
public class UpdatePromptTest {

    @Test
    public void theUpdatePromptHandsTheUpdateUrlToThePlatformAndQuits() throws Exception {
        StandInServer.LATEST_VERSION = "2.2";
        List<String> requests = new CopyOnWriteArrayList<>();
        Message.addListener((level, title, text, error) -> requests.add(text));
        LobbyScreen lobby = LobbyPath.enterLobby("gus");
        DialogView prompt = field(lobby, "actionBox");
        // The lobby opens on prompt 106, and the right soft key moves it to the update prompt 105,
        // which names version 2.2.
        assertEquals(106, prompt.selection);
        key(SOFT_RIGHT);
        waitFor("the update prompt", () -> lobby.state == 2 && prompt.selection == 105);
        assertTrue(prompt.statusText, prompt.statusText.contains("2.2"));
        // The left soft key accepts the update, which should hand the URL to the platform and end
        // the MIDlet.
        key(SOFT_LEFT);
        waitFor("the platform request", () -> requests.toString().contains(AppSettings.serverUrl));
        assertEquals("http://127.0.0.1/update", AppSettings.serverUrl);   // the jad's "update"
        waitFor("the MIDlet to quit", () -> MIDletBridge.getMIDletContext(midlet) == null);
    }
}
