// Stand-in for the Microsoft Live SDK for Android (Live Connect; not served by any registry), under
// the names the app calls: LiveAuthListener.
package com.c.a;

public interface ap {
    void onAuthComplete(bk status, bb session, Object userState);

    void onAuthError(ao exception, Object userState);
}
