package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;
import static unnamed.LobbyPath.field;
import static unnamed.LobbyPath.menu;
import static unnamed.LobbyPath.popup;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInServer;

/**
 * Top players, mailbox, friends, password change, avatar shop, top-up and the unread badge: the
 * room list (LobbyScreen) and its widgets. One account per test.
 */
public class LobbyJobsTest {

    @BeforeClass
    public static void startTheGame() throws Exception {
        // The login pushes (115, 89) must reach the room list, not the server list it replaces,
        // also on a busy machine.
        StandInServer.SWITCH_DELAY_MS = 1500;
        start();
    }

    @Test
    public void topPlayersShowsEachTabOfTheServersListsAndKeysMove() throws Exception {
        // rankbob asks the server for the same lists over the wire, so each screen tab can be
        // compared with the server's own answer.
        try (WirePlayer watcher = WirePlayer.seated("rankbob", 5)) {
            LobbyScreen lobby = LobbyPath.lobby("rankzoe");
            menu(2);
            RankScreen ranks = popup(lobby, RankScreen.class);
            // The request code behind each tab, in tab order; code 43 goes out as "043RQ".
            int[] codes = { 43, 44, 59, 63 };
            for (int tab = 0; tab < 4; tab++) {
                int shown = tab;
                // A tab counts as shown once it is selected and its dirty flag is clear.
                waitFor("tab " + tab, () -> RankScreen.getSelectedIndex(ranks) == shown && !ranks.dirty);
                watcher.send("0" + codes[tab] + "RQ");
                List<String> names = new ArrayList<>();
                // Rows are split by '&', and each row is a '/'-separated record with the name
                // first.
                for (String row : watcher.await(codes[tab]).split("&"))
                    names.add(row.split("/")[0]);
                List<String> listed = new ArrayList<>();
                for (int i = 0; i < ranks.panel.items.size(); i++) {
                    Object item = ranks.panel.getItem(i);
                    listed.add(field(item, "name"));
                    if ("rankzoe".equals(field(item, "name")))   // money and exp in their places
                        assertEquals(1500, (int) (Integer) field(item, "money"));
                }
                assertEquals(names, listed);
                key(LEFT);                         // the next tab
            }
            // After the four LEFTs the selection is on the first row, and DOWN and UP each move it
            // one row.
            assertEquals(0, ranks.panel.selected);
            key(DOWN);
            assertEquals(1, ranks.panel.selected);
            key(UP);
            assertEquals(0, ranks.panel.selected);
            // SOFT_RIGHT closes the rank popup, which then loses focus.
            key(SOFT_RIGHT);
            assertFalse(ranks.focused);
        }
    }

    @Test
    public void theMailboxOpensAMessageAsReadAndAnswersFriendRequests() throws Exception {
        WirePlayer.register("maya", "pw");
        try (WirePlayer kim = WirePlayer.seated("mailkim", 5); WirePlayer lee = WirePlayer.seated("maillee", 5)) {
            // kim and then lee each send maya a friend request, code 028, before she logs in.
            kim.send("028RQ##maya");
            kim.await(28);
            lee.send("028RQ##maya");
            lee.await(28);
            // The badge count is global, so the test counts from its current value rather than
            // from zero.
            int before = AppSettings.unreadMessages;
            LobbyScreen lobby = LobbyPath.lobby("maya");
            waitFor("the unread welcome", () -> AppSettings.unreadMessages == before + 1);
            menu(3);
            MessageScreen mail = popup(lobby, MessageScreen.class);
            // originX back at 0 is what these tests take as a tab's reply being handled; here that
            // reply is the one welcome message.
            waitFor("the system messages", () -> mail.messageList.items.size() == 1 && mail.originX == 0);
            key(FIRE);                             // opens the welcome message
            assertEquals(1, (int) (Integer) field(mail, "mode"));
            key(FIRE);
            // Three LEFTs walk the tabs to the friend requests, waiting on each tab's reply in
            // turn.
            for (int tab = 1; tab <= 3; tab++) {
                key(LEFT);
                waitFor("tab " + tab, () -> mail.originX == 0);
            }
            waitFor("the two requests", () -> mail.messageList.items.size() == 2);
            // lee, who asked last, heads the list.
            assertEquals("maillee", ((MessageRow) mail.messageList.getItem(0)).item.sender);
            key(FIRE);
            key(FIRE);                             // accepts lee
            // The accept reaches lee as message 115.
            lee.await(115);                        // lee is told by a system message
            key(FIRE);
            key(SOFT_RIGHT);                       // rejects kim
            key(RIGHT);
            // Leaving the tab and coming back fetches the requests anew, and "%" is the reply the
            // list gets when none remain.
            key(LEFT);                             // the requests again, from the server: none left
            waitFor("an empty list", () -> "%".equals(field(mail, "pendingData")));
            key(SOFT_RIGHT);
            key(SOFT_RIGHT);                       // back to the server list
            awaitScene(HomeScreen.class);
            // The message arrives while maya is on the server list, so only the next lobby visit
            // counts it.
            lee.send("025RQ##maya##hello");        // a friend now
            lee.await(25);
            assertEquals(0, AppSettings.unreadMessages);   // the mailbox cleared the badge
            key(FIRE);
            awaitScene(LobbyScreen.class);
            waitFor("the unread count", () -> AppSettings.unreadMessages == 1);
            // The pause gives any late count time to arrive, so a count of 2 from a welcome still
            // marked unread would show.
            sleep(800);
            assertEquals(1, AppSettings.unreadMessages);   // lee's message only: the welcome was read
        }
    }

    @Test
    public void aTabTappedWhileTheMailboxWaitsForItsReplyIsIgnored() throws Exception {
        // tina and tned are friends before tina logs in.
        try (WirePlayer ned = LobbyPath.befriend("tina", "tned")) {
            for (int i = 0; i < 4; i++) {          // four long chats: a reply in two parts
                ned.send("025RQ##tina##a long message to fill the mailbox row, number " + i);
                ned.await(25);
            }
            LobbyScreen lobby = LobbyPath.lobby("tina");
            menu(3);
            MessageScreen mail = popup(lobby, MessageScreen.class);
            waitFor("the system messages", () -> mail.messageList.items.size() == 1 && mail.originX == 0);
            // Stretches the pause between the two parts of the chat reply so the tap below lands
            // between them; the finally block puts back 30.
            StandInServer.FRAGMENT_PAUSE_MS = 1500;
            try {
                key(LEFT);                         // the chat tab
                waitFor("the request", () -> mail.originX == 1);
                // The tap on the system tab arrives before the chat reply is complete and must be
                // ignored: the chat tab stays selected and loads all four of tned's messages.
                tap(33, 20);                       // the system tab, while the reply is on its way
                waitFor("the chats", () -> mail.originX == 0);
            } finally {
                StandInServer.FRAGMENT_PAUSE_MS = 30;
            }
            assertEquals(1, MessageScreen.getTabIndex(mail));
            assertEquals(4, mail.messageList.items.size());
            assertEquals("tned", ((MessageRow) mail.messageList.getItem(0)).item.sender);
        }
    }

    @Test
    public void aMessageToAFriendReachesTheFriend() throws Exception {
        try (WirePlayer ned = LobbyPath.befriend("fion", "fned")) {
            int before = AppSettings.unreadMessages;
            LobbyScreen lobby = LobbyPath.lobby("fion");
            waitFor("the welcome message", () -> AppSettings.unreadMessages == before + 1);
            // Item 4 opens the friends screen, which lists tned as the only friend.
            menu(4);
            FriendMessageScreen friends = popup(lobby, FriendMessageScreen.class);
            waitFor("the friend", () -> friends.messageList.items.size() == 1);
            ned.send("025RQ##fion##hi");           // one message while the friends screen is open
            // The count must rise by exactly one for this message, and the pause below would catch
            // a second count.
            waitFor("the message counted", () -> AppSettings.unreadMessages >= before + 2);
            sleep(300);
            assertEquals(before + 2, AppSettings.unreadMessages);
            assertEquals("fned", ((PlayerSprite) friends.messageList.getItem(0)).playerName);
            // FIRE on the friend opens the entry, the next FIRE sends the typed text, and the
            // server tells tned by message 115.
            key(FIRE);
            type("hello");
            key(FIRE);
            ned.await(115);
            // tned reads the chat list back over the wire, and a record holding /fion/hello/ shows
            // the server stored the message.
            ned.send("027RQ##2##0");
            assertTrue(ned.await(27).contains("/fion/hello/"));
        }
    }

    @Test
    public void theMailboxShortensALongLineAndListsItsRequestsFromTheTopAfterAnAnswer() throws Exception {
        List<WirePlayer> askers = new ArrayList<>();
        // Lets the ten askers be seated quickly; the delay is set back to 1500 before mox logs in,
        // and again in finally.
        StandInServer.SWITCH_DELAY_MS = 0;             // no game screen waits on the askers' tables
        try (WirePlayer ned = LobbyPath.befriend("mox", "moxned")) {
            for (int i = 0; i < 10; i++) {             // one more than the list's 9 rows
                askers.add(WirePlayer.seated("moxask" + i, 5));
                askers.get(i).send("028RQ##mox");
                askers.get(i).await(28);
            }
            StandInServer.SWITCH_DELAY_MS = 1500;
            LobbyScreen lobby = LobbyPath.lobby("mox");
            String fits = "moxned: ";                  // the longest line that fits the row with "..."
            // Grows the line one character at a time while it plus "a..." stays under the row
            // width, the screen width less 30. If it stops at "moxned: aaaa", the message sent is
            // "aaaaa", and the row must show "moxned: aaaa...".
            while (BitmapFont.textWidth(fits + "a...") < lobby.getWidth() - 30)
                fits += "a";
            // substring(8) drops "moxned: ", the sender prefix the row adds, so only the text plus
            // one extra character is sent.
            ned.send("025RQ##mox##" + fits.substring(8) + "a");   // too long by its last character
            ned.await(25);
            menu(3);
            MessageScreen mail = popup(lobby, MessageScreen.class);
            waitFor("the system messages", () -> mail.originX == 0);
            // One LEFT reaches the chat tab, and two more reach the requests.
            key(LEFT);
            waitFor("the chat message", () -> mail.originX == 0 && mail.messageList.items.size() == 1);
            assertEquals(fits + "...", ((MessageRow) mail.messageList.getItem(0)).item.displayText);
            key(LEFT);
            key(LEFT);
            waitFor("the requests", () -> mail.originX == 0 && mail.messageList.items.size() == 10);
            // Presses DOWN at most 20 times, stopping once the tenth row, index 9, is selected.
            for (int i = 0; i < 20 && mail.messageList.selected < 9; i++)
                key(DOWN);                             // the last step scrolls the list a row
            key(FIRE);
            key(FIRE);                                 // accepts the last request
            // After the accept, the list must be drawn from the top again: its first row at the
            // list's originY and the selection back on row 0.
            waitFor("the rows from the list's top", () -> mail.messageList.getItem(0).getY() == mail.messageList.originY);
            assertEquals(0, mail.messageList.selected);
        } finally {
            // The delay is restored and every asker closed whether or not the test passed.
            StandInServer.SWITCH_DELAY_MS = 1500;
            for (WirePlayer p : askers)
                p.close();
        }
    }

    @Test
    public void anEmptyFriendListSaysSo() throws Exception {
        LobbyScreen lobby = LobbyPath.lobby("solo");
        menu(4);
        // solo has no friends, so item 4 shows an error in state 1 and opens no popup.
        waitFor("the notice", () -> lobby.state == 1);
        assertEquals("Danh s\u00e1ch b\u1ea1n b\u00e8 tr\u1ed1ng", ((DialogView) field(lobby, "errorBox")).statusText);
        assertNull(lobby.popup);
    }

    @Test
    public void aPasswordChangedInTheLobbyIsTheOneForTheNextLogin() throws Exception {
        LobbyScreen lobby = LobbyPath.lobby("pia");
        // Item 5 goes straight to a password entry in state 5.
        menu(5);
        assertEquals(5, lobby.state);
        type("newpw");
        key(FIRE);
        waitFor("the answer", () -> lobby.state == 1);
        assertEquals("\u0110\u1ed5i m\u1eadt kh\u1ea9u th\u00e0nh c\u00f4ng", ((DialogView) field(lobby, "errorBox")).statusText);
        key(FIRE);
        key(SOFT_RIGHT);                           // to the server list, and the same server again
        awaitScene(HomeScreen.class);
        key(FIRE);
        awaitScene(LobbyScreen.class);
        // Logging in again with newpw must reach the server list, which proves the server kept the
        // new password.
        LobbyPath.serverList("pia", "newpw");
    }

    @Test
    public void anAvatarCostsWhatTheServerChargesAndTooFewCoinsAreRefused() throws Exception {
        LobbyScreen lobby = LobbyPath.lobby("sam");
        menu(1);
        AvatarShopScreen shop = popup(lobby, AvatarShopScreen.class);
        // Two RIGHTs select the third avatar, listed at 200.
        key(RIGHT);
        key(RIGHT);
        assertEquals(200, ((PlayerBadge[]) field(shop, "items"))[2].price);   // the listed price
        key(FIRE);
        // originX 2 marks the shop's result dialog, and the pause lets the rest of the reply
        // settle.
        waitFor("the purchase", () -> shop.originX == 2);
        sleep(100);                                // the rest of the reply's handling
        assertEquals("\u0110\u1ed5i avatar th\u00e0nh c\u00f4ng", ((DialogView) field(shop, "resultDialog")).statusText);
        // Worked: 1500 - 200 = 1300, and the avatar frame becomes 2.
        assertEquals(1300, game.app.myPlayer.money);
        assertEquals(2, game.app.myPlayer.frame);
        key(FIRE);
        key(DOWN);
        key(DOWN);                                 // avatar 8, 2000 xu
        // 2000 is above 1300, so the server refuses the purchase and money and frame stay as they
        // were.
        key(FIRE);
        waitFor("the refusal", () -> shop.originX == 2);
        sleep(100);
        assertEquals("\u0110\u1ed5i avatar th\u1ea5t b\u1ea1i", ((DialogView) field(shop, "resultDialog")).statusText);
        assertEquals(1300, game.app.myPlayer.money);
        assertEquals(2, game.app.myPlayer.frame);
        // A fresh login reads the money from the server, so 1300 shows the charge was kept there
        // too.
        LobbyPath.serverList("sam", "pw");
        assertEquals(1300, game.app.myPlayer.money);   // what the server kept
    }

    @Test
    public void topUpBySmsSendsNothingHereAndTheCardEntryShowsThePayCardText() throws Exception {
        LobbyScreen lobby = LobbyPath.lobby("tia");
        menu(0);
        TopUpScreen topUp = popup(lobby, TopUpScreen.class);
        // The first two offers are SMS offers; each ends in the same dialog text, and DOWN then
        // moves to the next offer.
        for (int offer = 0; offer < 2; offer++) {
            key(FIRE);
            waitFor("the SMS result", () -> topUp.originX == 2);
            assertEquals("Kh\u00f4ng th\u1ec3 g\u1eedi tin nh\u1eafn !", ((DialogView) field(topUp, "dialog")).statusText);
            key(FIRE);
            key(DOWN);
        }
        // The third offer is the card entry, whose dialog opens at once with no reply to wait for
        // and names the account.
        key(FIRE);
        assertEquals(2, topUp.originX);
        String text = ((DialogView) field(topUp, "dialog")).statusText;
        assertTrue(text, text.startsWith("Nap the cao cho tai khoan tia "));
        // Neither kind of offer changes the coins.
        assertEquals(1500, game.app.myPlayer.money);
    }

    @Test
    public void aPlayerOutOfCoinsIsGrantedCoinsAtTheNextLogin() throws Exception {
        LobbyScreen lobby = LobbyPath.lobby("lou");
        menu(1);
        AvatarShopScreen shop = popup(lobby, AvatarShopScreen.class);
        key(DOWN);
        key(DOWN);
        // Avatar 7 costs all 1500 coins, leaving 0.
        key(RIGHT);                                // avatar 7, 1500 xu: all the coins
        key(FIRE);
        waitFor("the purchase", () -> shop.originX == 2);
        sleep(100);                                // the rest of the reply's handling
        assertEquals(0, game.app.myPlayer.money);
        key(FIRE);
        // Closes the dialog and the shop, leaves to the server list, then enters the lobby again.
        key(SOFT_RIGHT);
        key(SOFT_RIGHT);
        awaitScene(HomeScreen.class);
        key(FIRE);
        LobbyScreen again = awaitScene(LobbyScreen.class);
        // At this login the player is granted 1000 coins, and the lobby shows the notice in state
        // 6.
        waitFor("the grant notice", () -> again.state == 6);
        assertEquals(GameMessages.lowCoinsMessage(1000), ((DialogView) field(again, "noticeBox")).statusText);
        assertEquals(1000, game.app.myPlayer.money);
        key(FIRE);
        // FIRE dismisses the notice and returns the lobby to state 0.
        assertEquals(0, again.state);
    }

    @Test
    public void aLostConnectionsMessageTappedOkLeadsToTheServerList() throws Exception {
        LobbyScreen lobby = LobbyPath.lobby("olga");
        // Stopping the server cuts the connection, and the lobby must show its error in state 1.
        server.stop();
        try {
            waitFor("the connection error", () -> lobby.state == 1);
            tap(120, 270);                         // the box's OK, above the soft keys
            awaitScene(HomeScreen.class);
        } finally {
            // The server is started again whatever happens, so later tests have one on port 8888.
            server = StandInServer.start(8888);
        }
    }

    @Test
    public void aShopOrMailboxLeftWithTheConnectionLostClosesToItsMessage() throws Exception {
        for (int widget = 1; widget <= 3; widget += 2) {   // the avatar shop, then the mailbox
            LobbyScreen lobby = LobbyPath.lobby("vera");
            menu(widget);
            Class<? extends BaseWidget> type = widget == 1 ? AvatarShopScreen.class : MessageScreen.class;
            BaseWidget open = popup(lobby, type);
            // Waits for the widget's first reply so the connection is lost under an open, loaded
            // widget.
            waitFor("the widget's first reply", () -> open.originX == 0);
            server.stop();
            try {
                waitFor("the lost connection", () -> !game.isConnected());
                key(widget == 1 ? FIRE : LEFT);        // a purchase, a tab: nothing can be sent
                key(SOFT_RIGHT);
                // Closing the widget must bring up the lobby's connection error.
                waitFor("the connection error", () -> lobby.state == 1);
            } finally {
                // Restarted on each pass, so the mailbox pass logs in against a running server.
                server = StandInServer.start(8888);
            }
        }
    }

    @Test
    public void theUnreadBadgeCountsTheServersMessagePushes() throws Exception {
        // bben is bia's friend, so his message reaches her as a push.
        try (WirePlayer ben = LobbyPath.befriend("bia", "bben")) {
            int before = AppSettings.unreadMessages;
            LobbyPath.lobby("bia");
            waitFor("the welcome message", () -> AppSettings.unreadMessages == before + 1);
            ben.send("025RQ##bia##hi");
            // Each pushed message raises the badge by exactly one.
            waitFor("a new message", () -> AppSettings.unreadMessages == before + 2);
        }
    }
}
