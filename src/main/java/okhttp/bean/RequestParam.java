package okhttp.bean;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * One request: its method (NetManager.GET, POST, DOWNLOAD or UPLOAD), url, headers, params, files
 * and the int tag that it can be cancelled by. The maps are filled through their getters.
 */
public class RequestParam {
    private final int method;
    private final String url;
    private final int tag;
    private final Map<String, String> headers = new HashMap<>();
    private final Map<String, String> params = new HashMap<>();
    private final Map<String, File> files = new HashMap<>();

    public RequestParam(int method, String url, int tag) {
        this.method = method;
        this.url = url;
        this.tag = tag;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public Map<String, File> getFiles() {
        return files;
    }

    public int getTag() {
        return tag;
    }
}
