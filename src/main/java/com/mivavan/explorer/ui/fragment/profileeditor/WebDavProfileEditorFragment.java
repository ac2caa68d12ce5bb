/*
 * Edits a plain WebDAV (HTTP) server profile. onCreateView binds the four inherited text fields,
 * and onActivityCreated then fills them through loadArgProfile. getInputProfile turns the fields
 * back into a Profile, and checkProfileAsync checks that Profile on a background task before it is
 * accepted. The fields must be bound before loadProfile or getInputProfile runs, since both read
 * them directly.
 */
package com.mivavan.explorer.ui.fragment.profileeditor;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.mivavan.explorer.R;
import com.mivavan.explorer.ui.factory.FragmentFactory;
import com.mivavan.explorercore.util.asynctask.BaseTask;
import com.mivavan.explorercore.util.asynctask.TaskCallBack;
import com.mivavan.remote.profile.Profile;
import com.mivavan.remote.profile.ProtocolType;

import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;

public class WebDavProfileEditorFragment extends BaseProfileEditorFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = FragmentFactory.inflateFragment(inflater, mTheme, R.layout.fragment_profile_webdav);
		mServername = (EditText) rootView.findViewById(R.id.edit_server_name);
		mServerAddress = (EditText) rootView.findViewById(R.id.edit_server_address);
		mUsername = (EditText) rootView.findViewById(R.id.edit_samba_username);
		mPassword = (EditText) rootView.findViewById(R.id.edit_samba_password);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadArgProfile();
	}

	@Override
	public void loadProfile(Profile profile) {
		mServername.setText(profile.getAlias());
		mServerAddress.setText(profile.getHostname());
		// The stored username is shown with its URL escapes decoded, so "a%40b" appears as "a@b".
		mUsername.setText(URLDecoder.decode(profile.getUsername()));
		mPassword.setText(profile.getPassword());
	}

	@Override
	public Profile getInputProfile() {
		String serverAlias = mServername.getText().toString();
		String serverHostname = mServerAddress.getText().toString();
		String username = mUsername.getText().toString();
		String password = mPassword.getText().toString();
		// An empty address and an empty username raise the same message, which callers read from
		// the exception text.
		if (TextUtils.isEmpty(serverHostname)) {
			throw new IllegalArgumentException(getString(R.string.err_empty_server_user));
		}
		if (TextUtils.isEmpty(username)) {
			throw new IllegalArgumentException(getString(R.string.err_empty_server_user));
		}

		// Removes the HTTP scheme text if the user typed it, because the protocol is carried
		// separately as ProtocolType.HTTP.
		if (serverHostname.startsWith(ProtocolType.HTTP.getScheme())) {
			serverHostname = serverHostname.replace(ProtocolType.HTTP.getScheme(), "");
		}

		// When an existing profile is being edited, its id is kept so the result replaces it; a
		// new profile gets -1.
		if (mProfile != null) {
			mProfile = new Profile(mProfile.getId(), ProtocolType.HTTP, serverHostname, serverAlias, username, password);
		} else
			mProfile = new Profile(-1, ProtocolType.HTTP, serverHostname, serverAlias, username, password);
		// ext3 is always reset to empty for this protocol.
		mProfile.setExt3("");
		return mProfile;
	}

	@Override
	public void checkProfileAsync(final Profile profile, TaskCallBack.SimpleTaskCallback<Boolean> callback) {
		new BaseTask.SimpleTask<Void, Boolean>(getActivity()) {

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					// The checks run in order and stop at the first failure: first a duplicate
					// profile, then an unreachable host. Each failure reports its message through
					// fail and returns false to the callback.
					if (mDataHelper.existsProfile(profile)) {
						fail(getString(R.string.err_profile_exist));
						return false;
					}
					// A malformed server URL throws MalformedURLException, which is an
					// IOException, so it is caught below like a network error.
					URL url = new URL(profile.getServerUrl());

					// getPort returns -1 when the URL names no port, so "host" is checked on port
					// 80 and "host:8080" on port 8080.
					int port = url.getPort();
					boolean isDeliveredHost = checkStatusOfHost(url.getHost(), port > 0 ? port : 80);
					if (!isDeliveredHost) {
						fail(getString(R.string.err_server_invalid));
						return false;
					}
					
				}  catch (IOException ex) {
					fail(ex);
					return false;
				}
				return true;
			}
		}.setCallback(callback).execute();
	}
}
