// Stand-in for the Box.net Android library (API v1; not served by any registry), under the names
// the app calls: BoxFile.
package com.a.a.a;

public class a_2 {
    final long id;
    final String name;
    final long updated;
    final long size;

    public a_2(long id, String name, long updated, long size) {
        this.id = id;
        this.name = name;
        this.updated = updated;
        this.size = size;
    }

    public long a() {
        return id;
    }

    public String b() {
        return name;
    }

    /** updated, in ms */
    public long c() {
        return updated;
    }

    public long d() {
        return size;
    }

    /** thumbnail URL: none */
    public String e() {
        return "";
    }

    /** permissions: download, delete (e), rename (n), upload */
    public String f() {
        return "denu";
    }
}
