/*
 * Shared base for the remote-profile editors. It holds the input fields and the database helper,
 * loads a profile from the id in the arguments, and saves by inserting or updating. The static
 * factory picks the subclass for a protocol. It also checks host strings and whether a host
 * accepts TCP connections.
 */
package com.mivavan.filemanager.android.ui.fragment.profileeditor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.mivavan.explorercore.util.asynctask.TaskCallBack;
import com.mivavan.filemanager.R;
import com.mivavan.filemanager.android.engine.database.RDbHelper;
import com.mivavan.filemanager.utils.ResourceHelper;
import com.mivavan.remote.profile.Profile;
import com.mivavan.remote.profile.ProtocolType;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.regex.Pattern;

public abstract class BaseProfileEditorFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {
	protected RDbHelper mDataHelper;
	protected Profile mProfile;
	protected EditText mServername;
	protected BaseAdapter mProtocolAdapter;
	protected EditText mUsername;
	protected EditText mPassword;
	protected EditText mServerAddress;
	protected CheckBox mAnonymousCheck;
	public static final String PROFILE_ID = "PROFILE_ID";

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mDataHelper = RDbHelper.getInstance(getActivity());
		mProtocolAdapter = ResourceHelper.createArrayAdapter (getActivity(), R.array.protocol_array);
	}

	/**
	 * A positive id means the profile is already stored, so it is updated; otherwise it is
	 * inserted and the returned row id is written back, so a later save updates it.
	 */
	public void saveProfile(Profile profile) {
		if (profile.getId() > 0) {
			mDataHelper.updateProfile(profile);
		} else {
			long id = mDataHelper.addProfile(profile);
			profile.setId(id);
		}
	}

	protected void loadArgProfile() {
		Bundle args = getArguments();
		if (args != null) {
			// A missing key reads as 0. Without arguments, any profile given through setProfile is
			// kept and shown.
			long id = args.getLong(PROFILE_ID);
			mProfile = mDataHelper.getProfile(id);
		}
		if (mProfile != null) {
			loadProfile(mProfile);
		}
	}

	public void setProfile(Profile profile) {
		mProfile = profile;
	}

	public void setProfileArgs(long id) {
		Bundle args = new Bundle();
		args.putLong(PROFILE_ID, id);
		setArguments(args);
	}

	public abstract void loadProfile(Profile profile);

	public abstract Profile getInputProfile();

	public abstract void checkProfileAsync(Profile profile, final TaskCallBack.SimpleTaskCallback<Boolean> callback);

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView == mAnonymousCheck) {
			mUsername.setEnabled(!isChecked);
			mPassword.setEnabled(!isChecked);
		}
	}

	/**
	 * Any protocol constant not among these four leaves the result null.
	 */
	public static BaseProfileEditorFragment getProfileEditor(ProtocolType protocol) {
		BaseProfileEditorFragment fragment = null;
		switch (protocol) {
		case SMB:
			fragment = new SmbProfileEditorFragment();
			break;
		case FTP:
			fragment =new FtpProfileEditorFragment();
			break;
		case FTPS:
			fragment =new FtpsProfileEditorFragment();
			break;
		case SFTP:
			fragment = new SftpProfileEditorFragment();
			break;
		}
		return fragment;
	}
	
	/**
	 * Connect timeout in milliseconds.
	 */
	private static final int TIMEOUT = 3000;
	public boolean checkStatusOfHost(String hostname, int port) throws SocketException {
		Socket client = new Socket();
		InetSocketAddress endPoint = new InetSocketAddress(hostname, port);
		// An unresolved name fails before any connect attempt; connect errors are rethrown as
		// SocketException with the endpoint and message, and the socket is closed in every case.
		if (endPoint.isUnresolved()) {
			throw new SocketException("Unresolved: " + endPoint);
		}
		try {
			client.connect(endPoint, TIMEOUT);
		} catch (IOException ioe) {
			throw new SocketException(String.format("Failure: %s message: %s \n", endPoint, ioe.getMessage()));
		} finally {
			if (client != null) {
				try {
					client.close();
				} catch (IOException e) {
				}
			}
		}
		return client.isConnected();
	}

	/**
	 * oneAlpha needs at least one letter or hyphen anywhere; domainNameRule is dot-separated
	 * labels of letters and digits, with hyphens allowed only inside a label.
	 */
	static String oneAlpha = "(.)*((\\p{Alpha})|[-])(.)*";
	static String domainIdentifier = "((\\p{Alnum})([-]|(\\p{Alnum}))*(\\p{Alnum}))|(\\p{Alnum})";
	static String domainNameRule = "("
			+ domainIdentifier
			+ ")((\\.)("
			+ domainIdentifier + "))*";

	public static boolean validateDomainName(String domainName) {

		// check domain name length first is faster then reg ex.
		if (domainName == null || domainName.length() > 253) {
			return false;
		}
		for (String label : domainName.split("\\.")) {
			if (label.length() > 63) {
				return false;
			}
		}

		// then matches with the domain name rules.
		if (domainName.matches(domainNameRule)) {
			if (domainName.matches(oneAlpha))
				return true;
		}
		return false;
	}

	private static boolean isIPAddress(String str) {
		// Checks only the shape: four dot-separated groups of one to three digits.
		Pattern ipPattern = Pattern.compile("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}");

		return ipPattern.matcher(str).matches();
	}

	public static boolean validHostAndIp(String address) {
		// With a colon, the part before it must be a non-empty domain or IP and the part after it
		// must have no slash; "nas.local:2121" passes, "host:21/path" fails. Text after a second
		// colon is not checked.
		if (address.contains(":")) {
			String[] parts = address.split(":", -1);
			if (parts[0].length() > 0 && parts[1].contains("/") == false) {
				if (BaseProfileEditorFragment.validateDomainName(parts[0]) || BaseProfileEditorFragment.isIPAddress(parts[0])) {
					return true;
				}
			}
			return false;
		}
		return BaseProfileEditorFragment.validateDomainName(address) || BaseProfileEditorFragment.isIPAddress(address);
	}
}
