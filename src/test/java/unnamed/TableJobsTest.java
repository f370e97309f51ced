package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import com.rennovel.game.SaveData;

import standin.StandInServer;

/** Jobs at one table: seats, host menu (bet, password, invite, kick, info, friend), ready, chat, leave. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TableJobsTest extends TableSupport {

    @Test
    public void job01_seatsFromTheSnapshotJoinsLeavesAndTheHintOnce() throws Exception {
        // The first seating shows the invite hint (mode 9) and stores tutorialStep 1, so the hint
        // is not offered again.
        TableScreen t = enterTable("alice");
        waitMode(9);
        assertTrue(dialog(t, "infoDialog").startsWith("B\u1ea1n c\u00f3 th\u1ec3 m\u1eddi"));
        SaveData rms = new SaveData("PiPoOnlineUser");
        rms.open();
        rms.close();
        assertEquals(1, rms.tutorialStep);
        key(FIRE);
        waitMode(0);
        // Alice sits in seat 0 as host (role 0) with 1500, the 1000 start plus the 500 daily
        // bonus.
        assertSame(me(), seat(t, 0));
        assertEquals(0, me().role);
        assertEquals(1500, me().money);
        // bob joins room 0, alice's table, as a guest (role 1); closing him empties his chair and
        // visibleSeats.
        try (WirePlayer bob = WirePlayer.seated("bob", 0)) {
            waitFor("bob's chair", () -> seat(t, 1) != null);
            assertEquals("bob", seat(t, 1).name);
            assertEquals(1000, seat(t, 1).money);
            assertEquals(1, seat(t, 1).role);
        }
        waitFor("bob's chair emptied", () -> seat(t, 1) == null);
        assertEquals(0, TableScreen.visibleSeats.size());
    }

    @Test
    public void job02_hostSetsBetAndPasswordAndOthersSeeThem() throws Exception {
        TableScreen t = table();
        try (WirePlayer bob = WirePlayer.seated("bob2", 0)) {
            waitFor("bob2's chair", () -> seat(t, 1) != null);
            int before = server.requests.size();
            menu(1);
            waitMode(4);
            // FIRE on an empty bet closes the field without an error.
            key(FIRE);                                // an empty bet closes the field
            waitMode(0);
            menu(1);
            waitMode(4);
            // Ten digits exceed Integer.MAX_VALUE (2147483647), so the bet fails on the phone and
            // no 007RQ is sent.
            type("9999999999");                       // more than an int holds
            key(FIRE);
            waitMode(1);
            assertEquals("\u0110\u1eb7t ti\u1ec1n th\u1ea5t b\u1ea1i", dialog(t, "errorDialog"));
            key(FIRE);
            assertFalse(LoginJobsTest.sent(before, "007RQ"));
            menu(1);
            waitMode(4);
            key(35);                                  // '#' clears the field
            type("50");
            key(FIRE);
            // bob receives the new bet as the body of reply 103.
            assertEquals("50", bob.await(103));
            waitFor("the bet", () -> TableScreen.betAmount == 50);
            menu(3);
            waitMode(5);
            type("abc");
            key(FIRE);
            assertEquals("abc", bob.await(111));
            // Once a password is set the menu gains an entry and has 8 cells.
            waitFor("the menu with 'remove password'", () -> ((MenuView) get(t, "ingameMenu")).cells.length == 8);
            assertEquals("abc", TableScreen.tablePassword);
            key(SOFT_LEFT);                           // 8 items, 6 in the window
            waitMode(6);
            MenuView m = (MenuView) get(t, "ingameMenu");
            // At most ten presses bring the selection to row 5.
            for (int k = 0; k < 10 && m.selected != 5; k++)
                key(m.selected < 5 ? DOWN : UP);
            DisplayAccess d = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
            for (int k = 0; k < 2; k++) {             // twice down at the window's bottom, quicker than its scroll
                d.keyPressed(DOWN);
                d.keyReleased(DOWN);
            }
            sleep(400);
            // A selected row is 33 pixels high and must lie wholly inside the window from layerY
            // to layerY plus layerHeight.
            int top = (Integer) get(m, "layerY"), y = m.cells[m.selected].y;
            assertTrue("selected row at " + y, y >= top && y + 33 <= top + m.layerHeight);
            key(SOFT_RIGHT);
            waitMode(0);
            sleep(100);
            menu(4);                                  // "Bo mat khau" in the menu with a password
            assertEquals("%", bob.await(113));
            // "%" marks a table with no password.
            waitFor("no password", () -> "%".equals(TableScreen.tablePassword));
            waitMode(0);
            key(SOFT_LEFT);                           // the rebuilt menu, stepped to its 7th row
            waitMode(6);
            // Stepping down in the rebuilt menu must keep the selected row visible as well.
            for (int k = 0; k < 10 && m.selected != 6; k++)
                key(DOWN);
            sleep(400);
            int y2 = m.cells[m.selected].y;
            assertTrue("selected row at " + y2, y2 >= top && y2 + 33 <= top + m.layerHeight);
            key(SOFT_RIGHT);
            waitMode(0);
        }
    }

    @Test
    public void job02b_hostInvitesAndTheInvitedAcceptsIntoTheTable() throws Exception {
        TableScreen t = table();
        // carol sits in room 1 and dan in room 0, so only dan shares alice's table.
        try (WirePlayer carol = WirePlayer.seated("carol", 1); WirePlayer dan = WirePlayer.seated("dan", 0)) {
            // dan stays at the table left behind: he must not come along to carol's
            waitFor("dan's chair", () -> seat(t, 1) != null);
            carol.send("036RQ##3");                   // carol wears avatar 3
            assertTrue(carol.await(36).startsWith("SUCCESS"));
            menu(2);
            // carol receives the invite as inviter, two zeros and the current bet.
            assertEquals("alice&0&0&" + TableScreen.betAmount, carol.await(50));
            waitMode(1);
            assertEquals("G\u1eedi l\u1eddi m\u1eddi th\u00e0nh c\u00f4ng", dialog(t, "errorDialog"));
            key(FIRE);
            waitMode(0);
            // carol now invites alice; the left soft key accepts.
            carol.send("049RQ##1##0");
            waitMode(2);
            assertTrue(dialog(t, "invitationDialog").startsWith("carol mu\u1ed1n m\u1eddi"));
            key(SOFT_LEFT);
            waitFor("the new table", () -> scene() != t);
            TableScreen t2 = table();
            // At carol's table carol is host in seat 0 with avatar 3 and 700, alice is the guest
            // in seat 1 in room 1, and seat 2 stays empty because dan did not follow.
            assertEquals("carol", seat(t2, 0).name);
            assertEquals(0, seat(t2, 0).role);
            assertEquals(3, seat(t2, 0).frame);
            assertEquals(700, seat(t2, 0).money);
            assertSame(me(), seat(t2, 1));
            assertEquals(1, me().role);
            assertEquals(1, me().roomNo);
            assertNull(seat(t2, 2));
            carol.await(101);
        }
        // When carol leaves at the end of the block, alice becomes host again.
        waitFor("alice is the host", () -> me().role == 0);
    }

    @Test
    public void job03_hostKicksAPlayerAndAnyoneSeesInfoAndAddsAFriend() throws Exception {
        TableScreen t = table();
        // Both guests join alice's current room so they reach her table.
        int room = me().roomNo;
        try (WirePlayer erin = WirePlayer.seated("erin", room); WirePlayer fred = WirePlayer.seated("fred", room)) {
            waitFor("two guests", () -> seatOf(t, "erin") >= 0 && seatOf(t, "fred") >= 0);
            int e = seatOf(t, "erin");
            menu(4);                                  // "Nguoi choi": seat selection, first time a hint
            waitMode(9);
            key(FIRE);
            waitMode(10);
            // The first use of the seat choice shows a hint (mode 9) before mode 10.
            pickSeat(t, e);
            assertEquals("Kick ng\u01b0\u1eddi ch\u01a1i", playerMenuItem(t));
            key(FIRE);
            // The kicked player and the other guest both receive erin's seat index.
            assertEquals(e + "", erin.await(118));
            assertEquals(e + "", fred.await(119));
            waitMode(1);
            assertEquals("Ng\u01b0\u1eddi ch\u01a1i \u0111\u00e3 b\u1ecb lo\u1ea1i kh\u1ecfi b\u00e0n", dialog(t, "errorDialog"));
            assertNull(seat(t, e));
            key(FIRE);
            waitMode(0);
            menu(4);
            waitMode(10);
            pickSeat(t, seatOf(t, "fred"));
            // One DOWN moves from the kick entry to the info entry, two more to the friend entry.
            key(DOWN);
            assertEquals("Xem th\u00f4ng tin", playerMenuItem(t));
            key(FIRE);
            waitMode(12);
            com.rennovel.game.PlayerInfo card = (com.rennovel.game.PlayerInfo) get(t, "playerInfo");
            assertEquals("fred", card.name);
            assertEquals(1000, card.coins);
            key(FIRE);
            waitMode(10);
            key(FIRE);
            waitMode(11);
            key(DOWN);
            key(DOWN);
            assertEquals("K\u1ebft b\u1ea1n", playerMenuItem(t));
            key(FIRE);
            waitMode(1);
            assertEquals("G\u1eedi y\u00eau c\u1ea7u th\u00e0nh c\u00f4ng", dialog(t, "errorDialog"));
            key(FIRE);
            waitMode(10);
            key(SOFT_RIGHT);
            waitMode(0);
            // fred lists his friend requests, which must now hold alice's.
            fred.send("027RQ##1##0");                 // fred's friend requests
            assertTrue(fred.await(27).contains("alice"));
        }
    }

    @Test
    public void job04_guestSeesTheHostsBetAndPasswordReadiesAndUnreadies() throws Exception {
        toLobby();
        // gus sits first in room 0, so alice joins his table as a guest.
        try (WirePlayer gus = WirePlayer.seated("gus", 0)) {
            TableScreen t = enterRoom();
            waitFor("the guest seat", () -> seat(t, 0) != null && "gus".equals(seat(t, 0).name));
            table();
            assertEquals(1, me().role);
            // FIRE toggles ready: gus gets alice's seat under reply 105 for ready and 106 for not
            // ready.
            key(FIRE);
            assertEquals(String.valueOf(me().seat), gus.await(105));
            waitFor("ready", () -> me().state == 1);
            key(FIRE);
            assertEquals(String.valueOf(me().seat), gus.await(106));
            waitFor("not ready", () -> me().state == 0);
            key(FIRE);
            waitFor("ready again", () -> me().state == 1);
            // A new bet from the host sets every guest back to not ready.
            gus.send("007RQ##30");                    // the host's new bet unreadies everyone
            waitFor("gus's bet", () -> TableScreen.betAmount == 30);
            assertEquals(0, me().state);
            gus.send("023RQ##xyz");
            waitFor("gus's password", () -> "xyz".equals(TableScreen.tablePassword));
            gus.send("024RQ");
            waitFor("no password", () -> "%".equals(TableScreen.tablePassword));
        }
    }

    @Test
    public void job07_practiceAloneFifteenQuestionsAWrongAnswerAsksToGoOnOrQuit() throws Exception {
        TableScreen t = table();
        // Practice needs alice alone at the table and host.
        waitFor("alone at the table", () -> TableScreen.visibleSeats.isEmpty() && me().role == 0);
        int exp = me().score;
        key(FIRE);
        QuizScreen q = null;
        // The first eleven answers are right and the twelfth wrong, since (right + 1) % 4 always
        // differs from right.
        for (int n = 1; n <= 12; n++) {
            q = GameJobsTest.nextQuestion(q);
            assertEquals(3, me().state);
            assertEquals(n, QuizScreen.questionNumber);
            assertEquals(15, get(q, "totalQuestions"));
            // Time per question is 30 for questions 1 to 5, 20 for 6 to 10 and 10 after, give or
            // take 1; question 7 gets 20.
            assertEquals(n <= 5 ? 30 : n <= 10 ? 20 : 10, (int) (Integer) get(q, "timeLeft"), 1);
            int right = GameJobsTest.rightAnswer((com.rennovel.game.Question) get(q, "question"));
            key(GameJobsTest.answerKey(n < 12 ? right : (right + 1) % 4));
        }
        QuizScreen last = q;
        waitFor("the wrong-answer question", () -> last.state == 2);
        // Eleven right answers add 11 to the score.
        assertEquals(exp + 11, me().score);
        for (int i = 0; i < 10; i++)
            assertEquals(1, me().answers[i]);            // questions 11 and 12 have no cell
        key(SOFT_LEFT);                                   // go on: the set starts again
        q = GameJobsTest.nextQuestion(q);
        assertEquals(1, QuizScreen.questionNumber);
        int right = GameJobsTest.rightAnswer((com.rennovel.game.Question) get(q, "question"));
        // (right + 2) % 4 is always wrong; the first cell then holds 3.
        key(GameJobsTest.answerKey((right + 2) % 4));
        QuizScreen again = q;
        waitFor("the wrong-answer question", () -> again.state == 2);
        assertEquals(3, me().answers[0]);
        key(SOFT_RIGHT);                                  // quit
        TableScreen back = awaitScene(TableScreen.class);
        // Quitting builds a new TableScreen with alice not ready and no game running.
        assertNotSame(t, back);
        assertEquals(0, me().state);
        assertFalse(TableScreen.gameInProgress);
        assertFalse(errors(), errors().contains("ArrayIndexOutOfBounds"));
    }

    @Test
    public void job08_chatAndEmoticonsShowForTheSenderAndTheOthers() throws Exception {
        TableScreen t = table();
        try (WirePlayer hal = WirePlayer.seated("hal", me().roomNo)) {
            waitFor("hal's chair", () -> seatOf(t, "hal") >= 0);
            // Typing at the table opens chat typing (mode 13).
            type("hi");
            assertEquals(13, t.mode);
            key(SOFT_LEFT);                           // the emoticon picker
            key(FIRE);                                // the first one, ":)"
            key(FIRE);
            // hal receives alice's seat and the text with the emoticon appended.
            assertEquals(me().seat + "&hi:)", hal.await(14));
            assertEquals("hi:)", me().chatText);
            hal.send("014RQ##hello :D");
            waitFor("hal's bubble", () -> "hello :D".equals(seat(t, seatOf(t, "hal")).chatText));
        }
    }

    @Test
    public void job10_leavingGoesToTheRoomListAndTheOviLimitLeavesByItself() throws Exception {
        table();
        key(SOFT_RIGHT);
        awaitScene(LobbyScreen.class);
        assertNotEquals(9, enterRoom().mode);         // the first-time hint does not come again
        table();
        // With these two settings the table is left by itself, though not at once: after one
        // second the table still shows.
        AppSettings.errorCount = 55000;
        AppSettings.edition = "V_OVI";
        try {
            sleep(1000);
            assertTrue(scene() instanceof TableScreen);
            awaitScene(LobbyScreen.class);
        } finally {
            // The edition is restored even on failure, so later tests run with V_FULL.
            AppSettings.edition = "V_FULL";
        }
    }

    @Test
    public void job11_kickedGuestGoesBackToTheRoomList() throws Exception {
        toLobby();
        // ivy sits first in room 0, so alice joins as a guest and ivy, as host, can kick her.
        try (WirePlayer ivy = WirePlayer.seated("ivy", 0)) {
            TableScreen t = enterRoom();
            waitFor("ivy's table", () -> seat(t, 0) != null && "ivy".equals(seat(t, 0).name));
            ivy.send("033RQ##" + me().seat);
            waitMode(1);
            assertEquals("B\u1ea1n \u0111\u00e3 b\u1ecb kick kh\u1ecfi b\u00e0n", dialog(t, "errorDialog"));
            key(FIRE);
            awaitScene(LobbyScreen.class);
            // After the kick the room list shows and no seats stay visible.
            assertEquals(0, TableScreen.visibleSeats.size());
        }
    }

    @Test
    public void job11b_connectionLostShowsTheDialogThenTheServerList() throws Exception {
        enterRoom();
        TableScreen t = table();
        // A lost connection at the table shows the error, then a hint, then the server list; the
        // server stays stopped for the next job.
        server.stop();
        waitMode(1);
        assertEquals("L\u1ed7i k\u1ebft n\u1ed1i. H\u00e3y th\u1eed l\u1ea1i !", dialog(t, "errorDialog"));
        key(FIRE);
        waitMode(9);
        assertTrue(dialog(t, "infoDialog").startsWith("Ki\u1ec3m tra l\u1ea1i k\u1ebft n\u1ed1i"));
        key(FIRE);
        awaitScene(HomeScreen.class);
    }

    @Test
    public void job12_connectionLostDuringAQuestionLeadsToTheLoginScreen() throws Exception {
        // A new server replaces the one job11b stopped, and jay registers and sits at a new table.
        server = StandInServer.start(8888);
        enterTable("jay");
        table();
        key(FIRE);                                    // practice alone
        QuizScreen q = GameJobsTest.nextQuestion(null);
        server.stop();
        // Stopping the server while a question shows puts the quiz in state 1; OK then leads to
        // login while the same MIDlet stays current.
        waitFor("the connection error", () -> q.state == 1);
        key(FIRE);
        awaitScene(LoginScreen.class);
        assertSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
