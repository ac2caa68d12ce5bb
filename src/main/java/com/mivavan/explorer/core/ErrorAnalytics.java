/*
 * Holds a shared marker string and sendError, which appends the device model and OS release to a
 * message and ignores any failure.
 */
package com.mivavan.explorer.core;

import android.os.Build;

import java.util.Locale;

public class ErrorAnalytics {

    public static final String INCOMPREHENSIBLE = "INCOMPREHENSIBLE".toUpperCase(Locale.US);

    public static void sendError(String message) {
        try {
            String.format(message + "(M:%s, A:%s)", Build.MODEL, Build.VERSION.RELEASE);
        } catch (Throwable e) {
        }
    }

}
