package com.mivavan.explorer.core.fs.remote.dav;

import com.mivavan.explorer.core.fs.remote.dav.methods.HttpCopy;
import com.mivavan.explorer.core.fs.remote.dav.methods.HttpMove;
import com.mivavan.explorer.core.fs.remote.dav.utils.ValidatingResponseHandler;
import com.mivavan.explorer.core.fs.remote.dav.utils.VoidResponseHandler;
import com.mivavan.explorer.core.util.MiscUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Map;

/**
 * WebDAV client of one account (Basic authentication): each call is one request, and any status
 * outside 200-299 is thrown as an IOException.
 */
public class Sardine {
    private final HttpClient mClient;

    public Sardine(String username, String password) {
        // DefaultHttpClient also stands in the platform's own copy of HttpClient, which a device
        // may load first. The thread-safe manager lets listings and transfers share the client.
        DefaultHttpClient base = new DefaultHttpClient();
        DefaultHttpClient client = new DefaultHttpClient(new ThreadSafeClientConnManager(base.getParams(),
                base.getConnectionManager().getSchemeRegistry()), base.getParams());
        client.getCredentialsProvider().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(username, password));
        mClient = client;
    }

    /**
     * The caller reads the response's entity, read whole here so the connection is free again
     * however much of it the caller reads.
     */
    public HttpResponse execute(HttpRequestBase request) throws IOException {
        HttpResponse response = open(request);
        if (response.getEntity() != null)
            response.setEntity(new BufferedHttpEntity(response.getEntity()));
        return response;
    }

    private HttpResponse open(HttpRequestBase request) throws IOException {
        HttpResponse response = mClient.execute(request);
        try {
            new VoidResponseHandler().handleResponse(response);
        } catch (IOException e) {
            EntityUtils.consumeQuietly(response.getEntity());
            throw e;
        }
        return response;
    }

    private void executeVoid(HttpRequestBase request) throws IOException {
        mClient.execute(request, new VoidResponseHandler());
    }

    public InputStream get(String url) throws IOException {
        return open(new HttpGet(url)).getEntity().getContent();
    }

    public void createDirectory(String url) throws IOException {
        HttpRequestBase mkcol = new HttpRequestBase() {
            @Override
            public String getMethod() {
                return "MKCOL";
            }
        };
        mkcol.setURI(URI.create(url));
        executeVoid(mkcol);
    }

    public void delete(String url) throws IOException {
        executeVoid(new HttpDelete(url));
    }

    public void move(String sourceUrl, String destinationUrl) throws IOException {
        executeVoid(new HttpMove(sourceUrl, destinationUrl));
    }

    public void copy(String sourceUrl, String destinationUrl) throws IOException {
        executeVoid(new HttpCopy(sourceUrl, destinationUrl));
    }

    /**
     * Renames in place: a folder's URL keeps its trailing '/'.
     */
    public void rename(String url, String newName) throws IOException {
        boolean folder = url.endsWith("/");
        String path = folder ? url.substring(0, url.length() - 1) : url;
        String parent = path.substring(0, path.lastIndexOf('/') + 1);
        move(url, parent + URLEncoder.encode(newName, "UTF-8").replace("+", "%20") + (folder ? "/" : ""));
    }

    public void put(String url, HttpEntity entity, Map<String, String> headers) throws IOException {
        HttpPut put = new HttpPut(url);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet())
                put.addHeader(header.getKey(), header.getValue());
        }
        put.setEntity(entity);
        executeVoid(put);
    }
}
