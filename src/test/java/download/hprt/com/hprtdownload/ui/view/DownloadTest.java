/*
 * Runs the firmware upgrade screen against a MockWebServer and HPRTPrinterHelper.
 * HPRTPrinterHelper reports version V1.0.20 by default and logs a running total of bytes written
 * since the last PortOpen. setUp points the hprt.server property at the mock server, reports WiFi,
 * mounts external storage and opens the printer's WiFi port before any activity exists. tearDown
 * clears both properties, closes the port and stops the server so no state carries into the next
 * test. The tests cover the local asset, a failed write and its retry, an up-to-date printer, a
 * picked file, and a server download that succeeds or fails.
 */
package download.hprt.com.hprtdownload.ui.view;

import static download.hprt.com.hprtdownload.TestSupport.await;
import static download.hprt.com.hprtdownload.TestSupport.awaitDialog;
import static download.hprt.com.hprtdownload.TestSupport.click;
import static download.hprt.com.hprtdownload.TestSupport.lastLog;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.Button;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import HPRTAndroidSDK.HPRTPrinterHelper;
import download.hprt.com.hprtdownload.R;
import download.hprt.com.hprtdownload.TestSupport;
import download.hprt.com.hprtdownload.ui.Contant.Contant;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private static final String PRINTER = "HPRTPrinter";
    private static final String RECEIVED = "firmware bytes received";
    /**
     * JUnit creates a new instance for each test, so each test gets its own server.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        System.setProperty("hprt.server", server.url("/").toString());
        TestSupport.network(ConnectivityManager.TYPE_WIFI);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The port must be open before the activity asks for the version, because
        // HPRTPrinterHelper throws on any query while no port is open.
        HPRTPrinterHelper.PortOpen("WiFi,127.0.0.1,9100");
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("hprt.server");
        // targetNotNewerSendsNothing overrides the reported version; clearing the property
        // restores V1.0.20 for the tests that follow.
        System.clearProperty("hprt.printer.version");
        HPRTPrinterHelper.PortClose();
        server.shutdown();
    }

    private static String text(Download activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Download open(Intent intent) throws Exception {
        Download activity = Robolectric.buildActivity(Download.class, intent).setup().get();
        // setup() takes the activity through create, start and resume; open then waits until
        // tv_current_version contains a V, the sign that the printer's version has been shown.
        await(() -> text(activity, R.id.tv_current_version).contains("V"));
        return activity;
    }

    private static Download openLocal() throws Exception {
        return open(new Intent(RuntimeEnvironment.getApplication(), Download.class));
    }

    @Test
    public void localUpgradeSendsTheAsset() throws Exception {
        Download activity = openLocal();
        // Without intent extras, the local asset is the target: V1.0.24, which is newer than the
        // printer's V1.0.20.
        assertEquals("当前版本：V1.0.20", text(activity, R.id.tv_current_version));
        assertEquals("目标版本：V1.0.24", text(activity, R.id.tv_target));
        click(activity.findViewById(R.id.arrow_download_button));
        awaitDialog("打印机升级成功");
        // The last logged running total must equal the whole asset, 4096 bytes.
        assertEquals("firmware bytes received: 4096", lastLog(PRINTER, RECEIVED));
    }

    @Test
    public void failedWriteShowsFailureAndRetrySendsItAll() throws Exception {
        Download activity = openLocal();
        // Closing the port after the version has been read makes WriteData return -1, and that
        // must end in the failure dialog.
        HPRTPrinterHelper.PortClose();
        click(activity.findViewById(R.id.arrow_download_button));
        awaitDialog("打印机升级失败");

        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // Reopening the port resets HPRTPrinterHelper's total to zero, so the final 4096 shows the
        // retry sent the whole file again.
        HPRTPrinterHelper.PortOpen("WiFi,127.0.0.1,9100");
        click(activity.findViewById(R.id.arrow_download_button));
        awaitDialog("打印机升级成功");
        assertEquals("firmware bytes received: 4096", lastLog(PRINTER, RECEIVED));
    }

    @Test
    public void targetNotNewerSendsNothing() throws Exception {
        // The printer reports the same version as the target, so the upgrade must stop at a toast,
        // with no dialog and no bytes written.
        System.setProperty("hprt.printer.version", "V1.0.24");
        Download activity = openLocal();
        click(activity.findViewById(R.id.arrow_download_button));
        assertEquals("已是最新版本，无需升级", ShadowToast.getTextOfLatestToast());
        assertEquals("", TestSupport.dialogMessage());
        assertEquals("", lastLog(PRINTER, RECEIVED));
    }

    @Test
    public void upgradeSendsPickedFile() throws Exception {
        File picked = new File(Environment.getExternalStorageDirectory(), "HMA300E_V1.0.30.bin");
        // 3000 zero bytes; the version V1.0.30 in the file name is what the screen is expected to
        // show as its target.
        Files.write(picked.toPath(), new byte[3000]);
        // Granted before the activity is opened, so that the file button can go on to start the
        // document list.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Download activity = openLocal();
        click(activity.findViewById(R.id.btn_file));
        Intent list = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Activity_Documentation_List.class.getName(), list.getComponent().getClassName());
        // Returns the picked path to the screen under the filePath extra, as if the list screen
        // had answered.
        shadowOf(activity).receiveResult(list, 0, new Intent().putExtra("filePath", picked.getPath()));

        assertEquals("HMA300E_V1.0.30.bin", ((Button) activity.findViewById(R.id.btn_file)).getText().toString());
        assertEquals("目标版本：V1.0.30", text(activity, R.id.tv_target));
        click(activity.findViewById(R.id.arrow_download_button));
        awaitDialog("打印机升级成功");
        assertEquals("firmware bytes received: 3000", lastLog(PRINTER, RECEIVED));
    }

    @Test
    public void serverDownloadThenUpgrade() throws Exception {
        // The mock server answers the download with a body of 2500 bytes.
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[2500])));
        // ISLOCAL set to false plus a file name put the screen in server mode; the request path
        // must be /uploads/ followed by that name, and the target version V1.0.25 comes from the
        // name.
        Download activity = open(new Intent(RuntimeEnvironment.getApplication(), Download.class)
                .putExtra(Contant.ISLOCAL_TAG, false).putExtra(Contant.FILEURL_TAG, "HMA300E31_V1.0.25.bin"));
        click(activity.findViewById(R.id.arrow_download_button));
        awaitDialog("下载成功，是否升级固件");
        assertEquals("/uploads/HMA300E31_V1.0.25.bin", server.takeRequest().getPath());
        assertEquals("目标版本：V1.0.25", text(activity, R.id.tv_target));

        // Accepting the dialog sends the downloaded file, and the printer must receive all 2500
        // bytes.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        awaitDialog("打印机升级成功");
        assertEquals("firmware bytes received: 2500", lastLog(PRINTER, RECEIVED));
    }

    @Test
    public void failedDownloadSaysSo() throws Exception {
        // Set after setUp, this replaces the mock server's address; localhost port 1 refuses
        // connections, so the download fails.
        System.setProperty("hprt.server", "http://127.0.0.1:1/");
        Download activity = open(new Intent(RuntimeEnvironment.getApplication(), Download.class)
                .putExtra(Contant.ISLOCAL_TAG, false).putExtra(Contant.FILEURL_TAG, "HMA300E31_V1.0.25.bin"));
        click(activity.findViewById(R.id.arrow_download_button));
        awaitDialog("下载固件失败");
    }
}
