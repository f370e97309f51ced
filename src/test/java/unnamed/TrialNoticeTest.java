/*
 * Checks the trial count the V_OVI edition keeps in the PiPoOnlineOvi record store, and the notice
 * screen that count drives. startAs restarts the game under an edition, optionally with emptied
 * stores, and waits for the notice or the login screen. stored() reopens the store to read what
 * the game wrote. From empty stores, V_OVI reads 9 after one start and 8 after the next, a count
 * of 0 becomes -1 and the notice can only quit, and V_FULL leaves 10.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

import com.rennovel.game.OviStoreRms;

import standin.StandInServer;

/** The V_OVI edition's trial notice and the store registration that makes the copy full. */
public class TrialNoticeTest {

    /** A new start of the game as the given edition; firstStart empties the record stores first. */
    static AppContext startAs(String edition, boolean firstStart) throws Exception {
        start();
        // The edition is set between start and restart so the restarted game reads the new value.
        AppSettings.edition = edition;
        restart(firstStart);
        waitFor("the first scene", () -> scene() instanceof TrialNoticeScreen || scene() instanceof LoginScreen);
        return scene();
    }

    static OviStoreRms stored() {
        OviStoreRms ovi = new OviStoreRms("PiPoOnlineOvi");
        // Opening and closing loads the stored count and flag into the object's fields, and each
        // call sees the game's latest writes.
        ovi.open();
        ovi.close();
        return ovi;
    }

    static String notice(AppContext trial) throws Exception {
        DialogView dialog = LobbyPath.field(trial, "notice");
        waitFor("the notice's text", () -> dialog.statusText.startsWith("B\u1ea3n"));   // a frame writes it
        return dialog.statusText;
    }

    @After
    public void fullEditionAgain() {
        // Edition, vibrate flag and paid flag are static and changed by these tests, so they go
        // back to the full, unpaid defaults.
        AppSettings.edition = "V_FULL";
        AppSettings.vibrateOn = false;
        StandInServer.STORE_PAID = false;
    }

    @Test
    public void eachTrialStartCountsDownTellsWhatIsLeftAndLeadsToTheLoginScreen() throws Exception {
        AppContext trial = startAs("V_OVI", true);
        assertTrue(trial instanceof TrialNoticeScreen);
        // One V_OVI start from empty stores takes the count from 10 to 9.
        assertEquals(9, stored().count);
        assertEquals("B\u1ea3n d\u00f9ng th\u1eed: c\u00f2n 9 l\u1ea7n s\u1eed d\u1ee5ng.", notice(trial));
        key(FIRE);
        awaitScene(LoginScreen.class);
        assertTrue(startAs("V_OVI", false) instanceof TrialNoticeScreen);
        assertEquals(8, stored().count);
    }

    @Test
    public void aUsedUpTrialOnlyQuits() throws Exception {
        startAs("V_OVI", true);
        OviStoreRms ovi = stored();
        ovi.setCount(0);                                               // as the tenth start left it
        AppContext trial = startAs("V_OVI", false);
        // A start at count 0 stores -1 and shows the used-up text.
        assertEquals(-1, stored().count);
        assertEquals("B\u1ea3n d\u00f9ng th\u1eed \u0111\u00e3 h\u1ebft l\u01b0\u1ee3t s\u1eed d\u1ee5ng. H\u00e3y mua b\u1ea3n \u0111\u1ea7y \u0111\u1ee7 \u0111\u1ec3 ti\u1ebfp t\u1ee5c ch\u01a1i.",
                notice(trial));
        // Neither the left soft key nor a tap leaves the notice; only FIRE acts, and here it ends
        // the MIDlet.
        key(SOFT_LEFT);
        tap(120, 160);
        assertTrue(scene() instanceof TrialNoticeScreen);
        key(FIRE);
        waitFor("the MIDlet destroyed", () -> MIDletBridge.getCurrentMIDlet() != midlet);
        assertTrue(scene() instanceof TrialNoticeScreen);              // it never reached the login screen
    }

    @Test
    public void theFullEditionNeverShowsTheNotice() throws Exception {
        assertTrue(startAs("V_FULL", true) instanceof LoginScreen);
        assertEquals(10, stored().count);
    }

    @Test
    public void anUnpaidStoreRegistrationLeavesTheCopyATrial() throws Exception {
        startAs("V_OVI", true);
        // With vibrateOn set, as in the paid test, registration goes through the store request,
        // but the server's paid flag stays false here.
        AppSettings.vibrateOn = true;
        key(FIRE);
        LoginScreen login = awaitScene(LoginScreen.class);
        waitFor("the welcome guide", () -> login.state == 4);
        key(SOFT_LEFT);
        LoginJobsTest.fill("thu", "abc", "abc");
        key(FIRE);
        waitFor("the activation prompt", () -> login.state == 4);       // registered as a plain account
        assertEquals("V_OVI", AppSettings.edition);
        // An unpaid registration keeps the V_OVI edition and leaves the first-run flag at 0.
        assertEquals(0, stored().firstRunFlag);
    }

    @Test
    public void theStoreRegistrationMarksTheCopyFull() throws Exception {
        startAs("V_OVI", true);
        AppSettings.vibrateOn = true;                                  // the store edition registers with 086
        StandInServer.STORE_PAID = true;                               // a paid copy, set by this test alone
        key(FIRE);
        LoginScreen login = awaitScene(LoginScreen.class);
        waitFor("the welcome guide", () -> login.state == 4);
        key(SOFT_LEFT);                                                // the register form
        LoginJobsTest.fill("ovi", "abc", "abc");
        key(FIRE);
        // Waits on the game's own store object, since the flag is written there before anything
        // reopens the store.
        waitFor("the copy marked full", () -> game.app.oviStoreRMS.firstRunFlag == 1);
        assertTrue(LoginJobsTest.sent(0, "086RQ##0##ovi##abc##"));
        assertEquals("V_FULL", AppSettings.edition);
        assertEquals(1, stored().firstRunFlag);
        // With the flag at 1, a later V_OVI start goes straight to login and skips the notice.
        assertTrue(startAs("V_OVI", false) instanceof LoginScreen);
    }
}
