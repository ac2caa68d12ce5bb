package com.mivavan.explorer.core.fs.remote.dav.methods;

import java.net.URI;

import org.a.b.b.b.h;

public class HttpCopy extends h {

    public HttpCopy(String uri, String destination) {
        this(URI.create(uri), URI.create(destination));
    }

    public HttpCopy(URI uri, URI destination) {
    	super();
        // The target goes in the Destination header; Overwrite "T" lets an existing target be
        // replaced.
        setHeader("Destination", destination.toString());
        setHeader("Overwrite", "T");

        setURI(uri);
    }

}
