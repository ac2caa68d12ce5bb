/*
 * Signs in to Box through a web page. A background task first fetches a ticket, and a full-screen
 * WebView then loads the Box mobile auth page for it. Each finished page load tries to exchange
 * the ticket for a token. A failure reporting an unknown HTTP response code is retried after 500
 * ms, with at most five tries per chain. The first token builds a BOX Profile that is returned
 * with RESULT_OK.
 */
package com.mivavan.explorer.ui.activity.authen;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.a.a.a.d;
import com.mivavan.explorer.R;
import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.fs.cloud.box.BoxConnection;
import com.mivavan.explorer.core.fs.remote.Profile;
import com.mivavan.explorer.core.util.asynctask.BaseTask.SimpleTask;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack.SimpleTaskCallback;
import com.mivavan.explorer.ui.activity.BaseActivity;
import com.mivavan.explorer.utils.SuperToast;

import java.io.IOException;

public class BoxAuthenticationActivity extends BaseActivity {


    WebView mLoginWebView;
    /**
     * Set by the first token received, so results from later page loads cannot set the result or
     * finish a second time.
     */
    private boolean mAuthTokenFound = false;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        mLoginWebView = new WebView(this);
        mLoginWebView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        mLoginWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mLoginWebView.getSettings().setJavaScriptEnabled(true);
        setContentView(mLoginWebView);

        // The dialog covers the ticket request and is dismissed in both the success and the
        // failure callback.
        final ProgressDialog dialog = ProgressDialog.show(this, null,
                getString(R.string.wait));
        new SimpleTask<Void, String>(this) {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    return BoxConnection.getTicket();
                } catch (Exception e) {
                    fail(e);
                }
                return null;
            }

        }.setCallback(new SimpleTaskCallback<String>() {
            public void onSuccess(final String ticket) {
                dialog.dismiss();

                // The ticket goes into the auth URL path, and the same ticket is later used for
                // the token exchange.
                String url = "https://m.box.net/api/1.0/auth/" + ticket;
                mLoginWebView.setWebViewClient(new WebViewClient() {
                    public void onPageFinished(WebView view, String url) {
                        // Every finished page load starts a new chain with tries at 0, so the
                        // limit of five applies to each load, not to the whole login.
                        getAuthToken(ticket, 0);
                    }

                    @Override
                    public void onReceivedSslError(WebView view,
                            SslErrorHandler handler, SslError error) {
                        super.onReceivedSslError(view, handler, error);
                    }
                });

                mLoginWebView.loadUrl(url);
            }

            @Override
            public void onFail(Throwable t) {
                dialog.dismiss();
                SuperToast.showError(BoxAuthenticationActivity.this,
                        t.getMessage());
                finish();
            }
        }).executeOnExecutor();
    }

    final void getAuthToken(final String ticket, final int tries) {
        // For example, a chain from 0 makes requests with tries 0 through 4; the retry with tries
        // 5 finishes the activity with no result set.
        if (tries >= 5) {
            finish();
            return;
        }
        new SimpleTask<String, d>(this) {
            @Override
            protected d doInBackground(String... params) {
                try {
                    return BoxConnection.getAccessToken(params[0]);
                } catch (IOException e) {
                    // The IOException is passed to fail, which reaches onFail below.
                    fail(e);
                    return null;
                }
            }

        }.setCallback(new SimpleTaskCallback<d>() {
            @Override
            public void onSuccess(d result) {
                onAuthTokenRetreived(result);
            }

            @Override
            public void onFail(Throwable t) {
                // Retry shortly on an unknown HTTP response code
                if ("error_unknown_http_response_code".equals(t.getMessage())) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            // Each retry reuses the same ticket and raises tries by one.
                            getAuthToken(ticket, tries + 1);
                        }
                    }, 500);
                }
            }
        }).execute(ticket);
    }

    final void onAuthTokenRetreived(d token) {
        // Several chains can be running at once, so only the first token they deliver is used.
        if (!mAuthTokenFound) {
            mAuthTokenFound = true;
            Profile newProfile = new Profile(ProtocolType.BOX, "box", token.b(), token.b(), token.a());
            setResult(RESULT_OK,
                    new Intent().putExtra("com.mivavan.filemanager/profile", newProfile));
            finish();
        }
    }
}
