/*
 * Base for response handlers that check the status first: every status is logged, and any code
 * outside 200 to 299 becomes an IOException.
 */
package com.mivavan.explorer.core.fs.remote.dav.utils;

import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ResponseHandler;

public abstract class ValidatingResponseHandler<T> implements ResponseHandler<T> {
    protected void validateResponse(HttpResponse response) throws IOException {
        StatusLine status = response.getStatusLine();
        int code = status.getStatusCode();
        Log.e("DavResponse", "RESPONSE: " +status.getStatusCode() + " - " + status.getReasonPhrase());
        // For example, 207 Multi-Status passes, while 301 or 404 throw, so redirects count as
        // failures too.
        if (code < 200 || code >= 300) {
            throw new IOException("Unexpected response: " +status.getStatusCode() + " - " + status.getReasonPhrase());
        }
    }
}
