/*
 * Sends HTTP GET, form POST, multipart upload and file download requests through one shared
 * OkHttpClient, and hands each outcome to the caller's callback on the Android main thread.
 * request() stores the callback under the request's OkTag, checks the parameters and the network,
 * then picks a builder by method code. Each builder enqueues a Call and stores it under the same
 * tag. Parsed objects, downloaded files and errors all go through sendSuccessMessage or
 * sendFailedMessage, which remove that tag's call and callback and post an OkResult to
 * InternalHandler. Because the callback is removed when it is taken, a registered callback gets at
 * most one result, and a cancelled tag gets none.
 */
package okhttp.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp.bean.OkError;
import okhttp.bean.OkResult;
import okhttp.bean.OkTag;
import okhttp.bean.RequestParam;
import okhttp.callback.IResponseCallback;
import okhttp.progress.ProgressListener;
import okhttp.progress.ProgressRequestBody;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import util.AppConfig;
import util.DLog;
import util.NetUtil;

/**
 * 和下面的OkClient类同一个意思，相当于一个中间层管理类
 */
public class NetManager {
    private static final String TAG = NetManager.class.getSimpleName();
    /**
     * arg1 values that tell InternalHandler whether msg.obj holds a result or an OkError.
     */
    private static final int CODE_SUCCESS = 0;
    private static final int CODE_FAILED = 1;
    private static final int CODE_TOKEN_ERROR = 2;
    /**
     * Used in milliseconds for the connect, write and read timeouts: 15 * 1000 = 15000 ms, so each
     * is 15 seconds.
     */
    private static final int DEFAULT_TIME_OUT = 15 * 1000;

    /**
     * The callback waiting on each request. Its entry is removed when a result is sent or the tag
     * is cancelled, and that removal is what stops a second delivery.
     */
    private ConcurrentHashMap<OkTag, IResponseCallback> mCallbacks = new ConcurrentHashMap<>();
    /**
     * The in-flight Call for each tag, kept so cancelRequest can call cancel() on it. Entries are
     * dropped when a result is sent.
     */
    private ConcurrentHashMap<OkTag, Call> mAsyncCalls = new ConcurrentHashMap<>();

    private OkHttpClient mOkHttpClient;
    /**
     * Created lazily by getHandler and always bound to the main looper.
     */
    private InternalHandler mHandler;
    private Gson mGson;

    /**
     * volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile NetManager sInstance;

    /**
     * The first check avoids locking once the instance exists. The second check, inside the lock,
     * keeps two racing threads from each building one.
     */
    public static NetManager getInstance() {
        if (sInstance == null) {
            synchronized (NetManager.class) {
                if (sInstance == null) {
                    sInstance = new NetManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Builds the one OkHttpClient that every request shares, so all requests use the same
     * connection pool and 15-second timeouts.
     */
    private NetManager() {
        if (mOkHttpClient == null) {
            synchronized (NetManager.class) {
                mOkHttpClient = new OkHttpClient.Builder()
                        .connectTimeout(DEFAULT_TIME_OUT, TimeUnit.MILLISECONDS)
                        .writeTimeout(DEFAULT_TIME_OUT, TimeUnit.MILLISECONDS)
                        .readTimeout(DEFAULT_TIME_OUT, TimeUnit.MILLISECONDS)
                        .build();
            }
        }
    }

    /*----------------------------------下面是请求入口函数--------------------------------------*/

    public static final int GET = 100;
    /**
     * Method codes compared against in request(). Only GET, POST, DOWNLOAD and UPLOAD have a case
     * there, so PUT, DELETE or any other value sends nothing, delivers nothing and leaves the
     * callback stored.
     */
    public static final int POST = 101;
    public static final int PUT = 102;
    public static final int DELETE = 103;
    public static final int DOWNLOAD = 104;
    public static final int UPLOAD = 105;

    /**
     * 添加请求标识 并开始执行
     *
     * @param tag
     * @param requestParam
     * @param callback
     * @param progressListener
     */
    public void request(OkTag tag, RequestParam requestParam, Class<?> clazz, IResponseCallback callback, ProgressListener progressListener) {
        // Registered before any check so the early failures below can find it and post to it.
        addCallback(tag, callback);//有返回回调

        //检测请求参数
        if (requestParam == null) {
            // A null parameter object fails at once, and no Call is created or stored.
            sendFailedMessage(tag, getOkError("参数错误"));
            return;
        }

        //检测网络是否可用
        if (!NetUtil.isNetAvailable()) {
            // When NetUtil reports no network, the request fails without creating a Call.
            sendFailedMessage(tag, new OkError("当前网络已断开,请检查网络后重试"));
            return;
        }
        // Exceptions thrown while building a request, for example by urlEncode or by
        // Request.Builder on a malformed url, become a single failure for this tag.
        try {
            int method = requestParam.getMethod();
            String url = requestParam.getUrl();
            Map<String, String> headerMap = requestParam.getHeaders();
            Map<String, String> paramMap = requestParam.getParams();
            Map<String, File> fileMap = requestParam.getFiles();
            // The GET, POST and UPLOAD paths parse the response into clazz. DOWNLOAD writes the
            // body to a file instead.
            switch (method) {
                case GET:
                    doGet(tag, url, headerMap, paramMap, clazz);
                    break;

                case POST:
                    doPost(tag, url, headerMap, paramMap, clazz);
                    break;

                // Download uses only the url; headers, params and clazz are ignored.
                case DOWNLOAD:
                    doDownload(tag, url, callback, progressListener);
                    break;

                case UPLOAD:
                    doUpload(tag, url, headerMap, paramMap, fileMap, clazz, callback, progressListener);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendFailedMessage(tag, new OkError("请求失败"));
        }
    }

    /*Get请求*/
    private void doGet(OkTag tag, String url, Map<String, String> headerMap, Map<String, String> paramMap, Class<?> clazz) throws Exception {
        // Appends the encoded query. For example, {a=1, q=x y} gives url?a=1&q=x+y, in the map's
        // iteration order.
        if (paramMap != null && !paramMap.isEmpty() && paramMap.size() != 0) {
            url += "?" + urlEncode(paramMap);
        }
        DLog.i(TAG, "tag=" + tag.getTag() + " " + "GET:" + url);
        //通过url构建Request
        Request.Builder builder = new Request.Builder();
        // header() replaces any earlier value with the same name. Entries with a null key or value
        // are skipped, as in every builder here.
        if (headerMap != null && !headerMap.isEmpty() && headerMap.size() != 0) {
            for (Map.Entry<String, String> stringEntry : headerMap.entrySet()) {
                if (stringEntry.getKey() != null && stringEntry.getValue() != null) {
                    builder.header(stringEntry.getKey(), stringEntry.getValue());
                }
            }
        }
        Request request = builder.url(url).build();
        deliveryRequest(tag, request, clazz);
    }

    /*Post请求*/
    private void doPost(OkTag tag, String url, Map<String, String> headerMap, Map<String, String> paramMap, Class<?> clazz) {
        // FormBody is sent as application/x-www-form-urlencoded. With no params the body is empty,
        // but the request is still a POST.
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        if (paramMap != null && !paramMap.isEmpty() && paramMap.size() != 0) {
            for (Map.Entry<String, String> stringEntry : paramMap.entrySet()) {
                if (stringEntry.getKey() != null && stringEntry.getValue() != null) {
                    bodyBuilder.add(stringEntry.getKey(), stringEntry.getValue());
                }
            }
        }
        FormBody formBody = bodyBuilder.build();
        //通过Post方式返回的响应实体，再添加到Request中
        Request.Builder builder = new Request.Builder();
        if (headerMap != null && !headerMap.isEmpty() && headerMap.size() != 0) {
            for (Map.Entry<String, String> stringEntry : headerMap.entrySet()) {
                if (stringEntry.getKey() != null && stringEntry.getValue() != null) {
                    builder.header(stringEntry.getKey(), stringEntry.getValue());
                }
            }
        }
        DLog.i(TAG, "tag=" + tag.getTag() + " " + "POST:" + url);
        DLog.i(TAG, "tag=" + tag.getTag() + " " + "params= " + paramMap);
        Request request = builder.url(url).post(formBody).build();
        deliveryRequest(tag, request, clazz);
    }

    /*Upload请求*/
    private void doUpload(OkTag tag, String url, Map<String, String> headerMap, Map<String, String> paramMap, Map<String, File> fileMap, Class<?> clazz, IResponseCallback callback, ProgressListener progressListener) {
        DLog.i(TAG, url);
        DLog.i(TAG, "tag=" + tag.getTag() + " " + "params= " + paramMap);
        // No setType call is made, so the builder's default multipart type is used.
        MultipartBody.Builder builder = new MultipartBody.Builder();
        if (paramMap != null && !paramMap.isEmpty() && paramMap.size() != 0) {
            for (Map.Entry<String, String> stringEntry : paramMap.entrySet()) {
                if (stringEntry.getKey() != null && stringEntry.getValue() != null) {
                    // Each text param becomes a form-data part named after its key. Creating the
                    // body with a null media type gives the part no Content-Type.
                    builder.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + stringEntry.getKey() + "\""),
                            RequestBody.create(null, stringEntry.getValue()));
                }
            }
        }
        if (fileMap != null && !fileMap.isEmpty() && fileMap.size() != 0) {
            for (Map.Entry<String, File> fileEntry : fileMap.entrySet()) {
                if (fileEntry.getKey() != null && fileEntry.getValue() != null) {
                    // File parts are sent as application/octet-stream, with the file's own name as
                    // filename. The file is read only when the body is written out.
                    RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), fileEntry.getValue());
                    builder.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + fileEntry.getKey() + "\"; filename=\"" + fileEntry.getValue().getName() + "\""), fileBody);
                }
            }
        }
        // With no usable params and no files, build() throws IllegalStateException, and request()
        // reports that as a failure.
        MultipartBody multipartBody = builder.build();
        Request.Builder requestBuilder = new Request.Builder();
        if (headerMap != null && !headerMap.isEmpty() && headerMap.size() != 0) {
            for (Map.Entry<String, String> stringEntry : headerMap.entrySet()) {
                if (stringEntry.getKey() != null && stringEntry.getValue() != null) {
                    requestBuilder.header(stringEntry.getKey(), stringEntry.getValue());
                }
            }
        }
        //发送请求
        Request request = null;
        // With a listener, the multipart body is wrapped in a ProgressRequestBody that carries it;
        // without one, the plain body is posted.
        if (progressListener != null) {
            //创建一个带进度监听的RequestBody
            ProgressRequestBody progressRequestBody = new ProgressRequestBody(multipartBody, progressListener);
            request = requestBuilder
                    .url(url)
                    .post(progressRequestBody)
                    .build();
        } else {
            request = requestBuilder
                    .url(url)
                    .post(multipartBody)
                    .build();
        }
        deliveryRequest(tag, request, clazz);
    }

    /*Download请求*/
    private void doDownload(OkTag tag, String url, IResponseCallback callback, ProgressListener progressListener) {
        // Download creates its own Call instead of using deliveryRequest, because the body is
        // streamed to a file rather than read as a string.
        Request request = new Request.Builder().url(url).build();
        Call call = mOkHttpClient.newCall(request);
        addCall(tag, call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Runs on connection errors and after cancel(). After a cancel the callback has
                // already been removed, so nothing is posted.
                sendFailedMessage(tag, getOkError("服务器连接异常，请稍后再试"));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream in = null;
                FileOutputStream out = null;
                try {
                    // Target path is AppConfig.INSIDE_PRODUCT_PATH plus the last url segment from
                    // getFileName. An existing file with that name is overwritten.
                    File downloadFile = new File(AppConfig.INSIDE_PRODUCT_PATH + getFileName(url));
                    int len = 0;
                    byte[] buff = new byte[2048];
                    in = response.body().byteStream();
                    long filesize = response.body().contentLength();
                    // An error status such as 404 is a failed download; its body is not saved.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    out = new FileOutputStream(downloadFile);
                    long curr = 0;
                    long oldValue = 0;
                    while ((len = in.read(buff)) != -1) {
                        out.write(buff, 0, len);
                        curr += len;
                        // Reports only when the whole percentage has risen by at least one since
                        // the last report. For example, with filesize 10000, the first 2048 bytes
                        // give 2048*100/10000 = 20, so onProgress gets 20 and the next report
                        // waits for 21. It runs on OkHttp's callback thread, not the main thread.
                        if (progressListener != null && (curr * 100) / filesize - oldValue >= 1) {
                            oldValue = (curr * 100) / filesize;
                            progressListener.onProgress(curr, filesize, (curr * 100) / filesize);
                        }
                    }

                    out.flush();
                    // The result object is the File itself.
                    sendSuccessMessage(tag, downloadFile);
                } catch (Exception e) {
                    e.printStackTrace();
                    sendFailedMessage(tag, getOkError("下载失败"));
                } finally {
                    // Both streams are closed whether the copy succeeded or not; errors from
                    // closing are ignored.
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                        }
                    }

                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        });
    }

    /*统一执行请求，解析返回数据，发送返回数据*/
    private void deliveryRequest(OkTag tag, Request request, Class<?> clazz) {
        Call call = mOkHttpClient.newCall(request);
        // The call and the callback share this tag, so a later success or failure message removes
        // both.
        addCall(tag, call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFailedMessage(tag, getOkError("服务器连接异常，请稍后再试"));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // string() reads the whole body into memory for any status code, so an error
                    // page is handled like a normal response.
                    String result = response.body().string();
                    Object responseObj = result;
                    DLog.i(TAG, "tag=" + tag.getTag() + " " + "result=" + result);
                    // If clazz is null, the raw string is delivered; otherwise Gson maps the JSON
                    // onto clazz. Gson returns null for an empty body, which becomes an empty-data
                    // failure below.
                    if (clazz != null) {//解析数据
                        responseObj = new Gson().fromJson(result, clazz);
                    }
                    if (responseObj == null) {
                        sendFailedMessage(tag, getOkError("数据为空"));
                    } else {
                        sendSuccessMessage(tag, responseObj);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // JSON syntax errors and body read errors both end here as a parse failure.
                    sendFailedMessage(tag, getOkError("解析错误"));
                }
            }
        });
    }

    /**
     * 获取下载文件名称
     *
     * @param url
     * @return
     */
    public static String getFileName(String url) {
        int tempIndex = url.lastIndexOf("/");
        if (tempIndex >= 0) {
            return url.substring(tempIndex + 1, url.length());
        }
        return url;
    }

    /**
     * 将Map集合拼接成url的key-value形式（用于get请求）
     *
     * @param paramsMap
     * @return
     * @throws UnsupportedEncodingException
     */
    private String urlEncode(Map<String, String> paramsMap) throws UnsupportedEncodingException {
        // Keys are appended as given; only values are encoded, as UTF-8. For example, {k=a&b}
        // yields k=a%26b.
        StringBuffer paramBuffer = new StringBuffer();
        for (Map.Entry<String, String> stringEntry : paramsMap.entrySet()) {
            if (stringEntry.getKey() == null || stringEntry.getValue() == null) {
                continue;
            }
            paramBuffer.append(stringEntry.getKey());
            paramBuffer.append("=");
            paramBuffer.append(URLEncoder.encode(stringEntry.getValue(), "utf-8"));
            paramBuffer.append("&");
        }
        // Removes the trailing '&'. If every entry was skipped the result is empty, but doGet has
        // already decided to append '?'.
        return paramBuffer.length() != 0 ? paramBuffer.substring(0, paramBuffer.length() - 1) : "";
    }

    /**
     * 添加响应请求回调
     *
     * @param tag
     * @param callback
     */
    private void addCallback(OkTag tag, IResponseCallback callback) {
        // A null callback is replaced with a no-op one, so the tag is still tracked and
        // cancelRequest can match it.
        if (callback == null) {
            mCallbacks.put(tag, new IResponseCallback() {
                @Override
                public void onSuccess(int requestTag, Object result) {

                }

                @Override
                public void onError(int requestTag, OkError error) {

                }
            });
        } else {
            mCallbacks.put(tag, callback);
        }

    }

    /**
     * 添加请求
     *
     * @param tag
     * @param call
     */
    private void addCall(OkTag tag, Call call) {
        // put replaces any Call already stored under an equal key.
        mAsyncCalls.put(tag, call);
    }

    /**
     * 获取请求并移除
     *
     * @param tag
     * @return
     */
    private Call getAndRemoveCall(OkTag tag) {
        // Returns null when the tag is absent. Callers here use it only to drop the entry; the
        // returned Call is not cancelled.
        Call call = null;
        if (mAsyncCalls != null && mAsyncCalls.size() != 0) {
            if (mAsyncCalls.containsKey(tag)) {
                call = mAsyncCalls.get(tag);
                mAsyncCalls.remove(tag);
            }
        }
        return call;
    }

    /**
     * 获取请求回调并移除
     *
     * @param tag
     * @return
     */
    private IResponseCallback getAndRemoveCallback(OkTag tag) {
        // Returns null once the tag has been answered or cancelled. Senders treat that null as a
        // signal to deliver nothing.
        IResponseCallback callback = null;
        if (mCallbacks != null && mCallbacks.size() != 0) {
            if (mCallbacks.containsKey(tag)) {
                callback = mCallbacks.get(tag);
                DLog.i(TAG, "Before_removeTag_HashMap.size===" + mCallbacks.size());
                mCallbacks.remove(tag);
            }
        }
        return callback;
    }

    /**
     * 移除传递的请求及回调
     *
     * @param tag
     */
    private void removeCallback(OkTag tag) {
        if (mCallbacks.containsKey(tag)) {
            mCallbacks.remove(tag);
        }
    }

    private void removeCall(OkTag tag) {
        if (mAsyncCalls.containsKey(tag)) {
            mAsyncCalls.remove(tag);
        }
    }

    /**
     * 发送成功数据
     *
     * @param tag
     * @param result
     */
    private void sendSuccessMessage(OkTag tag, Object result) {
        // Removes the call and takes the callback. A null callback means the tag was cancelled or
        // already answered, so delivery stops here.
        getAndRemoveCall(tag);
        IResponseCallback callback = getAndRemoveCallback(tag);
        if (callback != null) {
            OkResult okResult = new OkResult(tag, result, callback);
            // The message targets the main-thread handler, so sendToTarget moves delivery off
            // OkHttp's worker thread.
            Message message = getHandler().obtainMessage();
            message.obj = okResult;
            message.arg1 = CODE_SUCCESS;
            message.sendToTarget();
        }
    }

    /**
     * 发送失败数据
     *
     * @param tag
     * @param error
     */
    private void sendFailedMessage(OkTag tag, OkError error) {
        // Same steps as the success path, but the OkResult carries the OkError, and arg1 marks it
        // as a failure.
        getAndRemoveCall(tag);
        IResponseCallback callback = getAndRemoveCallback(tag);
        if (callback != null) {
            OkResult okResult = new OkResult(tag, error, callback);
            Message message = getHandler().obtainMessage();
            message.obj = okResult;
            message.arg1 = CODE_FAILED;
            message.sendToTarget();
        }
    }

    /**
     * Created lazily under the class lock. The handler uses the main looper whichever thread calls
     * this first.
     */
    private Handler getHandler() {
        synchronized (NetManager.class) {
            if (mHandler == null) {
                mHandler = new InternalHandler();
            }
            return mHandler;
        }
    }

    private OkError getOkError(String s) {
        return new OkError(s);
    }

    private boolean checkTag(OkTag tag) {
        if (mCallbacks == null || mCallbacks.size() == 0) {
            return false;
        }
        if (mCallbacks.containsKey(tag)) {
            return true;
        }
        return false;
    }

    /**
     * 取消指定请求
     *
     * @param requestTags
     */
    public void cancelRequest(int... requestTags) {
        // Tags are matched by their int value, so every stored OkTag whose getTag() equals a given
        // number is cancelled.
        if (requestTags == null || requestTags.length == 0) return;
        List<OkTag> callsOkTag = new ArrayList<>();
        List<OkTag> callbacksOkTag = new ArrayList<>();
        // Collects the matches first, for every requested number, over both maps.
        for (int i = 0; i < requestTags.length; i++) {
            int requestTag = requestTags[i];
            if (mAsyncCalls != null && mAsyncCalls.size() != 0) {
                for (Map.Entry<OkTag, Call> entry : mAsyncCalls.entrySet()) {
                    if (entry.getKey().getTag() == requestTag) {
                        callsOkTag.add(entry.getKey());
                    }
                }
            }
            if (mCallbacks != null && mCallbacks.size() != 0) {
                for (Map.Entry<OkTag, IResponseCallback> entry : mCallbacks.entrySet()) {
                    if (entry.getKey().getTag() == requestTag) {
                        callbacksOkTag.add(entry.getKey());
                    }
                }
            }
        }

        // Removal happens after the scan so the maps are not changed while being iterated.
        // Once the callbacks are removed, results that arrive later, such as the failure that
        // cancel() itself causes, find no entry and are not delivered.
        for (int j = 0; j < callbacksOkTag.size(); j++) {
            mCallbacks.remove(callbacksOkTag.get(j));
        }

        // A call that finished since the scan is already gone from the map.
        for (int j = 0; j < callsOkTag.size(); j++) {
            Call call = mAsyncCalls.remove(callsOkTag.get(j));
            if (call != null) {
                call.cancel();
            }
        }
    }

    /**
     * 取消所有请求
     */
    public void cancelAllRequest() {
        // Drops every tracked call and callback without calling cancel(). Calls still in flight
        // run on, but their results find no callback and are not delivered.
        mAsyncCalls.clear();
        mCallbacks.clear();
    }


    /**
     * Runs on the main thread. It reads the OkResult posted by sendSuccessMessage or
     * sendFailedMessage and calls the callback it carries.
     */
    private static class InternalHandler extends Handler {
        public InternalHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            OkResult okResult = (OkResult) msg.obj;
            OkTag okTag = okResult.getTag();
            IResponseCallback callback = okResult.getResponseCallback();
            // arg1 decides whether getObject() is a result or an OkError; any other value is
            // ignored.
            switch (msg.arg1) {
                case CODE_SUCCESS:
                    Object result = okResult.getObject();
                    // A null tag skips delivery, because the callback is keyed by the tag's int
                    // value.
                    if (okTag != null) {
                        callback.onSuccess(okTag.getTag(), result);
                    }
                    break;

                case CODE_FAILED:
                    OkError error = (OkError) okResult.getObject();
                    if (okTag != null) {
                        callback.onError(okTag.getTag(), error);
                    }
                    break;
            }


        }
    }
}
