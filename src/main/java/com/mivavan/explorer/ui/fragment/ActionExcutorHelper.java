/*
 * Helper used by explorer fragments to run file actions through a bound CopyService and to open or
 * delete entries. connect binds the service; the binder arrives later in the connection callback,
 * and the helper then registers itself as a task listener. Copy, move and cache-open calls hand
 * work to the binder's controller and do nothing while no binder is held. viewFile chooses an
 * opening strategy from the entry's protocol type, and the static showDeleteConfirm builds a
 * confirmation dialog whose buttons report the chosen action to an IOnActionListener.
 */
package com.mivavan.explorer.ui.fragment;

import com.mivavan.explorer.engine.filesystem.special.TemporaryDirectory;
import com.mivavan.explorer.core.util.asynctask.BaseTask;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack;
import com.mivavan.explorer.engine.filesystem.special.BookmarkRootEntry;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.ACTION;
import com.mivavan.explorer.core.ErrorAnalytics;
import com.mivavan.explorer.core.ExplorerTaskInfo;
import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.cloud.googledrive.GoogleDriveConfig;
import com.mivavan.explorer.core.fs.local.FileEntry;
import com.mivavan.explorer.core.fs.service.CopyService;
import com.mivavan.explorer.core.fs.service.CopyService.ServiceBinder;
import com.mivavan.explorer.core.fs.service.TaskListener;
import com.mivavan.explorer.core.playable.Playable;
import com.mivavan.explorer.core.util.CacheUtils;
import com.mivavan.explorer.core.util.MiscUtils;
import com.mivavan.explorer.core.util.asynctask.BaseTask.SimpleTask;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack.SimpleTaskCallback;
import com.mivavan.explorer.engine.IOnActionListener;
import com.mivavan.explorer.engine.filesystem.special.BookmarkRootEntry.BookmarkEntry;
import com.mivavan.explorer.engine.filesystem.special.TemporaryDirectory.TemporaryEntry;
import com.mivavan.explorer.utils.FileUtils;
import com.mivavan.explorer.utils.FileUtils.FilterToModify;
import com.mivavan.explorer.utils.Intents;
import com.mivavan.explorer.utils.ServiceBindingHelper;
import com.mivavan.explorer.utils.SuperToast;

import java.io.IOException;
import java.util.ArrayList;

class ActionExcutorHelper implements TaskListener {

    /**
     * Stays null until onServiceConnected runs, which happens after connect returns, so every
     * caller checks it for null first.
     */
    CopyService.ServiceBinder mBinder;


    /**
     * Keeps the binder and subscribes this helper to task events once the service is up; the base
     * class call runs first.
     */
    private ServiceBindingHelper mServiceConnection = new ServiceBindingHelper() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            super.onServiceConnected(name, service);
            mBinder = (CopyService.ServiceBinder) service;
            mBinder.registerListener(ActionExcutorHelper.this);

        }

    };


    void connect(Context context) {
        mServiceConnection.doBindService(context, CopyService.class);
    }

    /**
     * Removes the listener before unbinding so the service stops calling back into this helper;
     * does nothing if the binding was never made.
     */
    void disconnect(Context context) {
        if (mServiceConnection.isBound()) {
            mBinder.removeListener(this);
            mServiceConnection.doUnBindService(context);
        }
    }

    /**
     * Task events from the service are accepted but not acted on in any of the four callbacks.
     */
    @Override
    public void onTaskCancelled(ExplorerTaskInfo task) {

    }

    @Override
    public void onTaskFailed(ExplorerTaskInfo task, Throwable error) {

    }

    @Override
    public void onTaskFinished(ExplorerTaskInfo task) {

    }

    @Override
    public void onTaskStarted(ExplorerTaskInfo task) {

    }

    /**
     * Starts one controller job per source entry, passing each source and the destination through
     * FileUtils.getEntry first; silently skipped when the service is not connected yet.
     */
    void excuteCopy(ExplorerEntry[] mSrc, ExplorerEntry desFolder) {
        if (mBinder != null) {
            for (ExplorerEntry entry : mSrc) {
                mBinder.getController().start(FileUtils.getEntry(entry), FileUtils.getEntry(desFolder), 1);
            }
        }
    }

    /**
     * Same loop as copy, but the entries go to the controller unchanged and with a different mode
     * value.
     */
    void excuteMove(ExplorerEntry[] mSrc, ExplorerEntry desFolder) {
        if (mBinder != null) {
            for (ExplorerEntry entry : mSrc) {
                mBinder.getController().start(entry, desFolder, 3);
            }
        }
    }

    /**
     * Reports whether some activity can VIEW this entry's MIME type from a file scheme URI.
     */
    public static boolean isCacheViewSupport(Context context, ExplorerEntry toOpen) {
        return Intents.isIntentAvailable(context, Intent.ACTION_VIEW, toOpen.getMIMEStr(), "file");
    }


    /**
     * Google data entries never stream, and a wildcard MIME is refused before the intent lookup,
     * so only concrete types reach the check for an http viewer.
     */
    public static boolean isStreamingSupport(Context context, ExplorerEntry toOpen) {
        if (toOpen.getProtocolType() == ProtocolType.GOOGLEDATA) {
            return false;
        }

        String mime = toOpen.getMIMEStr();

        if (mime.equals("*/*"))
            return false;

        return Intents.isIntentAvailable(context, Intent.ACTION_VIEW, mime, "http");
    }

    /**
     * Copies the entry into the app cache directory through the service so a local viewer can open
     * it.
     */
    private void openAsCache(Context context, ExplorerEntry toOpen) {
        // 50 * 1024 * 1024 = 52,428,800 bytes; a 60 MB file is refused with an error toast and
        // never queued.
        if (toOpen.getSize() > 50 * 1024 * 1024) {
            SuperToast.showError(context, R.string.err_file_too_large_to_open_as_cache);
            return;
        }

        if (mBinder != null) {
            mBinder.getController().start(toOpen, new FileEntry(CacheUtils.getCacheDir(context)), 4);
        }
    }

    /**
     * Resolves a streamable URL off the main thread, then launches a VIEW intent for it; the
     * progress dialog is shown first and dismissed in both callbacks.
     */
    private void openAsStream(final Context context, ExplorerEntry toOpen, final String mime) {
        final ProgressDialog dialog = ProgressDialog.show(context, null, context.getString(R.string.wait));

        new BaseTask.SimpleTask<ExplorerEntry, String>(context) {

            @Override
            protected String doInBackground(ExplorerEntry... params) {
                // Stays null on every failure path, which each call fail with either a message
                // resource or the caught error.
                String playableUrl = null;

                try {
                    Playable playable = params[0].createPlayable(context);

                    if (playable == null) {
                        ErrorAnalytics.sendError("NULL PLAYABLE CREATION - " +
                                params[0].getDisplayPath());
                        fail(R.string.err_open_file);
                    } else {
                        playableUrl = playable.getStreamablePath(getContext());

                        if (TextUtils.isEmpty(playableUrl)) {
                            ErrorAnalytics.sendError("EMPTY STREAMABLE PATH - " +
                                    params[0].getDisplayPath());
                            fail(R.string.err_open_file);
                        }
                    }
                } catch (Throwable e) {
                    fail(e);
                }

                return playableUrl;
            }
        }.setCallback(new TaskCallBack.SimpleTaskCallback<String>() {

            @Override
            public void onFail(Throwable error) {
                dialog.dismiss();
                SuperToast.showError(context, error.getMessage());
            }

            @Override
            public void onSuccess(String url) {
                dialog.dismiss();
                try {
                    // Uses the caller's mime rather than the entry's, so the viewer chosen can
                    // differ from the one used in the streaming check.
                    Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), mime);
                    // Needed because the context may not be an activity, and starting an activity
                    // from a non-activity context requires a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Throwable e) {
                    SuperToast.showError(context, e.getMessage());
                }
            }

        }).executeOnExecutor(new ExplorerEntry[]{toOpen});
    }

    /**
     * Falls back to the entry's own MIME type.
     */
    void viewFile(Context context, ExplorerEntry toOpen) {
        viewFile(context, toOpen, toOpen.getMIMEStr());
    }

    /**
     * The protocol type picks the opening strategy. MIVAVAN entries run themselves. Local entries
     * open directly when a file viewer exists. Cloud and remote entries try Google Docs, then
     * streaming, then caching, in that order.
     */
    void viewFile(Context context, ExplorerEntry toOpen, String mime) {
        ProtocolType type = toOpen.getProtocolType();

        // Protocol types that are neither MIVAVAN, local, cloud nor remote fall through every
        // branch and nothing is opened.
        if (type == ProtocolType.MIVAVAN) {
            try {
                toOpen.excute(context);
            } catch (Exception e) {
                SuperToast.showError(context, e.getMessage());
            }
        } else if (type.isLocal()) {
            try {
                if (isCacheViewSupport(context, toOpen)) {
                    // An empty mime argument is replaced by the entry's own MIME type.
                    toOpen.excute(context, TextUtils.isEmpty(mime) ? toOpen.getMIMEStr() : mime);
                } else {
                    SuperToast.showError(context, R.string.err_open_file_intent);
                }
            } catch (Exception e) {
                SuperToast.showError(context, e.getMessage());
            }
        } else if (type.isCloud() || type.isRemote()) {
            // Google Docs native formats have no file content to stream or cache, so they are
            // handed to the entry itself.
            if (toOpen.getProtocolType() == ProtocolType.GOOGLEDATA
                    && GoogleDriveConfig.GOOGLEDOC_MIMES.contains(toOpen.getMIMEStr())) {
                try {
                    toOpen.excute(context);
                } catch (IOException e) {
                    e.printStackTrace();
                    SuperToast.showError(context, e.getMessage());
                }
            } else if (isStreamingSupport(context, toOpen)) {
                openAsStream(context, toOpen, mime);
            } else if (isCacheViewSupport(context, toOpen)) {
                openAsCache(context, toOpen);
            } else {
                SuperToast.showError(context, R.string.err_open_file_intent);
            }
        }
    }


    /**
     * Shows a delete confirmation for the entries that FilterToModify keeps; when bookmarks or
     * temporary entries are involved, a second button offers removing them instead of deleting.
     */
    static void showDeleteConfirm(final Context context, final IOnActionListener listener, ExplorerEntry... toDelete) {
        boolean hasTemp = false;
        boolean hasBookmark = false;

        // Stops at the first bookmark or temporary entry found, so for [temp, bookmark] only
        // hasTemp is set and the dialog offers the temporary removal.
        for (ExplorerEntry e : toDelete) {
            if (e instanceof BookmarkRootEntry.BookmarkEntry) {
                hasBookmark = true;
                break;
            } else if (e instanceof TemporaryDirectory.TemporaryEntry) {
                hasTemp = true;
                break;
            }
        }

        final ArrayList<ExplorerEntry> list = new FileUtils.FilterToModify(context).filter(toDelete);

        // An empty filtered list, including an empty input, gets an error toast and no dialog.
        if (list.size() == 0) {
            SuperToast.showError(context, R.string.err_invalid_delete);
        } else {
            DialogInterface.OnClickListener listener0;

            if (hasBookmark) {
                listener0 = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // NEUTRAL deletes and POSITIVE removes the bookmark; NEGATIVE matches no
                        // case and only closes the dialog.
                        switch (which) {
                            case DialogInterface.BUTTON_NEUTRAL:
                                ArrayList<ExplorerEntry> list1 = list;
                                listener.onAction(ACTION.DELETE, list1.toArray(new ExplorerEntry[list1.size()]));
                                break;
                            case DialogInterface.BUTTON_POSITIVE:
                                ArrayList<ExplorerEntry> list2 = list;
                                listener.onAction(ACTION.REMOVE_BOOKMARK, list2.toArray(new ExplorerEntry[list2.size()]));
                                break;
                        }
                    }
                };
            } else if (hasTemp) {
                listener0 = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_NEUTRAL:
                                ArrayList<ExplorerEntry> list1 = list;
                                listener.onAction(ACTION.DELETE, list1.toArray(new ExplorerEntry[list1.size()]));
                                break;
                            case DialogInterface.BUTTON_POSITIVE:
                                ArrayList<ExplorerEntry> list2 = list;
                                listener.onAction(ACTION.REMOVE_TEMP, list2.toArray(new ExplorerEntry[list2.size()]));
                                break;
                        }
                    }
                };

            } else {
                listener0 = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only POSITIVE acts here because no NEUTRAL button is added in this case.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ArrayList<ExplorerEntry> list1 = list;
                                listener.onAction(ACTION.DELETE, list1.toArray(new ExplorerEntry[list1.size()]));
                                break;
                        }
                    }
                };
            }


            // The message is the confirmation text, a blank line, then one filtered entry name per
            // line.
            StringBuilder builder = MiscUtils.getStringBuilder();
            builder.append(context.getString(R.string.confirm_delete));
            builder.append('\n');

            for (ExplorerEntry f : list) {
                builder.append('\n').append(f.getName());
            }

            AlertDialog dialog = new AlertDialog.Builder(context).create();
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    context.getString(android.R.string.no),
                    listener0);

            // Button labels follow the same branch order as the listeners above, so each label
            // matches the action its button triggers.
            if (hasBookmark) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                        context.getString(R.string.delete_bookmark),
                        listener0);

                dialog.setButton(DialogInterface.BUTTON_NEUTRAL,
                        context.getString(R.string.delete),
                        listener0);
            } else if (hasTemp) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                        context.getString(R.string.delete_temp),
                        listener0);

                dialog.setButton(DialogInterface.BUTTON_NEUTRAL,
                        context.getString(R.string.delete),
                        listener0);
            } else {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                        context.getString(R.string.delete),
                        listener0);
            }

            dialog.setTitle(R.string.confirm);
            dialog.setMessage(builder);
            dialog.show();
        }

    }
}
