// Stand-in for the Microsoft Live SDK for Android (Live Connect; not served by any registry), under
// the names the app calls: LiveOperationException.
package com.c.a;

public class bi extends Exception {
    public bi(String message) {
        super(message);
    }
}
