/*
 * Stand-in for the printer maker's Bluetooth operator (not served): only the flag that the app sets.
 */
package HPRTAndroidSDK;

public class BTOperator {
    public static boolean isShake;
}
