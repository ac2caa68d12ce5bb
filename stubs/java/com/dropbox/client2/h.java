// Stand-in for the Dropbox Android SDK 1.x (not served by any registry), under the names the app
// calls: DropboxAPI.Entry, the metadata of one file or folder.
package com.dropbox.client2;

import java.util.List;

public class h {
    /** size in bytes */
    public long a;
    /** folder hash, for a later metadata call */
    public String b;
    /** is a folder */
    public boolean d;
    /** last modified, RFC 1123 */
    public String e;
    /** path from the account root, starting with "/" */
    public String g;
    /** revision */
    public String l;
    /** a thumbnail can be had */
    public boolean m;
    /** children of a folder, when listed */
    public List<h> o;

    /** the file name: the last segment of the path */
    public String a() {
        int i = g.lastIndexOf('/', g.length() - 2);
        return g.substring(i + 1);
    }

    /** the parent path, ending with "/" */
    public String b() {
        int i = g.lastIndexOf('/', g.length() - 2);
        return i <= 0 ? "/" : g.substring(0, i + 1);
    }
}
