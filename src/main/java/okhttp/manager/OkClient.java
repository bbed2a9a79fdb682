package okhttp.manager;

import okhttp.bean.OkTag;
import okhttp.bean.RequestParam;
import okhttp.callback.IResponseCallback;
import okhttp.progress.ProgressListener;

/**
 * 和上面的NetManager类同一个意思，相当于一个中间层管理类
 */
public class OkClient {
    private static String TAG = OkClient.class.getSimpleName();

    /**
     * Only the static entry points are used, and they all go through NetManager's shared instance.
     */
    private OkClient() {

    }

    /*----------------------------------下面是请求入口函数--------------------------------------*/

    /**
     * 请求（get, post）
     *
     * @param param    请求参数的实体
     * @param clazz    解析Json的实体class
     * @param callback 请求返回回调
     */
    public static void request(RequestParam param, Class<?> clazz, IResponseCallback callback) {
        // param must not be null, since getTag() is read before NetManager's own null check. The
        // int tag is what cancelRequest matches later.
        OkTag okTag = new OkTag(param.getTag());
        NetManager.getInstance().request(okTag, param, clazz, callback, null);
    }

    /**
     * 文件上传
     *
     * @param param    请求参数的实体
     * @param clazz    解析Json的实体class
     * @param callback 请求返回回调
     */
    public static void upload(RequestParam param, Class<?> clazz, IResponseCallback callback) {
        // The request method comes from param.getMethod(), not from which entry point is called.
        // Without a listener this upload is the same as request().
        OkTag okTag = new OkTag(param.getTag());
        NetManager.getInstance().request(okTag, param, clazz, callback, null);
    }

    /**
     * 文件上传
     *
     * @param param            请求参数的实体
     * @param clazz            解析Json的实体class
     * @param callback         请求返回回调
     * @param progressListener 需要显示进度的情况下传，否则传null
     */
    public static void upload(RequestParam param, Class<?> clazz, IResponseCallback callback, ProgressListener progressListener) {
        OkTag okTag = new OkTag(param.getTag());
        NetManager.getInstance().request(okTag, param, clazz, callback, progressListener);
    }

    /**
     * 文件下载
     *
     * @param param
     * @param clazz
     * @param callback
     */
    public static void download(RequestParam param, Class<?> clazz, IResponseCallback callback) {
        // clazz is passed on, but the download path never uses it. The success result is the
        // downloaded File.
        OkTag okTag = new OkTag(param.getTag());
        NetManager.getInstance().request(okTag, param, clazz, callback, null);
    }

    /**
     * 文件下载
     *
     * @param param            请求参数的实体
     * @param clazz            解析Json的实体class
     * @param callback         请求返回回调
     * @param progressListener 需要显示进度的情况下传，否则传null
     */
    public static void download(RequestParam param, Class<?> clazz, IResponseCallback callback, ProgressListener progressListener) {
        OkTag okTag = new OkTag(param.getTag());
        NetManager.getInstance().request(okTag, param, clazz, callback, progressListener);
    }

    /*----------------------------------------下面是取消请求的函数--------------------------------------------------*/

    /**
     * 取消指定请求
     *
     * @param requestTags 请求标识（可多个）
     */
    public static void cancelRequest(int... requestTags) {
        // Cancels every pending request whose tag equals any of the given values. An empty or null
        // array does nothing.
        NetManager.getInstance().cancelRequest(requestTags);
    }

    /**
     * 取消所有请求
     */
    public static void cancelAllRequest() {
        NetManager.getInstance().cancelAllRequest();
    }
}
