/*
 * Deprecated concrete client; both constructors pass nulls to the superclass constructor, which
 * throws RuntimeException, so construction always fails before the following throw.
 */
package org.garrobex.impl;

import org.web.http.conn.ConnectionManager;
import org.garrobex.params.HttpParams;

@Deprecated
public class DefaultHttpClient extends AbstractHttpClient {
    public DefaultHttpClient() {
        super((ConnectionManager) null, (HttpParams) null);
        throw new RuntimeException("Stub!");
    }

    public DefaultHttpClient(ConnectionManager conman, HttpParams params) {
        super((ConnectionManager) null, (HttpParams) null);
        throw new RuntimeException("Stub!");
    }
}
