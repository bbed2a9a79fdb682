package util;

import android.view.View;

public class ViewUtil {

    /** Shows the view, or hides it (GONE). */
    public static void viewVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
