/*
 * Stand-in for the printer maker's SDK, which is not served, and for the printer, a device. It
 * plays one printer whose name, firmware version, client ID (hex), Bluetooth address and WiFi
 * address are system properties with defaults: hprt.printer.name, .version, .id, .bt, .wifi.
 * It answers only while a port to its own address is open, and logs the firmware bytes it gets.
 */
package HPRTAndroidSDK;

import android.content.Context;
import android.util.Log;

public class HPRTPrinterHelper {
    private static final String TAG = "HPRTPrinter";
    private static boolean portOpen;
    private static long received;

    public HPRTPrinterHelper(Context context, String printerName) {
    }

    /** "Bluetooth,MAC" or "WiFi,IP,PORT": 0 when it names this printer, else -1. */
    public static int PortOpen(String portSetting) {
        String[] parts = portSetting.split(",");
        String address = parts.length > 1 ? parts[1].trim() : "";
        boolean mine = ("Bluetooth".equals(parts[0]) && address.equalsIgnoreCase(setting("bt", "66:55:44:33:22:11")))
                || ("WiFi".equals(parts[0]) && address.equals(setting("wifi", "127.0.0.1")));
        portOpen = mine;
        received = 0;
        Log.i(TAG, "PortOpen " + portSetting + ": " + (mine ? 0 : -1));
        return mine ? 0 : -1;
    }

    public static void PortClose() {
        portOpen = false;
    }

    public static String getPrintName() throws Exception {
        return answer("name", "HMA300E");
    }

    /** The firmware version. */
    public static String getPrintModel() throws Exception {
        return answer("version", "V1.0.20");
    }

    /** The client ID in hex. */
    public static String getPrintID() throws Exception {
        return answer("id", "1F");
    }

    /** Sends data to the printer: the count written, or -1 with no open port. */
    public static int WriteData(byte[] data) {
        if (!portOpen) {
            return -1;
        }
        received += data.length;
        Log.i(TAG, "firmware bytes received: " + received);
        return data.length;
    }

    public static void logcat(String message) {
        Log.d(TAG, message);
    }

    private static String answer(String key, String def) throws Exception {
        if (!portOpen) {
            throw new Exception("printer port not open");
        }
        return setting(key, def);
    }

    private static String setting(String key, String def) {
        return System.getProperty("hprt.printer." + key, def);
    }
}
