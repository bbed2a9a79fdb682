/*
 * Robolectric tests of the firmware check screen against a MockWebServer. Each test points
 * hprt.server at the mock, fakes a WiFi network and opens a WiFi printer port, then queues replies
 * to drive the screen through several cases: a newer version, an equal version, version ordering,
 * error dialogs with retry, a reply after leaving, and the local-update menu.
 */
package download.hprt.com.hprtdownload.ui.view;

import static download.hprt.com.hprtdownload.TestSupport.await;
import static download.hprt.com.hprtdownload.TestSupport.awaitDialog;
import static download.hprt.com.hprtdownload.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.concurrent.TimeUnit;

import HPRTAndroidSDK.HPRTPrinterHelper;
import download.hprt.com.hprtdownload.R;
import download.hprt.com.hprtdownload.TestSupport;
import download.hprt.com.hprtdownload.ui.Contant.Contant;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class Activity_CheckTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        // ParamManager builds the check URL from AppConfig.getServer(), which reads this property;
        // the mock's root URL ends in "/", so "check" appends directly.
        System.setProperty("hprt.server", server.url("/").toString());
        TestSupport.network(ConnectivityManager.TYPE_WIFI);
        // Opens the printer port the screen queries; the failure test closes it to make the model
        // lookup fail.
        HPRTPrinterHelper.PortOpen("WiFi,127.0.0.1,9100");
    }

    @After
    public void tearDown() throws Exception {
        // Cleared so later tests fall back to the default server address.
        System.clearProperty("hprt.server");
        HPRTPrinterHelper.PortClose();
        server.shutdown();
    }

    private void reply(String version) {
        // Builds a success reply whose file path embeds the version: reply("V1.0.25") gives path
        // HMA300E31_V1.0.25.bin, which the download Intent is then expected to carry.
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"msg\":\"ok\",\"data\":{\"path\":\"HMA300E31_" + version
                + ".bin\",\"firmwarever\":\"" + version + "\",\"remark\":\"修复走纸\"}}"));
    }

    private static String text(Activity_Check activity, int id) {
        TextView view = activity.findViewById(id);
        // Hidden views read as empty text, so tests can treat a GONE or INVISIBLE label as absent.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    private static Activity_Check checked() throws Exception {
        Activity_Check activity = Robolectric.setupActivity(Activity_Check.class);
        // The check completes asynchronously; the newest-version label filling in signals that the
        // reply was handled.
        await(() -> !text(activity, R.id.tv_newmodelCode).isEmpty());
        return activity;
    }

    @Test
    public void newerServerVersionOffersDownload() throws Exception {
        reply("V1.0.25");
        Activity_Check activity = checked();
        // The request sent to the server must carry the key parameter with the value HMA300E31.
        assertTrue(server.takeRequest().getBody().readUtf8().contains("key=HMA300E31"));
        assertEquals("当前打印机型号：HMA300E", text(activity, R.id.tv_printName));
        assertEquals("当前版本号：V1.0.20", text(activity, R.id.tv_modelCode));
        assertEquals("服务器最新版本号：V1.0.25", text(activity, R.id.tv_newmodelCode));
        assertEquals("修复走纸", text(activity, R.id.tv_remark));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(activity.findViewById(R.id.btn_check));
        assertEquals("是否下载固件", TestSupport.dialogMessage());
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Download.class.getName(), next.getComponent().getClassName());
        // The default of true in getBooleanExtra makes the assertion fail if the extra is missing
        // rather than pass by accident.
        assertFalse(next.getBooleanExtra(Contant.ISLOCAL_TAG, true));
        assertEquals("HMA300E31_V1.0.25.bin", next.getStringExtra(Contant.FILEURL_TAG));
    }

    @Test
    public void sameVersionIsLatest() throws Exception {
        reply("V1.0.20");
        Activity_Check activity = checked();
        assertTrue(text(activity, R.id.tv_newmodelCode).endsWith("当前已是最新版本"));
        assertEquals(View.GONE, activity.findViewById(R.id.btn_check).getVisibility());
    }

    @Test
    public void versionsCompareFromTheLeftWhateverTheirLetters() throws Exception {
        // Versions compare from the left, part by part: V2.0.1 beats V1.0.20 because 2 > 1, while
        // V1.0.20b does not count as newer than V1.0.20.
        reply("V2.0.1");
        assertEquals(View.VISIBLE, checked().findViewById(R.id.btn_check).getVisibility());
        // Each checked() call opens a new activity, so this second reply is consumed by a second
        // screen.
        reply("V1.0.20b");
        assertTrue(text(checked(), R.id.tv_newmodelCode).endsWith("当前已是最新版本"));
    }

    @Test
    public void replyAfterLeavingShowsNoDialog() throws Exception {
        // A non-JSON body delayed by 300 ms lets the activity finish before the reply arrives.
        server.enqueue(new MockResponse().setBody("<html>busy</html>").setBodyDelay(300, TimeUnit.MILLISECONDS));
        Robolectric.setupActivity(Activity_Check.class).finish();
        // Waits for NetManager's log of the reply body, which proves the response came back after
        // the screen finished.
        await(() -> TestSupport.lastLog("NetManager", "tag=").contains("busy"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Idling delivers any pending result; an empty message means no dialog was shown for the
        // finished screen.
        assertEquals("", TestSupport.dialogMessage());
    }

    @Test
    public void eachFailureShowsDialogAndRetry() throws Exception {
        // Closing the port makes the printer-model lookup fail. This is the first of four failures
        // checked; the others are a non-zero server code, an unparseable body and an unreachable
        // server.
        HPRTPrinterHelper.PortClose();
        Activity_Check activity = Robolectric.setupActivity(Activity_Check.class);
        awaitDialog("获取打印机型号失败");
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_refish).getVisibility());

        HPRTPrinterHelper.PortOpen("WiFi,127.0.0.1,9100");
        reply("V1.0.25");
        // After the port is reopened, the retry button runs the whole check again.
        click(activity.findViewById(R.id.btn_refish));
        await(() -> !text(activity, R.id.tv_newmodelCode).isEmpty());

        server.enqueue(new MockResponse().setBody("{\"code\":2,\"msg\":\"没有该型号的固件\"}"));
        Robolectric.setupActivity(Activity_Check.class);
        awaitDialog("没有该型号的固件");

        server.enqueue(new MockResponse().setBody("<html>busy</html>"));
        Robolectric.setupActivity(Activity_Check.class);
        awaitDialog("服务器数据解析错误");

        // Nothing is expected to listen on local port 1, so the request fails and the
        // network-failure dialog appears.
        System.setProperty("hprt.server", "http://127.0.0.1:1/");
        Activity_Check offline = Robolectric.setupActivity(Activity_Check.class);
        awaitDialog("请求网络数据失败");
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(View.VISIBLE, offline.findViewById(R.id.btn_refish).getVisibility());
    }

    @Test
    public void menuLocalUpdateOpensDownloadAsLocal() throws Exception {
        reply("V1.0.25");
        Activity_Check activity = checked();
        click(activity.findViewById(R.id.iv_menu));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's item listener, kept by Robolectric's shadow, is called directly with the
        // local-update item.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.local_updata));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Download.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(Contant.ISLOCAL_TAG, false));
    }
}
