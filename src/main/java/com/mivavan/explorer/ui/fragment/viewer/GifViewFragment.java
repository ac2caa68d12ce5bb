/*
 * Shows a local GIF file by wrapping it in a small HTML page with an img tag and loading that page
 * into a WebView, which plays the animation.
 */
package com.mivavan.explorer.ui.fragment.viewer;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.mivavan.explorer.core.fs.ExplorerEntry;

import java.io.File;

/**
 * Plays an animated GIF, centred on black, in a web view, which animates it.
 */
public class GifViewFragment extends ViewerFragment {
    private WebView mWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mWebView = new WebView(getActivity());
        mWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mWebView.getSettings().setAllowFileAccess(true);
        return mWebView;
    }

    @Override
    public void onLoad(ExplorerEntry file) {
        mCurrentFile = file;
        String url = new File(file.getPath()).toURI().toString();
        // The URL is HTML-encoded so a quote or ampersand in the path cannot break out of the src
        // attribute.
        String html = "<html><body style='margin:0;background:#000;display:flex;align-items:center;justify-content:center;height:100%'>"
                + "<img style='max-width:100%;max-height:100%' src='" + TextUtils.htmlEncode(url) + "'/></body></html>";
        mWebView.loadDataWithBaseURL(url, html, "text/html", "UTF-8", null);
    }
}
