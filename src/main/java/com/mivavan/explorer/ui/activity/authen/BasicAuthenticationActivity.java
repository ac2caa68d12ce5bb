/*
 * Collects a username and password in a dialog for services that use plain credentials and returns
 * a Profile to the caller. start launches it for a result, with the protocol type passed as an int
 * extra. On login, SugarSync credentials are exchanged for a refresh token on a background task.
 * Yandex credentials are stored as typed. Either path ends with RESULT_OK and the Profile in an
 * extra.
 */
package com.mivavan.explorer.ui.activity.authen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.fs.cloud.sugarsync.SugarSyncAPI;
import com.mivavan.explorer.core.fs.remote.Profile;
import com.mivavan.explorer.core.util.asynctask.BaseTask.SimpleTask;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack.SimpleTaskCallback;
import com.mivavan.explorer.ui.activity.BaseActivity.BaseDialogActivity;

import java.io.IOException;

public class BasicAuthenticationActivity extends BaseDialogActivity implements
		View.OnClickListener {

    /**
     * Only YANDEX gets a display name; every other type, SUGARSYNC included, yields an empty
     * string, which then becomes the profile's host name.
     */
    static String getHostName(ProtocolType type){
        String hostname = "";
        switch (type) {
            case YANDEX:
                hostname = "Yandex Disk";
                break;
        }

        return hostname;
    }

	private static int getIconResId(ProtocolType type) {
        // The app icon is the fallback for any type other than Yandex and SugarSync.
        int iconResId = R.drawable.launcher_icon;
        switch (type) {
            case YANDEX:
                iconResId = R.drawable.ico_yandex;
                break;
            case SUGARSYNC:
                iconResId = R.drawable.ico_sugarsync;
                break;
            default:
                break;
        }
		return iconResId;
	}

	public static void start(Activity activity, ProtocolType type) {
		Intent i = new Intent(activity, BasicAuthenticationActivity.class);
		i.putExtra("com.mivavan.filemanager/protocol", type.getType());
		// The caller gets the Profile back in onActivityResult under request code 203.
		activity.startActivityForResult(i, 203);
	}

	ProtocolType mProtocolType;

	private EditText mUsername;
	private EditText mPassword;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_authentication);

		// A missing extra falls back to OTHER, for which the login button does nothing.
		mProtocolType = ProtocolType.createProtocol(getIntent().getIntExtra("com.mivavan.filemanager/protocol", ProtocolType.OTHER.getType()));
		((ImageView) findViewById(R.id.img_logo)).setImageResource(getIconResId(mProtocolType));
		mUsername = (EditText) findViewById(R.id.edit_username);
		mPassword = (EditText) findViewById(R.id.edit_password);

		findViewById(R.id.btn_login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) 
	{
		// The fields are read on the UI thread and kept final so the background task and its
		// callback can use them.
		final String username, password;
		username = mUsername.getText().toString();
		password = mPassword.getText().toString();
		
		switch(mProtocolType)
		{
			case SUGARSYNC:
				
				new SimpleTask<String, String>(this)
				{
					@Override
					protected String doInBackground(String... params) {
						try {
							// params[0] and params[1] are the username and password, in the order
							// passed to executeOnExecutor below.
							return SugarSyncAPI.requestRefreshToken(params[0], params[1]);
						} catch (IOException e) {
							e.printStackTrace();
							// The IOException is reported through fail, and null is returned in
							// its place.
							fail(e);
						}
						return null;
					}
					
				}.setCallback(new SimpleTaskCallback<String>()
				{
					@Override
					public void onSuccess(String result) 
					{
						// The refresh token takes the slot that holds the password in the Yandex
						// profile, and the username fills both name arguments.
						Profile newProfile = new Profile(mProtocolType, getHostName(mProtocolType), username, username, result);
						setResult(RESULT_OK,
								new Intent().putExtra("com.mivavan.filemanager/profile", newProfile));
						finish();
					}

					@Override
					public void onFail(Throwable t) 
					{
					}
				})
				.executeOnExecutor(username, password);
				break;
				
			case YANDEX:
				// Yandex needs no network step here, so the typed password itself goes into the
				// profile.
				Profile newProfile = new Profile(mProtocolType, getHostName(mProtocolType), username, username, password);
				setResult(RESULT_OK,
						new Intent().putExtra("com.mivavan.filemanager/profile", newProfile));
				finish();
				break;
				
			default:
				// For any other protocol the click is ignored and the dialog stays open.
				break;
		}
	}

}
