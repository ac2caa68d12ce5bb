// Stand-in for the Microsoft Live SDK for Android (Live Connect; not served by any registry), under
// the names the app calls: LiveOperationListener.
package com.c.a;

public interface bj {
    void onComplete(bg operation);

    void onError(bi exception, bg operation);
}
