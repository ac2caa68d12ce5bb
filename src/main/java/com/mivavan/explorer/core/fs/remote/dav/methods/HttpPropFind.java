/*
 * Builds a WebDAV PROPFIND request with a text/xml UTF-8 content type and Depth 1, which asks for
 * the resource and its immediate children.
 */
package com.mivavan.explorer.core.fs.remote.dav.methods;

import java.net.URI;
import java.util.Locale;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * Method to retrieve metadata of a given URI
 */
public class HttpPropFind extends HttpRequestBase {

    public HttpPropFind(String uri) {
    	this(URI.create(uri));
    }

    public HttpPropFind(URI uri) {
    	super();
        setDepth("1");
        
        setURI(uri);

        String encoding = "UTF-8";
        String type = "text/xml";
        setHeader("Content-Type", type + "; charset=" + encoding.toLowerCase(Locale.US));
    }

    @Override
    public String getMethod() {
        return "PROPFIND";
    }

    /**
     * Replaces the header set in the constructor, so calling setDepth("0") limits the result to
     * the resource itself.
     */
    public void setDepth(String depth) {
        setHeader("Depth", depth);
    }
}
