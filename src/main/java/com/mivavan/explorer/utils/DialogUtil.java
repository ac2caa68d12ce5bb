/*
 * Static helpers that build and show toasts and dialogs straight away, from strings or from string
 * resource ids. Each resource-id overload resolves its texts and passes them on to the string form
 * where one exists. Only showProgress hands its dialog back, so the caller keeps no handle on any
 * other dialog.
 */
package com.mivavan.explorer.utils;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.mivavan.explorer.R;

public class DialogUtil {
	public static void showToast(Context context, int message_id) {
		Toast.makeText(context, message_id, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showMessage(Context context, int titleResId, int msgResId) {
		showMessage(context, context.getString(titleResId), context.getString(msgResId));
	}

	public static void showMessage(Context context, String title, String message) {
		Builder alert = new AlertDialog.Builder(context);
		// The dialog is created from an empty builder and set up afterwards, so its button is
		// added through the dialog's own setButton rather than through the builder.
		AlertDialog dialog = alert.create();
		dialog.setTitle(title);
		dialog.setMessage(message);
		// This two-argument setButton fills the positive button slot, and its listener only closes
		// the dialog.
		dialog.setButton(context.getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	public static void showError(Context context, int messageResId) {
		// The title is a fixed string, not a localized resource.
		showMessage(context, "ERROR",
				context.getString(messageResId));
	}

	public static void showError(Context context, String message) {
		showMessage(context, "ERROR",
				message);
	}

	/**
	 * The dialog is returned because the caller must dismiss it when its work finishes.
	 */
	public static ProgressDialog showProgress(Context context) {
		// A null title leaves the dialog showing only the wait text.
		return ProgressDialog.show(context, null,
				context.getString(R.string.wait));
	}

	public static void showConfirm(Context context, int titleResId,
			int messageResId,
			android.content.DialogInterface.OnClickListener buttonClickListener) {
		showConfirm(context, context.getString(titleResId), context.getString(messageResId), buttonClickListener);
	}
	/**
	 * Both buttons share one listener. The caller tells them apart by the which argument,
	 * BUTTON_POSITIVE or BUTTON_NEGATIVE.
	 */
	public static void showConfirm(Context context, String title,
			String message,
			android.content.DialogInterface.OnClickListener buttonClickListener) {
		Builder alert = new AlertDialog.Builder(context);
		AlertDialog dialog = alert.create();
		// Yes and No are bound to the positive and negative slots, so the which value matches the
		// button the user pressed.
		dialog.setButton(DialogInterface.BUTTON_POSITIVE,
				context.getString(R.string.yes), buttonClickListener);
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				context.getString(R.string.no), buttonClickListener);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.show();
	}
	
	/**
	 * Either task may be null, in which case that button only closes the dialog.
	 */
	public static void showConfirm(Context context, int titleResId, int messageResId, final Runnable okTask, final Runnable cancelTask) {
		// One listener serves both buttons and picks the task by the which argument; any other
		// button value does nothing.
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_NEGATIVE:
					if (cancelTask != null)
						cancelTask.run();
					dialog.dismiss();
					break;
				case DialogInterface.BUTTON_POSITIVE:
					if (okTask != null)
						okTask.run();
				}
			}
		};
		Builder alert = new AlertDialog.Builder(context);
		AlertDialog dialog = alert.create();
		dialog.setButton(DialogInterface.BUTTON_POSITIVE,
				context.getString(R.string.yes), onClickListener);
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				context.getString(R.string.no), onClickListener);
		// getText keeps any styling in the resource texts, which getString would drop.
		dialog.setTitle(context.getText(titleResId));
		dialog.setMessage(context.getText(messageResId));
		dialog.show();
	}
}
