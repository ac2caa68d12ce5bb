/*
 * Deprecated abstract HTTP client API with interceptor registration, execute variants taking
 * credentials, and synchronized accessors for auth schemes, connection manager, credentials
 * provider, params and route planner. Its constructor and every method throw RuntimeException, so
 * constructing any subclass fails at the super call.
 */
package org.garrobex.impl;

import org.web.http.RequestInterceptor;
import org.web.http.Response;
import org.web.http.ResponseInterceptor;
import org.web.http.api.Client;
import org.web.http.api.CredentialsProvider;
import org.web.http.api.RequestContext;
import org.web.http.api.methods.Request;
import org.web.http.auth.AuthSchemes;
import org.web.http.conn.ConnectionManager;
import org.web.http.conn.routing.RoutePlanner;
import org.garrobex.cred.Credentials;
import org.garrobex.params.HttpParams;

@Deprecated
public abstract class AbstractHttpClient implements Client {
    protected AbstractHttpClient(ConnectionManager conman, HttpParams params) { throw new RuntimeException("Stub!"); }

    public synchronized void addRequestInterceptor(RequestInterceptor itcp) { throw new RuntimeException("Stub!"); }

    public synchronized void addResponseInterceptor(ResponseInterceptor itcp) { throw new RuntimeException("Stub!"); }

    /**
     * The only execute variant that takes a context returns Object rather than Response.
     */
    public Object execute(Request target, RequestContext context, Credentials creds) { throw new RuntimeException("Stub!"); }

    /**
     * Final, so subclasses cannot change the single-argument execute required by Client.
     */
    @Override
    public final Response execute(Request target) { throw new RuntimeException("Stub!"); }

    public final Response execute(Request request, Credentials creds) { throw new RuntimeException("Stub!"); }

    /**
     * These accessors synchronize on the client instance, sharing one lock with the setter and
     * interceptor registration.
     */
    public final synchronized AuthSchemes getAuthSchemes() { throw new RuntimeException("Stub!"); }

    public final synchronized ConnectionManager getConnectionManager() { throw new RuntimeException("Stub!"); }

    public final synchronized CredentialsProvider getCredentialsProvider() { throw new RuntimeException("Stub!"); }

    @Override
    public final synchronized HttpParams getParams() { throw new RuntimeException("Stub!"); }

    public synchronized void setRoutePlanner(RoutePlanner routePlanner) { throw new RuntimeException("Stub!"); }
}
