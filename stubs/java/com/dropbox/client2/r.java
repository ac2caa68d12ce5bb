// Stand-in for the Dropbox Android SDK 1.x (not served by any registry), under the names the app
// calls: RESTUtility, here only its date parser.
package com.dropbox.client2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class r {
    static SimpleDateFormat format() {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /** Parses the "modified" date of an entry, such as "Wed, 16 Dec 2026 11:02:54 +0000". */
    public static Date a(String date) throws ParseException {
        return format().parse(date);
    }
}
