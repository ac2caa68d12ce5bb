/*
 * Defines the WebDAV COPY request: the target goes in the Destination header, and Overwrite T lets
 * the server replace an existing resource there.
 */
package com.mivavan.explorer.core.fs.remote.dav.methods;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

public class HttpCopy extends HttpEntityEnclosingRequestBase {

    /**
     * URI.create throws IllegalArgumentException for a string that is not a valid URI.
     */
    public HttpCopy(String uri, String destination) {
        this(URI.create(uri), URI.create(destination));
    }

    public HttpCopy(URI uri, URI destination) {
    	super();
        setHeader("Destination", destination.toString());
        setHeader("Overwrite", "T");

        setURI(uri);
    }

    @Override
    public String getMethod() {
        return "COPY";
    }

}
