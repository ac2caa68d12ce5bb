package com.mivavan.explorer.core.fs.cloud.googledrive;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Drive's date format and its own document types, which download as exports.
 */
public class GoogleDriveConfig {
    /**
     * RFC 3339 in UTC, as in "modifiedDate".
     */
    static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

    static {
        FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public static final List<String> GOOGLEDOC_MIMES = Arrays.asList(
            "application/vnd.google-apps.document", "application/vnd.google-apps.spreadsheet",
            "application/vnd.google-apps.presentation", "application/vnd.google-apps.drawing",
            "application/vnd.google-apps.form");

    /**
     * Drive document type to the extension of its export.
     */
    static final Map<String, String> EXPORTS_EXT_MIMEMAP = new HashMap<String, String>();

    static {
        EXPORTS_EXT_MIMEMAP.put("application/vnd.google-apps.document", "docx");
        EXPORTS_EXT_MIMEMAP.put("application/vnd.google-apps.spreadsheet", "xlsx");
        EXPORTS_EXT_MIMEMAP.put("application/vnd.google-apps.presentation", "pptx");
        EXPORTS_EXT_MIMEMAP.put("application/vnd.google-apps.drawing", "png");
    }
}
