/*
 * Edits an FTPS server profile, using the same load-and-build cycle as the other profile editors.
 * The form adds two spinners, native/passive mode and connection mode, filled from string arrays
 * in onActivityCreated before loadArgProfile runs. Each spinner's position is stored as a decimal
 * string, in ext1 and ext2. Ext3 flags anonymous login, in which case the username is "Anonymous"
 * and the password is empty. checkProfileAsync rejects a duplicate, then probes the host on port
 * 990 unless the URL names one.
 */
package com.mivavan.filemanager.android.ui.fragment.profileeditor;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.mivavan.explorercore.util.asynctask.BaseTask;
import com.mivavan.explorercore.util.asynctask.TaskCallBack;
import com.mivavan.filemanager.R;
import com.mivavan.filemanager.utils.ResourceHelper;
import com.mivavan.remote.profile.Profile;
import com.mivavan.remote.profile.ProtocolType;

import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class FtpsProfileEditorFragment extends BaseProfileEditorFragment {

	private Spinner mNativePassiveMode;
	private Spinner mConnectionMode;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_profile_ftps, null);

		mAnonymousCheck = (CheckBox) root.findViewById(R.id.check_anonymous);
		mServername = (EditText) root.findViewById(R.id.edit_server_name);
		mServerAddress = (EditText) root.findViewById(R.id.edit_server_address);
		mUsername = (EditText) root.findViewById(R.id.edit_samba_username);
		mPassword = (EditText) root.findViewById(R.id.edit_samba_password);

		mNativePassiveMode = (Spinner) root.findViewById(R.id.spinner_navite_passive_mode);
		mConnectionMode = (Spinner) root.findViewById(R.id.spinner_conn_mode);

		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		mAnonymousCheck.setOnCheckedChangeListener(this);
		// Adapters are set before loadArgProfile so that the setSelection calls in loadProfile
		// have items to select.
		mNativePassiveMode.setAdapter(ResourceHelper.createArrayAdapter(getActivity(),
				R.array.ftp_mode_arr));
		mConnectionMode.setAdapter(ResourceHelper.createArrayAdapter(getActivity(),
				R.array.ftp_conn_mode_arr));
		loadArgProfile();
	}

	@Override
	public void loadProfile(Profile profile) {
		mServername.setText(profile.getAlias());
		mServerAddress.setText(profile.getHostname());

		// An empty ext3 means a named login; any other value ticks the anonymous box and leaves
		// the credential fields unchanged.
		if (TextUtils.isEmpty(profile.getExt3())) {
			mAnonymousCheck.setChecked(false);
			mUsername.setText(URLDecoder.decode(profile.getUsername()));
			mPassword.setText(profile.getPassword());
		} else {
			mAnonymousCheck.setChecked(true);
		}

		// Only the exact string "1" selects the second mode; null or any other value falls back to
		// position 0.
		if ("1".equals(profile.getExt1())) {
			mNativePassiveMode.setSelection(1);
		} else {
			mNativePassiveMode.setSelection(0);
		}

		// "2" and "1" map to those positions and anything else, including null, maps to 0,
		// mirroring the String.valueOf positions written by getInputProfile.
		if ("2".equals(profile.getExt2())) {
			mConnectionMode.setSelection(2);
		} else if ("1".equals(profile.getExt2())) {
			mConnectionMode.setSelection(1);
		} else {
			mConnectionMode.setSelection(0);
		}

	}

	@Override
	public Profile getInputProfile() {

		final boolean isAnonymous = mAnonymousCheck.isChecked();

		String alias, hostname, username, password, ftpMode, ftpsMode;

		alias = mServername.getText().toString();
		hostname = mServerAddress.getText().toString();

		// Anonymous logins send the literal user "Anonymous", which URL encoding leaves unchanged.
		username = isAnonymous ? "Anonymous" : mUsername.getText().toString();
		username = URLEncoder.encode(username);

		password = isAnonymous ? "" : mPassword.getText().toString();
		// A spinner at position 2 is stored as "2" and read back by loadProfile.
		ftpMode = String.valueOf(mNativePassiveMode.getSelectedItemPosition());
		ftpsMode = String.valueOf(mConnectionMode.getSelectedItemPosition());

		// Checks run in order: empty host, then scheme stripping, then validHostAndIp on the
		// stripped host, then the username.
		if (TextUtils.isEmpty(hostname)) {
			throw new IllegalArgumentException(getString(R.string.edit_profile_msg_err_empty_server_user));
		} else if (hostname.startsWith(ProtocolType.FTPS.getScheme())) {
			hostname = hostname.replace(ProtocolType.FTPS.getScheme(), "");
		}

		if (!validHostAndIp(hostname)) {
			throw new IllegalArgumentException(getString(R.string.edit_profile_msg_err_server_name_invalid));
		} if (TextUtils.isEmpty(username) && !isAnonymous) {
			throw new IllegalArgumentException(getString(R.string.edit_profile_msg_err_empty_server_user));
		}

		if (mProfile != null) {
			mProfile = new Profile(mProfile.getId(), ProtocolType.FTPS, hostname, alias, username, password);
		} else {
			// A new profile gets id -1.
			mProfile = new Profile(-1, ProtocolType.FTPS, hostname, alias, username, password);
		}

		mProfile.setExt3(isAnonymous ? "true" : "");
		mProfile.setExt1(ftpMode);
		mProfile.setExt2(ftpsMode);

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

					// getPort gives -1 when the URL has no explicit port, which selects 990.
					int port = url.getPort();

					boolean result = checkStatusOfHost(url.getHost(), port > 0 ? port : 990);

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
