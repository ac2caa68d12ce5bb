// Stand-in for the Dropbox Android SDK 1.x (not served by any registry), under the names the app
// calls: DropboxAPI.Account.
package com.dropbox.client2;

public class c_2 {
    /** display name */
    public String b;
    /** quota in bytes */
    public long h;
    /** bytes used by the account's own files */
    public long i;
    /** bytes used by shared files */
    public long j;
    /** user id */
    public String l;
}
