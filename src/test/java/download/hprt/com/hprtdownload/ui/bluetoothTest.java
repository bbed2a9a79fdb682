/*
 * Robolectric tests of the static bluetooth helper: its paired-device list, filtering of discovery
 * results, the scan-end callback, scan teardown, and starting a scan when the adapter turns on.
 * Each test sets bluetooth.mbluetooth to null first, so getbluetooth builds a fresh helper.
 */
package download.hprt.com.hprtdownload.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import download.hprt.com.hprtdownload.ui.view.Activity_Scan_DevicesTest;

@RunWith(RobolectricTestRunner.class)
public class bluetoothTest {

    @Test
    public void scanReportsPrintersAndItsEnd() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        bluetooth.mbluetooth = null;
        bluetooth helper = bluetooth.getbluetooth(activity);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // With nothing bonded, the list holds one placeholder entry rather than being empty, and
        // discovery is already running by the time it is checked.
        assertEquals(Arrays.asList("无配对打印机"), helper.getPairedData());
        assertTrue(adapter.isDiscovering());

        Activity_Scan_DevicesTest.bond(Activity_Scan_DevicesTest.device("P1", "66:55:44:33:22:11", 0x0600));
        // Bonded devices are listed as name, newline, address.
        assertEquals(Arrays.asList("P1\n66:55:44:33:22:11"), helper.getPairedData());

        List<String> found = new ArrayList<>();
        boolean[] ended = {false};
        bluetooth.setbluemassage(found::add);
        bluetooth.setScanend(() -> ended[0] = true);
        BluetoothDevice printer = Activity_Scan_DevicesTest.device("P2", "01:02:03:04:05:06", 0x0600);
        BluetoothDevice phone = Activity_Scan_DevicesTest.device("Phone", "0A:0B:0C:0D:0E:0F", 0x0200);
        // The 0x0600-class printer is broadcast twice and the 0x0200-class phone once; the single
        // expected entry shows that the duplicate and the phone are both dropped.
        for (BluetoothDevice device : Arrays.asList(printer, printer, phone)) {
            activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        }
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // Broadcast receivers run on the main looper, so it is idled before the callbacks' effects
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("P2\n01:02:03:04:05:06"), found);
        assertTrue(ended[0]);

        helper.closeBuleScan();
        assertFalse(adapter.isDiscovering());
        // closeBuleScan has to both stop discovery and unregister the ACTION_FOUND receiver,
        // leaving none registered on the application.
        assertEquals(0, shadowOf(activity.getApplication()).getReceiversForIntent(
                new Intent(BluetoothDevice.ACTION_FOUND)).size());
    }

    @Test
    public void helperWorksForTheLatestActivity() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        bluetooth.mbluetooth = null;
        bluetooth.getbluetooth(first.get());
        first.destroy();
        Activity second = Robolectric.setupActivity(Activity.class);
        // The helper was first made with an activity that is now destroyed; the permission request
        // landing on the second activity shows that later getbluetooth calls work against the
        // newest one.
        bluetooth.getbluetooth(second).initBlueTooth();
        assertNotNull(shadowOf(second).getLastRequestedPermission());
        bluetooth.getbluetooth(second).closeBuleScan();
    }

    @Test
    public void scanStartedWithAdapterOffGoesOnWhenItTurnsOn() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        bluetooth.mbluetooth = null;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        bluetooth.getbluetooth(activity).initBlueTooth();
        // With the adapter off, initBlueTooth does not start discovery.
        assertFalse(adapter.isDiscovering());

        shadowOf(adapter).setEnabled(true);
        // The STATE_ON broadcast alone must start the pending scan; no further helper call is
        // made.
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(adapter.isDiscovering());
        bluetooth.getbluetooth(activity).closeBuleScan();
    }
}
