/*
 * Editor for FTP profiles. It binds the form fields, fills them from a stored profile, and builds
 * a validated Profile from the input. The anonymous flag goes in ext3 and the passive-mode choice
 * in ext1. It checks the profile off the main thread: it fails if an equal profile is already
 * stored or if the host does not accept a connection.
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
import java.net.URLEncoder;

public class FtpProfileEditorFragment extends BaseProfileEditorFragment {
	private Spinner mNativePassiveMode;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_profile_ftp, null);
		mAnonymousCheck = (CheckBox) root.findViewById(R.id.check_anonymous);
		mServername = (EditText) root.findViewById(R.id.edit_server_name);
		mServerAddress = (EditText) root.findViewById(R.id.edit_server_address);
		mUsername = (EditText) root.findViewById(R.id.edit_samba_username);
		mPassword = (EditText) root.findViewById(R.id.edit_samba_password);
		mNativePassiveMode = (Spinner) root.findViewById(R.id.spinner_navite_passive_mode);
		return root;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mAnonymousCheck.setOnCheckedChangeListener(this);
		mNativePassiveMode.setAdapter(ResourceHelper.createArrayAdapter(getActivity(), R.array.ftp_mode_arr));
		loadArgProfile();
	}
	
	@Override
	public void loadProfile(Profile profile) {
		mServername.setText(profile.getAlias());
		mServerAddress.setText(profile.getHostname());
		// A non-empty ext3 marks an anonymous profile, so stored credentials are copied into the
		// fields only when it is empty; an ext1 of "1" selects the second mode, anything else the
		// first.
		if(TextUtils.isEmpty(profile.getExt3())){
			mAnonymousCheck.setChecked(false);
			mUsername.setText(profile.getDisplayName());
			mPassword.setText(profile.getPassword());
		} else {
			mAnonymousCheck.setChecked(true);
		}
		if("1".equals(profile.getExt1())) {
			mNativePassiveMode.setSelection(1);
		} else {
			mNativePassiveMode.setSelection(0);
		}
	}
	
	@Override
	public Profile getInputProfile() {
		boolean isAnonymous =mAnonymousCheck.isChecked();
		String alias = mServername.getText().toString();
		String address = mServerAddress.getText().toString();
		String username ;
		if (isAnonymous) {
			username = "Anonymous";
		}else {
			username = mUsername.getText().toString();
		}
		// The username, including the fixed anonymous name, is URL-encoded before it is stored.
		username = URLEncoder.encode(username);
		
		String password;
		if (isAnonymous) {
			password = "";
		}else {
			password= mPassword.getText().toString();
		}
		// The spinner position is stored as text in ext1, matching what loadProfile reads back.
		String ftpMode = String.valueOf(mNativePassiveMode.getSelectedItemPosition());
		
		if (TextUtils.isEmpty(address)) { 
			throw new IllegalArgumentException(getString(R.string.edit_profile_msg_err_empty_server_user)); 
		}
		// A leading FTP scheme is stripped, so only the host and optional port are validated and
		// stored.
		if (address.startsWith(ProtocolType.FTP.getScheme())) {
			address = address.replace(ProtocolType.FTP.getScheme(), "");
		}
		if (!BaseProfileEditorFragment.validHostAndIp(address)) { 
			throw new IllegalArgumentException(getString(R.string.edit_profile_msg_err_server_name_invalid));
		}
		if (TextUtils.isEmpty(username) && !isAnonymous) { 
			throw new IllegalArgumentException(getString(R.string.edit_profile_msg_err_empty_server_user)); 
		}
		// An existing profile keeps its id, so saveProfile updates it; -1 sends a new one down the
		// insert path.
		if (mProfile != null) {
			mProfile = new Profile(mProfile.getId(), ProtocolType.FTP, address, alias, username, password);
		} else {
			mProfile = new Profile(-1L, ProtocolType.FTP,address,alias,username,password);
		}
		
		mProfile.setExt3(isAnonymous?"true":""); //isAnonymous
		mProfile.setExt1(ftpMode); //NativePassiveMode
		return mProfile;
	}
	
	@Override
	public void checkProfileAsync(final Profile profile, final TaskCallBack.SimpleTaskCallback<Boolean> callback) {
		new BaseTask.SimpleTask<Void, Boolean>(){

			@Override
			protected Boolean doInBackground(Void... params) {
				// A duplicate profile or an unreachable host reports failure through fail() and
				// returns false; URL parsing and socket errors are caught as IOException and
				// reported the same way.
				try {
					if (mDataHelper.existsProfile(profile)) {
						fail(getString(R.string.profile_exist));
						return false;
					}
					URL url = new URL(profile.getServerUrl());
					// URL.getPort() returns -1 when no port is given, so 21 is probed; a URL with
					// port 2121 probes 2121.
					int port = url.getPort();
					if (!checkStatusOfHost(url.getHost(), port > 0 ? port : 21/*21 is default for FTP*/)) {
						fail(getString(R.string.edit_profile_msg_err_server_invalid));
						return false;
					}
				} catch (IOException ex) {
					fail(ex);
					return false;
				}
				return true;
			}
			
		}.setCallback(callback).execute();
	}
}
