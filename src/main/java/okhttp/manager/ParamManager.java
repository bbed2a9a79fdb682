package okhttp.manager;

import okhttp.bean.RequestParam;

import util.AppConfig;

/**
 * Builds the requests that the screens send to the firmware server.
 */
public class ParamManager {
    public static final int TAG_CHECK = 1;
    public static final int TAG_DOWNLOAD = 2;

    /**
     * Asks the server for the newest firmware of the printer named by key, with the time in
     * seconds.
     */
    public static RequestParam getPost(String key, long time) {
        RequestParam param = new RequestParam(NetManager.POST, AppConfig.getServer() + "check", TAG_CHECK);
        param.getParams().put("key", key);
        param.getParams().put("time", String.valueOf(time));
        return param;
    }

    public static RequestParam download(String url) {
        return new RequestParam(NetManager.DOWNLOAD, url, TAG_DOWNLOAD);
    }
}
