/*
 * Edits an FTP server profile and checks it before saving. onCreateView binds the shared
 * base-class fields plus two spinners. onActivityCreated fills the spinners and then loads any
 * profile passed through setProfileArgs. getInputProfile turns the form back into a Profile,
 * storing the passive-mode index, anonymous flag and charset in the Ext1, Ext3 and Ext4 slots that
 * loadProfile reads back. checkProfileAsync rejects duplicates and unreachable hosts on a
 * background task.
 */
package com.mivavan.explorer.ui.fragment.profileeditor;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.fs.remote.Profile;
import com.mivavan.explorer.core.util.asynctask.BaseTask.SimpleTask;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack.SimpleTaskCallback;
import com.mivavan.explorer.utils.ResourceHelper;

import java.io.IOException;
import java.net.URL;
import java.util.Arrays;

public class FtpProfileEditorFragment extends BaseProfileEditorFragment {

    /**
     * The spinner position is saved as text in Ext1. loadProfile selects position 1 only for "1"
     * and position 0 for any other value, including null.
     */
    private Spinner mNativePassiveMode;
    /**
     * Shows the entries of R.array.charset_name, but the saved value comes from R.array.charset at
     * the same position, so both arrays must list charsets in the same order.
     */
    private Spinner mEncodingChoices;

    @Override
    public void checkProfileAsync(final Profile profile, SimpleTaskCallback callback) {
        new SimpleTask<Void, Boolean>(getActivity()) {

            @Override
            protected Boolean doInBackground(Void... params) {
                // The duplicate check runs first, so an existing profile is rejected without
                // network access. A MalformedURLException from new URL and the SocketException
                // from checkStatusOfHost are both IOExceptions, so each ends in the catch below.
                try {
                    // check whether the profile already exists
                    if (mDataHelper.existsProfile(profile)) {
                        fail(getString(R.string.err_profile_exist));
                        return false;
                    }
                    // @WARN check status
                    URL url = new URL(profile.getServerUrl());
                    // URL.getPort returns -1 when no port is written, so the probe falls back to
                    // 21, the standard FTP port. A URL ending ":2121" probes 2121, and one without
                    // a port probes 21.
                    int port = url.getPort();
                    boolean connectable = checkStatusOfHost(url.getHost(), port <= 0 ? 21 : port);
                    if (!connectable) {
                        fail(getString(R.string.err_server_invalid));
                        return false;
                    }
                } catch (IOException e) {
                    fail(e);
                    return false;
                }
                return true;
            }
        }//
                .setCallback(callback)//
                .executeOnExecutor();
    }

    @Override
    public Profile getInputProfile() throws IllegalArgumentException {
        boolean anonymous = mAnonymousCheck.isChecked();
        String srvName, srvAddress, srvUsername, srvPassword, ftpMode, encoding;
        srvName = mServername.getText().toString();
        srvAddress = mServerAddress.getText().toString();
        // With anonymous login ticked, the typed username and password are dropped and stored as
        // empty strings.
        srvUsername = anonymous ? "" : mUsername.getText().toString();
        // @WARN sometimes user forget password and there is nothing in default username//
        srvPassword = anonymous ? "" : mPassword.getText().toString();
        ftpMode = String.valueOf(mNativePassiveMode.getSelectedItemPosition());

        String[] encodingArrays = getResources().getStringArray(R.array.charset);
        encoding = encodingArrays[mEncodingChoices.getSelectedItemPosition()];

        if (TextUtils.isEmpty(srvAddress)) {
            throw new IllegalArgumentException(getString(R.string.err_empty_server_user));
        }
        // Strips the FTP scheme text if the user typed it, so the saved address does not carry it.
        if (srvAddress.startsWith(ProtocolType.FTP.getScheme())) {
            srvAddress = srvAddress.replace(ProtocolType.FTP.getScheme(), "");
        }
        // A username is required only when anonymous login is off.
        if (TextUtils.isEmpty(srvUsername) && !anonymous) {
            throw new IllegalArgumentException(getString(R.string.err_empty_server_user));
        }

        // Keeping the edited profile's id makes saveProfile update that row. The id -1 marks a new
        // profile, which saveProfile inserts before setting the database id.
        if (mProfile != null) {
            mProfile = new Profile(mProfile.getId(), ProtocolType.FTP, srvAddress, srvName, srvUsername, srvPassword);
        } else {
            mProfile = new Profile(-1, ProtocolType.FTP, srvAddress, srvName, srvUsername, srvPassword);
        }
        // loadProfile treats any non-empty Ext3 as anonymous login.
        mProfile.setExt3(anonymous ? "true" : "");
        mProfile.setExt1(ftpMode);
        mProfile.setExt4(encoding);
        return mProfile;
    }

    @Override
    public void loadProfile(Profile profile) {
        // Display server name
        mServername.setText(profile.getAlias());
        mServerAddress.setText(profile.getHostname());
        // Display server username
        if (TextUtils.isEmpty(profile.getExt3())) {
            // display profile
            mAnonymousCheck.setChecked(false);
            mUsername.setText(profile.getUsername());
            mPassword.setText(profile.getPassword());
        } else {
            // use anonymous login
            mAnonymousCheck.setChecked(true);
        }
        // Display encoding
        int encodingIndex;
        // A profile with no stored charset selects UTF-8.
        if (TextUtils.isEmpty(profile.getExt4())) {
            String defaultEnc = "UTF-8";
            encodingIndex = Arrays.asList(getResources().getStringArray(R.array.charset)).indexOf(defaultEnc);
        } else {
            encodingIndex = Arrays.asList(getResources().getStringArray(R.array.charset)).indexOf(profile.getExt4());
        }
        mEncodingChoices.setSelection(encodingIndex);

        // Display ftp mode
        if ("1".equals(profile.getExt1())) {
            // passive mode
            mNativePassiveMode.setSelection(1);
        } else {
            mNativePassiveMode.setSelection(0);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registering the listener before loadArgProfile lets loadProfile's setChecked(true)
        // disable the username and password fields through onCheckedChanged. The adapters are set
        // first because loadProfile selects spinner positions.
        mAnonymousCheck.setOnCheckedChangeListener(this);
        mNativePassiveMode.setAdapter(ResourceHelper.createArrayAdapter(getActivity(), R.array.ftp_mode_arr));
        mEncodingChoices.setAdapter(ResourceHelper.createArrayAdapter(getActivity(), R.array.charset_name));
        loadArgProfile();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater themedInflater = ResourceHelper.getInflater(getActivity(), inflater);
        View v = themedInflater.inflate(R.layout.fragment_profile_ftp, null);

        // The fragment lifecycle runs onCreateView before onActivityCreated, so these views exist
        // before the listener or the loaded profile reaches them.
        mAnonymousCheck = (CheckBox) v.findViewById(R.id.check_anonymous);
        mServername = (EditText) v.findViewById(R.id.edit_server_name);
        mServerAddress = (EditText) v.findViewById(R.id.edit_server_address);
        mUsername = (EditText) v.findViewById(R.id.edit_samba_username);
        mPassword = (EditText) v.findViewById(R.id.edit_samba_password);

        mNativePassiveMode = (Spinner) v.findViewById(R.id.spinner_navite_passive_mode);
        mEncodingChoices = (Spinner) v.findViewById(R.id.spinner_ftp_encoding);
        return v;
    }
}
