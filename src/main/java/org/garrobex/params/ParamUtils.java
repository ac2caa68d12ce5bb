/*
 * Deprecated static helpers to get or set the user agent, protocol version, redirect handling and
 * content charset on HttpParams; each throws RuntimeException when called, so none of these
 * settings can be applied through it.
 */
package org.garrobex.params;

import org.web.http.ProtocolVersion;

@Deprecated
public final class ParamUtils {
    public static String getUserAgent(HttpParams params) { throw new RuntimeException("Stub!"); }

    public static void setUserAgent(HttpParams params, String useragent) { throw new RuntimeException("Stub!"); }

    public static void setProtocolVersion(HttpParams params, ProtocolVersion ver) { throw new RuntimeException("Stub!"); }

    public static void setHandleRedirects(HttpParams params, boolean handle) { throw new RuntimeException("Stub!"); }

    public static void setContentCharset(HttpParams params, String charset) { throw new RuntimeException("Stub!"); }
}
