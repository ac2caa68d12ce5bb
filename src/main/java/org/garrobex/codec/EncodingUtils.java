/*
 * Deprecated utility whose encode method throws RuntimeException when called.
 */
package org.garrobex.codec;

@Deprecated
public final class EncodingUtils {
    public static byte[] encode(String data, String charset) { throw new RuntimeException("Stub!"); }
}
