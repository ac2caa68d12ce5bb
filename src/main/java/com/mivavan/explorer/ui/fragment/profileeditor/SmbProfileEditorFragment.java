/*
 * Edits an SMB server profile through a form: onCreateView binds the input fields,
 * onActivityCreated attaches the anonymous checkbox listener and calls loadArgProfile, loadProfile
 * copies a stored Profile into the fields, and getInputProfile validates the fields and builds a
 * Profile from them. Ext3 marks anonymous login and ext4 holds the domain name. The username is
 * URL-encoded when saved and decoded when loaded. checkProfileAsync rejects a duplicate profile in
 * the background and then probes the host, on port 445 unless the URL names one.
 */
package com.mivavan.explorer.ui.fragment.profileeditor;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.fs.remote.Profile;
import com.mivavan.explorer.core.util.asynctask.BaseTask;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack;

import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class SmbProfileEditorFragment extends BaseProfileEditorFragment {

	private EditText mDomainName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_profile_smb, null);

		mAnonymousCheck = (CheckBox) root.findViewById(R.id.check_anonymous);
		mServername = (EditText) root.findViewById(R.id.edit_server_name);
		mServerAddress = (EditText) root.findViewById(R.id.edit_server_address);
		mUsername = (EditText) root.findViewById(R.id.edit_samba_username);
		mPassword = (EditText) root.findViewById(R.id.edit_samba_password);
		mDomainName = (EditText) root.findViewById(R.id.edit_samba_domainname);

		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		mAnonymousCheck.setOnCheckedChangeListener(this);

		// Runs after super.onActivityCreated and after the fields from onCreateView are bound, so
		// any profile it loads has views to write into.
		loadArgProfile();
	}

	@Override
	public void loadProfile(Profile profile) {
		mServername.setText(profile.getAlias());
		mServerAddress.setText(profile.getHostname());

		// The domain field is only overwritten when a domain is stored, so an empty ext4 leaves
		// the layout's own text in place.
		if (!TextUtils.isEmpty(profile.getExt4())) {
			mDomainName.setText(profile.getExt4());
		}

		// An empty ext3 means a named login; any non-empty value counts as anonymous, and the
		// username and password fields are then left unchanged.
		if (TextUtils.isEmpty(profile.getExt3())) {
			mAnonymousCheck.setChecked(false);
			// Reverses the encoding done in getInputProfile, e.g. a stored "a+b" shows as "a b".
			mUsername.setText(URLDecoder.decode(profile.getUsername()));
			mPassword.setText(profile.getPassword());
		} else {
			mAnonymousCheck.setChecked(true);
		}
	}

	@Override
	public Profile getInputProfile() {
		boolean isAnonymous = mAnonymousCheck.isChecked();

		String alias, hostname, username, password;

		alias = mServername.getText().toString();
		hostname = mServerAddress.getText().toString();

		username = isAnonymous ? "" : mUsername.getText().toString();
		username = URLEncoder.encode(username);

		password = isAnonymous ? "" : mPassword.getText().toString();

		if (TextUtils.isEmpty(hostname)) {
			throw new IllegalArgumentException(getString(R.string.err_empty_server_user));
		} else if (TextUtils.isEmpty(username) && !isAnonymous) {
			throw new IllegalArgumentException(getString(R.string.err_empty_server_user));
		} else if (hostname.startsWith(ProtocolType.SMB.getScheme())) {
			hostname = hostname.replace(ProtocolType.SMB.getScheme(), "");
		}
		// An edited profile keeps its id; a new one is built without an id.
		if (mProfile != null) {
			mProfile = new Profile(mProfile.getId(), ProtocolType.SMB, hostname, alias, username, password);
		} else {
			mProfile = new Profile(ProtocolType.SMB, hostname, alias, username, password);
		}

		// "true" or "" matches the isEmpty test in loadProfile.
		mProfile.setExt3(isAnonymous ? "true" : "");
		mProfile.setExt4(mDomainName.getText().toString());

		return mProfile;
	}

	@Override
	public void checkProfileAsync(final Profile profile, TaskCallBack.SimpleTaskCallback callback) {
		new BaseTask.SimpleTask<Void, Boolean>(getActivity()) {

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					if (mDataHelper.existsProfile(profile)) {
						fail(getString(R.string.err_profile_exist));
						return false;
					}

					URL url = new URL(profile.getServerUrl());

					// getPort returns -1 when the URL has no port, so the probe falls back to 445.
					int port = url.getPort();

					boolean result = checkStatusOfHost(url.getHost(), port > 0 ? port : 445);

					if (!result) {
						fail(getString(R.string.err_server_invalid));
						return false;
					}

				} catch (IOException e) {
					fail(e);
					return false;
				}
				return true;
			}
		}.setCallback(callback).executeOnExecutor();
	}
}
