/*
 * Holds process-wide settings as mutable static fields with defaults. AppConfig's constructor
 * overwrites serverUrl, appId and providerId from the application properties or its resource file,
 * and any class can read or change the rest.
 */
package unnamed;

import java.util.Vector;

public final class AppSettings {
    public static int protocolVersion = 3;
    public static String clientVersion = "2.1";
    public static String edition = "V_FULL";
    public static Vector servers = new Vector();
    public static String notice = "";
    public static int timeoutMs = 10000;
    public static String serverUrl = "http://update.example";
    public static int unreadMessages;
    public static boolean updatePending = false;
    public static String appId = "1";
    public static String providerId = "1";
    public static int errorCount = 0;
    public static boolean vibrateOn;
    public static boolean soundOn;
    public static boolean fullscreen = false;
    public static int dailyBonus = 0;
    public static boolean idleTimeout;
}
