package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;

import javax.microedition.lcdui.game.Sprite;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.rennovel.game.Question;

import standin.StandInServer;

/** One game of ten questions between the player (host) and a second player: start, rounds, results. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameJobsTest extends TableSupport {

    /**
     * Shared by all the ordered tests and closed once, after the last of them.
     */
    static WirePlayer bob;
    /**
     * The player's coins just before the game starts, the base for every later money check: each
     * right answer adds the bet of 20 and each wrong one takes 20 away.
     */
    static int coins;

    /**
     * Runs once before the first test, so every round of the game uses these shortened timings.
     */
    @BeforeClass
    public static void shortGame() {
        StandInServer.QUESTION_MS = 4000;
        StandInServer.ROUND_GRACE_MS = 500;
        StandInServer.ROUND_PAUSE_MS = 3000;             // past the quiz screen's 2 s answer display
        StandInServer.START_COINS = 400;               // 900 with the daily bonus: level 1, under 1000
    }

    @AfterClass
    public static void bobLeaves() throws Exception {
        if (bob != null)
            bob.close();
    }

    @Test
    public void job04_hostStartsTheGameOnceTheGuestIsReady() throws Exception {
        enterTable("gina");
        TableScreen t = table();
        // Bob joins over the wire, and the table must show him in chair 1 before the bet is set.
        bob = WirePlayer.seated("bob", 0);
        waitFor("bob's chair", () -> seatOf(t, "bob") == 1);
        // The menu item opens the bet entry in mode 4, and the 20 typed there reaches bob as the
        // body of message 103.
        menu(1);
        waitMode(4);
        type("20");
        key(FIRE);
        assertEquals("20", bob.await(103));
        waitMode(0);
        // Firing in mode 0 asks to start, but with bob not ready it opens the error dialog in mode
        // 1 instead.
        key(FIRE);                                    // bob is not ready yet
        waitMode(1);
        assertEquals("Ng\u01b0\u1eddi ch\u01a1i ch\u01b0a s\u1eb5n s\u00e0ng", dialog(t, "errorDialog"));
        key(FIRE);
        // Bob's ready request makes the table mark his chair with state 1 before the start is
        // tried again.
        bob.send("008RQ");
        waitFor("bob's ready mark", () -> seat(t, 1).state == 1);
        coins = me().money;
        key(FIRE);
        awaitScene(QuizScreen.class);
        assertEquals(1, QuizScreen.questionNumber);
        assertTrue(TableScreen.gameInProgress);
    }

    @Test
    public void job05_aRoundAnsweredInTimeByKeyThenByTap() throws Exception {
        QuizScreen q = awaitScene(QuizScreen.class);
        Question r = (Question) get(q, "question");
        int right = rightAnswer(r);
        assertEquals(4, new String[] { r.server, r.region, r.key, r.value }.length);
        int clock = (Integer) get(q, "timeLeft");
        // The answer clock must still read 28 to 30 when the test first sees the screen, so the
        // round has close to its full time.
        assertTrue("clock " + clock, clock <= 30 && clock >= 28);
        int exp = me().score;
        key(answerKey(right));
        // Only the first key counts, so selectedAnswer keeps the right answer.
        key(answerKey((right + 1) % 4));              // a second answer while the first is judged
        assertEquals(right, QuizScreen.selectedAnswer);
        // Bob waits for message 11 before answering, and he always picks the option after the
        // right one, so he loses every round.
        bob.await(11);
        bob.send("013RQ##" + (right + 1) % 4 + "##900");
        waitFor("the right mark", () -> me().answers[0] == 1);
        assertEquals(exp + 1, me().score);
        TableScreen t = awaitScene(TableScreen.class);
        waitFor("the round's results", () -> t.mode == 8);
        // Worked: with the player right, bob wrong and a bet of 20, the player has coins + 20 and
        // bob drops from 400 to 380.
        assertEquals(coins + 20, me().money);
        assertEquals(380, seat(t, 1).money);
        // For right = 2 the line reads "C : " followed by the third option's text.
        assertEquals("ABCD".charAt(right) + " : " + answer(r, right), t.answerText);

        QuizScreen q2 = nextQuestion(q);
        assertEquals(2, QuizScreen.questionNumber);
        Question r2 = (Question) get(q2, "question");
        int wrong = (rightAnswer(r2) + 1) % 4;
        Sprite button = ((Sprite[]) get(q2, "answerSprites"))[wrong];
        // Taps the middle of the wrong option's sprite instead of pressing a key.
        tap(button.getX() + button.getWidth() / 2, button.getY() + button.getHeight() / 2);
        bob.await(11);
        bob.send("013RQ##" + wrong + "##900");
        waitFor("the wrong mark", () -> me().answers[1] == 3);
        assertEquals(exp + 1, me().score);
        waitFor("the second round's results", () -> scene() instanceof TableScreen && ((TableScreen) scene()).mode == 8);
        // Both answered wrong, so the player loses the 20 won in round one and bob falls to 360.
        assertEquals(coins, me().money);
        assertEquals(360, seat((TableScreen) scene(), 1).money);
    }

    @Test
    public void job06_tenQuestionsThenTheRankedResultsLevelUpAndRankStars() throws Exception {
        QuizScreen q = null;
        // Rounds 3 to 10, each answered right by the player and wrong by bob.
        for (int n = 3; n <= 10; n++) {
            q = nextQuestion(q);
            assertEquals(n, QuizScreen.questionNumber);
            int right = rightAnswer((Question) get(q, "question"));
            key(answerKey(right));
            bob.await(11);
            bob.send("013RQ##" + (right + 1) % 4 + "##900");
        }
        ResultScreen res = awaitScene(ResultScreen.class);
        ItemMenu list = (ItemMenu) get(res, "resultList");
        assertEquals(2, list.items.size());
        assertEquals("gina", ((RankCard) list.getItem(0)).label);
        assertEquals(20, get(list.getItem(0), "amount"));
        assertEquals("bob", ((RankCard) list.getItem(1)).label);
        assertEquals(-20, get(list.getItem(1), "amount"));
        // Worked: eight more right rounds add 160 to coins, and winning the game adds one more bet
        // of 20.
        assertEquals(coins + 160 + 20, me().money);
        assertEquals(400 - 200 - 20, seat0(1).money);  // ten wrong answers, then 1 x bet
        key(FIRE);
        TableScreen t = awaitScene(TableScreen.class);
        assertEquals(8, t.mode);
        assertEquals(0, me().rank);              // the winner's star
        assertEquals(1, seat(t, 1).rank);        // "2" on bob's star
        assertNotNull(get(((SeatView[]) get(t, "pos"))[0], "rankSprite"));
        // After the results the table moves to the level-up dialog in mode 9 and pays a bonus of
        // 200, checked below.
        waitFor("the level-up bonus", () -> t.mode == 9);
        assertTrue(dialog(t, "infoDialog").startsWith("Ch\u00fac m\u1eebng b\u1ea1n \u0111\u00e3 l\u00ean c\u1ea5p"));
        assertEquals(coins + 180 + 200, me().money);
        bob.send("035RQ##gina");
        // Bob asks the server about the player, and the reply must start with her name, 2, and the
        // score and money the client shows, so the server holds the same figures.
        assertTrue(bob.await(35).startsWith("gina&2&" + me().score + "&" + me().money + "&"));
        key(FIRE);
        waitMode(0);
        assertFalse(TableScreen.gameInProgress);
    }

    @Test
    public void job09_joiningDuringAGameWatchesReadOnly() throws Exception {
        toLobby();
        bob.send("007RQ##10");                        // bob has 180 coins left: 18 x 10
        assertEquals("SUCCESS", bob.await(7));
        try (WirePlayer carl = WirePlayer.seated("carl", 0)) {
            carl.send("008RQ");
            carl.await(8);
            bob.send("011RQ");                        // bob, now the host, starts a game with carl
            carl.await(11);
            // The player enters while bob and carl's game runs and gets state 2, watching rather
            // than playing.
            TableScreen t = enterRoom();
            assertEquals(2, me().state);
            assertEquals(1, QuizScreen.questionNumber);
            waitFor("bob and carl", () -> seatOf(t, "bob") >= 0 && seatOf(t, "carl") >= 0);
            try (WirePlayer dora = WirePlayer.seated("dora", 0)) {
                waitFor("dora, watching too", () -> seatOf(t, "dora") >= 0 && seat(t, seatOf(t, "dora")).state == 2);
            }
            table();
            key(FIRE);                                // "Dang xem": no ready request
            assertEquals(0, t.mode);
            assertEquals(2, me().state);
            // Both players answer, so the server moves their game to question 2, which the watcher
            // then sees.
            bob.send("013RQ##0##500");
            carl.send("013RQ##1##500");
            QuizScreen q = nextQuestion(null);
            assertEquals(2, QuizScreen.questionNumber);
            // Answer and arrow keys do nothing for a watcher: the screen stays in state 0 and
            // selectedAnswer stays at 0.
            key(answerKey(3));
            key(DOWN);
            assertEquals(0, q.state);
            assertEquals(0, QuizScreen.selectedAnswer);
            // Leaving the quiz returns to the table, still in the watching state.
            key(SOFT_RIGHT);
            awaitScene(TableScreen.class);
            assertEquals(2, me().state);
        }
        // Closing carl ends bob's game, and the test returns only once the player is back in state
        // 0.
        waitFor("the end of bob's game", () -> me().state == 0);
    }

    /** The seated other player by seat, from the static seat list every screen shares. */
    static com.rennovel.game.Player seat0(int k) {
        // Walks the shared seat list and returns null when no player holds seat k.
        for (Object o : TableScreen.visibleSeats)
            if (((com.rennovel.game.Player) o).seat == k)
                return (com.rennovel.game.Player) o;
        return null;
    }

    /** The next question's screen after the one shown (or any, for null). */
    static QuizScreen nextQuestion(QuizScreen prev) {
        // The comparison is by identity, so the screen of the last round does not count, and the
        // new one must also be in state 0.
        waitFor("the next question", () -> scene() instanceof QuizScreen && scene() != prev
                && ((QuizScreen) scene()).state == 0);
        return (QuizScreen) scene();
    }

    /** The key that picks answer i: 1 3 7 9 on a keypad, r u f j on a qwerty keyboard. */
    static int answerKey(int i) {
        // The char code serves as the key code: answer 2 is '7' on a keypad and 'f' on qwerty.
        return (com.rennovel.game.PiPoOnline.keyPad ? "1379" : "rufj").charAt(i);
    }

    static String answer(Question r, int i) {
        // Index 0 to 3 in the order the options are labelled A to D.
        return new String[] { r.server, r.region, r.key, r.value }[i];
    }

    /** The stand-in asks sums, differences and products: "a + b = ?". */
    static int rightAnswer(Question r) {
        // For "6 * 7 = ?" the words are 6, *, 7, =, ?. Any sign other than + or - counts as a
        // product, so v is 42, and the option whose text is "42" gives the index.
        String[] w = r.label.split(" ");
        int a = Integer.parseInt(w[0]), b = Integer.parseInt(w[2]);
        int v = w[1].equals("+") ? a + b : w[1].equals("-") ? a - b : a * b;
        for (int i = 0; i < 4; i++)
            if (answer(r, i).equals(String.valueOf(v)))
                return i;
        // No option matched the computed value, which fails the calling test.
        throw new AssertionError("no right answer in " + r.label);
    }
}
