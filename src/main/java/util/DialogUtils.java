package util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Dialog工具类
 *
 */

public class DialogUtils {



	/**
	 * showDialog加载对话框
	 *
	 * @param context
	 *            :上下文
	 * @param layoutId
	 *            :layout布局文件id
	 * @param style
	 *            对话框主题id
	 * @return 返回句柄
	 */
	public static Dialog showDialog(final Context context, int layoutId, int style) {
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(layoutId, null);
		// The dialog is always built but shown only if the activity is not finishing. The back key
		// cancels it but an outside touch does not.
		Dialog dialog = new Dialog(context, style);
		dialog.setCancelable(true);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		// 判断Activity是否关闭
		if ((context != null) && !((Activity) context).isFinishing()) {
			dialog.show();
		}
		return dialog;
	}

	/**
	 * showDialog 对话框
	 *
	 * @param context
	 *            :上下文
	 * @param title
	 *            对话框标题
	 * @param message
	 *            对话框内容
	 * @return builder句柄
	 */
	public static AlertDialog.Builder showDialog(Activity context, String title,String message) {
		// Returns null if the activity is finishing. Callers must null-check and call show()
		// themselves.
		if (context.isFinishing()) {
			return null;
		}
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setCancelable(false);
		return dialog;

	}

}
