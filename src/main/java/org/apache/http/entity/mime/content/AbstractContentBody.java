/*
 * Base for MIME body parts that requires a non-null MIME type and returns it from getMimeType;
 * subclasses supply the content, charset, encoding and length.
 */
package org.apache.http.entity.mime.content;

public abstract class AbstractContentBody implements ContentBody {

    private final String mimeType;
    private final String mediaType;
    private final String subType;

    public AbstractContentBody(final String mimeType) {
        if (mimeType == null) {
            throw new IllegalArgumentException("MIME type may not be null");
        }
        this.mimeType = mimeType;
        // Splits at the first slash: "text/plain" gives media type "text" and subtype "plain";
        // without a slash the whole value is the media type and the subtype is null.
        int i = mimeType.indexOf('/');
        if (i != -1) {
            this.mediaType = mimeType.substring(0, i);
            this.subType = mimeType.substring(i + 1);
        } else {
            this.mediaType = mimeType;
            this.subType = null;
        }
    }

    @Override
    public String getMimeType() {
        return this.mimeType;
    }

}
