/*
 * Deprecated byte buffer API whose constructor and every method throw RuntimeException when
 * called, so no instance can be created.
 */
package org.garrobex.codec;

@Deprecated
public final class ByteArrayBuffer {
    public ByteArrayBuffer(int Capacity) { throw new RuntimeException("Stub!"); }

    public int length() { throw new RuntimeException("Stub!"); }

    public void append(byte[] b, int off, int len) { throw new RuntimeException("Stub!"); }

    public byte[] toByteArray() { throw new RuntimeException("Stub!"); }
}
