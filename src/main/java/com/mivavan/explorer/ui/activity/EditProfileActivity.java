/*
 * Hosts the editor for one remote connection profile. Callers pick a protocol and may pass an
 * existing profile, and onCreate builds the matching editor fragment. Saving reads the input,
 * checks it asynchronously, then stores it through the fragment and returns it. WEBDAV skips the
 * editor and returns a profile at once.
 */
package com.mivavan.explorer.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.db.DbHelper;
import com.mivavan.explorer.core.fs.remote.Profile;
import com.mivavan.explorer.core.util.Consumable;
import com.mivavan.explorer.core.util.MiscUtils;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack;
import com.mivavan.explorer.ui.dialog.ProtocolSelectorDialog;
import com.mivavan.explorer.ui.fragment.profileeditor.BaseProfileEditorFragment;
import com.mivavan.explorer.utils.DialogUtil;
import com.mivavan.explorer.utils.ResourceHelper;

import java.net.UnknownHostException;

/**
 * Creates or edits a remote connection profile. The result comes back with code -1 (RESULT_OK) and
 * the profile under "com.mivavan.filemanager/profile".
 */
public final class EditProfileActivity extends 	
BaseActivity.BaseDialogActivity implements View.OnClickListener {
	private BaseProfileEditorFragment mEditor = null;
	private ProtocolType mProtocol = null; 
	/**
	 * Asks the user for a protocol first, then opens the editor for a new profile of that type.
	 */
	public static void startActivity(final Activity context, final int requestCode) {
        ProtocolSelectorDialog.showRemoteServerSelectorDialog(context, new Consumable<ProtocolType>() {
            @Override
            public boolean consume(ProtocolType protocol) {
                EditProfileActivity.startActivity(context, requestCode, protocol);    
                return false;
            }
        });
    }

    /**
     * No profile extra is set, so the editor starts empty.
     */
    public static void startActivity(final Activity activity, final int requestCode, final ProtocolType protocol) {
        Intent intent = new Intent(activity, EditProfileActivity.class);
        intent.putExtra("PROTOCOL", protocol.getType());
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startActivity(Activity activity, int requestCode, Profile profile) {
        Intent intent = new Intent(activity, EditProfileActivity.class);
        // The protocol is taken from the profile itself so that the matching editor is chosen, and
        // the profile then fills its fields.
        intent.putExtra("PROTOCOL", profile.getProtocol().getType());
        intent.putExtra("com.mivavan.filemanager/profile", profile);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onBackPressed() {
        // Only the positive button closes the screen, dropping any unsaved input.
        DialogUtil.showConfirm(this, R.string.connection_profiles, R.string.confirm_exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    finish();
                }
            }
        });
    }
	
	@Override
    public void onClick(View v) {
		if (v.getId() == R.id.btn_save_profile) {
			final Profile inputProfile;
			try {
				// The editor throws when the input is not usable. Its message is then shown and
				// nothing is checked or saved.
				inputProfile = mEditor.getInputProfile();
			} catch (Exception e) {
				e.printStackTrace();
				DialogUtil.showError(this, e.getMessage());
				return;
			}
			// This progress dialog is dismissed in both callbacks before anything else is shown.
			final ProgressDialog dialog = DialogUtil.showProgress(this);
			mEditor.checkProfileAsync(inputProfile, new TaskCallBack.SimpleTaskCallback<Boolean>() {
			    @Override
			    public void onFail(Throwable e) {
			        MiscUtils.tryDismiss(dialog);
			        // An unknown host gets a message built from the host text, while other errors
			        // show their own message.
			        String message = e instanceof UnknownHostException ? getString(R.string.err_unknownhost, e.getMessage()) : e.getMessage();
			        // let the user save the profile anyway
			        DialogUtil.showConfirm(EditProfileActivity.this, null, message, new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) {
			                dialog.dismiss();
			                if (which == DialogInterface.BUTTON_POSITIVE) saveResultAndFinish(inputProfile);
			            }
			        });
			    }

			    @Override
			    public void onSuccess(Boolean aBoolean) {
			        MiscUtils.tryDismiss(dialog);
			        saveResultAndFinish(inputProfile);
			    }
			});
		}

	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);
        Button btnOk = (Button) findViewById(R.id.btn_save_profile);
        btnOk.setOnClickListener(this);
        ResourceHelper.Themes.setupCompoundDrawable(this, btnOk, R.drawable.ic_action_done, 0, 0, 0);

        Bundle extra = getIntent().getExtras();
        // Without extras no editor is attached and mEditor stays null.
        if (extra == null) return;

        // The protocol arrives as the int from ProtocolType.getType and is turned back into a type
        // here.
        mProtocol = ProtocolType.createProtocol(extra.getInt("PROTOCOL"));
        // For WEBDAV no editor is shown: a new profile is a fixed one, stored and returned at once;
        // an existing profile is returned as it is.
        if (mProtocol == ProtocolType.WEBDAV) {
        	Profile webDavProfile = extra.getParcelable("com.mivavan.filemanager/profile");
        	if (webDavProfile == null) {
        		// A new profile is written to the database before it is returned, so it is stored
        		// even if the caller ignores the result.
        		webDavProfile = new Profile(ProtocolType.WEBDAV,"webdav.yandex.ru","Yandex","demo_user","");
        		DbHelper db = DbHelper.getInstance(this);
        		db.addProfile(webDavProfile);
        	}
        	 Intent intent = new Intent();
             intent.putExtra("com.mivavan.filemanager/profile", webDavProfile);
             setResult(RESULT_OK, intent);
             // finish runs from onCreate, so the screen closes without waiting for user input.
             this.finish();
        }
        else {
        	mEditor = BaseProfileEditorFragment.getProfileEditor(mProtocol);
            // When editing, the given profile is handed to the fragment before the fragment is
            // attached.
            Profile args = extra.getParcelable("com.mivavan.filemanager/profile");
            if (args != null) {
                mEditor.setProfileArgs(args);
            }

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.layout_editor_holder, mEditor)
                    .commit();
        }
    }

    public void saveResultAndFinish(Profile inputProfile) {
        // The fragment stores the profile first. The result then carries it back under the same
        // key the callers put it under.
        mEditor.saveProfile(inputProfile);
        Intent intent = new Intent();
        intent.putExtra("com.mivavan.filemanager/profile", inputProfile);
        setResult(RESULT_OK, intent);
        finish();
    }
	   
}
