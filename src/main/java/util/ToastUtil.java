/*
 * Routes every message through one static Toast. The first call creates it from that call's
 * context, and later calls change its text and duration and show it again.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

/**
 * Toast单利工具
 *
 */
public class ToastUtil {

	/**
	 * Shared by all methods and never reset, so hideToast only cancels it and the next call reuses
	 * the same object.
	 */
	private static Toast toast;

	/**
	 * The first Toast is created and shown through runOnUiThread so construction happens on the UI
	 * thread.
	 */
	public static void showShort(final Activity cx, final CharSequence msg) {
		if (toast == null) {
			cx.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					toast = Toast.makeText(cx, msg, Toast.LENGTH_SHORT);
					toast.show();
				}
			});
			return;
		} else {
			toast.setText(msg);
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.show();
	}

	/**
	 * msg is a string resource id, which both makeText and setText resolve.
	 */
	public static void showShort(Context cx, int msg) {
		if (toast == null) {
			toast = Toast.makeText(cx, msg, Toast.LENGTH_SHORT);
		} else {
			toast.setText(msg);
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.show();
	}

	public static void showLong(Context cx, CharSequence msg) {
		if (toast == null) {
			toast = Toast.makeText(cx, msg, Toast.LENGTH_LONG);
		} else {
			toast.setText(msg);
			toast.setDuration(Toast.LENGTH_LONG);
		}
		toast.show();
	}

	public static void showLong(Context cx, int msg) {
		if (toast == null) {
			toast = Toast.makeText(cx, msg, Toast.LENGTH_LONG);
		} else {
			toast.setText(msg);
			toast.setDuration(Toast.LENGTH_LONG);
		}
		toast.show();
	}

	/**
	 * Each call sets the shared Toast's text and duration.
	 */
	public static void show(Context cx, CharSequence msg,int LENGTH) {
		// LENGTH is passed straight through, so callers supply a Toast duration constant.
		if (toast == null) {
			toast = Toast.makeText(cx, msg, LENGTH);
		} else {
			toast.setText(msg);
			toast.setDuration(LENGTH);
		}
		toast.show();
	}

	public static void show(Context cx, int msg,int LENGTH) {
		if (toast == null) {
			toast = Toast.makeText(cx, msg, LENGTH);
		} else {
			toast.setText(msg);
			toast.setDuration(LENGTH);
		}
		toast.show();
	}

	/**
	 * Does nothing before the first Toast has been created.
	 */
	public static void hideToast() {
		if (toast != null)
			toast.cancel();
	}

}
