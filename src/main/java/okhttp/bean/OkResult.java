package okhttp.bean;

import okhttp.callback.IResponseCallback;

/**
 * What NetManager hands to the main thread: the request's tag, its result (or OkError) and the
 * callback that receives it.
 */
public class OkResult {
    private final OkTag tag;
    private final Object object;
    private final IResponseCallback responseCallback;

    public OkResult(OkTag tag, Object object, IResponseCallback responseCallback) {
        this.tag = tag;
        this.object = object;
        this.responseCallback = responseCallback;
    }

    public OkTag getTag() {
        return tag;
    }

    public Object getObject() {
        return object;
    }

    public IResponseCallback getResponseCallback() {
        return responseCallback;
    }
}
