// Stand-in for the Dropbox Android SDK 1.x (not served by any registry), under the names the app
// calls: ProgressHttpEntity, an upload body that reports each block it writes to a ProgressListener.
package com.dropbox.client2;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class q extends HttpEntityWrapper {
    private final ProgressListener mListener;

    public q(HttpEntity entity, ProgressListener listener) {
        super(entity);
        mListener = listener;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        final long total = getContentLength();
        super.writeTo(new FilterOutputStream(out) {
            private long mSent;

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
                mSent += len;
                if (mListener != null)
                    mListener.onProgress(mSent, total);
            }

            @Override
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }
        });
    }
}
