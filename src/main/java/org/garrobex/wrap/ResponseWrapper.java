/*
 * Deprecated Response built from an Entity, extending AbstractMessage with entity and
 * single-header accessors; the constructor and every method throw RuntimeException, so no instance
 * can be made.
 */
package org.garrobex.wrap;

import org.web.http.Content;
import org.web.http.Entity;
import org.web.http.Response;

@Deprecated
public class ResponseWrapper extends AbstractMessage implements Response {
    public ResponseWrapper(Entity entity) { throw new RuntimeException("Stub!"); }

    @Override
    public Entity getEntity() { throw new RuntimeException("Stub!"); }

    public void setHeader(Content toSet) { throw new RuntimeException("Stub!"); }

    @Override
    public Content getHeader() { throw new RuntimeException("Stub!"); }
}
