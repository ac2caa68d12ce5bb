/*
 * Deprecated params base whose constructor throws RuntimeException, so subclasses cannot be
 * constructed.
 */
package org.garrobex.params;

@Deprecated
public abstract class AbstractHttpParams implements HttpParams {
    protected AbstractHttpParams() { throw new RuntimeException("Stub!"); }
}
