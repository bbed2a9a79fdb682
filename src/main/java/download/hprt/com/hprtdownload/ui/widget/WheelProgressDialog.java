/*
 * Builds its whole view in code as a vertical, centred column holding a spinning ProgressBar, then
 * the percent label, then the message. message() returns the dialog so it can be chained before
 * show(). progress() only rewrites the percent label, so it can be called any number of times
 * while the dialog is open.
 */
package download.hprt.com.hprtdownload.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A dialog with a progress wheel, a message and the percent done.
 */
public class WheelProgressDialog extends Dialog {
    private final TextView messageView;
    private final TextView progressView;

    public WheelProgressDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // Converts 24 dp to pixels; at density 2.0 this gives 48 px of padding on every side.
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        messageView = new TextView(context);
        progressView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        progressView.setGravity(Gravity.CENTER);
        // Views stack in the order they are added, so the percent sits above the message.
        layout.addView(progressView);
        layout.addView(messageView);
        setContentView(layout);
    }

    public WheelProgressDialog message(String message) {
        messageView.setText(message);
        return this;
    }

    public void progress(int percent) {
        progressView.setText(percent + "%");
    }
}
