/*
 * Describes a body part by MIME type, charset, transfer encoding and length.
 */
package org.apache.http.entity.mime.content;

public interface ContentDescriptor {

    String getMimeType();

    String getCharset();

    String getTransferEncoding();

    long getContentLength();

}
