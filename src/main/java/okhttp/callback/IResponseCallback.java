package okhttp.callback;

import okhttp.bean.OkError;

/**
 * Receives a request's outcome on the main thread, with the request's int tag.
 */
public interface IResponseCallback {
    void onSuccess(int requestTag, Object result);

    void onError(int requestTag, OkError error);
}
