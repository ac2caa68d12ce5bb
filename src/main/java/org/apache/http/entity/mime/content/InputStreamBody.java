/*
 * Streams a body part from a caller's input stream, copying it to an output stream in 4096-byte
 * chunks and closing the input afterwards; the length is reported as unknown and the transfer
 * encoding as binary.
 */
package org.apache.http.entity.mime.content;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Content body part based on arbitrary {@link InputStream}. Instances
 * of this class are not repeatable and can be used to stream content of
 * arbitrary length.
 */
public class InputStreamBody extends AbstractContentBody {

    private final InputStream in;
    private final String filename;

    /**
     * Defaults the MIME type to application/octet-stream.
     */
    public InputStreamBody(final InputStream in, final String filename) {
        this(in, "application/octet-stream", filename);
    }

    public InputStreamBody(
            final InputStream in,
            final String mimeType,
            final String filename) {
        super(mimeType);
        if (in == null) {
            throw new IllegalArgumentException("Input stream may not be null");
        }
        this.in = in;
        this.filename = filename;
    }

    @Override
    public String getFilename() {
        return this.filename;
    }

    @Override
    public void writeTo(final OutputStream out) throws IOException {
        if (out == null) {
            throw new IllegalArgumentException("Output stream may not be null");
        }
        // The finally block closes the input even when a read or write throws, so the stream is
        // consumed and closed after a single call.
        try {
            byte[] tmp = new byte[4096];
            int l;
            while ((l = this.in.read(tmp)) != -1) {
                out.write(tmp, 0, l);
            }
            out.flush();
        } finally {
            this.in.close();
        }
    }

    @Override
    public String getCharset() {
        return null;
    }

    @Override
    public String getTransferEncoding() {
        return "binary";
    }

    @Override
    public long getContentLength() {
        // -1 signals an unknown length, since the stream's size is not known before it is read.
        return -1;
    }

}
