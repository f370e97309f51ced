/*
 * Starts the MIDlet, waits 1.5 s, and checks that the login screen shows and the error output
 * holds no exception.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void theMidletStartsOnTheLoginScreen() throws Exception {
        GameHarness.start();
        GameHarness.sleep(1500);
        assertTrue(GameHarness.scene() instanceof LoginScreen);
        assertFalse(GameHarness.errors(), GameHarness.errors().contains("Exception"));
    }
}
