/*
 * Turns errors raised while browsing into dialogs shown over the activity of the retained fragment
 * it is bound to. handle() is the entry point: it declines when the fragment is no longer alive,
 * and otherwise dispatches on the exception's type. An ExplorerException is handled according to
 * its reason code. A NativeException shows its message and then reloads the fragment's current
 * entry through the fragment's handler. Any other throwable just shows its message. Every path
 * past the liveness check returns true.
 */
package com.mivavan.explorer.ui.fragment;

import android.content.DialogInterface;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.db.DbHelper;
import com.mivavan.explorer.core.exception.ExceptionHandler;
import com.mivavan.explorer.core.exception.ExplorerException;
import com.mivavan.explorer.core.fs.NativeException;
import com.mivavan.explorer.core.fs.remote.Profile;
import com.mivavan.explorer.ui.activity.EditProfileActivity;
import com.mivavan.explorer.utils.DialogUtil;

import java.net.MalformedURLException;

class ExceptionHandlerImpl implements ExceptionHandler {
	/**
	 * Back-reference read at the moment an error arrives, for the activity, the UI handler and the
	 * current entry.
	 */
	final ExplorerRetainFragment fragment;

	ExceptionHandlerImpl(ExplorerRetainFragment explorerRetainFragment) {
		this.fragment = explorerRetainFragment;
	}

	private boolean handleNativeException(NativeException e) {
		DialogUtil.showError(fragment.getActivity(), e.getMessage());
		// The reload is posted rather than run inline, so it runs after the error dialog is shown.
		// It reads mCurrentFile when it runs, not when the error occurred.
		fragment.mHandler.post(new Runnable() {
			public void run() {
				fragment.load(fragment.mCurrentFile);
			}
		});
		return true;
	}

	private boolean handleServiceException(ExplorerException e) {

		int reason = e.getReasonCode();
		final String path = e.getPath();
		switch (reason) {
			case 3:
				// wrong login info: offer to edit the stored profile
				final ProtocolType type = ProtocolType.createProtocol(path);
				// The protocol is taken from the failing path before the dialog opens, so the
				// click listener switches on a fixed value.
				DialogUtil.showConfirm(fragment.getActivity(), R.string.warning,
					R.string.err_wrong_login_info_reenter, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Only the positive button leads anywhere; any other button just
							// closes the dialog.
							if (DialogInterface.BUTTON_POSITIVE == which) {
								switch (type) {
									case SMB:
									case FTP:
									case FTPS:
									case SFTP:
										try {
											// For these remote protocols, the stored profile is
											// looked up by the failing path. A path that is not a
											// valid URL surfaces as the exception's own message.
											Profile profile = DbHelper.getInstance(
												fragment.getActivity()).getProfile(path);
											if (profile != null) {
												// The editor result comes back to the fragment as
												// request 209, an edit of a stored profile.
												EditProfileActivity.startActivity(
													fragment.getActivity(),
													209, profile);
											} else {
												DialogUtil.showError(fragment.getActivity(),
													R.string.err_account_err);
											}
										} catch (MalformedURLException e) {
											DialogUtil.showError(fragment.getActivity(),
												e.getMessage());
										}
										break;
									case DROPBOX:
									case BOX:
									case GOOGLEDATA:
									case SKYDRIVE:
										// Cloud protocols get no editor here, so confirming only
										// closes the dialog.
										break;

									default:
										DialogUtil.showError(fragment.getActivity(),
											R.string.err_account_err);
										break;
								}

							}
						}

					});
				break;
			case 8:
				DialogUtil.showError(fragment.getActivity(),
					fragment.getActivity().getString(R.string.err_init_decompressor));
				break;
			case 7:
				DialogUtil.showError(fragment.getActivity(),
					fragment.getActivity().getString(R.string.err_open_dir_long));
				break;
			// For this code, the exception's own message is shown as it is. Any code not listed
			// falls to the generic failure text.
			case Integer.MAX_VALUE:
				DialogUtil.showError(fragment.getActivity(), e.getMessage());
				break;
			default:
				DialogUtil.showError(fragment.getActivity(),
					fragment.getActivity().getString(R.string.err_failed_perform));
				break;
		}
		return true;
	}

	@Override
	public boolean handle(Throwable e) {
		// Returning false tells the caller the error was not handled, and no dialog is attempted
		// on a dead fragment.
		if (!fragment.isAlive()) {
			return false;
		}

		if (e instanceof ExplorerException) {
			return handleServiceException((ExplorerException) e);
		} else if (e instanceof NativeException) {
			return handleNativeException((NativeException) e);
		} else {
			DialogUtil.showError(fragment.getActivity(), e.getMessage());
			return true;
		}

	}

}
