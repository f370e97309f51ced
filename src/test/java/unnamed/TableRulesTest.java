/*
 * Checks how the table and result screens read literal server strings, with the game started once
 * and parked on its login screen. Each test builds a TableScreen or ResultScreen from a snapshot
 * or result string and stops its packet dispatcher at once, so no server traffic overwrites the
 * state under test. The visible-seat list, the user's state and the question number are static and
 * shared by every test, so clearTable resets them after each one.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.rennovel.game.Player;
import com.rennovel.game.Question;

/**
 * The rules the table jobs rest on, on screens built from server data as the game builds them
 * (the game itself waits on its login screen): the table snapshot, the round scoring, the final
 * ranking and the question records.
 */
public class TableRulesTest extends TableSupport {

    @BeforeClass
    public static void startGame() throws Exception {
        start();
        // Waiting for the login screen first means no scene change runs while the tests build
        // their own screens.
        awaitScene(LoginScreen.class);
        // Snapshot entries are matched by name, so an entry named "me" lands on the game's own
        // player object, as assertSame checks below.
        me().name = "me";
    }

    @After
    public void clearTable() {
        TableScreen.visibleSeats.removeAllElements();
        // The tests set this to 2 (spectator) or 3 (practice), and a leftover value would change
        // how the next snapshot or result is read.
        me().setState(0);
        QuizScreen.questionNumber = 0;
    }

    static TableScreen table(String snapshot) {
        TableScreen t = new TableScreen(game, snapshot);
        ((PacketDispatcher) get(t, "queue")).stop();
        return t;
    }

    @Test
    public void theSnapshotSeatsEachEntryByPositionWithItsFlags() {
        // The header is money, a mode field and the user's seat (2), followed by eight chairs with
        // "%" for an empty one. Each entry reads name/flag/money/state/frame/score/group, so bob's
        // 700/1/3/55/1 gives money 700, frame 3, score 55 and group 1.
        TableScreen t = table("1500&1&2&bob/true/700/1/3/55/1&%&me/false/1500/0/0/0/0&%&cat/false/90/0/2/7/0&%&%&%");
        assertEquals(2, me().seat);
        assertEquals(1500, me().money);
        assertEquals(1, me().role);
        assertSame(me(), seat(t, 2));
        Player bob = seat(t, 0);
        assertEquals("bob", bob.name);
        assertEquals(0, bob.role);
        assertEquals(3, bob.state);                   // the host, practising (second field 1)
        assertEquals(700, bob.money);
        assertEquals(55, bob.score);
        assertEquals(3, bob.frame);
        assertEquals(1, bob.group);
        assertNull(seat(t, 1));
        assertEquals(1, seat(t, 4).role);
        assertEquals(0, seat(t, 4).state);
        // Three chairs are filled, yet the visible-seat list holds two entries.
        assertEquals(2, TableScreen.visibleSeats.size());
        t.release();
        // The list is cleared before the second snapshot, which adds its own entries.
        TableScreen.visibleSeats.removeAllElements();

        // A spectator's own entry has flag 2; the second field is then the question number.
        t = table("900&4&1&bob/true/700/1/3/55/1&me/false/900/2/0/0/0&%&%&%&%&%&%");
        assertEquals(2, me().state);
        assertEquals(4, QuizScreen.questionNumber);
        assertEquals(1, seat(t, 0).state);            // ready, not practising
        t.release();
    }

    @Test
    public void aRoundPaysTheBestScoresAndChargesWrongAnswersTheBet() {
        // The user sits in seat 0, and four players each start with 1000.
        TableScreen t = table("1000&0&0&me/false/1000/1/0/0/0&bob/false/1000/0/0/0/0&cat/false/1000/0/0/0/0&dan/false/1000/0/0/0/0&%&%&%&%");
        TableScreen.betAmount = 10;
        TableScreen.winAmount = 15;
        // Each result reads seat/card/score/time. Scores 6 and 6 tie for best and each gains the
        // win of 15 (1000 to 1015). Seat 2's 5 gains nothing, and seat 3's -1 is a wrong answer
        // charged the bet of 10 (1000 to 990).
        t.applyResults("0/1/6/1.2s&1/2/6/1.5s&2/0/5/3.0s&3/4/-1/--&%&%&%&%");
        assertEquals(15, me().scoreDelta);
        assertEquals(1015, me().money);
        assertEquals(1015, seat(t, 1).money);         // ties all count as best
        assertEquals(0, seat(t, 2).scoreDelta);            // right, but slower
        assertEquals(1000, seat(t, 2).money);
        assertEquals(-10, seat(t, 3).scoreDelta);
        assertEquals(990, seat(t, 3).money);
        assertEquals("1.2s", me().lbl);
        assertEquals(1, me().cardValue);
        assertEquals(new HashSet<>(Arrays.asList(0, 1)), new HashSet<>(Arrays.asList(me().rank, seat(t, 1).rank)));
        assertEquals(2, seat(t, 2).rank);
        assertEquals(-1, seat(t, 3).rank);       // no star for a wrong answer
        assertTrue(((SeatView[]) get(t, "pos"))[0].effectSprite.isVisible());
        assertFalse(((SeatView[]) get(t, "pos"))[1].effectSprite.isVisible());
        // Money stays at 1015 after this call.
        t.applyResults("END&0&0/6/1015");             // the end of game is not a round
        assertEquals(1015, me().money);
        t.release();
    }

    @Test
    public void theEndRanksByRightAnswersSplitsThePrizeAndChargesBySortedPosition() {
        // Builds and releases a table only to seat the three players whose money and rank the
        // result screen then changes.
        table("500&0&0&me/false/500/1/0/0/0&bob/false/400/0/0/0/0&cat/false/300/0/0/0/0&%&%&%&%&%").release();
        TableScreen.betAmount = 10;
        int exp = me().score;
        // Prize 20, then seat/right answers/money. Seats 0 and 1 tie on 7 and split 20 into 10
        // each (500 to 510, 400 to 410). cat, third after sorting, pays twice the bet: 300 - 20 =
        // 280.
        ResultScreen r = new ResultScreen(game, "END&20&0/7/500&1/7/400&2/3/300");
        ((PacketDispatcher) get(r, "dispatcher")).stop();
        ItemMenu list = (ItemMenu) get(r, "resultList");
        assertEquals(3, list.items.size());
        assertEquals("cat", ((RankCard) list.getItem(2)).label);
        assertEquals(-20, get(list.getItem(2), "amount"));    // 2 x bet at sorted position 2
        assertEquals(10, get(list.getItem(0), "amount"));     // two winners share 20
        assertEquals(10, get(list.getItem(1), "amount"));
        assertEquals(510, me().money);
        assertEquals(exp + 10, me().score);
        assertEquals(0, me().rank);
        Player bob = TableScreen.findPlayerByName("bob"), cat = TableScreen.findPlayerByName("cat");
        assertEquals(410, bob.money);
        assertEquals(0, bob.rank);
        assertEquals(280, cat.money);
        assertEquals(2, cat.rank);
        // Reading the end result also clears the question number and the game-in-progress flag.
        assertEquals(0, QuizScreen.questionNumber);
        assertFalse(TableScreen.gameInProgress);
        r.release();

        me().setState(3);                             // practice has no ranking
        r = new ResultScreen(game, "END&20&0/7/500&1/7/400");
        ((PacketDispatcher) get(r, "dispatcher")).stop();
        // The list is empty and money stays at 510, so a practice end pays and charges nothing.
        assertEquals(0, ((ItemMenu) get(r, "resultList")).items.size());
        assertEquals(510, me().money);
        r.release();
    }

    @Test
    public void questionRecordsOfAGameAndOfPractice() {
        // In a game record the first field sets the static question index, the second is the
        // label, the third the server answer and the last the value.
        Question g = Question.parse("3&7 + 2 = ?&9&8&5&11", false);
        assertEquals(3, Question.questionIndex);
        assertEquals("7 + 2 = ?", g.label);
        assertEquals("9", g.server);
        assertEquals("11", g.value);
        // A practice record has no index field: the label comes first, the fourth field is the key
        // and the trailing field the priority.
        Question p = Question.parse("7 + 2 = ?&8&5&9&11&2", true);
        assertEquals("7 + 2 = ?", p.label);
        assertEquals("9", p.key);
        assertEquals(2, p.priority);
    }
}
