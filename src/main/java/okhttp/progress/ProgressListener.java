package okhttp.progress;

/**
 * Receives transfer progress as bytes read so far, the total content length and the percent done.
 */
public interface ProgressListener {
    void onProgress(long bytesRead, long contentLength, long percent);
}
