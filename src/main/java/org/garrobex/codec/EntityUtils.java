/*
 * Deprecated utility whose getContent method throws RuntimeException when called.
 */
package org.garrobex.codec;

import org.web.http.Content;

@Deprecated
public final class EntityUtils {
    public static String getContent(Content entity) { throw new RuntimeException("Stub!"); }
}
