// Stand-in for the Box.net Android library (API v1; not served by any registry), under the names
// the app calls: CreateFolderResponse.
package com.a.a.d;

public class e {
    final String status;
    final com.a.a.a.b_2 value;

    public e(String status, com.a.a.a.b_2 value) {
        this.status = status;
        this.value = value;
    }

    public com.a.a.a.b_2 a() {
        return value;
    }

    public String b() {
        return status;
    }
}
