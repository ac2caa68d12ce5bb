/*
 * Handles responses whose body is not needed: it only checks the status and returns null, throwing
 * IOException on a non-2xx code.
 */
package com.mivavan.explorer.core.fs.remote.dav.utils;

import java.io.IOException;

import org.apache.http.HttpResponse;

public class VoidResponseHandler extends ValidatingResponseHandler<Void> {

	@Override
	public Void handleResponse(HttpResponse response) throws IOException {
		validateResponse(response);
        return null;
	}

}
