/*
 * Deprecated RoutePlanner built from a scheme registry and a proxy selector; its constructor
 * throws RuntimeException, so it cannot be instantiated.
 */
package org.garrobex.route;

import java.net.ProxySelector;

import org.web.http.conn.routing.RoutePlanner;
import org.web.http.conn.scheme.SchemeRegistry;

@Deprecated
public class ProxySelectorRoutePlanner implements RoutePlanner {
    public ProxySelectorRoutePlanner(SchemeRegistry schreg, ProxySelector prosel) { throw new RuntimeException("Stub!"); }
}
