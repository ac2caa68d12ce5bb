package com.mivavan.explorer.core.fs.remote.dav.utils;

import java.io.IOException;

import org.a.b.j;

public class VoidResponseHandler extends ValidatingResponseHandler {

	@Override
	public Void handleResponse(j response) throws IOException {
		// Non-2xx responses throw here; success returns null without reading a body.
		validateResponse(response);
        return null;
	}

}
