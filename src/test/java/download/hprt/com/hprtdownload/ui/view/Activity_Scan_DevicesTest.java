/*
 * Drives the Bluetooth scan screen with Robolectric's shadow adapter. device() builds fake devices
 * with a name, address and major class, and bond() sets the adapter's bonded set before each fresh
 * activity is built. The tests cover the paired list and its count, discovery results delivered as
 * broadcasts, and a tap on a paired printer. The tap's outcome depends on HPRTPrinterHelper, which
 * opens a Bluetooth port only for the address 66:55:44:33:22:11. Only devices of major class
 * 0x0600 are expected to be listed.
 */
package download.hprt.com.hprtdownload.ui.view;

import static download.hprt.com.hprtdownload.TestSupport.await;
import static download.hprt.com.hprtdownload.TestSupport.awaitDialog;
import static download.hprt.com.hprtdownload.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;

import download.hprt.com.hprtdownload.R;

@RunWith(RobolectricTestRunner.class)
public class Activity_Scan_DevicesTest {

    /** A device of the given major class (0x0600 is imaging: a printer). */
    public static BluetoothDevice device(String name, String address, int majorClass) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        // BluetoothClass has no public constructor, so ReflectionHelpers calls its int
        // constructor; the value given becomes the class the screen filters on.
        shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ReflectionHelpers.ClassParameter.from(int.class, majorClass)));
        return device;
    }

    public static void bond(BluetoothDevice... devices) {
        // Replaces rather than adds, so after each call exactly the given devices are bonded;
        // tapOnPrinterConnects relies on this to switch printers between activities.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(devices)));
    }

    private static String text(Activity_Scan_Devices activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ListView list(Activity_Scan_Devices activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void pairedPrintersWithCountOrPlaceholder() {
        Activity_Scan_Devices empty = Robolectric.setupActivity(Activity_Scan_Devices.class);
        // With nothing bonded, the list holds one placeholder row instead of being empty, while
        // the count still reads zero.
        assertEquals("没有已配对打印机信息", list(empty, R.id.PairedDevices).getAdapter().getItem(0));
        assertEquals("已配对 0 台打印机", text(empty, R.id.PairedDevicesCount));

        // One printer and one phone (major class 0x0200) are bonded. Only the printer must appear,
        // as its name and address on two lines, and the count of 1 shows the phone is filtered out
        // rather than counted.
        bond(device("HMA300E", "66:55:44:33:22:11", 0x0600), device("Phone", "01:02:03:04:05:06", 0x0200));
        Activity_Scan_Devices activity = Robolectric.setupActivity(Activity_Scan_Devices.class);
        ListView paired = list(activity, R.id.PairedDevices);
        assertEquals(1, paired.getAdapter().getCount());
        assertEquals("HMA300E\n66:55:44:33:22:11", paired.getAdapter().getItem(0));
        assertEquals("已配对 1 台打印机", text(activity, R.id.PairedDevicesCount));

        // The paired list starts collapsed; each click on the count label's parent row toggles it
        // between shown and hidden.
        assertEquals(View.GONE, paired.getVisibility());
        click((View) activity.findViewById(R.id.PairedDevicesCount).getParent());
        assertEquals(View.VISIBLE, paired.getVisibility());
        click((View) activity.findViewById(R.id.PairedDevicesCount).getParent());
        assertEquals(View.GONE, paired.getVisibility());
    }

    @Test
    public void scanListsEachFoundPrinterOnce() {
        Activity_Scan_Devices activity = Robolectric.setupActivity(Activity_Scan_Devices.class);
        click(activity.findViewById(R.id.btnScanDevices));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scan_image).getVisibility());

        BluetoothDevice printer = device("HMA300E", "66:55:44:33:22:11", 0x0600);
        // The same printer is found twice and a phone once, so the expected single row shows that
        // duplicates are dropped and non-printers ignored.
        for (BluetoothDevice found : Arrays.asList(printer, printer, device("Phone", "01:02:03:04:05:06", 0x0200))) {
            activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        }
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // Idles the main looper so that queued broadcast deliveries and UI updates finish before
        // the list is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(1, list(activity, R.id.listDevices).getAdapter().getCount());
        assertEquals("已找到 1 台打印机", text(activity, R.id.findDevicesCount));
        // The scan animation shown after btnScanDevices must be hidden again once discovery
        // finishes.
        assertEquals(View.GONE, activity.findViewById(R.id.scan_image).getVisibility());
    }

    @Test
    public void tapOnPrinterConnects() throws Exception {
        // The address is the one HPRTPrinterHelper answers for, but the name contains a comma; the
        // test expects the tap to end in the connection-failed dialog and start no screen.
        bond(device("HMA,300E", "66:55:44:33:22:11", 0x0600));
        Activity_Scan_Devices unreadable = Robolectric.setupActivity(Activity_Scan_Devices.class);
        shadowOf(list(unreadable, R.id.PairedDevices)).performItemClick(0);
        awaitDialog("连接失败");
        assertNull(shadowOf(unreadable).getNextStartedActivity());
        // Dismisses the failure dialog before the next activity is built.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));

        // An address HPRTPrinterHelper does not own, so PortOpen returns -1 and the
        // connection-failed dialog is expected again.
        bond(device("Other", "01:02:03:04:05:06", 0x0600));
        Activity_Scan_Devices failing = Robolectric.setupActivity(Activity_Scan_Devices.class);
        shadowOf(list(failing, R.id.PairedDevices)).performItemClick(0);
        awaitDialog("连接失败");

        bond(device("HMA300E", "66:55:44:33:22:11", 0x0600));
        Activity_Scan_Devices activity = Robolectric.setupActivity(Activity_Scan_Devices.class);
        shadowOf(list(activity, R.id.PairedDevices)).performItemClick(0);
        // With the matching printer, the screen is expected to finish itself; await polls until it
        // is finishing, and then the started intent must name Download.
        await(activity::isFinishing);
        assertEquals(Download.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
