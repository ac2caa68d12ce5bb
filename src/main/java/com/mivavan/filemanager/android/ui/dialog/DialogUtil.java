/*
 * Provides static helpers that build and show the app's toasts, alerts, progress spinner, yes/no
 * prompts and action menus. The menu helpers turn their inputs into parallel arrays of labels and
 * action ids, so a tapped row index maps straight to the id given to the listener. Native-mode
 * errors are reported only once per process through a static flag.
 */
package com.mivavan.filemanager.android.ui.dialog;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MenuItem;
import android.widget.Toast;

import com.mivavan.common.menuinflater.SimpleMenu;
import com.mivavan.common.utils.Intents;
import com.mivavan.explorer.local.compressed.CompressedEntry;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.NativeException;
import com.mivavan.explorercore.util.menu.ActionInfo;
import com.mivavan.filemanager.R;
import com.mivavan.filemanager.android.engine.IOnActionConfirmListener;
import com.mivavan.filemanager.android.engine.IOnActionListener;
import com.mivavan.filemanager.android.engine.filesystem.special.BookmarkRootEntry;
import com.mivavan.filemanager.android.engine.filesystem.special.SpecialEntryFactory;
import com.mivavan.filemanager.android.engine.filesystem.special.TemporaryDirectory;
import com.mivavan.filemanager.android.ui.view.actionpanel.ActionItem;
import com.mivavan.filemanager.android.ui.view.actionpanel.QuickActionPanel;

import java.util.ArrayList;

public class DialogUtil {
	/**
	 * This is process-wide state. Once it is true, NativeException errors stop being shown, and no
	 * code here resets it.
	 */
	static boolean NATIVEMODE_ERROR_SHOWN = false;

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
		// The dialog is created first and then configured directly, rather than through the
		// builder.
		AlertDialog dialog = alert.create();
		dialog.setTitle(title);
		dialog.setMessage(message);
		// The single OK button only dismisses the dialog, and no result reaches the caller.
		dialog.setButton(context.getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	public static void showError(Context context, int messageResId) {
		// The title is the literal "ERROR" and is not taken from resources.
		showMessage(context, "ERROR",
				context.getString(messageResId));
	}

	public static void showError(Context context, String message) {
		showMessage(context, "ERROR",
				message);
	}

	public static ProgressDialog showProgress(Context context) {
		// The spinner has no title and stays up until the caller dismisses the returned dialog.
		return ProgressDialog.show(context, null,
				context.getString(R.string.wait));
	}

	public static void showConfirm(Context context, int titleResId,
			int messageResId,
			android.content.DialogInterface.OnClickListener buttonClickListener) {
		showConfirm(context, context.getString(titleResId), context.getString(messageResId), buttonClickListener);
	}
	public static void showConfirm(Context context, String title,
			String message,
			android.content.DialogInterface.OnClickListener buttonClickListener) {
		Builder alert = new AlertDialog.Builder(context);
		AlertDialog dialog = alert.create();
		// Both buttons share one listener, so the caller must tell them apart by the which
		// argument (BUTTON_POSITIVE or BUTTON_NEGATIVE).
		dialog.setButton(DialogInterface.BUTTON_POSITIVE,
				context.getString(R.string.yes), buttonClickListener);
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				context.getString(R.string.no), buttonClickListener);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.show();
	}
	
	public static void showConfirm(Context context, int titleResId, int messageResId, final Runnable okTask, final Runnable cancelTask) {
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Null tasks are skipped. No runs cancelTask and then dismisses, while Yes runs
				// only okTask.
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
		dialog.setTitle(context.getText(titleResId));
		dialog.setMessage(context.getText(messageResId));
		dialog.show();
	}
	
	public static void showErrorMessageWithGoReport(final Context context,
			String message, Throwable exception) {

		// Non-native errors always show. A NativeException shows only while the flag is still
		// false, but the flag is set by every message shown here. For example, after one ordinary
		// error, a later NativeException is skipped.
		if (!(exception instanceof NativeException) || !NATIVEMODE_ERROR_SHOWN) {
			NATIVEMODE_ERROR_SHOWN = true;
			// For native failures the caller's message is replaced with the localized
			// ROM-compatibility text.
			if (exception instanceof NativeException)
				message = context.getString(R.string.rom_not_compatible_error);

			new AlertDialog.Builder(context)
					.setMessage(message)
					.setPositiveButton("Report",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Report opens the support address held in resources.
									Intents.openUrl(context, R.string.support_url);
								}
							}).setNegativeButton(R.string.cancel, null)
					.create().show();
		}
	}

	public static void showDragAndDropConfirmDialog(final Context context,
			final IOnActionConfirmListener listener, ExplorerEntry[] srcs,
			ExplorerEntry des) {
		// A destination that is not a directory produces nothing: no dialog and no action.
		if (des.isDirectory()) {
			
			// Special destinations skip the prompt: the bookmark root adds bookmarks, the
			// temporary directory adds to temp, and any other special entry does nothing.
			if (SpecialEntryFactory.isSpecial(des, false)) {
				if (des instanceof BookmarkRootEntry) 
					listener.onAction(R.id.action_add_bookmark);
				else if (des instanceof TemporaryDirectory)
					listener.onAction(R.id.action_add_to_temp);
			} else if (srcs[0] instanceof CompressedEntry) {
				DragDropCompressConfirmDialog dialog = new DragDropCompressConfirmDialog(context);
				dialog.setConfirmListener(listener);
				dialog.show(srcs, des);
			} else 
				DragDropConfirmDialog.showDialog(context, listener, srcs, des);
		}
	}
	
	public static void showMenu(Context context, String title, int menuResId,
			IOnActionConfirmListener listener) {
		showMenu(context, title, SimpleMenu.inflate(context, menuResId), listener);
	}

	public static void showMenu(Context context, String title, ArrayList<MenuItem> items,
			IOnActionConfirmListener listener) {
		// Labels and ids share indexes, so the tapped row's index picks the matching action id.
		final int[] actions = new int[items.size()];
		final CharSequence[] strItems = new CharSequence[items.size()];
		for (int i = 0; i < items.size(); i++) {
			strItems[i] = items.get(i).getTitle();
			actions[i] = items.get(i).getItemId();
		}

		final IOnActionConfirmListener listener1 = listener;
		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener1.onAction(actions[which]);
			}

		};
		Builder builder = new AlertDialog.Builder(context).setItems(strItems,
				clickListener).setTitle(title);
		builder.create().show();
	}

	public static void showContextMenu(final ExplorerEntry file,
			Context context, final IOnActionListener listener) {
		final ArrayList<ActionInfo> actions = file.getActions(context);
		// With no actions, no menu is shown and the listener is never called.
		if (actions.size() > 0) {
			String[] labels = new String[actions.size()];
			for (int i = 0; i < actions.size(); i++)
				labels[i] = actions.get(i).label;
			DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					listener.onAction(actions.get(which).actionResId, file);
				}
			};
			Builder builder = new AlertDialog.Builder(context).setItems(labels,
					clickListener).setTitle(file.getName());
			builder.create().show();
		}
	}
	
	public static QuickActionPanel buildQuickActionPanel(final ExplorerEntry file,
			Context context, final IOnActionListener listener) {
		final ArrayList<ActionInfo> actions = file.getActions(context);
		// Returns null when the entry has no actions, so callers must check before showing the
		// panel.
		if (actions.size() > 0) {
			QuickActionPanel panel = new QuickActionPanel(context);
			for (ActionInfo info : actions)
				panel.addActionItem(new ActionItem(info.label, info.icon));
			panel.setOnActionItemClickListener(new QuickActionPanel.OnActionItemClickListener() {
				
				@Override
				public void onItemClick(int pos) {
					// Panel positions follow the insertion order of actions, so pos indexes the
					// same list.
					listener.onAction(actions.get(pos).actionResId, file);					
				}
			});
			return panel;
		}
		return null;
	}

}
