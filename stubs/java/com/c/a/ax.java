// Stand-in for the Microsoft Live SDK for Android (Live Connect; not served by any registry), under
// the names the app calls: LiveUploadOperationListener.
package com.c.a;

public class ax {
}
