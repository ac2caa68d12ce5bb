package com.mivavan.explorer.core.fs.cloud.ubuntu1;

import android.content.Context;

import com.mivavan.explorer.core.fs.remote.Profile;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack.SimpleTaskCallback;

import java.io.IOException;

/**
 * Stand-in for the Ubuntu One sign-in service, which can't be reached from here: it grants no
 * authorize page and no account. Nothing in the app offers Ubuntu One; its sign-in screen still
 * calls it.
 */
public class Ubuntu1Authenticator {
    public Ubuntu1Authenticator(Context context) {
    }

    public void getAuthorizeUrlAsync(Context context, SimpleTaskCallback<String> callback) {
        callback.onFail(new IOException("Ubuntu One sign-in is not available"));
    }

    public void createAccount(Context context, SimpleTaskCallback<Profile> callback, String verifier) {
        callback.onFail(new IOException("Ubuntu One sign-in is not available"));
    }
}
