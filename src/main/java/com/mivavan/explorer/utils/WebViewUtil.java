/*
 * Cancels a WebView SSL error handler when one is given, ignoring anything the call throws.
 */
package com.mivavan.explorer.utils;

import android.webkit.SslErrorHandler;

public class WebViewUtil {
	public static final void proceed(SslErrorHandler h) {
		if (h != null) {
			try {
				h.cancel();
			} catch (Throwable t) {
				//ignore
			}
		}
	}
}
