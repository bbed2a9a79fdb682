/*
 * Checks the start screen's two choices under Robolectric: clicking the first child of the root
 * layout must start the WiFi screen, and clicking the second must start the Bluetooth device scan,
 * each read back from the shadow's queue of started intents.
 */
package download.hprt.com.hprtdownload.ui.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Activity_MainTest {

    @Test
    public void eachChoiceOpensItsScreen() {
        Activity_Main activity = Robolectric.setupActivity(Activity_Main.class);
        // android.R.id.content holds the inflated layout as its first child; the test relies on
        // WiFi being that layout's first child and Bluetooth its second, so reordering the layout
        // breaks it.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        View wifi = root.getChildAt(0);
        View bluetooth = root.getChildAt(1);

        wifi.performClick();
        assertEquals(Activity_Wifi.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity removes the intent it returns, so this second read sees only the
        // intent from the Bluetooth click.
        bluetooth.performClick();
        assertEquals(Activity_Scan_Devices.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
