/*
 * Decorates an OkHttp RequestBody. Content type and length pass straight through. writeTo wraps
 * the outgoing sink in a ForwardingSink that counts bytes after each write and reports the running
 * total, the total length and the percent. The wrapped body then writes into that counting sink
 * instead of the real one.
 */
package okhttp.progress;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Wraps a RequestBody and tells its listener the bytes written, the content length and the
 * percent as the body is written.
 */
public class ProgressRequestBody extends RequestBody {
    private final RequestBody requestBody;
    private final ProgressListener progressListener;

    public ProgressRequestBody(RequestBody requestBody, ProgressListener progressListener) {
        this.requestBody = requestBody;
        this.progressListener = progressListener;
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        final long contentLength = contentLength();
        BufferedSink progressSink = Okio.buffer(new ForwardingSink(sink) {
            long bytesWritten = 0;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                bytesWritten += byteCount;
                // An unknown length (-1) or 0 would give a wrong percent or divide by zero, so 0
                // is reported instead; 512 of 2048 bytes reports 25.
                long percent = contentLength > 0 ? bytesWritten * 100 / contentLength : 0;
                progressListener.onProgress(bytesWritten, contentLength, percent);
            }
        });
        requestBody.writeTo(progressSink);
        // The Okio buffer may still hold bytes the body wrote; flushing pushes them through the
        // counting sink and triggers the final report.
        progressSink.flush();
    }
}
