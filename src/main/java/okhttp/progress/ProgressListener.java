package okhttp.progress;

/**
 * Receives transfer progress as bytes read so far, the total content length and a speed value.
 */
public interface ProgressListener {
    void onProgress(long bytesRead, long contentLength, long speed);
}
