/*
 * Text body part that encodes the string once at construction, with the given charset or US-ASCII
 * when none is given, then writes those stored bytes, reporting their count as the length and 8bit
 * as the transfer encoding.
 */
package org.apache.http.entity.mime.content;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * A text body.
 */
public class StringBody extends AbstractContentBody {

    private final byte[] content;
    private final Charset charset;

    public StringBody(final String text, final String mimeType, final Charset charset)
            throws UnsupportedEncodingException {
        super(mimeType);
        if (text == null) {
            throw new IllegalArgumentException("Text may not be null");
        }
        // default to "US-ASCII" when no charset is given
        Charset c = charset;
        if (c == null) {
            c = Charset.forName("US-ASCII");
        }
        // Encoding by charset name can throw UnsupportedEncodingException; the byte count, not the
        // string length, becomes the content length, so "é" in UTF-8 counts as 2.
        this.content = text.getBytes(c.name());
        this.charset = c;
    }

    @Override
    public String getFilename() {
        return null;
    }

    @Override
    public void writeTo(final OutputStream out) throws IOException {
        if (out == null) {
            throw new IllegalArgumentException("Output stream may not be null");
        }
        // Each call wraps the stored array in a new stream, so repeated writes produce the same
        // bytes.
        InputStream in = new ByteArrayInputStream(this.content);
        byte[] tmp = new byte[4096];
        int l;
        while ((l = in.read(tmp)) != -1) {
            out.write(tmp, 0, l);
        }
        out.flush();
    }
    
    @Override
    public String getCharset() {
        return this.charset.name();
    }

    @Override
    public String getTransferEncoding() {
        return "8bit";
    }

    @Override
    public long getContentLength() {
        return this.content.length;
    }

}
