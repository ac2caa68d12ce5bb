/*
 * Hosts a protocol-specific editor fragment for creating or editing a remote server profile, and
 * returns the saved profile id to the caller. The overloads that start from a picked protocol or a
 * Profile first check that the protocol's extension is installed and compatible. The protocol
 * travels as an int extra, and an existing profile's id travels as "_id". On confirm, the
 * fragment's input is validated asynchronously. The profile is saved after a successful check, or
 * when the user chooses to save despite a failed one.
 */
package com.mivavan.filemanager.android.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.mivavan.common.utils.LocaleUtil;
import com.mivavan.explorercore.util.asynctask.TaskCallBack;
import com.mivavan.filemanager.R;
import com.mivavan.filemanager.android.engine.ExplorerPreference;
import com.mivavan.filemanager.android.engine.IOnProtocolSelectedListener;
import com.mivavan.filemanager.android.extension.ExtensionManager;
import com.mivavan.filemanager.android.ui.dialog.DialogUtil;
import com.mivavan.filemanager.android.ui.dialog.ProtocolSelectorDialog;
import com.mivavan.filemanager.android.ui.fragment.profileeditor.BaseProfileEditorFragment;
import com.mivavan.remote.profile.Profile;
import com.mivavan.remote.profile.ProtocolType;

import java.net.UnknownHostException;

public final class EditProfileActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Extra key for the protocol's int type; onCreate turns it back into a ProtocolType.
	 */
	public final static String PROTOCOL = "PROTOCOL";
	private BaseProfileEditorFragment mEditor = null;
	private ProtocolType mProtocol = null;

	/**
	 * Launches without the "_id" extra, so onCreate reads id 0 and the editor starts empty for a
	 * new profile.
	 */
	public static void startActivity(Activity caller, int requestCode, ProtocolType protocol) {
		Intent starter = new Intent(caller, EditProfileActivity.class);
		starter.putExtra(PROTOCOL, protocol.getType());
		caller.startActivityForResult(starter, requestCode);
	}

	/**
	 * Asks the user for a protocol first. The activity starts only when that protocol's extension
	 * is installed and compatible; otherwise a library-required or incompatibility dialog is shown
	 * instead.
	 */
	public static void startActivity(final Activity caller, final int requestCode) {
		IOnProtocolSelectedListener onSelected = new IOnProtocolSelectedListener() {

			@Override
			public void onSelected(ProtocolType protocol) {
				if (!ExtensionManager.isExtensionInstalled(caller, protocol)) {
					ExtensionManager.showLibraryRequiredDialog(caller, protocol);
				} else if (!ExtensionManager.isExtensionCompatible(caller, protocol)) {
					DialogUtil.showError(caller, R.string.plugin_incompatible);
				} else {
					startActivity(caller, requestCode, protocol);
				}

			}
		};
		ProtocolSelectorDialog.showRemoteServerSelectorDialog(caller, onSelected);
	}

	/**
	 * Edits an existing profile: it runs the same extension checks, then passes the profile id so
	 * the editor can load it.
	 */
	public static void startActivity(Activity caller, int requestCode, Profile profile) {
		if (!ExtensionManager.isExtensionInstalled(caller, profile.getProtocol())) {
            ExtensionManager.showLibraryRequiredDialog(caller, profile.getProtocol());
        } else if (!ExtensionManager.isExtensionCompatible(caller, profile.getProtocol())) {
            DialogUtil.showError(caller, R.string.plugin_incompatible);
        } else {
        	Intent starter = new Intent(caller, EditProfileActivity.class);
        	starter.putExtra(PROTOCOL, profile.getProtocol().getType());
        	starter.putExtra("_id", profile.getId());

        	caller.startActivityForResult(starter, requestCode);
        }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LocaleUtil.setLocale(this);
		setTheme(ExplorerPreference.getInstance().getTheme());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_edit);

		findViewById(R.id.edit_samba_server_ok).setOnClickListener(this);

		Bundle bundle = getIntent().getExtras();
		// Without extras, no editor fragment is attached.
		if (bundle != null) {
			mProtocol = ProtocolType.getType(bundle.getInt(PROTOCOL));

			mEditor = BaseProfileEditorFragment.getProfileEditor(mProtocol);
			// getProfileEditor returns null for a protocol with no editor, so the activity closes
			// before anything is shown.
			if (mEditor == null) {
				finish();
				return;
			}

			// getLong yields 0 when "_id" is absent, so only ids above zero load existing data; a
			// new profile skips setProfileArgs.
			long profileId = bundle.getLong("_id");
			if (profileId > 0) {
				mEditor.setProfileArgs(profileId);
			}

			getSupportFragmentManager().beginTransaction()
					.replace(R.id.layout_editor_holder, mEditor).commit();

		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.edit_samba_server_ok) {
			// Declared final so the async callbacks below can save this same instance.
			final Profile profile;
			try {
				profile = mEditor.getInputProfile();
			} catch (Exception e) {
				DialogUtil.showConfirm(this, null, e.getMessage(),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				return;
			}

			// The progress dialog stays up until checkProfileAsync reports back, and both outcomes
			// dismiss it first.
			final ProgressDialog progress = DialogUtil.showProgress(this);
			mEditor.checkProfileAsync(profile, new TaskCallBack.SimpleTaskCallback<Boolean>() {

				@Override
				public void onSuccess(Boolean result) {
					progress.dismiss();
					saveResultAndFinish(profile);
				}

				@Override
				public void onFail(Throwable exception) {
					progress.dismiss();

                    String message;
                    // An unknown host gets its own message with the exception's text inserted;
                    // other failures show their raw message.
                    if (exception instanceof UnknownHostException) {
                        message = getString(R.string.edit_profile_msg_err_unknownhost,
                        		exception.getMessage());
                    } else {
                    	message = exception.getMessage();
                    }

                    DialogUtil.showConfirm(EditProfileActivity.this, null, message,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // Choosing the positive button saves the profile even though the
                                // check failed.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    saveResultAndFinish(profile);
                                }
                            }
                        });
				}
			});
		}
	}

	/**
	 * Back never closes the activity directly; it finishes only if the user confirms the close
	 * prompt.
	 */
	@Override
	public void onBackPressed() {
		DialogUtil.showConfirm(this, null, getString(R.string.edit_profile_msg_close_confirm),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						if (which == DialogInterface.BUTTON_POSITIVE) {
							finish();
						}
					}
		});
	}

	/**
	 * Saves through the editor before reading the id, then returns it as "_id" with RESULT_OK so
	 * the caller can find the profile.
	 */
	public void saveResultAndFinish(Profile profile) {
		mEditor.saveProfile(profile);

		Intent result = new Intent();
		result.putExtra("_id", profile.getId());
		setResult(RESULT_OK, result);
		finish();
	}

}
