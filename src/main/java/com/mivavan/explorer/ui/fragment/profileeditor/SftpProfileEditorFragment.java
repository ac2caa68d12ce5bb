/*
 * Edits an SFTP server profile, a form with only name, address, username, password and charset.
 * onActivityCreated fills the charset spinner and loads any profile passed through setProfileArgs
 * into the form. getInputProfile builds a Profile from the form with anonymous login off and the
 * charset in Ext4. checkProfileAsync rejects a duplicate profile or an unreachable host on a
 * background task.
 */
package com.mivavan.explorer.ui.fragment.profileeditor;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class SftpProfileEditorFragment extends BaseProfileEditorFragment {

    /**
     * The spinner displays R.array.charset_name, while getInputProfile stores R.array.charset at
     * the same position, so the two arrays must share an order.
     */
    private Spinner mEncodingChoices;

    @Override
    public void checkProfileAsync(final Profile profile, SimpleTaskCallback callback) {
        new SimpleTask<Void, Boolean>(getActivity()) {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // A duplicate is rejected before any connection attempt. URL and socket
                    // failures are IOExceptions and are reported through the catch below.
                    if (mDataHelper.existsProfile(profile)) {
                        fail(getString(R.string.err_profile_exist));
                        return false;
                    }
                    // TODO check status multiple port
                    // @WARN check status
                    URL url = new URL(profile.getServerUrl());
                    // getPort is -1 when the URL names no port, so the probe uses 22, the standard
                    // SSH port. A URL with ":2222" probes 2222 instead.
                    int port = url.getPort();
                    boolean connectable = checkStatusOfHost(url.getHost(), port <= 0 ? 22 : port);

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
        String srvName, srvAddress, srvUsername, srvPassword, encoding;
        srvName = mServername.getText().toString();
        srvAddress = mServerAddress.getText().toString();
        // Unlike the FTP editors, there is no anonymous option, so the typed credentials are
        // always used.
        srvUsername = mUsername.getText().toString();
        // @WARN sometimes user forget password and there is nothing in default
        // username//
        srvPassword = mPassword.getText().toString();
        String[] encodingArrays = getResources().getStringArray(R.array.charset);
        encoding = encodingArrays[mEncodingChoices.getSelectedItemPosition()];

        if (TextUtils.isEmpty(srvAddress)) {
            throw new IllegalArgumentException(getString(R.string.err_empty_server_user));
        }
        // Strips the SFTP scheme text if the user typed it, so the stored address does not contain
        // it.
        if (srvAddress.startsWith(ProtocolType.SFTP.getScheme())) {
            srvAddress = srvAddress.replace(ProtocolType.SFTP.getScheme(), "");
        }
        // The username is always required, and an empty password is accepted.
        if (TextUtils.isEmpty(srvUsername)) {
            throw new IllegalArgumentException(getString(R.string.err_empty_server_user));
        }

        // Keeping the edited profile's id makes saveProfile update it. The id -1 makes saveProfile
        // insert a new row and assign the returned id.
        if (mProfile != null) {
            mProfile = new Profile(mProfile.getId(), ProtocolType.SFTP, srvAddress, srvName, srvUsername, srvPassword);
        } else {
            mProfile = new Profile(-1, ProtocolType.SFTP, srvAddress, srvName, srvUsername, srvPassword);
        }
        // An empty Ext3 marks the profile as non-anonymous, matching how the FTP editors read that
        // slot.
        mProfile.setExt3("");
        mProfile.setExt4(encoding);

        return mProfile;
    }

    @Override
    public void loadProfile(Profile profile) {
        mServername.setText(profile.getAlias());
        mServerAddress.setText(profile.getHostname());
        mUsername.setText(profile.getUsername());
        mPassword.setText(profile.getPassword());

        int encodingIndex;
        // A profile with no stored charset selects UTF-8.
        if (TextUtils.isEmpty(profile.getExt4())) {
            String defaultEnc = "UTF-8";
            encodingIndex = Arrays.asList(getResources().getStringArray(R.array.charset)).indexOf(defaultEnc);
        } else {
            encodingIndex = Arrays.asList(getResources().getStringArray(R.array.charset)).indexOf(profile.getExt4());
        }
        mEncodingChoices.setSelection(encodingIndex);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter must be set before loadArgProfile because loadProfile selects a spinner
        // position. No anonymous-checkbox listener is registered, since this form has no such
        // checkbox.
        mEncodingChoices.setAdapter(ResourceHelper.createArrayAdapter(getActivity(), R.array.charset_name));
        loadArgProfile();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater themedInflater = ResourceHelper.getInflater(getActivity(), inflater);
        View v = themedInflater.inflate(R.layout.fragment_profile_sftp, null);

        // mAnonymousCheck is not bound here, so the base onCheckedChanged never runs for this
        // form.
        mServername = (EditText) v.findViewById(R.id.edit_server_name);
        mServerAddress = (EditText) v.findViewById(R.id.edit_server_address);
        mUsername = (EditText) v.findViewById(R.id.edit_samba_username);
        mPassword = (EditText) v.findViewById(R.id.edit_samba_password);
        mEncodingChoices = (Spinner) v.findViewById(R.id.spinner_ftp_encoding);
        return v;
    }
}
