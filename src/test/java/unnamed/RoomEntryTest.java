/*
 * Checks room entry from the room list: with every table of the third room locked by a password,
 * choosing that room shows a refusal, while the second room seats the player at a table.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;
import static unnamed.LobbyPath.field;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Enter a room: from the room list into a room (the game then stays at the table). */
public class RoomEntryTest {

    @Test
    public void aRoomSeatsThePlayerAtATableAndAFullRoomSaysItCannot() throws Exception {
        start();
        List<WirePlayer> locked = new ArrayList<>();
        try {
            // Each of the nine players waits for reply 23 before the next is added, so every table
            // is locked before the lobby opens.
            for (int t = 0; t < 9; t++) {          // every table of "Phòng 3" gets a password
                WirePlayer p = WirePlayer.seated("lock" + t, 2);
                locked.add(p);
                p.send("023RQ##pw");
                p.await(23);
            }
            LobbyScreen lobby = LobbyPath.lobby("ray");
            // Two DOWN presses select the third room; after the refusal one UP selects the second,
            // whose roomNo is 1.
            key(DOWN);
            key(DOWN);
            key(FIRE);
            waitFor("the refusal", () -> lobby.state == 1);
            assertEquals("Kh\u00f4ng th\u1ec3 v\u00e0o ph\u00f2ng", ((DialogView) field(lobby, "errorBox")).statusText);
            key(FIRE);
            key(UP);
            key(FIRE);
            awaitScene(TableScreen.class);
            assertEquals(1, game.app.myPlayer.roomNo);
        } finally {
            // The locking players are closed even when an assertion fails.
            for (WirePlayer p : locked)
                p.close();
        }
    }
}
