/*
 * Edits an SFTP server profile: it binds only the name, address, username and password fields and
 * has no anonymous option. loadProfile copies a stored Profile into them, and getInputProfile
 * validates the host and username and builds a Profile whose ext3 is always empty. The username is
 * URL-encoded when saved and decoded when loaded. checkProfileAsync rejects a duplicate profile,
 * then probes the host on port 22 unless the URL gives a port.
 */
package com.mivavan.filemanager.android.ui.fragment.profileeditor;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.mivavan.explorercore.util.asynctask.BaseTask;
import com.mivavan.explorercore.util.asynctask.TaskCallBack;
import com.mivavan.filemanager.R;
import com.mivavan.remote.profile.Profile;
import com.mivavan.remote.profile.ProtocolType;

import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class SftpProfileEditorFragment extends BaseProfileEditorFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_profile_sftp, null);

		mServername = (EditText) root.findViewById(R.id.edit_server_name);
		mServerAddress = (EditText) root.findViewById(R.id.edit_server_address);
		mUsername = (EditText) root.findViewById(R.id.edit_samba_username);
		mPassword = (EditText) root.findViewById(R.id.edit_samba_password);

		return root;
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

		// With no anonymous flag, the stored username is always decoded into the field.
		mUsername.setText(URLDecoder.decode(profile.getUsername()));
		mPassword.setText(profile.getPassword());
	}

	@Override
	public Profile getInputProfile() {

		String alias, hostname, username, password;

		alias = mServername.getText().toString();
		hostname = mServerAddress.getText().toString();

		username = mUsername.getText().toString();
		username = URLEncoder.encode(username);

		password = mPassword.getText().toString();

		// An empty host is rejected first; only after that is the SFTP scheme stripped, with
		// replace removing every occurrence.
		if (TextUtils.isEmpty(hostname)) {
			throw new IllegalArgumentException(getString(R.string.edit_profile_msg_err_empty_server_user));
		} else if (hostname.startsWith(ProtocolType.SFTP.getScheme())) {
			hostname = hostname.replace(ProtocolType.SFTP.getScheme(), "");
		}

		if (!validHostAndIp(hostname)) {
			throw new IllegalArgumentException(getString(R.string.edit_profile_msg_err_server_name_invalid));
		} else if (TextUtils.isEmpty(username)) {
			throw new IllegalArgumentException(getString(R.string.edit_profile_msg_err_empty_server_user));
		}

		if (mProfile != null) {
			mProfile = new Profile(mProfile.getId(), ProtocolType.SFTP, hostname, alias, username, password);
		} else {
			// A new profile gets id -1, while an edited one keeps its id.
			mProfile = new Profile(-1, ProtocolType.SFTP, hostname, alias, username, password);
		}

		// Ext3 is cleared because the other editors read a non-empty ext3 as an anonymous login.
		mProfile.setExt3("");

		return mProfile;
	}

	@Override
	public void checkProfileAsync(final Profile profile, TaskCallBack.SimpleTaskCallback<Boolean> callback) {
		new BaseTask.SimpleTask<Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					if (mDataHelper.existsProfile(profile)) {
						fail(getString(R.string.profile_exist));
						return false;
					}

					URL url = new URL(profile.getServerUrl());

					int port = url.getPort();

					// getPort returns -1 when the URL has no port, so 22 is used.
					boolean result = checkStatusOfHost(url.getHost(), port > 0 ? port : 22);

					if (!result) {
						fail(getString(R.string.edit_profile_msg_err_server_invalid));
						return false;
					}
				} catch (IOException e) {
					fail(e);
					return false;
				}
				return true;
			}
		}.setCallback(callback).execute();
	}
}
