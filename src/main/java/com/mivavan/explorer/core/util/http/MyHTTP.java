/*
 * Builds one process-wide Apache HttpClient on the first call and hands that same instance to
 * every later caller. Connections are pooled through a thread-safe manager, so requests from
 * several threads share at most 20 connections in total. Every request made with this client gets
 * fixed connect and read timeouts, a socket buffer size and a user agent, unless a request
 * overrides them.
 */
package com.mivavan.explorer.core.util.http;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

public class MyHTTP {
    private static HttpClient client;

    /**
     * Synchronized so that two threads calling at the same time cannot both see null and build two
     * clients.
     */
    public synchronized static HttpClient getHttpClient() {
        if (client == null) {
            BasicHttpParams params = new BasicHttpParams();
            // Every host gets the library's default per-route limit, which applies separately from
            // the total of 20.
            ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRoute() {
                @Override
                public int getMaxForRoute(HttpRoute route) {
                    return ConnPerRouteBean.DEFAULT_MAX_CONNECTIONS_PER_ROUTE;
                }
            });
            ConnManagerParams.setMaxTotalConnections(params, 20);
            final SchemeRegistry s = new SchemeRegistry();
            // Maps http to plain sockets on port 80 and https to the default SSL socket factory on
            // port 443.
            s.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            s.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

            ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, s);

            BasicHttpParams httpParams = new BasicHttpParams();
            // Both timeouts are 30 seconds; RESTUtility.execute can replace the read timeout for a
            // single request.
            HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
            HttpConnectionParams.setSoTimeout(httpParams, 30000);
            HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
            HttpProtocolParams.setUserAgent(httpParams, "Sample Navigator");
            client = new DefaultHttpClient(manager, httpParams) {
            };
        }
        return client;
    }

}
