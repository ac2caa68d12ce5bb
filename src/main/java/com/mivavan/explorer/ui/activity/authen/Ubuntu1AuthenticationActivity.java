/*
 * Runs an Ubuntu One sign-in inside a full-screen WebView. onCreate asks Ubuntu1Authenticator for
 * an authorization URL, Ubuntu1AuthorizeUrlCallback loads that URL, and Ubuntu1WebViewClient pulls
 * the verifier from the redirect to the callback address. getAccount then creates the account, and
 * Ubuntu1AccountCallback returns the resulting Profile.
 */
package com.mivavan.explorer.ui.activity.authen;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.mivavan.explorer.core.fs.cloud.ubuntu1.Ubuntu1Authenticator;
import com.mivavan.explorer.ui.activity.BaseActivity;

public class Ubuntu1AuthenticationActivity extends BaseActivity {
	private boolean accountRetrieved = false;
	WebView mWebView;

	final void getAccount(String token) {
		// The flag lets account creation start at most once, even if the callback address is
		// reported more than once.
		if (!accountRetrieved) {
			accountRetrieved = true;
			mAuthenticator.createAccount(this, new Ubuntu1AccountCallback(this), token);
		}
	}

	private Ubuntu1Authenticator mAuthenticator;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mAuthenticator = new Ubuntu1Authenticator(this);

		mWebView = new WebView(this);
		mWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(mWebView);

		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);

		mWebView.setWebViewClient(new Ubuntu1WebViewClient(this));
		mAuthenticator.getAuthorizeUrlAsync(this, new Ubuntu1AuthorizeUrlCallback(this));
	}
}
