// Stand-in for the Box.net Android library (API v1; not served by any registry), under the names
// the app calls: the response of a download or upload, its status alone.
package com.a.a.d;

public class c {
    final String status;

    public c(String status) {
        this.status = status;
    }

    public String b() {
        return status;
    }
}
