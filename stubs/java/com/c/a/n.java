// Stand-in for the Microsoft Live SDK for Android (Live Connect; not served by any registry), under
// the names the app calls: LiveDownloadOperation.
package com.c.a;

import java.io.InputStream;

public class n {
    private final InputStream stream;

    n(InputStream stream) {
        this.stream = stream;
    }

    /** getStream */
    public InputStream a() {
        return stream;
    }
}
