package com.mivavan.explorer.ui.fragment.profileeditor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.db.DbHelper;
import com.mivavan.explorer.core.fs.remote.Profile;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack.SimpleTaskCallback;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * The base fragment for editing a remote profile
 */
public abstract class BaseProfileEditorFragment extends Fragment implements OnCheckedChangeListener{

    /**
     * Set in onActivityCreated, so checkProfileAsync and saveProfile work only after the activity
     * is created.
     */
    protected DbHelper mDataHelper;
    /**
     * Profile being edited. Its id is carried into each profile that getInputProfile builds, so an
     * edit updates the same row.
     */
    protected Profile mProfile;

    protected EditText mServername;
    protected EditText mServerAddress;
    protected EditText mUsername;
    protected EditText mPassword;
    protected CheckBox mAnonymousCheck;

    /**
     * Get profile edit fragment by given {@link com.mivavan.explorer.core.ProtocolType}
     */
    public static BaseProfileEditorFragment getProfileEditor(ProtocolType type) {
        // Any type not listed below yields null.
        BaseProfileEditorFragment fragment = null;
        switch (type) {
            case SMB:
                fragment = new SmbProfileEditorFragment();
                break;
            case FTP:
                fragment = new FtpProfileEditorFragment();
                break;
            case FTPS:
                fragment = new FtpsProfileEditorFragment();
                break;
            case SFTP:
                fragment = new SftpProfileEditorFragment();
                break;
        }
        return fragment;
    }

    /**
     * Subclass should override this method to verify current editing profile.
     * All checking works should run in {@code doInBackground} of {@link com.mivavan.explorer.core.util.asynctask.BaseTask.SimpleTask}
     */
    public abstract void checkProfileAsync(Profile profile, SimpleTaskCallback callback);

    /**
     * Subclass should override this method to get current profile description
     * @see #loadProfile(Profile)
     *
     * @throws IllegalArgumentException
     * When current description have some wrong data , throw IllegalArgumentException
     */
    public abstract Profile getInputProfile() throws IllegalArgumentException;

    /**
     * Subclass should override this method to load profile data to editor
     * @see #getInputProfile()
     *
     * @param profile
     * Profile to be edited
     */
    public abstract void loadProfile(Profile profile);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mDataHelper = DbHelper.getInstance(getActivity());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Anonymous login needs no credentials, so the username and password fields are disabled
        // while the box is checked. Only subclasses that register this listener get this
        // behaviour.
        if (buttonView == mAnonymousCheck) {
            mUsername.setEnabled(!isChecked);
            mPassword.setEnabled(!isChecked);
        }
    }

    /**
     * Reads the profile stored by setProfileArgs, so the key must match the one used there. With
     * no arguments or no profile, the editor stays empty.
     */
    protected void loadArgProfile() {
        Bundle args = getArguments();
        if (args != null) {
            mProfile = args.getParcelable("com.mivavan.filemanager/profile");
        }
        if (mProfile != null) {
            loadProfile(mProfile);
        }
    }

    /**
     * Persist profile
     */
    public void saveProfile(Profile profile) {
        // New profiles are built with id -1, so they are inserted. The returned id is written back
        // so that a second save updates the row instead of adding another.
        if (profile.getId() > 0) {
            mDataHelper.updateProfile(profile);
        } else {
            long id = mDataHelper.addProfile(profile);
            profile.setId(id);
        }
    }

    /**
     * Setting argument profile, used for editing a profile.
     *
     * @param profile
     * Profile to be edited.<br/>
     */
    public void setProfileArgs(Profile profile) {
        Bundle args = new Bundle();
        args.putParcelable("com.mivavan.filemanager/profile", profile);
        setArguments(args);
    }

    /**
     * Check server's status by opening a socket connection to the given host and port
     * @param serverUrl
     * Host to check
     * @param port
     * Port to check
     * @return
     * False on invalid server and vice versa
     * @throws java.net.SocketException
     * When the host can't be resolved or the connection fails
     */
    public boolean checkStatusOfHost(String serverUrl, int port) throws SocketException {
        Socket testSocket = new Socket();
        // The name is checked for resolution first so that an unknown host gets its own message
        // instead of a connect failure.
        InetSocketAddress remoteAdd = new InetSocketAddress(serverUrl, port);
        if (remoteAdd.isUnresolved()) {
            throw new SocketException(getString(R.string.err_unresolved_host, remoteAdd.toString()));
        }
        try {
            // Waits at most 3000 ms, that is 3 seconds.
            testSocket.connect(remoteAdd, 3000);
        } catch (IOException e) {
            throw new SocketException(getString(R.string.err_network_failed, remoteAdd.toString(), e.getMessage()));
        } finally {
            if (testSocket != null) {
                try {
                    testSocket.close();
                } catch (IOException e) {
                }
            }
        }
        // The socket is already closed here, but isConnected still reports that the connect
        // succeeded. A failed connect never reaches this line because it throws.
        return testSocket.isConnected();
    }

}
