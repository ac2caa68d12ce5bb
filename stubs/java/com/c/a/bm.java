// Stand-in for the Microsoft Live SDK for Android (Live Connect; not served by any registry), under
// the names the app calls: the signed-in user, read from the JSON of "me".
package com.c.a;

import org.json.JSONObject;

public class bm {
    private final JSONObject json;

    public bm(JSONObject json) {
        this.json = json;
    }

    public String a() {
        return json.optString("id");
    }

    public String b() {
        return json.optString("name");
    }
}
