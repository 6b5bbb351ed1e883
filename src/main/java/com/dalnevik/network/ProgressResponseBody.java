/*
 * Response body that passes type and length through from the wrapped body. It hands out a source
 * that counts bytes as they are read and reports them to the listener on each read as a percentage
 * of contentLength.
 */
package com.dalnevik.network;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class ProgressResponseBody extends ResponseBody {

    private ResponseBody responseBody;
    private BufferedSource source;
    private DownloadListener listener;
    private Executor executor;

    public ProgressResponseBody(ResponseBody responseBody, Executor executor, DownloadListener listener) {
        this.responseBody = responseBody;
        this.listener = listener;
        this.executor = executor;
    }

    private Source wrapSource(Source source) {
        return new ForwardingSource(source) {
            // Running total across reads; the -1 returned at end of stream adds nothing, so the
            // last report repeats the final percentage.
            long totalRead = 0;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);// read() returns the number of bytes read, or -1 if this source is exhausted.
                if (listener != null) {
                    totalRead += (bytesRead != -1) ? bytesRead : 0;
                    // For example, 512 of 2048 bytes gives 25; multiplying before dividing keeps
                    // small fractions from truncating to 0.
                    int progress = (int) (totalRead * 100 / responseBody.contentLength());
                    listener.onProgress(progress);
                }
                return bytesRead;
            }
        };
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Built once and cached, so every caller shares one counting source and totalRead never
        // restarts.
        if (source == null) {
            source = Okio.buffer(wrapSource(responseBody.source()));
        }
        return source;
    }
}
