/*
 * Thin wrapper that writes info-level messages to Android's Log.
 */
package util;

import android.util.Log;

/**
 * Debug log.
 */
public class DLog {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
