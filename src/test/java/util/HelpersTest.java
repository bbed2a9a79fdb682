/*
 * Covers the small helpers: MD5's hex output, TransValue's defaults, OtherUtil's byte formatting
 * and preference store, ToastUtil's shared toast and DialogUtils' dialog. Tests that need a
 * context build a plain Activity.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import download.hprt.com.hprtdownload.R;
import download.hprt.com.hprtdownload.ui.MD5;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void md5IsLowerCaseHexOf32Digits() {
        // Checks the digests of abc and of the empty string, each 32 lowercase hex digits.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.MD5("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5.MD5(""));
    }

    @Test
    public void transValueGivesDefaultForMissingOrNull() {
        TransValue values = new TransValue();
        values.put("port", 9100);
        values.put("name", null);
        // get with a default returns the default when the key is missing or maps to null, while
        // the one-argument get returns null for a null value.
        assertEquals(9100, values.get("port", 0));
        assertEquals(5, values.get("missing", 5));
        // The cast to Object selects the overload that takes a default for a String value.
        assertEquals("none", values.get("name", (Object) "none"));
        assertNull(values.get("name"));
    }

    @Test
    public void otherUtilBytesAndPreferences() {
        // Each byte is written as a signed decimal followed by a space, so -1 stays -1; null gives
        // an empty string.
        assertEquals("1 -1 0 ", OtherUtil.bytetoString(new byte[]{1, -1, 0}));
        assertEquals("", OtherUtil.bytetoString(null));
        Activity activity = Robolectric.setupActivity(Activity.class);
        // A key that was never written reads as the empty string.
        assertEquals("", OtherUtil.ReadSharedPreferences(activity, "ETHERNET_IP"));
        OtherUtil.WriteSharedPreferences(activity, "ETHERNET_IP", "127.0.0.1");
        // Written through the activity and read through the application context, so both must
        // reach the same preference file.
        assertEquals("127.0.0.1", OtherUtil.ReadSharedPreferences(activity.getApplicationContext(), "ETHERNET_IP"));
    }

    @Test
    public void toastIsSharedAndItsTextReplaced() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Clears the static toast so that the first call must create it.
        ReflectionHelpers.setStaticField(ToastUtil.class, "toast", null);
        // Called from a worker thread; the toast text appears only after the main looper is idled,
        // so the call is posted to the main thread.
        Thread worker = new Thread(() -> ToastUtil.showShort(activity, "连接中"));
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("连接中", ShadowToast.getTextOfLatestToast());
        Toast first = ShadowToast.getLatestToast();
        ToastUtil.showLong(activity, "连接失败");
        // The second call must reuse the same Toast instance and only replace its text.
        assertSame(first, ShadowToast.getLatestToast());
        assertEquals("连接失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dialogWithLayoutShownUnlessFinishing() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Dialog dialog = DialogUtils.showDialog(activity, R.layout.pop_window, R.style.AppTheme);
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.pop_wart_image) != null);
        activity.finish();
        // After finish(), the helper still returns a dialog, but it is not shown.
        assertFalse(DialogUtils.showDialog(activity, R.layout.pop_window, R.style.AppTheme).isShowing());
    }
}
