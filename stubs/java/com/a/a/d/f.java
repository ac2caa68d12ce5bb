// Stand-in for the Box.net Android library (API v1; not served by any registry), under the names
// the app calls: TicketResponse.
package com.a.a.d;

public class f {
    final String status;
    final String value;

    public f(String status, String value) {
        this.status = status;
        this.value = value;
    }

    public String a() {
        return value;
    }

    public String b() {
        return status;
    }
}
