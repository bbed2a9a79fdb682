/*
 * Tests the OkHttp wrapper against a MockWebServer whose URL is put in the hprt.server property.
 * It covers JSON POSTs parsed into Data, GETs with an encoded query and headers, file download and
 * multipart upload with progress, cancellation, and each failure path. Every call is asynchronous,
 * so each test waits with await on Result.done and then checks what reached the callback. Result
 * records the value or error and whether the callback ran on the main looper, which some tests
 * require.
 */
package okhttp.manager;

import static download.hprt.com.hprtdownload.TestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import download.hprt.com.hprtdownload.TestSupport;
import download.hprt.com.hprtdownload.ui.Data;
import okhttp.bean.OkError;
import okhttp.bean.OkTag;
import okhttp.bean.RequestParam;
import okhttp.callback.IResponseCallback;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import util.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class OkClientTest {
    private final MockWebServer server = new MockWebServer();
    private final Result result = new Result();

    /** Records what reached the callback, and on which thread. */
    static class Result implements IResponseCallback {
        Object success;
        OkError error;
        boolean onMainThread;
        /**
         * Starts at -1 so that, if the progress listener never fires, the check for 100 fails.
         */
        long lastPercent = -1;

        @Override
        public void onSuccess(int requestTag, Object result) {
            success = result;
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onError(int requestTag, OkError error) {
            this.error = error;
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        boolean done() {
            // Either callback counts as done; the cancellation test checks that this stays false.
            return success != null || error != null;
        }
    }

    @Before
    public void setUp() throws Exception {
        server.start();
        System.setProperty("hprt.server", server.url("/").toString());
        TestSupport.network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("hprt.server");
        server.shutdown();
    }

    @Test
    public void postJsonReplyReachesCallbackOnMainThread() throws Exception {
        server.enqueue(new MockResponse().setBody(
                "{\"code\":0,\"msg\":\"ok\",\"data\":{\"path\":\"A_V1.0.2.bin\",\"firmwarever\":\"V1.0.2\",\"remark\":\"r\"}}"));
        // getPost is expected to build a POST to /check with key and time as form fields; the JSON
        // reply is parsed into Data before the callback runs.
        OkClient.request(ParamManager.getPost("HMA30031", 1700000000L), Data.class, result);
        await(result::done);

        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("/check", request.getPath());
        String body = request.getBody().readUtf8();
        // The body is passed as the failure message so that a failing run shows what was sent.
        assertTrue(body, body.contains("key=HMA30031") && body.contains("time=1700000000"));
        assertEquals("V1.0.2", ((Data) result.success).getData().getFirmwarever());
        assertTrue(result.onMainThread);
    }

    @Test
    public void getEncodesItsParams() throws Exception {
        server.enqueue(new MockResponse().setBody("plain"));
        RequestParam param = new RequestParam(NetManager.GET, server.url("/find").toString(), 7);
        // In the query string, the space must become + and the & must become %26, as the expected
        // path shows.
        param.getParams().put("name", "a b&c");
        param.getHeaders().put("X-Client", "test");
        // With a null class, the raw body arrives as a string, here plain.
        OkClient.request(param, null, result);
        await(result::done);

        RecordedRequest request = server.takeRequest();
        assertEquals("/find?name=a+b%26c", request.getPath());
        assertEquals("test", request.getHeader("X-Client"));
        assertEquals("plain", result.success);
    }

    @Test
    public void downloadWritesFileWithProgress() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Byte i holds i cast to a byte, so any shifted or dropped byte changes the content
        // compared below.
        byte[] body = new byte[10000];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) i;
        }
        server.enqueue(new MockResponse().setBody(new Buffer().write(body)));
        OkClient.download(ParamManager.download(server.url("/uploads/F_V1.0.3.bin").toString()), null, result,
                (bytesRead, contentLength, percent) -> result.lastPercent = percent);
        await(result::done);

        File file = (File) result.success;
        // The file takes its name from the URL's last path segment and is saved under
        // AppConfig.INSIDE_PRODUCT_PATH.
        assertEquals(new File(AppConfig.INSIDE_PRODUCT_PATH, "F_V1.0.3.bin"), file);
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        // Once all 10000 bytes have been read, the last progress reported must be 100.
        assertEquals(100, result.lastPercent);
    }

    @Test
    public void uploadSendsFileWithProgress() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":0}"));
        File file = File.createTempFile("log", ".txt");
        Files.write(file.toPath(), "printer log".getBytes("UTF-8"));
        RequestParam param = new RequestParam(NetManager.UPLOAD, server.url("/upload").toString(), 8);
        param.getParams().put("id", "31");
        param.getHeaders().put("Authorization", "Bearer t");
        param.getFiles().put("file", file);
        // Params are expected as multipart fields, and the file as a part whose filename is the
        // file's own name.
        OkClient.upload(param, Data.class, result, (bytesWritten, contentLength, percent) -> result.lastPercent = percent);
        await(result::done);

        RecordedRequest request = server.takeRequest();
        assertEquals("Bearer t", request.getHeader("Authorization"));
        String body = request.getBody().readUtf8();
        assertTrue(body, body.contains("name=\"id\"") && body.contains("31"));
        assertTrue(body, body.contains("filename=\"" + file.getName() + "\"") && body.contains("printer log"));
        assertEquals(100, result.lastPercent);
        assertEquals(0, ((Data) result.success).getCode());
    }

    @Test
    public void cancelledRequestsGetNoCallback() throws Exception {
        // Both replies delay their bodies by 300 ms, so the cancels arrive while the calls are
        // still open.
        server.enqueue(new MockResponse().setBody("late").setBodyDelay(300, TimeUnit.MILLISECONDS));
        server.enqueue(new MockResponse().setBody("late").setBodyDelay(300, TimeUnit.MILLISECONDS));
        Result all = new Result();
        OkClient.request(new RequestParam(NetManager.GET, server.url("/a").toString(), 21), null, result);
        // Cancels the first call by its tag, 21; the second call is left for cancelAllRequest.
        OkClient.cancelRequest(21, 21);
        OkClient.request(new RequestParam(NetManager.GET, server.url("/b").toString(), 22), null, all);
        OkClient.cancelAllRequest();

        // Waiting past the 300 ms delays and then idling the main looper gives any late callback
        // the chance to arrive before the test checks that none did.
        Thread.sleep(800);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!result.done() && !all.done());
    }

    @Test
    public void eachErrorPathReachesOnError() throws Exception {
        // No RequestParam: OkClient reads its tag first, so this goes to NetManager as OkClient does.
        NetManager.getInstance().request(new OkTag(1), null, null, result, null);
        await(result::done);
        assertNull(result.success);

        // A server that doesn't answer.
        Result noAnswer = new Result();
        // Port 1 refuses the connection, so onError comes from the transport failure.
        OkClient.request(new RequestParam(NetManager.GET, "http://127.0.0.1:1/", 2), null, noAnswer);
        await(noAnswer::done);
        assertNull(noAnswer.success);

        // A reply that isn't the JSON asked for.
        Result notJson = new Result();
        server.enqueue(new MockResponse().setBody("<html>busy</html>"));
        // An HTML body cannot be parsed as Data; the error must still reach onError, and on the
        // main thread.
        OkClient.request(ParamManager.getPost("k", 1), Data.class, notJson);
        await(notJson::done);
        assertNull(notJson.success);
        assertTrue(notJson.onMainThread);

        // A download answered with an error status: nothing is saved.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Result missing = new Result();
        // A 404 reply must not be written to disk, so the file is absent afterwards.
        server.enqueue(new MockResponse().setResponseCode(404).setBody("no file"));
        OkClient.download(ParamManager.download(server.url("/uploads/G_V1.0.4.bin").toString()), null, missing, null);
        await(missing::done);
        assertNull(missing.success);
        assertFalse(new File(AppConfig.INSIDE_PRODUCT_PATH, "G_V1.0.4.bin").exists());

        // No network: nothing is sent.
        Result offline = new Result();
        // With no active network, the request must fail before it reaches the server.
        shadowOf((ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        OkClient.request(ParamManager.getPost("k", 1), Data.class, offline);
        await(offline::done);
        assertNull(offline.success);
        // Only the HTML POST and the 404 download reached this server, so the offline call sent
        // nothing.
        assertEquals(2, server.getRequestCount());
    }
}
