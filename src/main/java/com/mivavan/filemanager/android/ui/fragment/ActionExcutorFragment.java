/*
 * Turns menu action ids from the file explorer into work on ExplorerEntry objects: opening and
 * viewing, copy, move, delete, rename and create, zip and extract, temp box and bookmark edits,
 * network profiles, and root-only chmod and remount. The two public doAction overloads sort each
 * id into a group handler, and several handlers show a picker or menu whose choice calls back into
 * doAction or the same handler with a more specific id. The long-running handlers first store the
 * normalized action, the sources, the destination and a progress dialog in fields, then start a
 * task with a new ModifierCallBack. When the task finishes, that callback reads those fields to
 * dismiss the dialog, drop stale browse-cache paths and tell the registered IOnActionListener
 * objects which entries changed. The fields are shared by every action, so starting a new action
 * overwrites whatever an earlier one left there.
 */
package com.mivavan.filemanager.android.ui.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.mivavan.common.menuinflater.SimpleMenu;
import com.mivavan.explorer.local.compressed.CompressedEntry;
import com.mivavan.explorer.local.root.FileSysModifier;
import com.mivavan.explorer.local.root.LinuxPartition;
import com.mivavan.explorer.local.root.PartitionManager;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.local.LocalEntry;
import com.mivavan.explorercore.util.ExplorerArrayUltil;
import com.mivavan.explorercore.util.asynctask.TaskCallBack;
import com.mivavan.explorercore.util.filter.AbsFileFilter;
import com.mivavan.filemanager.R;
import com.mivavan.filemanager.android.engine.ExplorerPreference;
import com.mivavan.filemanager.android.engine.IOnActionConfirmListener;
import com.mivavan.filemanager.android.engine.IOnActionListener;
import com.mivavan.filemanager.android.engine.TempBoxHolder;
import com.mivavan.filemanager.android.engine.cache.ExplorerCache;
import com.mivavan.filemanager.android.engine.database.ExplorerDatabase;
import com.mivavan.filemanager.android.engine.database.RDbHelper;
import com.mivavan.filemanager.android.engine.filesystem.special.BookmarkRootEntry;
import com.mivavan.filemanager.android.engine.filesystem.special.NetworkProfileEntry;
import com.mivavan.filemanager.android.engine.filesystem.special.NetworkRootDirectory;
import com.mivavan.filemanager.android.engine.filesystem.special.SpecialEntryFactory;
import com.mivavan.filemanager.android.engine.filesystem.special.TemporaryDirectory;
import com.mivavan.filemanager.android.engine.task.CopyTask;
import com.mivavan.filemanager.android.engine.task.CreateNewTask;
import com.mivavan.filemanager.android.engine.task.CreateShortcutTask;
import com.mivavan.filemanager.android.engine.task.DeleteTask;
import com.mivavan.filemanager.android.engine.task.MoveTask;
import com.mivavan.filemanager.android.engine.task.RenameTask;
import com.mivavan.filemanager.android.engine.task.SetWallpaperTask;
import com.mivavan.filemanager.android.engine.task.UnZipTask;
import com.mivavan.filemanager.android.engine.task.ZipTask;
import com.mivavan.filemanager.android.ui.activity.EditProfileActivity;
import com.mivavan.filemanager.android.ui.activity.ViewerActivity;
import com.mivavan.filemanager.android.ui.dialog.DestinationDialog;
import com.mivavan.filemanager.android.ui.dialog.DialogUtil;
import com.mivavan.filemanager.android.ui.dialog.PartitionRemountDialog;
import com.mivavan.filemanager.android.ui.dialog.PermissionDialog;
import com.mivavan.filemanager.android.ui.dialog.PropertiesDialog;
import com.mivavan.filemanager.android.ui.widget.BookmarkWidget;
import com.mivavan.filemanager.utils.FileUtils;
import com.mivavan.filemanager.utils.UniqueArrayList;
import com.mivavan.remote.cloud.CloudEntry;
import com.mivavan.remote.model.RemoteEntry;
import com.mivavan.remote.profile.Profile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Registered listeners, usually the explorer views, learn about completed changes only through
 * dispatchAction, so any code that changes entries must end by invalidating the cache and
 * dispatching.
 */
public class ActionExcutorFragment extends BaseFragment {


    public static final String FRAGMENT_TAG = "ActionExcutorFragment";

    public static final String ACTION = "ACTION";


    /**
     * Normalized id of the pending modify action: copy_direct and copy_to become action_copy,
     * cut_direct and cut_to become action_cut, zip_direct becomes action_zip, and both extract
     * variants become action_extract. doPaste reads it to choose CopyTask or MoveTask, and
     * ModifierCallBack reads it to choose what to invalidate and dispatch.
     */
    private int mCurrentAction;

    /**
     * Key attribute for copy, move, compress feature
     *
     * All argument must set before call doAction() method in doModifyAction(), doZipAction(),....
     */
    private ExplorerEntry[] mSrcFiles;
    /**
     * Destination of the pending action: the target directory for paste, zip and extract, the
     * directory that receives the new item for create_file and create_directory, and the entry
     * itself for rename.
     */
    private ExplorerEntry mDesFile;

    /**
     * The most recent progress dialog this fragment opened. ModifierCallBack dismisses it only
     * when it is non-null and still showing, so a dialog that was already dismissed or cancelled
     * is left alone.
     */
    private ProgressDialog mProgressDialog;

    public ActionExcutorFragment() {
    }

    /**
     * Set in onActivityCreated. It is used by refresh, browse, browse_parent and view_fullscreen,
     * so those actions need the fragment to be attached first.
     */
    private ExplorerRetainFragment mExplorerRetainer;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The lookup is by tag, so if no fragment with tag "ExplorerRetainFragment" has been
        // added, the field is null and the actions that call load or forceLoad on it throw a
        // NullPointerException.
        mExplorerRetainer = (ExplorerRetainFragment) getFragmentManager().findFragmentByTag("ExplorerRetainFragment");
    }


    /* Listeners */
    private ArrayList<IOnActionListener> mListeners = new ArrayList<IOnActionListener>();

    /**
     * The list is a plain ArrayList, so adding the same listener twice makes it receive each
     * dispatched action twice.
     */
    public void addActionListener(IOnActionListener listener) {
        mListeners.add(listener);
    }

    /**
     * ArrayList.remove drops only the first matching registration, so a listener added twice is
     * still notified once after one call.
     */
    public void removeActionListener(IOnActionListener listener) {
        mListeners.remove(listener);
    }

    public void clearActionListener() {
        mListeners.clear();
    }

    /**
     * Listeners receive a one-element array holding null, not an empty array, so code inside
     * onAction must check files[0] for null before it uses it.
     */
    private void dispatchAction(int action) {
        dispatchAction(action, new ExplorerEntry[]{null});
    }

    /**
     * Notifies the listeners in the order they registered. A listener must not add or remove
     * listeners from inside onAction, because the for-each iterator over the ArrayList would throw
     * ConcurrentModificationException.
     */
    private void dispatchAction(int action, ExplorerEntry... files) {
        for (IOnActionListener listener : mListeners) {
            listener.onAction(action, files);
        }
    }

    /**
     * Entry point for actions on a single entry. For action_paste the entry is the destination
     * directory, and the sources come from mSrcFiles as left by an earlier action. Ids that match
     * none of the groups here fall through to the array overload inside a one-element array.
     */
    public void doAction(final int action, final ExplorerEntry file) {
        if (action == R.id.action_paste) {

            doPaste(file);

        } else if (action == R.id.action_send
                || action == R.id.action_open_with
                || action == R.id.action_open_remote_as_stream
                || action == R.id.action_open_remote_as_cache
                || action == R.id.action_view_as_text
                || action == R.id.action_view_as_image
                || action == R.id.action_view_as_audio
                || action == R.id.action_view_as_video
                || action == R.id.action_view_as_zip
                || action == R.id.action_edit_text
                || action == R.id.action_browse
                || action == R.id.action_browse_parent
                || action == R.id.action_properties
                || action == R.id.action_view_as
                || action == R.id.action_open_remote_as
                || action == R.id.action_download
                || action == R.id.action_refresh) {

            doOpen(action, file);

        } else if (action == R.id.action_set_wallpaper
                || action == R.id.action_set_ringtone
                || action == R.id.action_set_startup
                || action == R.id.action_create_shortcut
                || action == R.id.action_refresh_media
                || action == R.id.action_view_fullscreen) {

            doExplorerAction(action, file);

        } else if (action == R.id.action_create_new_profile
                || action == R.id.action_edit_profile
                || action == R.id.action_delete_profile
                || action == R.id.action_force_reload_network_profiles) {

            doNetworkAction(action, file);

        } else if (action == R.id.action_changemode
                || action == R.id.action_remount) {

            doNativeAction(action, file);

        } else {

            // Wraps the entry so that zip, modify, temp and bookmark ids reach their handlers
            // through the array path.
            doAction(action, new ExplorerEntry[]{file});
        }
    }

    /**
     * Entry point for actions on several entries. An id that matches none of the four groups is
     * ignored without any message.
     */
    public void doAction(final int action, final ExplorerEntry[] files) {
        if (action == R.id.action_zip_to
                || action == R.id.action_zip
                || action == R.id.action_zip_direct
                || action == R.id.action_extract
                || action == R.id.action_extract_to
                || action == R.id.action_extract_direct) {

            doZipAction(action, files);

        } else if (action == R.id.action_create_new
                || action == R.id.action_create_directory
                || action == R.id.action_create_file
                || action == R.id.action_rename
                || action == R.id.action_delete
                || action == R.id.action_copy
                || action == R.id.action_cut
                || action == R.id.action_copy_direct
                || action == R.id.action_cut_direct
                || action == R.id.action_copy_to
                || action == R.id.action_cut_to) {


            doModifyAction(action, files);

        } else if (action == R.id.action_add_to_temp
                || action == R.id.action_remove_temp
                || action == R.id.action_clear_temp) {

            doTempAction(action, files);
        } else if (action == R.id.action_add_bookmark
                || action == R.id.action_remove_bookmark
                || action == R.id.action_clear_bookmark
                || action == R.id.action_force_reload_bookmark) {
            doBookmarkAction(action, files);

        }
    }

    /**
     * The *_to ids open a destination picker, and a pick calls back with the matching *_direct id
     * and the sources plus the picked entry appended. So the *_direct ids expect the destination
     * as the last element, and getLast reads it from there. For example, sources [a, b] and picked
     * directory D give [a, b, D].
     */
    private void doZipAction(final int action, final ExplorerEntry... files) {

        if (action == R.id.action_zip_to) {

            DestinationDialog.IOnDestinationPickListener callback = new DestinationDialog.IOnDestinationPickListener() {

                @Override
                public void onPick(Dialog dialog, ExplorerEntry desEntry) {
                    ActionExcutorFragment.this.doAction(R.id.action_zip_direct, ExplorerArrayUltil.union(files, desEntry));
                }
            };

            // The picker opens at the SD card entry and uses the two FileUtils filters. Dismissing
            // it without a pick starts nothing.
            DestinationDialog.showDialog(getActivity(),
                    FileUtils.getSDCardEntry(),
                    new FileUtils.FilterOnDeviceOnly(),
                    new FileUtils.FilterOnlyLocal(),
                    callback);

        } else if (action == R.id.action_zip) {

            // action_zip has no behaviour of its own and always goes through the destination
            // picker.
            doAction(R.id.action_zip_to, files);

        } else if (action == R.id.action_zip_direct) {

            // Normalized to action_zip so that ModifierCallBack invalidates and dispatches direct
            // zips the same way as zips started from the picker.
            mCurrentAction = R.id.action_zip;
            mSrcFiles = ExplorerArrayUltil.getItems(files, files.length - 1);
            mDesFile = ExplorerArrayUltil.getLast(files);

            // Only a LocalEntry can receive the archive. Any other destination shows invalid_zip
            // and starts no task, but the three fields above have already been overwritten.
            if (mDesFile instanceof LocalEntry) {

                mProgressDialog = DialogUtil.showProgress(getActivity());
                mProgressDialog.setCancelable(true);
                final ZipTask task = new ZipTask();
                // Cancelling the dialog, for example with the back key, calls cancel on the same
                // task instance the listener captured.
                mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        task.cancel();
                    }
                });
                // ZipTask takes the destination before the sources, the opposite of CopyTask and
                // MoveTask below.
                task.zip(getActivity(), new ModifierCallBack(), mDesFile, mSrcFiles);

            } else {
                DialogUtil.showToast(getActivity(), R.string.invalid_zip);
            }
        } else if (action == R.id.action_extract_to) {

            // Same picker flow as zip_to, re-entering with action_extract_direct and the picked
            // directory appended last.
            DestinationDialog.IOnDestinationPickListener callback = new DestinationDialog.IOnDestinationPickListener() {

                @Override
                public void onPick(Dialog dialog, ExplorerEntry desEntry) {
                    ActionExcutorFragment.this.doAction(R.id.action_extract_direct, ExplorerArrayUltil.union(files, desEntry));
                }
            };

            DestinationDialog.showDialog(getActivity(),
                    FileUtils.getSDCardEntry(),
                    new FileUtils.FilterOnDeviceOnly(),
                    new FileUtils.FilterOnlyLocal(),
                    callback);

        } else if (action == R.id.action_extract || action == R.id.action_extract_direct) {

            mCurrentAction = R.id.action_extract;

            // Plain extract needs no picker. It puts everything into the nearest directory above
            // the first source, and files must hold at least one element or indexing it throws.
            if (action == R.id.action_extract) {
                mSrcFiles = files;

                // Extract into the nearest enclosing directory
                ExplorerEntry desEntry = mSrcFiles[0];
                // The do-while always calls getParent at least once, so the destination is never
                // the first source itself. For /sdcard/a/x.zip, the first step gives /sdcard/a,
                // which is a directory, so the loop stops there. Non-directory parents are skipped
                // until a directory or null is reached.
                do {
                    try {
                        desEntry = desEntry.getParent();
                    } catch (IOException e) {
                        // A failing parent lookup shows its message and starts no task.
                        DialogUtil.showError(getActivity(), e.getMessage());
                        return;
                    }
                } while (desEntry != null && !desEntry.isDirectory());

                // Running out of parents without finding a directory means there is nowhere to
                // extract, so the action ends with an error.
                if (desEntry == null) {
                    DialogUtil.showError(getActivity(), R.string.msg_there_error_extract);
                    return;
                } else {
                    mDesFile = desEntry;
                }

            } else {
                // The extract_direct path, where the destination was appended last by the
                // extract_to picker.
                mSrcFiles = ExplorerArrayUltil.getItems(files, files.length - 1);
                mDesFile = ExplorerArrayUltil.getLast(files);
            }


            final UnZipTask task = new UnZipTask();
            mProgressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.wait));
            mProgressDialog.setCancelable(true);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    task.cancel();
                }
            });
            // The destination is passed before the sources, as in ZipTask.
            task.unzip(getActivity(), new ModifierCallBack(), mDesFile, mSrcFiles);

        }

    }

    /**
     * files[0] is read before any branch, so every caller must pass at least one entry, even for
     * delete, which acts on all of them.
     */
    private void doModifyAction(final int action, final ExplorerEntry... files) {

        final ExplorerEntry file = files[0];
        if (action == R.id.action_create_new) {

            // The chosen menu id re-enters this method with the same entry as the only element, so
            // the picked create action works on the same target.
            IOnActionConfirmListener callback = new IOnActionConfirmListener() {

                @Override
                public void onAction(int id) {

                    doModifyAction(id, file);
                }
            };

            DialogUtil.showMenu(getActivity(), getString(R.string.create_new), SimpleMenu.inflate(getActivity(), R.menu.context_menu_create_new), callback);

        } else if (action == R.id.action_create_file) {


            // A new file cannot be created in a remote entry, inside an archive, or in an entry
            // that SpecialEntryFactory.isSpecial(..., true) flags. The directory branch below
            // checks only the last two, so remote entries may receive a new directory.
            if (file instanceof RemoteEntry
                    || FileUtils.isCompressed(file)
                    || SpecialEntryFactory.isSpecial(file, true)) {

                DialogUtil.showToast(getActivity(), R.string.invalid_creating_new);
            } else {

                // The entry chosen here is the containing directory, and ModifierCallBack later
                // drops its cached listing.
                mDesFile = file;
                mCurrentAction = action;
                CreateNewTask.createFile(mDesFile, new ModifierCallBack(), getActivity());
            }

        } else if (action == R.id.action_create_directory) {

            if (FileUtils.isCompressed(file) || SpecialEntryFactory.isSpecial(file, true)) {
                DialogUtil.showToast(getActivity(), R.string.invalid_creating_new);
            } else {

                mDesFile = file;
                mCurrentAction = action;
                CreateNewTask.createDirectory(mDesFile, new ModifierCallBack(), getActivity());
            }

        } else if (action == R.id.action_rename) {

            // Only entries inside archives are refused. Remote and special entries go on to
            // RenameTask.
            if (file instanceof CompressedEntry) {
                DialogUtil.showToast(getActivity(), R.string.invalid_rename);
            } else {
                mCurrentAction = action;
                mDesFile = file;
                RenameTask.rename(getActivity(), new ModifierCallBack(), mDesFile);
            }

        } else if (action == R.id.action_delete) {
            // FilterToModify keeps only the entries it accepts, and only those are deleted and
            // reported. If it keeps none, nothing is confirmed or started.
            ArrayList<ExplorerEntry> entries = new FileUtils.FilterToModify().filter(files);
            if (entries.size() == 0) {
                DialogUtil.showToast(getActivity(), R.string.invalid_delete);
            } else {

                mCurrentAction = action;
                mSrcFiles = ExplorerArrayUltil.toArray(entries);

                // The delete runs only after the user confirms. Declining passes null and does
                // nothing, though mCurrentAction and mSrcFiles keep the values just set.
                Runnable runnable = new Runnable() {

                    @Override
                    public void run() {
                        mProgressDialog = DialogUtil.showProgress(getActivity());
                        final DeleteTask task = new DeleteTask();
                        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                task.cancel();
                            }
                        });
                        task.delete(getActivity(), new ModifierCallBack(), mSrcFiles);
                    }
                };
                DialogUtil.showConfirm(getActivity(), R.string.app_name, R.string.msg_delete_confirm, runnable, null);

            }
        } else if (action == R.id.action_copy || action == R.id.action_cut) {


        } else if (action == R.id.action_copy_direct || action == R.id.action_cut_direct) {


            // Also reached from action_download, with the download directory appended as the
            // destination.
            if (action == R.id.action_copy_direct) {
                mCurrentAction = R.id.action_copy;
            } else {
                mCurrentAction = R.id.action_cut;
            }


            ExplorerEntry desEntry = ExplorerArrayUltil.getLast(files);
            // A destination that is not a directory ends the action with no message. Otherwise the
            // remaining entries become the sources and doPaste filters them again.
            if (desEntry.isDirectory()) {
                mSrcFiles = ExplorerArrayUltil.getItems(files, files.length - 1);
                doPaste(desEntry);
            }
        } else if (action == R.id.action_copy_to || action == R.id.action_cut_to) {


            // The sources and action are stored before the asynchronous parent lookup, because the
            // picker callback calls doPaste much later and doPaste reads them from the fields.
            mSrcFiles = files;
            mCurrentAction = action == R.id.action_copy_to ? R.id.action_copy : R.id.action_cut;
            FileUtils.getParentAsync(getActivity(), files[0], new TaskCallBack.SimpleTaskCallback<ExplorerEntry>() {


                @Override
                public void onSuccess(ExplorerEntry result) {

                    DestinationDialog.IOnDestinationPickListener callback = new DestinationDialog.IOnDestinationPickListener() {

                        @Override
                        public void onPick(Dialog dialog, ExplorerEntry desEntry) {
                            doPaste(desEntry);
                        }
                    };

                    // The picker starts at the parent of the first source and offers only entries
                    // that FilterToPaste accepts.
                    DestinationDialog.showDialog(getActivity(),
                            result,
                            null,
                            new FilterToPaste(),
                            callback);

                }

                @Override
                public void onFail(Throwable exception) {
                    DialogUtil.showError(getActivity(), exception.getMessage());
                }
            });

        }
    }

    /**
     * Precondition: mSrcFiles and mCurrentAction were set by an earlier copy or cut action.
     * action_paste relies on whatever that earlier action left, so pasting twice repeats the same
     * operation on the same sources.
     */
    private void doPaste(ExplorerEntry desDirectory) {

        // Special directories cannot receive pasted entries. The toast names the refused
        // directory.
        if (SpecialEntryFactory.isSpecial(desDirectory, true)) {
            DialogUtil.showToast(getActivity(), getString(R.string.invalid_special_dir, desDirectory.getName()));
        } else {

            ArrayList<ExplorerEntry> entries = new FileUtils.FilterToModify().filter(mSrcFiles);

            if (entries.size() == 0) {

                DialogUtil.showToast(getActivity(), R.string.invalid_copy_move);

            } else {

                // The filtered list replaces the sources, so the task and the later cache
                // invalidation cover only the entries that are actually pasted.
                mSrcFiles = ExplorerArrayUltil.toArray(entries);
                mDesFile = desDirectory;


                // Wrapped in a Runnable so the same work can run either at once or after the
                // overwrite confirmation below.
                Runnable paste = new Runnable() {

                    @Override
                    public void run() {

                        mProgressDialog = DialogUtil.showProgress(getActivity());
                        mProgressDialog.setCancelable(true);


                        if (mCurrentAction == R.id.action_copy) {
                            final CopyTask task = new CopyTask();
                            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    task.cancel();
                                }
                            });
                            task.copy(getActivity(), new ModifierCallBack(), mSrcFiles, mDesFile);
                        } else if (mCurrentAction == R.id.action_cut) {

                            final MoveTask task = new MoveTask();
                            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    task.cancel();
                                }
                            });
                            task.move(getActivity(), new ModifierCallBack(), mSrcFiles, mDesFile);

                        }

                    }
                };

                // When isCopyExisted reports a clash, the user must confirm overwriting. Declining
                // passes null and leaves everything untouched.
                if (FileUtils.isCopyExisted(mDesFile, mSrcFiles)) {

                    DialogUtil.showConfirm(getActivity(), R.string.app_name, R.string.msg_copy_overwrite, paste, null);

                } else {
                    paste.run();
                }
            }
        }

    }



    /**
     * Valid paste targets: local entries that are not inside an archive, never MIVAVAN entries, and
     * any other protocol.
     */
    public static class FilterToPaste extends AbsFileFilter {

        /**
         * Used as the destination filter in the copy_to and cut_to picker.
         */
        @Override
        public boolean isValid(ExplorerEntry file) {
            switch (file.getProtocolType()) {

                case FILE:
                    return !(file instanceof CompressedEntry);

                case MIVAVAN:
                    return false;
                default:
                    return true;
            }
        }

    }

    /**
     * Handles view-style actions, which change no entries and so never go through
     * ModifierCallBack.
     */
    private void doOpen(final int action, final ExplorerEntry file) {
        if (action == R.id.action_refresh) {
            // The cached listing is removed first so that the following load cannot be served from
            // the browse cache.
            ExplorerCache.BrowseCache.getInstance().remove(file.getPath());
            mExplorerRetainer.load(file);
        } else if (action == R.id.action_send) {

            // Sending is refused for remote entries and entries inside archives, which have no
            // local file to share.
            if (file instanceof RemoteEntry || file instanceof CompressedEntry) {

                DialogUtil.showToast(getActivity(), R.string.invalid_send);

            } else {
                file.send(getActivity());
            }

        } else if (action == R.id.action_open_with) {


            FileUtils.lazyExcute(file, getActivity(), file.getMIMEStr());


        } else if (action == R.id.action_open_remote_as_stream) {


            // The cast means this id, and the cache variant below, must only be used with a
            // RemoteEntry, or a ClassCastException is thrown.
            FileUtils.lazyExcute((RemoteEntry) file, getActivity(),
                    RemoteEntry.REMOTEVIEWTYPE.VIEW_AS_STREAM);


        } else if (action == R.id.action_open_remote_as_cache) {


            FileUtils.lazyExcute((RemoteEntry) file, getActivity(),
                    RemoteEntry.REMOTEVIEWTYPE.VIEW_AS_CACHE);


        } else if (action == R.id.action_view_as_text) {


            FileUtils.lazyExcute(file, getActivity(), "text/*");

        } else if (action == R.id.action_view_as_image) {

            FileUtils.lazyExcute(file, getActivity(), "image/*");

        } else if (action == R.id.action_view_as_audio) {


            FileUtils.lazyExcute(file, getActivity(), "audio/*");

        } else if (action == R.id.action_view_as_video) {


            FileUtils.lazyExcute(file, getActivity(), "video/*");

        } else if (action == R.id.action_view_as_zip) {


            FileUtils.lazyExcute(file, getActivity(), "application/zip");

        } else if (action == R.id.action_edit_text) {
            ViewerActivity.goTextEditor(getActivity(), file);
        } else if (action == R.id.action_browse) {
            // Entries that cannot be browsed are ignored. Browsing uses forceLoad, while refresh
            // and browse_parent use load.
            if (file.canBrowse()) {
                mExplorerRetainer.forceLoad(file);
            }
        } else if (action == R.id.action_browse_parent) {


            // The parent is looked up asynchronously, and a failure is shown as an error instead
            // of changing the view.
            FileUtils.getParentAsync(getActivity(), file, new TaskCallBack.SimpleTaskCallback<ExplorerEntry>() {

                @Override
                public void onSuccess(ExplorerEntry result) {
                    mExplorerRetainer.load(result);
                }

                @Override
                public void onFail(Throwable exception) {

                    DialogUtil.showError(getActivity(), exception.getMessage());
                }
            });

        } else if (action == R.id.action_properties) {

            PropertiesDialog.showDialog(getActivity(), file);

        } else if (action == R.id.action_view_as) {
            // The chosen menu id re-enters doOpen with the same entry. An id that doOpen does not
            // handle does nothing.
            IOnActionConfirmListener callback = new IOnActionConfirmListener() {

                @Override
                public void onAction(int actionId) {
                    doOpen(actionId, file);
                }
            };

            DialogUtil.showMenu(getActivity(), file.getName(), R.menu.context_menu_open_as, callback);

        } else if (action == R.id.action_open_remote_as) {
            IOnActionConfirmListener callback = new IOnActionConfirmListener() {

                @Override
                public void onAction(int actionId) {
                    doOpen(actionId, file);
                }
            };

            DialogUtil.showMenu(getActivity(), file.getName(), R.menu.remote_context_menu_open_as, callback);
        } else if (action == R.id.action_download) {

            // A download is a direct copy into the download directory: mCurrentAction becomes
            // action_copy and doPaste runs with the file as the only source.
            doModifyAction(R.id.action_copy_direct, file, FileUtils.getDownloadEntry());
        }

    }

    /**
     * Each branch changes the temp box, drops the cached TemporaryDirectory listing so it is
     * rebuilt, and then notifies the listeners.
     */
    private void doTempAction(final int action, final ExplorerEntry... files) {

        if (action == R.id.action_add_to_temp) {
            // FilterToTemp decides which entries may enter the temp box, but the listeners are
            // passed the original files, including any the filter rejected.
            ArrayList<ExplorerEntry> entries = new FileUtils.FilterToTemp().filter(files);
            if (entries.size() == 0) {
                DialogUtil.showToast(getActivity(), R.string.invalid_temp);
            } else {
                TempBoxHolder.getInstance().add(ExplorerArrayUltil.toArray(entries));
                syncCache(null, array(new TemporaryDirectory(getActivity())));
                dispatchAction(action, files);
            }
        } else if (action == R.id.action_remove_temp) {
            TempBoxHolder.getInstance().remove(files);
            syncCache(null, array(new TemporaryDirectory(getActivity())));
            dispatchAction(action, files);
        } else if (action == R.id.action_clear_temp) {
            // Clearing invalidates the cache before emptying the holder. Both happen before the
            // listeners are notified, so they see the cleared state.
            syncCache(null, array(new TemporaryDirectory(getActivity())));
            TempBoxHolder.getInstance().clear();
            dispatchAction(action, files);
        }

    }

    /**
     * For add and remove, successed becomes true once any single database call reports more than
     * zero rows, and only then are the cache, listeners, toast and home-screen widget updated.
     */
    private void doBookmarkAction(final int action, final ExplorerEntry... files) {
        boolean successed = false;

        if (action == R.id.action_add_bookmark) {
            ArrayList<ExplorerEntry> entries = new FileUtils.FilterToBookmark().filter(files);

            if (entries.size() == 0) {
                DialogUtil.showToast(getActivity(), R.string.invalid_bookmark);
            } else {

                for (ExplorerEntry file : entries) {
                    // Only entries that pass FilterToBookmark are stored, and the listeners
                    // receive just those entries.
                    if (ExplorerDatabase.getInstance().SetBookmark(file) > 0) {
                        successed = true;
                    }
                }
                if (successed) {
                    syncCache(null, array(new BookmarkRootEntry(getActivity())));
                    dispatchAction(action, ExplorerArrayUltil.toArray(entries));
                    DialogUtil.showToast(getActivity(), R.string.msg_bookmarked);
                    BookmarkWidget.update(getActivity());
                }
            }

        } else if (action == R.id.action_remove_bookmark) {
            for (ExplorerEntry file : files) {
                if (ExplorerDatabase.getInstance().RemoveBookmark(file) > 0) {
                    successed = true;
                }
            }
            if (successed) {
                syncCache(null, array(new BookmarkRootEntry(getActivity())));
                // Removal is reported as action_force_reload_bookmark, not action_remove_bookmark,
                // so listeners reload the whole bookmark list.
                dispatchAction(R.id.action_force_reload_bookmark, files);
                DialogUtil.showToast(getActivity(), R.string.msg_bookmark_deleted);
                BookmarkWidget.update(getActivity());
            }
        } else if (action == R.id.action_clear_bookmark) {
            if (ExplorerDatabase.getInstance().clearBookmarks() > 0) {
                DialogUtil.showToast(getActivity(), R.string.msg_bookmark_deleted);
                syncCache(null, array(new BookmarkRootEntry(getActivity())));
                // Called without entries, so the listeners receive the one-element array holding
                // null.
                dispatchAction(R.id.action_force_reload_bookmark);
                BookmarkWidget.update(getActivity());

            }
        } else if (action == R.id.action_force_reload_bookmark) {
            syncCache(null, array(new BookmarkRootEntry(getActivity())));
            dispatchAction(action);
        }

    }

    /**
     * Runs one-off actions on a single entry without using the shared modify fields.
     */
    private void doExplorerAction(final int action, final ExplorerEntry entry) {
        if (action == R.id.action_set_wallpaper) {
            // The wallpaper callback dismisses this dialog on both success and failure, and the
            // failure message is generic instead of the exception text.
            mProgressDialog = DialogUtil.showProgress(getActivity());
            TaskCallBack.SimpleTaskCallback<Void> callback = new TaskCallBack.SimpleTaskCallback<Void>() {

                @Override
                public void onSuccess(Void result) {
                    mProgressDialog.dismiss();
                    DialogUtil.showToast(getActivity(), R.string.done);
                }

                @Override
                public void onFail(Throwable exception) {

                    mProgressDialog.dismiss();
                    DialogUtil.showError(getActivity(), getActivity().getString(R.string.msg_there_error));
                }
            };
            SetWallpaperTask.setWallpaper(getActivity(), callback, entry);

        } else if (action == R.id.action_set_ringtone) {


        } else if (action == R.id.action_set_startup) {
            // The entry's path is saved as the start-up directory preference, and the toast shows
            // the entry's name.
            ExplorerPreference.getInstance().setStartUpDirPath(entry.getPath());
            DialogUtil.showToast(getActivity(), getString(R.string.msg_startup_changed, entry.getName()));
        } else if (action == R.id.action_create_shortcut) {

            CreateShortcutTask.createShortcut(getActivity(), entry);

        } else if (action == R.id.action_refresh_media) {

            // Sends ACTION_MEDIA_MOUNTED with a file Uri for FileUtils.SDCARD, announcing the SD
            // card as newly mounted so media listeners rescan it.
            getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(new File(FileUtils.SDCARD))));
        } else if (action == R.id.action_view_fullscreen) {
            Intent intent = new Intent(getActivity(), ViewerActivity.class);
            // The entry argument is ignored here; the viewer is given the path of the explorer's
            // current file.
            intent.putExtra("com.mivavan.filemanager/path", mExplorerRetainer.getCurrentFile().getPath());
            getActivity().startActivity(intent);

        }
    }

    private void doNetworkAction(final int action, ExplorerEntry entry) {
        if (action == R.id.action_create_new_profile) {


            // Both creating and editing a profile start EditProfileActivity with request code 208.
            EditProfileActivity.startActivity(getActivity(), 208);

        } else if (action == R.id.action_force_reload_network_profiles) {

            syncCache(null, array(new NetworkRootDirectory(getActivity())));
            dispatchAction(R.id.action_force_reload_network_profiles);
        } else if (entry instanceof NetworkProfileEntry) {

            Profile profile = ((NetworkProfileEntry) entry).getProfile();
            if (action == R.id.action_edit_profile) {

                EditProfileActivity.startActivity(getActivity(), 208, profile);

            } else if (action == R.id.action_delete_profile) {

                // The profile is deleted right away, with no confirmation. The network root
                // listing is then invalidated and listeners are told to reload the profiles.
                RDbHelper.getInstance(getActivity()).delProfile(profile);
                syncCache(null, array(new NetworkRootDirectory(getActivity())));
                dispatchAction(R.id.action_force_reload_network_profiles);

            }

        }
    }

    private void doNativeAction(final int action, final ExplorerEntry file) {
        // Both native actions need a rooted device. Otherwise only an error is shown.
        if (mPref.isRooted()) {
            if (action == R.id.action_changemode) {
                // If no known partition contains the path, chmod silently does nothing. It goes
                // ahead only on a partition currently mounted READ_WRITE, and other mounts show an
                // error naming the mount path.
                LinuxPartition lp = PartitionManager.getInstance().getPartition(file.getPath());
                if (lp != null) {
                    if (lp.getPermission() == LinuxPartition.LinuxPermission.READ_WRITE) {

                        PermissionDialog.OnPermissionChangedListener listener = new PermissionDialog.OnPermissionChangedListener() {

                            @Override
                            public void onPermissionChange(int mode) {

                                try {
                                    // The dialog's int mode is passed on as its decimal digits by
                                    // String.valueOf, so the int 755 becomes "755". Cache sync and
                                    // dispatch happen only when changeMode returns true.
                                    boolean b = FileSysModifier.changeMode(file.getPath(), String.valueOf(mode));
                                    if (b) {
                                        // Invalidates the changed entry's parent listing, plus the
                                        // entry's own listing if it is browsable.
                                        syncCache(array(file), null);
                                        dispatchAction(R.id.action_changemode, file);
                                    }
                                } catch (Exception e) {
                                    DialogUtil.showError(getActivity(), e.getMessage());

                                }
                            }
                        };
                        PermissionDialog.showDialog(getActivity(), file, listener);
                    } else {
                        DialogUtil.showError(getActivity(), getString(R.string.chmode_invalid_partition, lp.getMountPath()));
                    }
                }
            } else if (action == R.id.action_remount) {

                // Remounting only reports errors. It neither invalidates the cache nor notifies
                // listeners.
                PartitionRemountDialog.showDialog(getActivity(), file, new PartitionRemountDialog.OnModeChange() {

                    @Override
                    public void onChanged(LinuxPartition.LinuxPermission mode) {
                        try {
                            FileSysModifier.remount(file.getPath(), mode);
                        } catch (Exception e) {
                            DialogUtil.showError(getActivity(), e.getMessage());
                        }
                    }
                });

            }
        } else {
            DialogUtil.showError(getActivity(), getString(R.string.device_not_rooted_error));
        }

    }


    /**
     * Task Callback for all task run async which return void.
     */
    class ModifierCallBack implements TaskCallBack<ExplorerEntry, Void> {


        /**
         * A failed task still runs dispatchAction, so the caches are invalidated and listeners
         * notified after a failure as well, and then the exception message is shown.
         */
        @Override
        public void onFail(Throwable exception) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            dispatchAction();
            DialogUtil.showMessage(getActivity(), null, exception.getMessage());

        }

        @Override
        public void onReport(ExplorerEntry report) {
            // Progress reports replace the dialog text with the path being processed, and are
            // ignored once the dialog is gone.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.setMessage("Processing " + report.getPath());
            }
        }

        @Override
        public void onSuccess(Void result) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            // A copy or move counts as pending when any source or the destination is a RemoteEntry
            // or CloudEntry. For example, copying a local file into a cloud folder shows
            // network_started and skips dispatchAction, so no cache is invalidated and no listener
            // is notified for that transfer.
            if (mCurrentAction == R.id.action_copy || mCurrentAction == R.id.action_cut) {
                boolean isPending = false;
                ExplorerEntry[] entries = ExplorerArrayUltil.union(mSrcFiles, mDesFile);
                for (ExplorerEntry file : entries) {
                    if (file instanceof RemoteEntry || file instanceof CloudEntry) {
                        isPending = true;
                    }
                }

                if (isPending) {
                    DialogUtil.showToast(getActivity(), getString(R.string.network_started));
                } else {
                    DialogUtil.showToast(getActivity(), getString(R.string.done));
                    dispatchAction();
                }
            } else {
                DialogUtil.showToast(getActivity(), getString(R.string.done));
                dispatchAction();
            }
        }

        /**
         * Declaring a method with this name in the inner class hides the outer dispatchAction
         * overloads, which is why the calls below name ActionExcutorFragment.this. Each branch
         * drops the stale cache paths and reports the changed entries for the stored action.
         */
        void dispatchAction() {
            if (mCurrentAction == R.id.action_delete) {
                // Deleted entries invalidate their parents' listings, and their own listings if
                // browsable.
                syncCache(mSrcFiles, null);
                ActionExcutorFragment.this.dispatchAction(mCurrentAction, mSrcFiles);
            } else if (mCurrentAction == R.id.action_rename) {
                syncCache(array(mDesFile), null);
                ActionExcutorFragment.this.dispatchAction(mCurrentAction, mDesFile);
            } else if (mCurrentAction == R.id.action_cut) {

                // Moving changes both sides: the sources and their parents, and the destination
                // directory.
                syncCache(mSrcFiles, array(mDesFile));

                ActionExcutorFragment.this.dispatchAction(mCurrentAction, ExplorerArrayUltil.union(mSrcFiles, mDesFile));

            } else if (mCurrentAction == R.id.action_copy
                    || mCurrentAction == R.id.action_extract
                    || mCurrentAction == R.id.action_zip) {
                // Copy, extract and zip add entries only under the destination, so only its
                // listing is dropped.
                syncCache(null, array(mDesFile));
                ActionExcutorFragment.this.dispatchAction(mCurrentAction, ExplorerArrayUltil.union(null, mDesFile));
            } else if (mCurrentAction == R.id.action_create_file
                    || mCurrentAction == R.id.action_create_directory) {
                // For create actions mDesFile is the containing directory, so dropping its listing
                // makes the new item appear.
                syncCache(null, array(mDesFile));
                ActionExcutorFragment.this.dispatchAction(mCurrentAction, mDesFile);
            }
        }

    }


    /**
     * Collects the paths to invalidate in a UniqueArrayList, so each cached listing is removed
     * once. Parents are added as given, and each entry adds its parent path plus its own path when
     * it can be browsed. For example, deleting the directory /sdcard/a/b and the file /sdcard/a/c
     * removes /sdcard/a/b and /sdcard/a once each.
     */
    private static void syncCache(ExplorerEntry[] entries, ExplorerEntry[] parents) {


        UniqueArrayList<String> needUpdates = new UniqueArrayList<String>();
        if (parents != null) {
            for (ExplorerEntry parent : parents) {
                needUpdates.add(parent.getPath());
            }
        }

        if (entries != null) {
            for (ExplorerEntry entry : entries) {
                if (entry.canBrowse()) {
                    needUpdates.add(entry.getPath());
                }
                needUpdates.add(entry.getParentPath());
            }
        }
        ExplorerCache.BrowseCache cache = ExplorerCache.BrowseCache.getInstance();
        for (String parentPath : needUpdates) {
            cache.remove(parentPath);
        }
    }

    /**
     * Wraps one entry into the array form that syncCache takes.
     */
    private static ExplorerEntry[] array(ExplorerEntry entry) {
        return new ExplorerEntry[]{entry};
    }

}
