// Stand-in for the Box.net Android library (API v1; not served by any registry), under the names
// the app calls: BoxFolder, with its files and subfolders when listed.
package com.a.a.a;

import java.util.ArrayList;
import java.util.List;

public class b_2 {
    final long id;
    final String name;
    final long updated;
    final long size;
    public final List<a_2> files = new ArrayList<a_2>();
    public final List<b_2> folders = new ArrayList<b_2>();

    public b_2(long id, String name, long updated, long size) {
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

    public long c() {
        return updated;
    }

    public long d() {
        return size;
    }

    public String e() {
        return "denu";
    }

    public List<a_2> g() {
        return files;
    }

    public List<b_2> h() {
        return folders;
    }
}
