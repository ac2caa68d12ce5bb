/*
 * Deprecated class whose toString override throws RuntimeException when called.
 */
package org.garrobex.codec;

@Deprecated
public final class CharArrayBuffer {
    @Override
    public String toString() { throw new RuntimeException("Stub!"); }
}
