/*
 * Turns a user-chosen ACTION and its target entries into work: the two public doAction overloads
 * route each action to a category handler (open, explorer, modify, zip, temp, bookmark, content,
 * application, native, network). Handlers show pickers or input dialogs, start tasks, and on
 * completion clear the affected paths from the browse cache and notify every registered
 * IOnActionListener. Several steps share the fields mCurrentAction, mSrcFiles, mDesFile and
 * mProgressDialog: they are set before a task starts and read back later by doPaste's Runnable and
 * by ModifierCallBack. Actions not yet marked direct first ask for a destination and then re-enter
 * their handler as direct, with the destination appended as the last entry. onAttach connects the
 * helper, onActivityCreated finds the retain fragment and registers the app-list receiver, and
 * onDetach undoes both.
 */
package com.mivavan.explorer.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.mivavan.explorer.ActionInflater;
import com.mivavan.explorer.Analytics;
import com.mivavan.explorer.R;
import com.mivavan.explorer.core.ACTION;
import com.mivavan.explorer.core.CoreApplication;
import com.mivavan.explorer.core.ErrorAnalytics;
import com.mivavan.explorer.core.ExplorerTaskInfo;
import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.db.DbHelper;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.factory.MasterFactory;
import com.mivavan.explorer.core.fs.filter.AbsFileFilter;
import com.mivavan.explorer.core.fs.local.FileEntry;
import com.mivavan.explorer.core.fs.local.LocalEntry;
import com.mivavan.explorer.core.fs.local.StorageInfo;
import com.mivavan.explorer.core.fs.local.compressed.CompressedEntry;
import com.mivavan.explorer.core.fs.local.root.FileSysModifier;
import com.mivavan.explorer.core.fs.local.root.LinuxPartition;
import com.mivavan.explorer.core.fs.local.root.PartitionManager;
import com.mivavan.explorer.core.fs.local.utils.LocalContentUtils;
import com.mivavan.explorer.core.fs.remote.Profile;
import com.mivavan.explorer.core.playable.Playable;
import com.mivavan.explorer.core.util.Consumable;
import com.mivavan.explorer.core.util.MediaStoreScanScanner;
import com.mivavan.explorer.core.util.MiscUtils;
import com.mivavan.explorer.core.util.UniqueArrayList;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack;
import com.mivavan.explorer.engine.ExplorerCache;
import com.mivavan.explorer.engine.ExplorerPreference;
import com.mivavan.explorer.engine.IOnActionListener;
import com.mivavan.explorer.engine.filesystem.action.CreateCloudProfileEntry;
import com.mivavan.explorer.engine.filesystem.action.CreateNetworkProfileEntry;
import com.mivavan.explorer.engine.filesystem.special.AppEntry;
import com.mivavan.explorer.engine.filesystem.special.BookmarkRootEntry;
import com.mivavan.explorer.engine.filesystem.special.CloudRootEntry;
import com.mivavan.explorer.engine.filesystem.special.NetworkProfileEntry;
import com.mivavan.explorer.engine.filesystem.special.NetworkRootDirectory;
import com.mivavan.explorer.engine.filesystem.special.SpecialEntryFactory;
import com.mivavan.explorer.engine.filesystem.special.TemporaryDirectory;
import com.mivavan.explorer.engine.filesystem.special.library.MusicPlaylistDirEntry;
import com.mivavan.explorer.engine.task.CheckSumTask;
import com.mivavan.explorer.engine.task.CreateAndWriteTask;
import com.mivavan.explorer.engine.task.CreateNewTask;
import com.mivavan.explorer.engine.task.CreateShortcutTask;
import com.mivavan.explorer.engine.task.DeleteTask;
import com.mivavan.explorer.engine.task.RenameTask;
import com.mivavan.explorer.engine.task.SetWallpaperTask;
import com.mivavan.explorer.engine.task.UnZipTask;
import com.mivavan.explorer.engine.task.ZipTask;
import com.mivavan.explorer.ui.activity.EditProfileActivity;
import com.mivavan.explorer.ui.activity.SearchActivity;
import com.mivavan.explorer.ui.activity.viewer.MusicViewerActivity;
import com.mivavan.explorer.ui.activity.viewer.SqliteViewerActivity;
import com.mivavan.explorer.ui.dialog.DestinationDialog;
import com.mivavan.explorer.ui.dialog.ExplorerDialogUtil;
import com.mivavan.explorer.ui.dialog.InputDialog;
import com.mivavan.explorer.ui.dialog.PartitionRemountDialog;
import com.mivavan.explorer.ui.dialog.PermissionDialog;
import com.mivavan.explorer.ui.dialog.PropertiesDialog;
import com.mivavan.explorer.ui.fragment.viewer.ViewerFactory;
import com.mivavan.explorer.ui.view.actionpanel.QuickActionPanel;
import com.mivavan.explorer.ui.view.music.service.MusicService;
import com.mivavan.explorer.ui.widget.BookmarkWidget;
import com.mivavan.explorer.utils.AppUtils;
import com.mivavan.explorer.utils.DialogUtil;
import com.mivavan.explorer.utils.FileUtils;
import com.mivavan.explorer.utils.SuperToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ActionExcutorFragment extends BaseFragment {

    /**
     * Action of the operation in progress, set before a dialog or task starts; doPaste's Runnable
     * and ModifierCallBack.dispatchAction read it when they finish to decide what to run and what
     * to refresh, so it must still hold that action at that time.
     */
    ACTION mCurrentAction;
    /**
     * Looked up by tag in onActivityCreated and used to load directories and to manage the quick
     * action panel; it stays null before that and if no fragment carries the tag.
     */
    ExplorerRetainFragment mExplorerRetainer;
    /**
     * Target of the current operation: the paste, zip or extract destination, the entry being
     * renamed, or the directory a new folder or playlist is created for.
     */
    ExplorerEntry mDesFile;
    /**
     * Source entries of the current paste, delete, zip or extract; doPaste replaces it with the
     * subset that passes FilterToModify.
     */
    ExplorerEntry[] mSrcFiles;
    /**
     * Most recently shown progress dialog; each new operation overwrites it, and callbacks dismiss
     * whatever it refers to when they run.
     */
    ProgressDialog mProgressDialog;

    /**
     * Helper that runs copy and move and opens viewers; the override below handles a finished
     * transfer by rescanning media and refreshing the browse cache.
     */
    ActionExcutorHelper mHelper = new ActionExcutorHelper() {

        @Override
        public void onTaskFinished(ExplorerTaskInfo task) {
            FragmentActivity activity = getActivity();
            ExplorerEntry src = task.src;
            ExplorerEntry dest = task.dest;
            int flag = task.flag;
            // A local destination is rescanned for the source name so the media store picks up the
            // new copy.
            if (dest.getProtocolType().isLocal()) {
                new MediaStoreScanScanner(activity).addPath(dest.getPath(), src.getName()).performScan();
            }
            // The source location is rescanned only when the flag equals exactly 2, so the media
            // store drops the moved file.
            if (src.getProtocolType().isLocal() && flag == 2) {
                new MediaStoreScanScanner(activity).addPath(src.getPath()).performScan();
            }
            // With bit 2 of the flag set, source and destination are both cleared from the cache
            // and listeners get CUT; otherwise only the destination is cleared and REFRESH is
            // sent.
            if ((flag & 2) != 0) {
                syncCache(FileUtils.toArray(src), FileUtils.toArray(dest));
                dispatchAction(ACTION.CUT, src, dest);
            } else {
                syncCache(null, FileUtils.toArray(dest));
                dispatchAction(ACTION.REFRESH, dest);
            }
        }
    };
    /**
     * Raw list of IOnActionListener objects; dispatchAction casts each element, so anything else
     * added here fails there with a ClassCastException.
     */
    private ArrayList mListeners = new ArrayList();
    /**
     * Registered in onActivityCreated and unregistered in onDetach through LocalBroadcastManager,
     * so only broadcasts sent inside this app reach it.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Goes through the single-entry doAction into doOpen REFRESH, which drops the app root
            // path from the browse cache and tells listeners to reload it.
            if ("com.mivavan.filemanager/appListChanged".equals(intent.getAction())) {
                doAction(ACTION.REFRESH, new AppEntry.AppRootDirectory(getActivity()));
            }
        }
    };

    /**
     * Calls every listener synchronously, in the order they were added, on the caller's thread.
     */
    final void dispatchAction(ACTION apbAction, ExplorerEntry... files) {
        for (Object object : mListeners) {
            IOnActionListener listener = (IOnActionListener) object;
            listener.onAction(apbAction, files);
        }
    }

    /**
     * Handles installed-app actions; files[0] must be an AppEntry, and for the copy actions the
     * last element is the chosen destination.
     */
    final void doApplicationAction(final ACTION apbAction, final ExplorerEntry... files) {
        Analytics.sendAnalytics(getActivity(), "ACTION", apbAction.name());
        switch (apbAction) {
            case VIEW_INFO:
                AppUtils.showPackageDetail(getActivity(), ((AppEntry) files[0]).getPackage());
                break;
            case UNINSTALL:
                AppUtils.showUninstallApp(getActivity(), ((AppEntry) files[0]).getPackage());
                break;
            case COPY_APP_DATA:
                // Without root, data copying stops with an error; with root, control falls through
                // into the COPY_APK handling below.
                if (!CoreApplication.isRooted()) {
                    String msg = getString(R.string.err_device_not_rooted_,
                            ActionInflater.getLabel(getActivity(), apbAction));
                    SuperToast.showError(getActivity(), msg);
                    break;
                }
            case COPY_APK:
                // Direct pass: the destination has already been appended. The action is reset to
                // non-direct before the copy begins.
                if (apbAction.isDirect()) {
                    apbAction.nonDirect();
                    ArrayList<ExplorerEntry> myFiles = new ArrayList<ExplorerEntry>();
                    // Every element except the last is an app, e.g. [appA, appB, dest] turns appA
                    // and appB into FILE entries for their data directory or APK path, and dest
                    // becomes the paste target.
                    for (int i = 0; i < files.length - 1; i++) {
                        AppEntry appEntry = (AppEntry) files[i];
                        try {

                            String sourcePath = apbAction == ACTION.COPY_APP_DATA ?
                                    appEntry.getDataDirPath(getActivity()) :
                                    appEntry.getApkPath(getActivity());

                            myFiles.add(MasterFactory.getInstance().createEntry(getActivity(),
                                    ProtocolType.FILE, sourcePath, null, null));
                        } catch (IOException e) {
                            e.printStackTrace();
                            // One unresolvable app path aborts the whole copy before anything is
                            // pasted.
                            SuperToast.showError(getActivity(), R.string.err_failed_perform);
                            return;
                        }

                    }
                    mSrcFiles = myFiles.toArray(new ExplorerEntry[myFiles.size()]);
                    // The copy then runs as a plain file COPY, so ModifierCallBack and the paste
                    // Runnable treat it like any other copy.
                    mCurrentAction = ACTION.COPY;
                    doPaste(FileUtils.getLast(files));
                } else {
                    // First pass: ask for a destination, then re-enter this method as direct with
                    // the chosen entry appended to the app list.
                    Consumable<ExplorerEntry> callback = new Consumable<ExplorerEntry>() {

                        @Override
                        public boolean consume(ExplorerEntry result) {
                            doApplicationAction(apbAction.setDirect(), FileUtils.union(files, result));
                            return true;
                        }
                    };

                    // The picker starts at the SD card entry and offers only targets accepted by
                    // FilterToPaste.
                    DestinationDialog.showDialog(getActivity(),
                            ActionInflater.getLabel(getActivity(), apbAction),
                            FileUtils.getSDCardEntry(getActivity()), null,
                            new FilterToPaste(getActivity()), callback);
                }
                break;
            case BROWSE_DATA:
            case BROWSER_APK:
                // Browsing app data or APK directories needs root; without it the user only sees
                // an error.
                if (!CoreApplication.isRooted()) {
                    String msg = getString(R.string.err_device_not_rooted_,
                            ActionInflater.getLabel(getActivity(), apbAction));
                    SuperToast.showError(getActivity(), msg);
                    break;
                }
                AppEntry appEntry = (AppEntry) files[0];
                try {
                    // BROWSE_DATA opens the app's own data directory, labelled with its package
                    // name; BROWSER_APK always opens /data/app.
                    ExplorerEntry myFile = apbAction == ACTION.BROWSE_DATA ? MasterFactory
                            .getInstance().createEntry(getActivity(), ProtocolType.FILE,
                            appEntry.getDataDirPath(getActivity()), appEntry.getPackage(), "")
                            : MasterFactory.getInstance().createEntry(getActivity(),
                            ProtocolType.FILE, "/data/app", "app", "");
                    mExplorerRetainer.load(myFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    SuperToast.showError(getActivity(), R.string.err_failed_perform);
                }
                break;
        }
    }

    /**
     * Adds, removes or clears bookmarks in the database, and refreshes the bookmark listing and
     * the home-screen widget only when some row actually changed.
     */
    final void doBookmarkAction(ACTION apbAction, ExplorerEntry... files) {
        boolean touched = false;
        Analytics.sendAnalytics(getActivity(), "ACTION", apbAction.name());

        switch (apbAction) {
            case ADD_BOOKMARK:
                // A direct call carries a trailing destination that bookmarks do not use, so it is
                // dropped and the method re-enters as non-direct.
                if (apbAction.isDirect()) {
                    doBookmarkAction(apbAction.nonDirect(), FileUtils.getItems(files, files.length - 1));
                    return;
                }
                // Only entries accepted by FilterToBookmark are stored; if none pass, nothing is
                // written and an error is shown.
                List<ExplorerEntry> list = new FileUtils.FilterToBookmark(getActivity()).filter(files);
                if (list.size() == 0) {
                    SuperToast.showError(getActivity(), R.string.err_invalid_bookmark);
                    return;
                }

                for (ExplorerEntry file : list) {
                    // A positive result from the database counts as a change; when no row changes,
                    // neither a message nor a refresh happens.
                    long result = DbHelper.getInstance(getActivity()).SetBookmark(file);
                    if (result > 0)
                        touched = true;
                }

                if (touched) {
                    SuperToast.showMessage(getActivity(), R.string.items_bookmarked);
                }
                break;
            case REMOVE_BOOKMARK:

                for (ExplorerEntry file : files) {
                    int result = DbHelper.getInstance(getActivity()).RemoveBookmark(file);
                    if (result > 0)
                        touched = true;
                }

                if (touched) {
                    SuperToast.showMessage(getActivity(), R.string.bookmark_deleted);
                }

                break;
            case CLEAR_BOOKMARK:
                // One call clears all bookmarks; a positive count marks the listing as touched.
                int result = DbHelper.getInstance(getActivity()).clearBookmarks();
                if (result > 0)
                    touched = true;

                if (touched) {
                    SuperToast.showMessage(getActivity(), R.string.bookmark_deleted);
                }
                break;
        }


        // The bookmark root path is cleared from the cache before listeners reload it, so they
        // read fresh data rather than the stale cached list.
        if (touched) {
            BookmarkRootEntry refresher = new BookmarkRootEntry(getActivity());
            syncCache(null, FileUtils.toArray(refresher));
            dispatchAction(ACTION.REFRESH, refresher);

            BookmarkWidget.update(getActivity());
        }

    }

    /**
     * Music, playlist and slideshow actions; the entries are turned into Playable items or image
     * lists before the player or viewer starts.
     */
    private void doContentAction(ACTION apbAction, ExplorerEntry... files) {
        Analytics.sendAnalytics(getActivity(), "ACTION", apbAction.name());
        switch (apbAction) {
            case ADD_TO_CONTENT_PLAYLIST:
                // All but the last entry are the items; the last must be the target
                // MusicPlaylistDirEntry, otherwise the cast throws.
                ExplorerEntry[] Des = FileUtils.getItems(files, files.length - 1);
                ExplorerEntry last = FileUtils.getLast(files);
                MusicPlaylistDirEntry playlist = (MusicPlaylistDirEntry) last;
                playlist.addToMe(getActivity(), Des);
                break;

            case PLAY_MUSIC:
            case ADD_TO_PLAYLIST:

                // convert the entries to Playable items

                ExplorerEntry entry = files[0];
                // A single directory is expanded into its children, taken from the browse cache
                // when present, and the action re-enters with them; a directory whose only child
                // is a directory expands again.
                if (files.length == 1 && entry.isDirectory()) {

                    ArrayList<ExplorerEntry> myFiles;
                    try {
                        ExplorerCache.BrowseCache cache = ExplorerCache.BrowseCache.getInstance(getActivity());
                        myFiles = (ArrayList<ExplorerEntry>) cache.get(entry.getPath());
                        if (myFiles == null) {
                            myFiles = entry.getChilds(getActivity());
                        }
                        doAction(apbAction, FileUtils.toArray(myFiles));
                    } catch (Exception e) {
                        DialogUtil.showError(getActivity(), e.getMessage());
                    }

                } else {
                    // Only entries that ViewerFactory reports as supported audio are kept; a null
                    // Playable is reported to error analytics and skipped.
                    ArrayList<Playable> files1 = new ArrayList<Playable>();
                    for (ExplorerEntry e : files) {
                        if (ViewerFactory.SUPPORT.isAudioSupport(getActivity(), e)) {
                            Playable playable = e.createPlayable(getActivity());
                            if (playable != null)
                                files1.add(playable);
                            else
                                ErrorAnalytics.sendError("NULL PLAYABLE CREATION - " + e.getDisplayPath());
                        }
                    }
                    // When no playable audio remains, nothing is started and no message is shown.
                    if (files1.isEmpty() == false) {
                        Playable[] playables = files1.toArray(new Playable[files1.size()]);
                        if (apbAction == ACTION.PLAY_MUSIC)
                            MusicService.play(getActivity(), playables);
                        else
                            MusicService.enqueue(getActivity(), playables);
                        AppUtils.startActivity(getActivity(), MusicViewerActivity.class,
                                Intent.ACTION_VIEW);
                    }
                }
                break;

            case PLAY_SLIDESHOW:
                // The callback is told not to show a toast, and because PLAY_SLIDESHOW has no case
                // in ModifierCallBack.dispatchAction, success only dismisses the progress dialog.
                mProgressDialog = DialogUtil.showProgress(getActivity());
                mCurrentAction = apbAction;
                ModifierCallBack callBack = new ModifierCallBack();
                callBack.showToast = false;
                ViewerFactory.showImages(getActivity(), callBack, files);
                break;

            case CREATE_NEW_PLAYLIST:
                // files[0] is stored as mDesFile so that on success ModifierCallBack clears its
                // cache path and dispatches REFRESH for it.
                mDesFile = files[0];
                mCurrentAction = apbAction;
                Consumable<String> callback = new Consumable<String>() {

                    @Override
                    public boolean consume(String name) {
                        ModifierCallBack callBack = new ModifierCallBack();
                        // An empty name fails at once; otherwise a positive result from
                        // createNewPlaylist counts as success.
                        if (TextUtils.isEmpty(name)) {
                            callBack.onFail(new Throwable(getActivity().getString(R.string.err_empty_file_name)));
                        } else if (LocalContentUtils.createNewPlaylist(getActivity().getContentResolver(), name) > 0) {
                            callBack.onSuccess(null);
                        } else {
                            callBack.onFail(new Throwable(getString(R.string.err_cannot_create_playlist)));
                        }
                        return true;
                    }
                };
                InputDialog.showDialog(getActivity(), R.string.create_new, callback,
                        R.string.untitled);
                break;

        }
    }

    /**
     * Single-entry actions on the file itself; only files[0] is used, whatever the length of the
     * array.
     */
    private void doExplorerAction(ACTION apbAction, ExplorerEntry... files) {
        Analytics.sendAnalytics(getActivity(), "ACTION", apbAction.name());
        ExplorerEntry file = files[0];

        switch (apbAction) {
            case VIEW_FULLSCREEN:
                ViewerFactory.displayFile(getActivity(), file);
                break;

            case SET_WALLPAPER:
                // The progress dialog is dismissed on both success and failure of the wallpaper
                // task.
                mProgressDialog = DialogUtil.showProgress(getActivity());

                TaskCallBack.SimpleTaskCallback<Void> callback1 = new TaskCallBack.SimpleTaskCallback<Void>() {

                    @Override
                    public void onSuccess(Void object) {
                        MiscUtils.tryDismiss(mProgressDialog);
                        SuperToast.showMessage(getActivity(), R.string.done);
                    }

                    @Override
                    public void onFail(Throwable ex) {
                        MiscUtils.tryDismiss(mProgressDialog);
                        SuperToast.showError(getActivity(), R.string.err_failed_perform);
                    }
                };
                SetWallpaperTask.setWallpaper(getActivity(), callback1, file);
                break;

            case SET_STARTUP:
                // Stores the path as the startup directory preference; the toast names the entry.
                ExplorerPreference.setStartUpDirPath(getActivity(), file.getPath());
                SuperToast.showMessage(
                        getActivity(),
                        getActivity().getString(R.string.startup_changed,
                                file.getName()));
                break;

            case CREATE_SHORTCUT:
                CreateShortcutTask.createShortcut(getActivity(), file);
                break;
        }
    }

    /**
     * Create-directory, copy, move, download, delete and rename; each sets the shared fields
     * before a task starts so ModifierCallBack can refresh the right paths.
     */
    private void doModifyAction(ACTION apbAction, ExplorerEntry... files) {
        Analytics.sendAnalytics(getActivity(), "ACTION", apbAction.name());

        ExplorerEntry file = files[0];

        switch (apbAction) {
            case CREATE_DIRECTORY:
                // New folders cannot be made inside archives or special entries, which are checked
                // with the flag true.
                if (FileUtils.isCompressed(file)
                        || SpecialEntryFactory.isSpecial(file, true)) {
                    SuperToast.showError(getActivity(), R.string.err_invalid_creating_new);
                    break;
                }
                mDesFile = file;
                mCurrentAction = apbAction;

                Consumable<String> callback = new Consumable<String>() {

                    @Override
                    public boolean consume(String name) {
                        ModifierCallBack callBack = new ModifierCallBack();
                        // The progress dialog appears only after a non-empty name is accepted, so
                        // an empty name shows just the error toast.
                        if (name.length() == 0) {
                            callBack.onFail(new Throwable(getString(R.string.err_empty_file_name)));
                        } else {
                            mProgressDialog = DialogUtil.showProgress(getActivity());
                            CreateNewTask.createDirectory(getActivity(), mDesFile, name, callBack);
                        }
                        return true;
                    }
                };
                InputDialog.showDialog(getActivity(), R.string.directory, callback,
                        R.string.untitled);
                break;

            case DOWNLOAD:
                // A download is a direct copy with the download entry appended as the destination.
                doModifyAction(ACTION.COPY.setDirect(),
                        FileUtils.union(files, FileUtils.getDownloadEntry(getActivity())));
                break;

            case CUT:
            case COPY:
                // Direct pass: the last entry is the destination. When it is not a directory the
                // call ends silently, though mCurrentAction has already been set.
                if (apbAction.isDirect()) {
                    mCurrentAction = apbAction.nonDirect();

                    ExplorerEntry lastFile = FileUtils.getLast(files);
                    if (lastFile.isDirectory() == false)
                        break;

                    mSrcFiles = FileUtils.getItems(files, files.length - 1);
                    doPaste(lastFile);
                } else {
                    // First pass: the picker opens at the parent of the first source, and the
                    // chosen directory goes to doPaste with the sources already stored in
                    // mSrcFiles.
                    mSrcFiles = files;
                    mCurrentAction = apbAction.nonDirect();
                    FileUtils.getParentAsync(getActivity(), mSrcFiles[0], new TaskCallBack.SimpleTaskCallback<ExplorerEntry>() {

                        @Override
                        public void onSuccess(ExplorerEntry dir) {
                            Consumable<ExplorerEntry> onSelect = new Consumable<ExplorerEntry>() {

                                @Override
                                public boolean consume(ExplorerEntry des) {
                                    doPaste(des);
                                    return true;
                                }
                            };
                            // Candidates are limited by FilterToPaste, so protocol-type MIVAVAN entries and entries
                            // inside archives cannot be picked as paste targets.
                            DestinationDialog.showDialog(getActivity(), ActionInflater.getLabel(getActivity(), mCurrentAction), dir, null, new FilterToPaste(getActivity()), onSelect);
                        }

                        @Override
                        public void onFail(Throwable error) {
                            DialogUtil.showError(getActivity(), error.getMessage());
                        }
                    });
                }
                break;

            case DELETE:
                // The confirmation dialog calls back with the action to carry out; besides DELETE
                // it can be REMOVE_TEMP or REMOVE_BOOKMARK, which go to their own handlers, and
                // any other action is ignored.
                IOnActionListener cb = new IOnActionListener() {

                    @Override
                    public void onAction(ACTION action, ExplorerEntry... files) {
                        switch (action) {
                            case DELETE:
                                mCurrentAction = action;
                                mSrcFiles = files;
                                mProgressDialog = DialogUtil.showProgress(getActivity());
                                // Cancelling the progress dialog cancels this DeleteTask; on
                                // success ModifierCallBack clears each deleted entry's path and
                                // its parent from the cache.
                                final DeleteTask task = new DeleteTask();
                                mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                                    @Override
                                    public void onCancel(DialogInterface dialogInterface) {
                                        task.cancel();
                                    }
                                });
                                task.delete(getActivity(), new ModifierCallBack(), mSrcFiles);
                                return;
                            case REMOVE_TEMP:
                                doTempAction(action, files);
                                return;
                            case REMOVE_BOOKMARK:
                                doBookmarkAction(action, files);
                                return;
                            default:
                                return;
                        }
                    }
                };

                ActionExcutorHelper.showDeleteConfirm(getActivity(), cb, files);
                break;

            case RENAME:
                // Entries inside archives cannot be renamed; the input dialog opens pre-filled
                // with the current name.
                if (file instanceof CompressedEntry) {
                    SuperToast.showError(getActivity(), R.string.err_invalid_rename);
                    break;
                }
                mCurrentAction = apbAction;
                mDesFile = file;
                Consumable<String> dialog1 = new Consumable<String>() {

                    @Override
                    public boolean consume(String name) {
                        ModifierCallBack callBack = new ModifierCallBack();
                        if (name.length() == 0) {
                            callBack.onFail(new Throwable(getString(R.string.err_empty_file_name)));
                        } else {
                            mProgressDialog = DialogUtil.showProgress(getActivity());
                            RenameTask.rename(getActivity(), callBack, mDesFile, name);
                        }
                        return true;
                    }
                };
                InputDialog.showDialog(getActivity(), R.string.rename, dialog1, mDesFile.getName());
                break;
        }

    }

    /**
     * Root-only partition actions; without root they stop at once with an error naming the action.
     */
    private void doNativeAction(ACTION apbAction, final ExplorerEntry file) {
        Analytics.sendAnalytics(getActivity(), "ACTION", apbAction.name());
        if (CoreApplication.isRooted() == false) {
            String msg = getString(R.string.err_device_not_rooted_,
                    ActionInflater.getLabel(getActivity(), apbAction));
            SuperToast.showError(getActivity(), msg);
            return;
        }
        switch (apbAction) {
            case CHANGE_MODE:
                // No partition found for the path means nothing happens; a partition that cannot
                // be mounted, or one not mounted read-write, only produces an error.
                LinuxPartition part = PartitionManager.getInstance().getPartition(file.getPath());
                if (part != null) {
                    if (StorageInfo.isMountable(part) == false) {
                        SuperToast.showError(getActivity(), R.string.err_unchangemodeable_partition);
                        return;
                    }
                    if (part.getPermission() == LinuxPartition.LinuxPermission.READ_WRITE) {
                        Consumable<Integer> cb = new Consumable<Integer>() {

                            @Override
                            public boolean consume(Integer object) {
                                try {
                                    // The chosen mode is passed as its decimal string; after it is
                                    // applied the file's cache entry is cleared and its quick
                                    // parent is refreshed.
                                    FileSysModifier.changeMode(file.getPath(), String.valueOf(object));
                                    syncCache(FileUtils.toArray(file), null);
                                    dispatchAction(ACTION.REFRESH, file.getQuickParent(getActivity()));
                                    SuperToast.showMessage(getActivity(), R.string.done);
                                } catch (Exception e) {
                                    DialogUtil.showError(getActivity(), e.getMessage());
                                }
                                return false;
                            }
                        };
                        PermissionDialog.showDialog(getActivity(), file, cb);
                    } else {
                        SuperToast
                                .showError(
                                        getActivity(),
                                        getActivity().getString(
                                                R.string.err_readonly_partition,
                                                part.getMountPath()));
                    }
                }
                break;

            case REMOUNT:
                // The partition is checked here and looked up again in the callback, so the
                // remount uses whatever the manager returns at confirmation time.
                part = PartitionManager.getInstance().getPartition(file.getPath());
                if (part == null || StorageInfo.isMountable(part) == false) {
                    SuperToast.showError(getActivity(), R.string.err_unmountable_partition);
                    return;
                }

                Consumable<LinuxPartition.LinuxPermission> cb = new Consumable<LinuxPartition.LinuxPermission>() {

                    @Override
                    public boolean consume(LinuxPartition.LinuxPermission permission) {
                        try {
                            FileSysModifier.remount(PartitionManager.getInstance().getPartition(file.getPath()), permission);
                            SuperToast.showMessage(getActivity(), R.string.done);
                        } catch (Exception e) {
                            DialogUtil.showError(getActivity(), e.getMessage());
                        }
                        return false;
                    }
                };
                PartitionRemountDialog.showDialog(getActivity(), file, cb);
                break;
        }
    }

    /**
     * Creates, edits or deletes network and cloud profiles; edit and delete apply only when the
     * entry is a NetworkProfileEntry.
     */
    private void doNetworkAction(ACTION apbAction, ExplorerEntry file) {

        switch (apbAction) {
            case CREATE_NEW_PROFILE:
                CreateNetworkProfileEntry entry = new CreateNetworkProfileEntry(getActivity());
                entry.excute(getActivity());
                break;

            case CREATE_NEW_CLOUD:
                CreateCloudProfileEntry entry1 = new CreateCloudProfileEntry(getActivity());
                entry1.excute(getActivity());
                break;

            case EDIT_PROFILE:
            case DELETE_PROFILE:
                if (file instanceof NetworkProfileEntry) {
                    NetworkProfileEntry profileEntry = (NetworkProfileEntry) file;
                    Profile profile = profileEntry.getProfile();
                    if (apbAction == ACTION.EDIT_PROFILE) {
                        EditProfileActivity.startActivity(getActivity(),
                                209, profile);
                    } else if (apbAction == ACTION.DELETE_PROFILE) {
                        // The profile is deleted from the database first, then the root listing
                        // that matches its protocol is cleared from the cache and refreshed.
                        DbHelper.getInstance(getActivity()).delProfile(profile);
                        ProtocolType type = profile.getProtocol();
                        if (type.isCloud()) {
                            CloudRootEntry root = new CloudRootEntry(getActivity());
                            syncCache(null, FileUtils.toArray(root));
                            dispatchAction(ACTION.REFRESH, new CloudRootEntry(getActivity()));

                            // For cloud profiles a local logout broadcast is also sent, with the
                            // server URL under the "_src" extra.
                            Intent logout_intent = new Intent()
                                    .setAction("com.mivavan.remote.SUBMIT_LOGOUT")
                                    .putExtra("_src", profile.getServerUrl());

                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
                                    logout_intent);
                        } else if (type.isRemote()) {
                            NetworkRootDirectory root = new NetworkRootDirectory(getActivity());
                            syncCache(null, FileUtils.toArray(root));
                            dispatchAction(ACTION.REFRESH, new NetworkRootDirectory(getActivity()));
                        }
                    }
                }
                break;
        }
    }

    /**
     * Viewing, sending, browsing, refresh, search and checksum; most cases use only files[0], and
     * only SEND reads the other entries.
     */
    final void doOpen(ACTION apbAction, ExplorerEntry... files) {

        final ExplorerEntry file = files[0];

        switch (apbAction) {
            case PROPERTIES:
                PropertiesDialog.showDialog(getActivity(), file);
                break;

            case VIEW_AS_COMPRESS:
                mHelper.viewFile(getActivity(), file, "application/zip");
                break;

            case VIEW_AS_IMAGE:
                mHelper.viewFile(getActivity(), file, "image/*");
                break;

            case VIEW_AS_AUDIO:
                mHelper.viewFile(getActivity(), file, "audio/*");
                break;

            case VIEW_AS_VIDEO:
                mHelper.viewFile(getActivity(), file, "video/*");
                break;

            case VIEW_AS_TEXT:
                mHelper.viewFile(getActivity(), file, "text/*");
                break;

            case VIEW_AS_SQLITE:
                ViewerFactory.forceView(getActivity(), file, SqliteViewerActivity.class);
                break;

            case VIEW_AS:
                // Builds a menu of the six view-as actions; the pick re-enters doOpen with that
                // action on the same file.
                java.util.ArrayList<ACTION> actions = new java.util.ArrayList<ACTION>();
                actions.add(ACTION.VIEW_AS_TEXT);
                actions.add(ACTION.VIEW_AS_IMAGE);
                actions.add(ACTION.VIEW_AS_AUDIO);
                actions.add(ACTION.VIEW_AS_VIDEO);
                actions.add(ACTION.VIEW_AS_COMPRESS);
                actions.add(ACTION.VIEW_AS_SQLITE);
                ExplorerDialogUtil.showMenu(getActivity(), file.getName(), actions, new Consumable<ACTION>() {

                    @Override
                    public boolean consume(ACTION action) {
                        doOpen(action, file);
                        return true;
                    }
                });
                break;

            case SEND:

                // One entry uses its own send, and an UnsupportedOperationException becomes a
                // toast; several entries go out as one ACTION_SEND_MULTIPLE intent.
                if (files.length == 1) {
                    try {
                        file.send(getActivity());
                    } catch (UnsupportedOperationException e) {
                        SuperToast.showError(getActivity(), R.string.err_operation_not_supported);
                    }
                } else {
                    final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    intent.setType("*/*");
                    final ArrayList<Uri> uris = new ArrayList<Uri>();

                    // Only local entries outside archives become file Uris; others are skipped, so
                    // the list may hold fewer items than were selected.
                    for (ExplorerEntry entry : files) {
                        if (entry instanceof LocalEntry && entry instanceof CompressedEntry == false)
                            uris.add(Uri.fromFile(new File(entry.getPath())));
                    }
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

                break;
            case OPEN_WITH:
                mHelper.viewFile(getActivity(), file);
                break;

            case REFRESH:
                // The path is dropped from the browse cache first, so listeners that reload it
                // read fresh contents.
                ExplorerCache.BrowseCache cache = ExplorerCache.BrowseCache.getInstance(getActivity());
                cache.remove(file.getPath());
                dispatchAction(ACTION.REFRESH, file);
                break;

            case BROWSE:
                // Entries that cannot be browsed are ignored; browsable ones are force-loaded.
                if (file.canBrowse(getActivity()))
                    mExplorerRetainer.forceLoad(file);
                break;

            case BROWSE_PARENT:
                // The parent is resolved asynchronously; failure shows its message and success
                // loads the parent.
                FileUtils.getParentAsync(getActivity(), file, new TaskCallBack.SimpleTaskCallback<ExplorerEntry>() {

                    @Override
                    public void onFail(Throwable ex) {
                        SuperToast.showError(getActivity(), ex.getMessage());
                    }

                    @Override
                    public void onSuccess(ExplorerEntry result) {
                        mExplorerRetainer.load(result);
                    }
                });
                break;

            case CHECKSUM:
                final CheckSumTask task = new CheckSumTask();
                mProgressDialog = DialogUtil.showProgress(getActivity());
                // Cancelling the progress dialog also cancels its running task.
                mProgressDialog.setCancelable(true);
                mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        task.cancel();
                    }
                });
                final String wait = getString(R.string.wait);
                TaskCallBack.LazyTaskCallback<Float, CheckSumTask.ResultHolder> callback = new TaskCallBack.LazyTaskCallback<Float, CheckSumTask.ResultHolder>() {

                    @Override
                    public void onSuccess(CheckSumTask.ResultHolder holder) {
                        mProgressDialog.dismiss();
                        progressCheckSumResult(holder);
                    }

                    @Override
                    public void onFail(Throwable ex) {
                        mProgressDialog.dismiss();
                        DialogUtil.showError(getActivity(), ex.getMessage());
                    }

                    @Override
                    public void onReport(Float progress) {
                        // The label is the wait string followed directly by the progress with two
                        // decimals and a percent sign, e.g. 42.5 gives the wait text then 42.50%.
                        mProgressDialog.setMessage(String.format(Locale.US, "%s%.2f", new Object[]{wait, Float.valueOf(progress.floatValue())}) + "%");
                    }
                };
                task.checkSum(getActivity(), file, callback);
                break;
            case SEARCH:
                SearchActivity.ShowSearchActivity(getActivity(), file.getPath(), 202);
                break;
        }
    }

    /**
     * Checks and starts a copy or move of mSrcFiles into desDir; mCurrentAction must already be
     * COPY or CUT, as any other value makes the final Runnable do nothing.
     */
    final void doPaste(ExplorerEntry desDir) {
        // Special entries such as virtual roots are rejected as destinations before the sources
        // are checked.
        if (SpecialEntryFactory.isSpecial(desDir, true)) {
            SuperToast.showError(getActivity(), getActivity()
                    .getString(R.string.err_invalid_copy_move));
            return;
        }
        // Sources are narrowed to those FilterToModify accepts; if none remain the paste is
        // refused.
        List<ExplorerEntry> list = new FileUtils.FilterToModify(getActivity()).filter(mSrcFiles);

        if (list.size() == 0) {
            SuperToast.showError(getActivity(), R.string.err_invalid_copy_move);
            return;
        } else {
            mSrcFiles = FileUtils.toArray(list);

            mDesFile = desDir;

            final ActionExcutorFragment.ModifierCallBack cb = new ActionExcutorFragment.ModifierCallBack();
            try {
                // Pasting a folder into itself or into one of its own subfolders, or back into the
                // folder it came from, is refused through the callback's failure path.
                if (FileUtils.isChild(getActivity(), mDesFile, mSrcFiles)) {
                    cb.onFail(new IllegalArgumentException(getString(R.string.err_is_src_subdirectory)));
                    return;
                } else if (FileUtils.isSameDirectory(getActivity(), mDesFile, mSrcFiles)) {
                    cb.onFail(new IllegalArgumentException(getString(R.string.err_is_src_directory)));
                    return;
                }
            } catch (IOException e) {
                e.printStackTrace();
                SuperToast.showError(getActivity(), R.string.err_failed_perform);
                return;
            }

            // The helper is picked at run time from mCurrentAction, so the action must not change
            // while the overwrite confirmation is open.
            final Runnable paste = new Runnable() {

                @Override
                public void run() {
                    switch (mCurrentAction) {
                        case COPY:
                            mHelper.excuteCopy(mSrcFiles, mDesFile);
                            break;
                        case CUT:
                            mHelper.excuteMove(mSrcFiles, mDesFile);
                            break;
                        default:
                            break;
                    }
                }
            };
            // A false result first asks to confirm overwriting; true pastes at once. A failure
            // goes to the callback's error handling.
            FileUtils.checkExisted(getActivity(), mDesFile, mSrcFiles, new TaskCallBack.SimpleTaskCallback<Boolean>() {

                @Override
                public void onFail(Throwable ex) {
                    cb.onFail(ex);
                }

                @Override
                public void onSuccess(Boolean result) {
                    if (!result.booleanValue()) {
                        DialogUtil.showConfirm(getActivity(), R.string.mivavan_explorer, R.string.confirm_overwrite, paste, null);
                    } else {
                        paste.run();
                    }
                }
            });
        }
    }

    /**
     * Adds to, removes from or clears the temporary collection, then refreshes its listing; it
     * returns early without refreshing on the direct pass, on an empty filter result, or when add
     * reports false.
     */
    final void doTempAction(ACTION apbAction, ExplorerEntry... files) {
        Analytics.sendAnalytics(getActivity(), "ACTION", apbAction.name());
        switch (apbAction) {
            case ADD_TO_TEMP:
                // A direct call carries a trailing destination the temp list does not use, so it
                // is dropped before re-entering as non-direct.
                if (apbAction.isDirect()) {
                    doTempAction(apbAction.nonDirect(),
                            FileUtils.getItems(files, files.length - 1));
                    return;
                }
                // Only entries accepted by FilterToTemp are added; if none pass, an error is shown
                // instead.
                List<ExplorerEntry> list = new FileUtils.FilterToTemp(getActivity()).filter(files);
                if (list.size() == 0) {
                    SuperToast.showError(getActivity(), R.string.err_invalid_temp);
                    return;
                } else if (TemporaryDirectory.add(getActivity(), FileUtils.toArray(list))) {
                    SuperToast.showMessage(getActivity(), R.string.moved_to_temp);
                } else {
                    return;
                }
                break;

            case REMOVE_TEMP:
                TemporaryDirectory.remove(getActivity(), files);
                break;

            case CLEAR_TEMP:
                TemporaryDirectory.clear();
                break;
        }
        // Reached after a successful add and after every remove or clear; the temp root is cleared
        // from the cache and listeners reload it.
        TemporaryDirectory temp = new TemporaryDirectory(getActivity());
        syncCache(null, FileUtils.toArray(temp));
        dispatchAction(ACTION.REFRESH,
                temp);
    }

    /**
     * Zip and extract in two passes: the first asks for a destination, the second, direct, runs
     * the task with the destination as the last entry.
     */
    final void doZipAction(final ACTION apbAction, final ExplorerEntry... files) {

        Log.e("LMCHANH", "DO ZIP ACTION: " + apbAction);

        if (apbAction.isDirect() == false) {
            // display dialog to show selecting destination folder
            Consumable<ExplorerEntry> callback = new Consumable<ExplorerEntry>() {

                @Override
                public boolean consume(ExplorerEntry des) {
                    doZipAction(apbAction.setDirect(), FileUtils.union(files, des));
                    return true;
                }
            };

            // The picker starts at the SD card entry and is limited by the on-device and
            // local-only filters passed with it.
            DestinationDialog.showDialog(getActivity(),
                    apbAction == ACTION.ZIP ? getString(R.string.zip)
                            : getString(R.string.extract),
                    FileUtils.getSDCardEntry(getActivity()),
                    new FileUtils.FilterOnDeviceOnly(getActivity()),
                    new FileUtils.FilterOnlyLocal(getActivity()), callback);

            return;
        } else {
            Analytics.sendAnalytics(getActivity(), "ACTION", apbAction.name());
            switch (apbAction) {
                case ZIP:
                    mCurrentAction = apbAction.nonDirect();
                    // All but the last entry are zipped into the last one, which must be a
                    // LocalEntry or the zip is refused.
                    mSrcFiles = FileUtils.getItems(files, files.length - 1);
                    mDesFile = FileUtils.getLast(files);
                    if ((mDesFile instanceof LocalEntry) == false) {
                        SuperToast.showError(getActivity(), R.string.err_invalid_zip);
                        return;
                    }
                    mProgressDialog = DialogUtil.showProgress(getActivity());
                    // The dialog is cancelable, and cancelling it cancels the running ZipTask.
                    mProgressDialog.setCancelable(true);

                    final ZipTask zipTask = new ZipTask();
                    mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            zipTask.cancel();
                        }
                    });
                    zipTask.zip(getActivity(), new ModifierCallBack(), mDesFile, mSrcFiles);
                    break;

                case EXTRACT_HERE:
                    try {
                        // The parent of the first entry is appended as the new last element, and
                        // the work is handed to the direct EXTRACT_TO case.
                        ExplorerEntry parentFile = files[0].getQuickParent(getActivity());
                        doZipAction(ACTION.EXTRACT_TO.setDirect(),
                                FileUtils.union(files, parentFile));
                    } catch (Exception e1) {
                        SuperToast.showError(getActivity(), e1.getMessage());
                    }
                    break;

                case EXTRACT_AND_CREATE_FOLDER:
                    try {
                        ExplorerEntry file = files[0];
                        ExplorerEntry parentFile = file.getQuickParent(getActivity());

                        // A new directory named by the archive's getNameWithoutExtension is
                        // created in its parent, and extraction then goes there through
                        // EXTRACT_TO.
                        parentFile = parentFile.createNewDirectory(getActivity(),
                                file.getNameWithoutExtension());

                        doZipAction(ACTION.EXTRACT_TO.setDirect(), FileUtils.union(files, parentFile));
                    } catch (Exception e2) {
                        SuperToast.showError(getActivity(), e2.getMessage());
                    }
                    break;

                case EXTRACT_TO:
                    mCurrentAction = apbAction.nonDirect();
                    // The archives to unpack are all but the last entry; the last is the target
                    // directory, refreshed by ModifierCallBack on success.
                    mSrcFiles = FileUtils.getItems(files, files.length - 1);
                    mDesFile = FileUtils.getLast(files);

                    final UnZipTask unzipTask = new UnZipTask();
                    mProgressDialog = DialogUtil.showProgress(getActivity());
                    mProgressDialog.setCancelable(true);
                    mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            unzipTask.cancel();
                        }
                    });
                    unzipTask.unzip(getActivity(), new ModifierCallBack(), mDesFile, mSrcFiles);
                    break;
            }
        }
    }

    /**
     * Shows the checksum and, if the user chooses, saves it to a text file next to the checked
     * file.
     */
    final void progressCheckSumResult(final CheckSumTask.ResultHolder holder) {
        final ExplorerEntry file = holder.entry;
        final String method = holder.method;
        final String code = holder.result;

        StringBuilder builder = MiscUtils.getStringBuilder();
        builder.append(getString(R.string.file)).append(": ").append(file.getDisplayPath())
                .append("\n");
        builder.append(method).append(": ").append(code);
        // The text is taken now: the builder is shared and may be cleared before a button is pressed.
        final String content = builder.toString();

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                switch (which) {
                    // Only the positive button stores the checksum; any other button only closes the dialog.
                    case AlertDialog.BUTTON_POSITIVE:
                        mProgressDialog = DialogUtil.showProgress(getActivity());
                        // The file name gets the method and a fixed suffix, e.g. /sdcard/a.zip
                        // with method MD5 becomes /sdcard/a.zip.MD5.checksum.
                        final String path = file.getPath() + "." + method + ".checksum";
                        CreateAndWriteTask.createAndWrite(getActivity(), path, content, new TaskCallBack.SimpleTaskCallback<Void>() {

                            @Override
                            public void onSuccess(Void object) {
                                mProgressDialog.dismiss();
                                DialogUtil.showMessage(getActivity(), getString(R.string.checksum), getString(R.string.result_save_to_, new Object[]{path}));
                                // After saving, the new file's parent path is cleared from the
                                // cache and listeners get CREATE_DIRECTORY for it, so the folder
                                // view picks up the file.
                                FileEntry file = new FileEntry(path);
                                syncCache(new ExplorerEntry[]{file}, null);
                                dispatchAction(ACTION.CREATE_DIRECTORY, file);
                            }

                            @Override
                            public void onFail(Throwable ex) {
                                mProgressDialog.dismiss();
                                DialogUtil.showError(getActivity(), ex.getMessage());
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        };
        // Both buttons share the listener; only the positive one stores the result.
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.checksum)
                .setMessage(content)
                .setPositiveButton(R.string.save_result, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .create();
        dialog.show();
    }

    /**
     * Clears browse cache entries so later listings reload. Refreshers clear their own path;
     * targets clear their parent path, and also their own path when browsable. Either array may be
     * null.
     */
    final void syncCache(ExplorerEntry[] targets, ExplorerEntry[] refreshers) {
        UniqueArrayList<String> refreshPaths = new UniqueArrayList<String>();
        if (refreshers != null) {
            for (ExplorerEntry refresher : refreshers) {
                refreshPaths.add(refresher.getPath());
            }
        }
        if (targets != null) {
            // E.g. target /sdcard/Music (browsable) clears /sdcard/Music and /sdcard; a plain file
            // /sdcard/a.txt clears only /sdcard.
            for (ExplorerEntry _file : targets) {
                if (_file.canBrowse(getActivity()))
                    refreshPaths.add(_file.getPath());
                refreshPaths.add(_file.getParentPath());
            }
        }

        ExplorerCache.BrowseCache cache = ExplorerCache.BrowseCache.getInstance(getActivity());
        for (String path : refreshPaths) {
            // Empty or null paths are skipped, so nothing is removed for them.
            if (TextUtils.isEmpty(path) == false)
                cache.remove(path);
        }
    }

    public void addActionListener(IOnActionListener listener) {
        // Listeners are never removed one at a time; clearActionListener drops them all.
        mListeners.add(listener);
    }

    public void clearActionListener() {
        mListeners.clear();
    }

    /**
     * Entry point for one entry: actions that act on a single item go straight to their handler,
     * and every other action is wrapped in a one-element array and passed to the array overload.
     */
    public void doAction(ACTION apbAction, ExplorerEntry desEntry) {
        switch (apbAction) {
            case PASTE:
                doPaste(desEntry);
                break;

            case SEND:
            case OPEN_WITH:
            case VIEW_AS_TEXT:
            case VIEW_AS_IMAGE:
            case VIEW_AS_AUDIO:
            case VIEW_AS_VIDEO:
            case VIEW_AS_COMPRESS:
            case VIEW_AS_SQLITE:
            case EDIT_TEXT:
            case BROWSE:
            case BROWSE_PARENT:
            case PROPERTIES:
            case VIEW_AS:
            case REFRESH:
            case SEARCH:
            case CHECKSUM:
                doOpen(apbAction, desEntry);
                break;

            case SET_WALLPAPER:
            case SET_RINGTONE:
            case SET_STARTUP:
            case CREATE_SHORTCUT:
            case VIEW_FULLSCREEN:
                doExplorerAction(apbAction, desEntry);
                break;

            case CREATE_NEW_PROFILE:
            case CREATE_NEW_CLOUD:
            case EDIT_PROFILE:
            case DELETE_PROFILE:
                doNetworkAction(apbAction, desEntry);
                break;

            case CHANGE_MODE:
            case REMOUNT:
                doNativeAction(apbAction, desEntry);
                break;

            case BROWSE_DATA:
            case BROWSER_APK:
            case VIEW_INFO:
            case UNINSTALL:
                doApplicationAction(apbAction, desEntry);
                break;

            case CREATE_NEW_PLAYLIST:
                doContentAction(apbAction, desEntry);
                break;

            default:
                // E.g. DELETE on one file arrives here and reaches doModifyAction through the
                // array overload.
                doAction(apbAction, new ExplorerEntry[]{desEntry});
        }

    }

    /**
     * Entry point for several entries; a null or empty array does nothing, as do actions not
     * listed in this switch.
     */
    public void doAction(ACTION apbAction, ExplorerEntry[] entries) {
        if (entries == null || entries.length == 0)
            return;
        switch (apbAction) {
            case SEND:
                doOpen(apbAction, entries);
                break;

            case CREATE_DIRECTORY:
            case RENAME:
            case DELETE:
            case CUT:
            case COPY:
            case DOWNLOAD:
                doModifyAction(apbAction, entries);
                break;

            case ZIP:
            case EXTRACT_TO:
            case EXTRACT_HERE:
            case EXTRACT_AND_CREATE_FOLDER:
                doZipAction(apbAction, entries);
                break;

            case ADD_TO_TEMP:
            case REMOVE_TEMP:
            case CLEAR_TEMP:
                doTempAction(apbAction, entries);
                break;

            case ADD_BOOKMARK:
            case REMOVE_BOOKMARK:
            case CLEAR_BOOKMARK:
                doBookmarkAction(apbAction, entries);
                break;

            case PLAY_MUSIC:
            case ADD_TO_PLAYLIST:
            case PLAY_SLIDESHOW:
            case ADD_TO_CONTENT_PLAYLIST:
                doContentAction(apbAction, entries);
                break;

            case UNINSTALL:
            case VIEW_INFO:
            case BROWSE_DATA:
            case BROWSER_APK:
            case COPY_APK:
            case COPY_APP_DATA:
                doApplicationAction(apbAction, entries);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Found by tag in the fragment manager; it stays null if no fragment carries that tag, and
        // later browse actions need it.
        mExplorerRetainer = (ExplorerRetainFragment) getFragmentManager().findFragmentByTag(
                "ExplorerRetainFragment");

        // When the app list changes, the applications listing is refreshed.
        IntentFilter filter =
                new IntentFilter("com.mivavan.filemanager/appListChanged");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, filter);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The helper is connected as soon as the fragment attaches, before any action can reach
        // it.
        mHelper.connect(activity);
    }

    @Override
    public void onDetach() {
        // Unregisters the receiver and disconnects the helper before super.onDetach, while
        // getActivity still returns the activity.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
        mHelper.disconnect(getActivity());
        super.onDetach();
    }

    public void open(ExplorerEntry des) {
        mHelper.viewFile(getActivity(), des);
    }

    /**
     * Lists the entry's actions, minus those not offered from a context menu, and runs the one
     * picked through the single-entry doAction.
     */
    public void showContextMenu(View v, final ExplorerEntry file) {

        java.util.ArrayList<ACTION> actions = file.getActions(getActivity());
        Context context = getActivity();
        // Shortcut creation stays only when the store_app_source integer resource equals 1.
        if (getActivity().getResources().getInteger(R.integer.store_app_source) != 1) {
            actions.remove(ACTION.CREATE_SHORTCUT);
        }

        // Creation actions and full-screen view are removed from this menu; nothing is shown when
        // no actions remain.
        actions.remove(ACTION.CREATE_DIRECTORY);
        actions.remove(ACTION.CREATE_NEW_CLOUD);
        actions.remove(ACTION.CREATE_NEW_PROFILE);
        actions.remove(ACTION.CREATE_NEW_PLAYLIST);
        actions.remove(ACTION.VIEW_FULLSCREEN);
        if (actions.size() > 0) {
            final ArrayList<ACTION> myActions = actions;
            CharSequence[] options = new CharSequence[actions.size()];
            for (int i = 0; i < actions.size(); i++) {
                options[i] = ActionInflater.getLabel(context, actions.get(i), file);
            }

            // When the boolean resource is true, a QuickActionPanel anchored on the view is used
            // and handed to the retain fragment; otherwise a plain list dialog titled with the
            // file name.
            if (context.getResources().getBoolean(R.bool.should_display_dialog)) {
                QuickActionPanel apbMenu = new QuickActionPanel(getActivity());
                for (ACTION action : actions) {
                    apbMenu.addAction(ActionInflater.getLabel(context, action, file), -1);
                }
                apbMenu.setOnActionItemClickListener(new QuickActionPanel.OnActionItemClickListener() {

                    @Override
                    public void onItemClick(int position) {
                        // Labels were added in the same order as myActions, so a click position
                        // indexes the action directly.
                        ACTION action = myActions.get(position);
                        doAction(action, file);
                    }
                });
                apbMenu.show(v);
                mExplorerRetainer.startManage(apbMenu);
            } else {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Indexes beyond the action list are ignored.
                        if (which >= myActions.size())
                            return;
                        ACTION action = myActions.get(which);
                        doAction(action, file);
                    }
                };
                new AlertDialog.Builder(context)
                        .setItems(options, listener)
                        .setTitle(file.getName())
                        .show();
            }
        }
    }

    /**
     * Filter used for paste destinations. It rejects MIVAVAN entries and CompressedEntry instances
     * under FILE, and accepts everything else. A null entry throws on getProtocolType().
     */
    static class FilterToPaste extends AbsFileFilter {
        FilterToPaste(Context context) {
            super(context);
        }

        public boolean isValid(ExplorerEntry entry) {
            switch (entry.getProtocolType()) {
                case MIVAVAN:
                    return false;
                case FILE:
                    if (entry instanceof CompressedEntry) {
                        return false;
                    }
                    return true;
                default:
                    return true;
            }
        }
    }

    /**
     * Shared completion callback for the file tasks: it dismisses progress, shows a toast, then
     * refreshes caches and listeners from the fragment fields, not from the task result.
     */
    class ModifierCallBack extends TaskCallBack.LazyTaskCallback<ExplorerEntry, Void> {

        /**
         * Cleared for slideshows so success dismisses progress without the done toast.
         */
        boolean showToast = true;

        /**
         * Chooses what to refresh from mCurrentAction and mSrcFiles or mDesFile as they stand when
         * the task completes; actions with no case here refresh nothing.
         */
        void dispatchAction() {
            boolean needUpdateBookmark = false;
            boolean needUpdateTemp = false;

            switch (mCurrentAction) {
                case DELETE:
                    // Deleted entries' paths and parents are cleared from the cache and listeners
                    // get DELETE with those entries; a deleted bookmark or temp entry also
                    // triggers a refresh of its root listing.
                    syncCache(mSrcFiles, null);
                    ActionExcutorFragment.this.dispatchAction(mCurrentAction, mSrcFiles);

                    for (ExplorerEntry entry : mSrcFiles) {
                        if (entry instanceof BookmarkRootEntry.BookmarkEntry) {
                            needUpdateBookmark = true;
                        } else if (entry instanceof TemporaryDirectory.TemporaryEntry) {
                            needUpdateTemp = true;
                        }
                    }
                    break;
                case RENAME:
                    // The renamed entry's parent, and the entry itself when browsable, are cleared
                    // from the cache; renaming a bookmark or temp entry also refreshes its root.
                    syncCache(FileUtils.toArray(mDesFile), null);

                    ActionExcutorFragment.this.dispatchAction(mCurrentAction, mDesFile);

                    if (mDesFile instanceof BookmarkRootEntry.BookmarkEntry) {
                        needUpdateBookmark = true;
                    } else if (mDesFile instanceof TemporaryDirectory.TemporaryEntry) {
                        needUpdateTemp = true;
                    }
                    break;
                case ZIP:
                case EXTRACT_AND_CREATE_FOLDER:
                case EXTRACT_HERE:
                case EXTRACT_TO:
                case CREATE_DIRECTORY:
                case CREATE_NEW_PLAYLIST:
                    // Actions that add content into mDesFile clear only that path and send REFRESH
                    // for it.
                    syncCache(null, FileUtils.toArray(mDesFile));

                    ActionExcutorFragment.this.dispatchAction(ACTION.REFRESH, mDesFile);
                    break;
            }

            if (needUpdateBookmark) {
                ActionExcutorFragment.this.dispatchAction(ACTION.REFRESH, new BookmarkRootEntry(getActivity()));
            }

            if (needUpdateTemp) {
                ActionExcutorFragment.this.dispatchAction(ACTION.REFRESH, new TemporaryDirectory(getActivity()));
            }

        }


        @Override
        public void onFail(Throwable error) {
            // Failures after the fragment is no longer alive are ignored, so no toast or dialog
            // call reaches a gone activity.
            if (isAlive()) {
                error.printStackTrace();
                MiscUtils.tryDismiss(mProgressDialog);
                SuperToast.showError(getActivity(), error.getMessage());
            }
        }

        @Override
        public void onReport(ExplorerEntry entry) {
            // Progress text is updated only while the dialog is still showing, using the display
            // path of the entry currently being processed.
            if (isAlive() && mProgressDialog != null
                    && mProgressDialog.isShowing()) {
                mProgressDialog.setMessage(entry.getDisplayPath());
            }

        }

        @Override
        public void onSuccess(Void result) {
            // Success after the fragment is gone is ignored, including the cache and listener
            // refresh.
            if (isAlive()) {
                MiscUtils.tryDismiss(mProgressDialog);

                if (showToast) {
                    SuperToast.showMessage(getActivity(), R.string.done);
                }

                dispatchAction();
            }
        }
    }
}
