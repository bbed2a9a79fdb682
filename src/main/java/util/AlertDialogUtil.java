/*
 * Wraps Android dialog building for one Context, which the popup and several show paths cast to
 * Activity. An instance offers a confirm dialog whose OK button calls a listener registered on the
 * instance, and a bottom-anchored popup window. The popup needs setPopupWindow to run first, since
 * popWindow and popView are only assigned there; PopupWindowfindView, showPopupWindow and
 * disPopupWindow all read them afterwards. The static sureDialog and progressDialog build, show
 * and return a dialog without touching instance state.
 */
package util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import download.hprt.com.hprtdownload.R;

/**
 * 对话框
 * 
 */
public class AlertDialogUtil {

	public Context context;
	private PopupWindow popWindow;
	/**
	 * Read when OK is clicked, not when the dialog is built, so it may be set after showDialog as
	 * long as that happens before the click.
	 */
	private DialogPositiveButtonListener listener;
	private View popView;

	public AlertDialogUtil(Context context) {
		this.context = context;
	}

	public void showDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(msg);
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.setDialogPositiveButtonListener();
				}
			}
		});
		// A null listener on an AlertDialog button still dismisses the dialog, so Cancel only
		// closes it.
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	public void setDialogPositiveButtonListener(
			DialogPositiveButtonListener listener) {
		this.listener = listener;
	}

	public interface DialogPositiveButtonListener {
		void setDialogPositiveButtonListener();
	}

	/**
	 * Each call replaces both the inflated view and the window, and the window is full width with
	 * height fitted to content. Nothing is built when context is null.
	 */
	public void setPopupWindow(int layout) {
		if (context == null) {
			return;
		}
		popView = View.inflate(context, layout, null);
		popWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		popWindow.setAnimationStyle(R.style.Popupwindow);
		// The ARGB literal gives a translucent black background.
		ColorDrawable dw = new ColorDrawable(0x30000000);
		popWindow.setBackgroundDrawable(dw);
		popWindow.setOutsideTouchable(true);
		popWindow.setTouchable(true);
		popWindow.setFocusable(true);
	}

	/**
	 * Looks the id up in the layout inflated by setPopupWindow.
	 */
	public View PopupWindowfindView(int id) {
		return popView.findViewById(id);
	}

	public void showPopupWindow(final View view) {
		// Returns without effect when there is no context, the Activity is finishing, no window
		// has been built yet, or it is already showing.
		if (context == null || ((Activity) context).isFinishing()
				|| popWindow == null || popWindow.isShowing()){
			return;
		}
		// showAtLocation is posted to the anchor view's queue rather than called directly.
		view.post(new Runnable() {
			@Override
			public void run() {
				popWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}

	public void disPopupWindow() {
		// Mirrors the show guard, but skips when the window is not showing.
		if (context == null || ((Activity) context).isFinishing()
				|| popWindow == null || !popWindow.isShowing()){
			return;
		}
		popWindow.dismiss();
	}

	/**
	 * Returns null when the Activity is finishing, because the dialog is then never shown; context
	 * must be an Activity.
	 */
	public static AlertDialog sureDialog(final Context context, String title, String mess, boolean isNegativeShow, final setSureListener sureListener) {
		AlertDialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(mess);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (sureListener != null)
					sureListener.onSure();
			}
		});
		if (isNegativeShow)
			builder.setNegativeButton("取消", null);
		if (!((Activity)context).isFinishing())
			dialog = builder.show();
		return dialog;
	}

	/**
	 * Only outside touches are blocked from cancelling; the caller must dismiss the returned
	 * dialog.
	 */
	public static ProgressDialog progressDialog(Context context, String title, String mess) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(mess);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}

	public interface setSureListener {
		void onSure();
	}

}
