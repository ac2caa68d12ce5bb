/*
 * Loads the fetched authorization URL into the activity's WebView. A failure is only logged, so
 * nothing is loaded and the activity stays open.
 */
package com.mivavan.explorer.ui.activity.authen;

import com.mivavan.explorer.core.util.asynctask.TaskCallBack.SimpleTaskCallback;

class Ubuntu1AuthorizeUrlCallback extends SimpleTaskCallback<String> {
	final Ubuntu1AuthenticationActivity activity;

	Ubuntu1AuthorizeUrlCallback(Ubuntu1AuthenticationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFail(Throwable t) {
		t.printStackTrace();
	}

	@Override
	public void onSuccess(final String url) {
		this.activity.mWebView.loadUrl(url);
	}
}
