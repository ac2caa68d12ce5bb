// Stand-in for the Microsoft Live SDK for Android (Live Connect; not served by any registry), under
// the names the app calls: LiveAuthException.
package com.c.a;

public class ao extends RuntimeException {
    public ao(String message) {
        super(message);
    }
}
