package com.mivavan.explorer.core.fs.remote.dav.utils;

import android.util.Log;

import java.io.IOException;

import org.a.b.b.e;
import org.a.b.j;
import org.a.b.p;

public abstract class ValidatingResponseHandler implements e {
    protected void validateResponse(j response) throws IOException {
        p status = response.a();
        int code = status.a();
        // Every response is logged at error level, including successful ones.
        Log.e("DavResponse", "RESPONSE: " +status.a() + " - " + status.b());
        // Any code outside 200-299, redirects included, becomes an IOException.
        if (code < 200 || code >= 300) {
            throw new IOException("Unexpected response: " +status.a() + " - " + status.b());
        }
    }
}
