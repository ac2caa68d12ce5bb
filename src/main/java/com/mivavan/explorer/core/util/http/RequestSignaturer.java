/*
 * Signers add headers to a request before it is sent: a bearer token, a fixed user agent and a
 * gzip accept header, with a JSON content type added by the subclass.
 */
package com.mivavan.explorer.core.util.http;

import org.apache.http.HttpRequest;

public interface RequestSignaturer {

	void sign(HttpRequest request);

	class SimpleAuthenedSignaturer implements RequestSignaturer {
		String token;
		public SimpleAuthenedSignaturer(String token) {
			this.token = token;
		}
		@Override
		public void sign(HttpRequest request) {
			// Headers are added rather than set, so signing the same request twice repeats them.
			request.addHeader("Authorization", "Bearer " + token);
			request.addHeader("User-Agent", "Android Sample Navigator (gzip)");
			// Because gzip is requested, response bodies may need RESTUtility.decompressGZIP
			// before they can be read.
			request.addHeader("Accept-Encoding", "gzip");
		}

	}

	class SimpleAuthenedJsonSignaturer extends SimpleAuthenedSignaturer {

		public SimpleAuthenedJsonSignaturer(String token) {
			super(token);
		}

		@Override
		public void sign(HttpRequest request) {
			request.addHeader("Content-Type", "application/json");
			super.sign(request);
		}

	}

}
