/*
 * Edits an FTPS server profile and checks it before saving. It mirrors the FTP editor and adds a
 * connection-mode spinner. onCreateView binds the form views, and onActivityCreated fills the
 * three spinners before loading any profile passed through setProfileArgs. getInputProfile writes
 * the passive-mode index to Ext1, the connection-mode index to Ext2, the anonymous flag to Ext3
 * and the charset to Ext4. loadProfile reads the same slots back into the form, and
 * checkProfileAsync uses Ext2 to pick the port it probes.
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

public class FtpsProfileEditorFragment extends BaseProfileEditorFragment {

    /**
     * Its position is stored in Ext1 as "0" or "1". loadProfile selects position 1 only for "1".
     */
    private Spinner mNativePassiveMode;
    /**
     * Its position is stored in Ext2. The code treats "1" as implicit TLS/SSL and "2" as explicit
     * TLS/SSL.
     */
    private Spinner mConnectionMode;
    /**
     * The saved charset is R.array.charset at this spinner's position, while the spinner displays
     * R.array.charset_name, so the two arrays must stay in the same order.
     */
    private Spinner mEncodingChoices;

    @Override
    public void checkProfileAsync(final Profile profile, SimpleTaskCallback callback) {
        new SimpleTask<Void, Boolean>(getActivity()) {

            @Override
            protected Boolean doInBackground(Void... params) {
                // TODO check status multiple port
                try {
                    // check whether the profile already exists
                    if (mDataHelper.existsProfile(profile)) {
                        fail(getString(R.string.err_profile_exist));
                        return false;
                    }

                    URL url = new URL(profile.getServerUrl());
                    // getPort is -1 when the URL has no explicit port, which triggers the default
                    // port chosen below.
                    int port = url.getPort();
                    String connectMode = profile.getExt2();
                    boolean connectable;
                    // Only mode "1" (implicit) defaults to 990. Modes "0" and "2" default to 21,
                    // the plain FTP control port. For example, mode "1" with no port probes 990,
                    // mode "2" probes 21, and any mode with ":2121" probes 2121.
                    if ("1".equals(connectMode)) {
                        // implicit ssl, default port: 990.
                        // @WARN check ip with 990 port
                        connectable = checkStatusOfHost(url.getHost(), port <= 0 ? 990 : port);
                    } else {
                        connectable = checkStatusOfHost(url.getHost(), port <= 0 ? 21 : port);
                    }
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
        String srvName, srvAddress, srvUsername, srvPassword, ftpMode, encoding, connMode;
        srvName = mServername.getText().toString();
        srvAddress = mServerAddress.getText().toString();
        // Anonymous login discards the typed username and password and stores empty strings.
        srvUsername = anonymous ? "" : mUsername.getText().toString();
        // @WARN sometimes user forget password and there is nothing in default username//
        srvPassword = anonymous ? "" : mPassword.getText().toString();
        ftpMode = String.valueOf(mNativePassiveMode.getSelectedItemPosition());
        connMode = String.valueOf(mConnectionMode.getSelectedItemPosition());
        String[] encodingArrays = getResources().getStringArray(R.array.charset);
        encoding = encodingArrays[mEncodingChoices.getSelectedItemPosition()];

        if (TextUtils.isEmpty(srvAddress)) {
            throw new IllegalArgumentException(getString(R.string.err_empty_server_user));
        }
        // Strips the FTPS scheme text if the user typed it, so the stored address does not carry
        // it.
        if (srvAddress.startsWith(ProtocolType.FTPS.getScheme())) {
            srvAddress = srvAddress.replace(ProtocolType.FTPS.getScheme(), "");
        }
        // An empty username is rejected only when anonymous login is off.
        if (TextUtils.isEmpty(srvUsername) && !anonymous) {
            throw new IllegalArgumentException(getString(R.string.err_empty_server_user));
        }

        // The loaded profile's id is kept so saveProfile updates it. The id -1 makes saveProfile
        // insert a new row and then assign the new id.
        if (mProfile != null) {
            mProfile = new Profile(mProfile.getId(), ProtocolType.FTPS, srvAddress, srvName, srvUsername, srvPassword);
        } else {
            mProfile = new Profile(-1, ProtocolType.FTPS, srvAddress, srvName, srvUsername, srvPassword);
        }
        // Ext3 is "true" or empty, and loadProfile treats any non-empty value as anonymous.
        mProfile.setExt3(anonymous ? "true" : "");
        mProfile.setExt1(ftpMode);
        mProfile.setExt2(connMode);
        mProfile.setExt4(encoding);
        return mProfile;
    }

    @Override
    public void loadProfile(Profile profile) {
        // Display server name
        mServername.setText(profile.getAlias());
        mServerAddress.setText(profile.getHostname());
        // Display ftp username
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
        // No stored charset selects UTF-8 in the encoding spinner.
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
        // Display secured mode
        if ("2".equals(profile.getExt2())) {
            // Explicit TLS/SSL
            mConnectionMode.setSelection(2);
        } else if ("1".equals(profile.getExt2())) {
            // Implicit TLS/SSL
            mConnectionMode.setSelection(1);
        } else {
            // Ext2 values other than "1" and "2", including null, select position 0.
            mConnectionMode.setSelection(0);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener and adapters are set before loadArgProfile. This way, ticking the anonymous
        // box while loading disables the credential fields, and spinner selections land on filled
        // adapters.
        mAnonymousCheck.setOnCheckedChangeListener(this);
        mNativePassiveMode.setAdapter(ResourceHelper.createArrayAdapter(getActivity(), R.array.ftp_mode_arr));
        mConnectionMode.setAdapter(ResourceHelper.createArrayAdapter(getActivity(), R.array.ftp_conn_mode_arr));
        mEncodingChoices.setAdapter(ResourceHelper.createArrayAdapter(getActivity(), R.array.charset_name));
        loadArgProfile();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater themedInflater = ResourceHelper.getInflater(getActivity(), inflater);
        View v = themedInflater.inflate(R.layout.fragment_profile_ftps, null);

        // These views are bound here because onActivityCreated, which the lifecycle calls after
        // onCreateView, already uses them.
        mAnonymousCheck = (CheckBox) v.findViewById(R.id.check_anonymous);
        mServername = (EditText) v.findViewById(R.id.edit_server_name);
        mServerAddress = (EditText) v.findViewById(R.id.edit_server_address);
        mUsername = (EditText) v.findViewById(R.id.edit_samba_username);
        mPassword = (EditText) v.findViewById(R.id.edit_samba_password);
        mNativePassiveMode = (Spinner) v.findViewById(R.id.spinner_navite_passive_mode);
        mConnectionMode = (Spinner) v.findViewById(R.id.spinner_conn_mode);
        mEncodingChoices = (Spinner) v.findViewById(R.id.spinner_ftp_encoding);
        return v;
    }
}
