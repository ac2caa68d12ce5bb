/*
 * Holds the login state for one account and hands its client to the file operations.
 * initSyncronyous builds an auth client from the stored token, and its listener records the
 * session, client, connected flag or error in shared fields. loginAsync reports its outcome to a
 * task callback through genListener. Callers connect with initSyncronyous before reading
 * getConnectClient.
 */
package com.mivavan.explorer.core.fs.cloud.skydrive;

import android.app.Activity;
import android.content.Context;

import com.mivavan.explorer.core.util.asynctask.TaskCallBack;
import com.c.a.ag;
import com.c.a.ao;
import com.c.a.ap;
import com.c.a.aq;
import com.c.a.bb;
import com.c.a.bk;

import java.io.IOException;
import java.util.Arrays;

public class SkyDriveAuthenHelper {
	bb mSession;
	aq mConnectClient;
	boolean isConnected = false;
	private String mUserId = null;
	String mRefreshToken = null;
	ao mAuthenEx;
	private ag mAuthClient;

	private Context mContext;
	
	public SkyDriveAuthenHelper(Context context, String uid, String authToken) {
		mContext = context;
		mUserId = uid;
		mRefreshToken = authToken;
	}
	
	/**
	 * On error this listener reports the failure and drops the token. On completion it stores the
	 * session and client and clears mAuthenEx, which is what lets initSyncronyous work again after
	 * an earlier recorded failure.
	 */
	private ap genListener(final TaskCallBack.SimpleTaskCallback callback){
		return new ap() {
			@Override
			public void onAuthError(ao ex, Object obj) {
				isConnected = false;
				callback.onFail(ex);
				mRefreshToken = null;
			}
			@Override
			public void onAuthComplete(bk status, bb session, Object obj) {
				mAuthenEx = null;
				mSession = session;
				mConnectClient = new aq(session);
				isConnected = status == bk.CONNECTED;
				mRefreshToken = session.b();
				callback.onSuccess(isConnected);
			}
		};
	}

	private void tryThrowException() throws IOException{
		if (mAuthenEx != null){
			throw new IOException(mAuthenEx.getMessage());
		}
	}
	
	public aq getConnectClient() {
		return mConnectClient;
	}

	public String getRefreshToken() {
		return mRefreshToken;
	}

	public String getUserId() {
		return mUserId;
	}
	
	public void initSyncronyous() throws IOException{
		// An error recorded by an earlier attempt makes this call fail at once.
		tryThrowException();
		
		if (!isConnected) {
			// With no context the method returns without connecting and without raising an error.
			if (mContext == null){
				return;
			}
			
			mAuthClient = new ag(mContext,
					"YOUR_CLIENT_ID");
			try {
				mAuthClient.a(Arrays.asList(SkyDriveConnection.SCOPES),
						new ap() {

							@Override
							public void onAuthError(ao ex, Object obj) {
								mAuthenEx = ex;
								isConnected = false;
								mRefreshToken = null;
								
							}

							@Override
							public void onAuthComplete(bk status, bb session,
									Object obj) {
								mAuthenEx = null;
								mSession = session;
								mConnectClient = new aq(session);
								isConnected = status == bk.CONNECTED;
							}

						}, mRefreshToken);
			} catch (ao ex) {
				isConnected = false;
				mAuthenEx = ex;
			}
		}
		
		// These checks read whatever the listener or the catch block has set by this point. If
		// neither reported success, isConnected is still false and the call ends in an
		// IOException.
		tryThrowException();
		if (!isConnected){
			throw new IOException("Authentication failed");
		}
	}
	
	public void loginAsync(Activity activity, TaskCallBack.SimpleTaskCallback callback){
		mAuthClient = new ag(activity, "YOUR_CLIENT_ID");
		mAuthClient.a(activity, Arrays.asList(SkyDriveConnection.SCOPES), genListener(callback));
	}

	public void setUserId(String uid) {
		mUserId = uid;
	}
}
