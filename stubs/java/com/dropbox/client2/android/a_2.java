// Stand-in for the Dropbox Android SDK 1.x (not served by any registry), under the names the app
// calls: AndroidAuthSession, the signed-in session of one account.
package com.dropbox.client2.android;

public class a_2 {
}
