// Stand-in for the Microsoft Live SDK for Android (Live Connect; not served by any registry), under
// the names the app calls: LiveOperation, with its JSON result.
package com.c.a;

import org.json.JSONObject;

public class bg {
    private final JSONObject result;

    bg(JSONObject result) {
        this.result = result;
    }

    /** getResult */
    public JSONObject a() {
        return result;
    }
}
