package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletEntry;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;

import standin.StandInServer;

import com.rennovel.game.PiPoGame;
import com.rennovel.game.PiPoOnline;

/**
 * Starts the stand-in server on loopback and the real MIDlet in MicroEmulator's headless mode, then
 * drives it with key presses and taps through the emulator's display, as a user does.
 */
public final class GameHarness {

    public static StandInServer server;
    public static PiPoOnline midlet;
    public static PiPoGame game;
    private static final ByteArrayOutputStream errors = new ByteArrayOutputStream();

    static {
        StandInServer.HOST = System.getProperty("test.host", "127.0.0.1");
    }

    private GameHarness() {
    }

    /** Starts the game once per test JVM; jad names the app-property file. */
    public static void start(String jad) throws Exception {
        if (midlet != null)
            return;
        final PrintStream err = System.err;
        System.setErr(new PrintStream(new java.io.OutputStream() {
            public void write(int b) {
                err.write(b);
                synchronized (errors) {
                    errors.write(b);
                }
            }
        }, true));
        server = StandInServer.start(8888);
        Thread emulator = new Thread(() -> Headless.main(new String[] { "--resizableDevice", "240", "320",
                "--propertiesjad", jad, "--rms", "memory", "--appclassloader", "system",
                "com.rennovel.game.PiPoOnline" }));
        emulator.setDaemon(true);
        emulator.start();
        waitFor("the MIDlet's canvas", () -> MIDletBridge.getCurrentMIDlet() instanceof PiPoOnline
                && ((PiPoOnline) MIDletBridge.getCurrentMIDlet()).pipoGame != null
                && ((PiPoOnline) MIDletBridge.getCurrentMIDlet()).pipoGame.isShown());
        midlet = (PiPoOnline) MIDletBridge.getCurrentMIDlet();
        game = midlet.pipoGame;
        // The phone's launcher lists the game, so restart() can start it again from there.
        Launcher.addMIDletEntry(new MIDletEntry("PiPoOnline", PiPoOnline.class));
    }

    /**
     * The user leaves the game (the phone ends it with destroyApp, unless it has quit by itself) and
     * starts it again from the launcher, in this JVM. With freshInstall the record stores are
     * deleted in between (a first start); otherwise they are kept, as on a phone.
     */
    public static void restart(boolean freshInstall) throws Exception {
        PiPoOnline old = midlet;
        if (MIDletBridge.getCurrentMIDlet() == old)
            old.destroyApp(true);
        waitFor("the launcher", () -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
        String[] stores = freshInstall ? RecordStore.listRecordStores() : null;
        for (int i = 0; stores != null && i < stores.length; i++)
            RecordStore.deleteRecordStore(stores[i]);
        Launcher launcher = (Launcher) MIDletBridge.getCurrentMIDlet();
        java.lang.reflect.Field list = Launcher.class.getDeclaredField("menuList");
        list.setAccessible(true);
        // the launcher's select; a key press for it could reach the new game as well
        launcher.commandAction(javax.microedition.lcdui.List.SELECT_COMMAND, (javax.microedition.lcdui.Displayable) list.get(launcher));
        waitFor("the game again", () -> MIDletBridge.getCurrentMIDlet() instanceof PiPoOnline
                && MIDletBridge.getCurrentMIDlet() != old && ((PiPoOnline) MIDletBridge.getCurrentMIDlet()).pipoGame != null
                && ((PiPoOnline) MIDletBridge.getCurrentMIDlet()).pipoGame.isShown());
        midlet = (PiPoOnline) MIDletBridge.getCurrentMIDlet();
        game = midlet.pipoGame;
    }

    /** The README's game.jad, with the master server on this run's loopback address (-Dtest.host). */
    public static void start() throws Exception {
        start(jad(""));
    }

    public static String jad(String extraLines) throws Exception {
        java.io.File f = java.io.File.createTempFile("game", ".jad");
        f.deleteOnExit();
        String text = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("game.jad")), "UTF-8");
        java.nio.file.Files.write(f.toPath(), (text.replace("master: 127.0.0.1", "master: " + StandInServer.HOST)
                + extraLines).getBytes("UTF-8"));
        return f.getPath();
    }

    public static AppContext scene() {
        return game.getScene();
    }

    public static <T> T awaitScene(Class<T> type) {
        waitFor(type.getSimpleName(), () -> type.isInstance(scene()));
        return type.cast(scene());
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what + "; scene " + scene());
            sleep(20);
        }
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** A key press as the device delivers it, then a few frames for the game to act. */
    public static void key(int keyCode) {
        DisplayAccess display = display();                             // a key that quits ends the MIDlet's context
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
        sleep(150);
    }

    public static void type(String text) {
        for (int i = 0; i < text.length(); i++)
            key(text.charAt(i));
    }

    public static void tap(int x, int y) {
        DisplayAccess display = display();
        display.pointerPressed(x, y);
        display.pointerReleased(x, y);
        sleep(150);
    }

    public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    /** What the game printed to standard error since the start. */
    public static String errors() {
        synchronized (errors) {
            return errors.toString();
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
