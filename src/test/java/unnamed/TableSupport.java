package unnamed;

import static unnamed.GameHarness.*;

import com.rennovel.game.Player;

import standin.StandInServer;

/** What the table tests read off the screen: the seat views, dialogs and modes. */
public abstract class TableSupport {

    /**
     * The user's path to a table: logs in (an account registered over the wire if new), past the
     * server list and the lobby's prompts, then into the first room.
     */
    static TableScreen enterTable(String name) throws Exception {
        LobbyPath.lobby(name);
        return enterRoom();
    }

    /** From the room list: declines or closes its prompts, then fires on the selected room. */
    static TableScreen enterRoom() {
        LobbyScreen lobby = awaitScene(LobbyScreen.class);
        sleep(300);                                // the lobby raises its prompts on its first frames
        for (int i = 0; i < 5 && lobby.state != 0; i++)
            key(lobby.state == 2 ? SOFT_RIGHT : FIRE);
        key(FIRE);
        TableScreen t = awaitScene(TableScreen.class);
        sleep(StandInServer.SWITCH_DELAY_MS + 200); // the table's bet push follows the snapshot
        return t;
    }

    static Object get(Object o, String name) {
        return LobbyPath.field(o, name);
    }

    /** The player drawn on seat k, or null for an empty chair. */
    static Player seat(TableScreen t, int k) {
        return ((SeatView[]) get(t, "pos"))[k].player;
    }

    /** The seat where name is drawn, or -1. */
    static int seatOf(TableScreen t, String name) {
        for (int k = 0; k < 8; k++)
            if (seat(t, k) != null && name.equals(seat(t, k).name))
                return k;
        return -1;
    }

    static String dialog(TableScreen t, String name) {
        return ((DialogView) get(t, name)).statusText;
    }

    static Player me() {
        return game.app.myPlayer;
    }

    /** The current table screen once it shows the plain table view (closing info dialogs). */
    static TableScreen table() {
        TableScreen t = awaitScene(TableScreen.class);
        for (int i = 0; i < 50 && t.mode != 0 && scene() == t; i++) {
            if (t.mode == 9 || t.mode == 1)
                key(FIRE);                         // info and message dialogs
            else if (t.mode == 3 || t.mode == 7 || t.mode == 8)
                sleep(100);                        // a request in flight, the results
            else
                key(SOFT_RIGHT);                   // menus, seat selection, inputs
        }
        waitFor("the table view", () -> ((TableScreen) scene()).mode == 0);
        return (TableScreen) scene();
    }

    /** Leaves the table for the room list (right soft key), unless already there. */
    static void toLobby() {
        if (!(scene() instanceof LobbyScreen)) {
            table();
            key(SOFT_RIGHT);
        }
        awaitScene(LobbyScreen.class);
    }

    /** Opens the table menu and fires on item i. */
    static void menu(int i) {
        key(SOFT_LEFT);
        waitMode(6);
        MenuView m = (MenuView) get(scene(), "ingameMenu");
        for (int k = 0; k < 10 && m.selected != i; k++)
            key(m.selected < i ? DOWN : UP);
        if (m.selected != i)
            throw new AssertionError("menu item " + i + " not reached: " + m.selected);
        key(FIRE);
    }

    /** The label of the player menu's selected item, as drawn. */
    static String playerMenuItem(TableScreen t) {
        MenuView m = (MenuView) get(t, "playersMenuActive");
        return m.cells[m.selected].label;
    }

    /** In seat selection (mode 10): moves the focus to seat k and opens its player menu. */
    static void pickSeat(TableScreen t, int k) {
        for (int i = 0; i < 8 && (Integer) get(t, "focusedSeat") != k; i++)
            key(RIGHT);
        key(FIRE);
        waitMode(11);
    }

    static void waitMode(int mode) {
        waitFor("table mode " + mode, () -> scene() instanceof TableScreen && ((TableScreen) scene()).mode == mode);
    }
}
