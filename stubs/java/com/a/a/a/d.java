// Stand-in for the Box.net Android library (API v1; not served by any registry), under the names
// the app calls: User, the signed-in account with its auth token.
package com.a.a.a;

public class d {
    final String token;
    final String id;

    public d(String token, String id) {
        this.token = token;
        this.id = id;
    }

    /** auth token */
    public String a() {
        return token;
    }

    /** user id */
    public String b() {
        return id;
    }
}
