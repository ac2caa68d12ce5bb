// Stand-in for the Microsoft Live SDK for Android (Live Connect; not served by any registry), under
// the names the app calls: LiveStatus.
package com.c.a;

public enum bk {
    UNKNOWN, CONNECTED, NOT_CONNECTED
}
