// Stand-in for the Box.net Android library (API v1; not served by any registry), under the names
// the app calls: AuthTokenResponse.
package com.a.a.d;

public class g {
    final String status;
    final com.a.a.a.d value;

    public g(String status, com.a.a.a.d value) {
        this.status = status;
        this.value = value;
    }

    public com.a.a.a.d a() {
        return value;
    }

    public String b() {
        return status;
    }
}
