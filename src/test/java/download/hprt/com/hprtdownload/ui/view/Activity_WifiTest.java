package download.hprt.com.hprtdownload.ui.view;

import static download.hprt.com.hprtdownload.TestSupport.await;
import static download.hprt.com.hprtdownload.TestSupport.awaitDialog;
import static download.hprt.com.hprtdownload.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cncoderx.wheelview.Wheel3DView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


import download.hprt.com.hprtdownload.R;
import download.hprt.com.hprtdownload.TestSupport;
import util.OtherUtil;

@RunWith(RobolectricTestRunner.class)
public class Activity_WifiTest {

    private TextView address(Activity_Wifi activity) {
        return activity.findViewById(R.id.tv_ethernet);
    }

    @Test
    public void showsSavedAddressElseDefault() {
        assertEquals("192.168.1.1", address(Robolectric.setupActivity(Activity_Wifi.class)).getText().toString());
        // Written before a second activity is built: the first activity showed the default, and
        // only a new one is expected to show the saved value.
        OtherUtil.WriteSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication(), "ETHERNET_IP", "10.0.0.7");
        assertEquals("10.0.0.7", address(Robolectric.setupActivity(Activity_Wifi.class)).getText().toString());
    }

    @Test
    public void wheelPopupChoosesAddress() {
        Activity_Wifi activity = Robolectric.setupActivity(Activity_Wifi.class);
        click(activity.findViewById(R.id.rl_etherent));
        // The popup is not in the activity's view tree, so it is fetched as the application
        // shadow's latest popup window.
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Wheel3DView four = popup.getContentView().findViewById(R.id.wheel_four);
        // wheel_four starts at the default address's last octet, 1.
        assertEquals("1", four.getCurrentItem().toString());

        // Turning a wheel and then cancelling must close the popup and leave the address
        // unchanged.
        four.setValue(50);
        click(popup.getContentView().findViewById(R.id.btn_cancel));
        assertFalse(popup.isShowing());
        assertEquals("192.168.1.1", address(activity).getText().toString());

        // A new popup is opened and fetched again. On confirm, the changed wheel_one and
        // wheel_four combine with the untouched middle octets: 127, 168, 1 and 50 give
        // 127.168.1.50.
        click(activity.findViewById(R.id.rl_etherent));
        popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((Wheel3DView) popup.getContentView().findViewById(R.id.wheel_one)).setValue(127);
        ((Wheel3DView) popup.getContentView().findViewById(R.id.wheel_four)).setValue(50);
        click(popup.getContentView().findViewById(R.id.btn_define));
        assertEquals("127.168.1.50", address(activity).getText().toString());
    }

    @Test
    public void connectWithoutWifiOffersWifiPicker() {
        // With the active network set to mobile, connect must show a dialog whose positive button
        // starts the PICK_WIFI_NETWORK action instead of connecting.
        TestSupport.network(ConnectivityManager.TYPE_MOBILE);
        Activity_Wifi activity = Robolectric.setupActivity(Activity_Wifi.class);
        click(activity.findViewById(R.id.connect));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("android.net.wifi.PICK_WIFI_NETWORK", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void connectOpensPrinterPortAndCheckScreen() throws Exception {
        TestSupport.network(ConnectivityManager.TYPE_WIFI);
        Activity_Wifi activity = Robolectric.setupActivity(Activity_Wifi.class);
        click(activity.findViewById(R.id.connect));
        awaitDialog("连接失败");
        assertEquals("", OtherUtil.ReadSharedPreferences(activity, "ETHERNET_IP"));

        // Setting the text view directly skips the wheel popup; connect uses whatever address is
        // displayed.
        address(activity).setText("127.0.0.1");
        click(activity.findViewById(R.id.connect));
        // On success, the screen must finish, start Activity_Check and store the connected address
        // in preferences.
        await(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity_Check.class.getName(), next.getComponent().getClassName());
        assertEquals("127.0.0.1", OtherUtil.ReadSharedPreferences(activity, "ETHERNET_IP"));
    }
}
