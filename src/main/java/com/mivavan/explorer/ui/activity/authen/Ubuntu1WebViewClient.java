/*
 * Watches the sign-in WebView for navigation to the callback address and passes the verifier from
 * its query string to getAccount.
 */
package com.mivavan.explorer.ui.activity.authen;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

class Ubuntu1WebViewClient extends WebViewClient {
	final Ubuntu1AuthenticationActivity activity;

	Ubuntu1WebViewClient(Ubuntu1AuthenticationActivity activity) {
		this.activity = activity;
	}

	/**
	 * The prefix test ignores case, so an upper-case scheme or host still matches.
	 */
	private boolean isMyCallback(String url) {
		return url.toLowerCase(Locale.US).startsWith("http://superawesomewebcallbacklink");
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if (!isMyCallback(url)) {

		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (isMyCallback(url)) {
			int i = url.indexOf("?");

			// the verifier is the second query parameter of the callback
			String tokenVerifierStr = url.substring(i + 1);
			// Example: for a callback ending in ?oauth_token=T&oauth_verifier=V, element 1 of the
			// split is oauth_verifier=V. Dropping the 15-character key leaves V.
			tokenVerifierStr = tokenVerifierStr.split("&")[1];
			String token = tokenVerifierStr.substring("oauth_verifier=".length());
			this.activity.getAccount(token);
		}
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		super.onReceivedSslError(view, handler, error);
	}
}
