/*
 * Acts as a retained, view-less coordinator for the explorer screen: it holds the last loaded
 * entry and decides how a requested entry is opened. Link chains and network profiles are resolved
 * first. A file is then launched externally, shown in a full viewer, or passed to the registered
 * IOnFileLoadListeners, with configuration changes going to the active ExplorerFragment. postSetup
 * loads the startup path the first time and reloads mCurrentFile afterwards, while keys, activity
 * results and ExceptionHandlerImpl feed back into load.
 */
package com.mivavan.filemanager.android.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.FileType;
import com.mivavan.explorercore.fs.NativeException;
import com.mivavan.explorercore.fs.factory.MasterFactory;
import com.mivavan.explorercore.util.asynctask.TaskCallBack;
import com.mivavan.filemanager.R;
import com.mivavan.filemanager.android.engine.ExplorerConfig;
import com.mivavan.filemanager.android.engine.ExplorerPreference;
import com.mivavan.filemanager.android.engine.ExternalLibaryManager;
import com.mivavan.filemanager.android.engine.IOnFileLoadListener;
import com.mivavan.filemanager.android.engine.database.RDbHelper;
import com.mivavan.filemanager.android.engine.filesystem.special.ExplorerRootEntry;
import com.mivavan.filemanager.android.engine.filesystem.special.NetworkProfileEntry;
import com.mivavan.filemanager.android.extension.ExtensionManager;
import com.mivavan.filemanager.android.ui.activity.EditProfileActivity;
import com.mivavan.filemanager.android.ui.activity.ViewerActivity;
import com.mivavan.filemanager.android.ui.dialog.DialogUtil;
import com.mivavan.filemanager.android.ui.fragment.viewer.ViewerFactory;
import com.mivavan.filemanager.utils.FileUtils;
import com.mivavan.remote.ExceptionHandler;
import com.mivavan.remote.RemoteServiceException;
import com.mivavan.remote.profile.Profile;
import com.mivavan.remote.profile.ProtocolType;

import java.net.MalformedURLException;
import java.util.ArrayList;

public class ExplorerRetainFragment extends BaseFragment {
    public static final String FRAGMENT_TAG = "ExplorerRetainFragment";
    public static final String PATH = "com.mivavan.filemanager/path";
    public static final String HIGHLIGHT = "com.mivavan.filemanager/highLight";
    public static final String EXIT_ON_BACK = "com.mivavan.filemanager/exitOnBack";
    public static final String ACTION = "com.mivavan.filemanager/action";
    public static final String DATA_CHANGED = "com.mivavan.filemanager/dataChanged";
    public static final int REQUEST_PREFERENCE = 200;
    public static final int REQUEST_SEARCH = 202;
    public static final int REQUEST_AUTHENTICATION = 203;
    public static final int REQUEST_EDIT_NETWORK_PROFILE = 208;
    public static final int REQUEST_LAYOUT_CONFIG = 207;
    /**
     * Handed out by getExceptionHandler and also used here for asynchronous failures; its handle
     * returns false only for remote errors whose reason code it does not recognise.
     */
    private ExceptionHandler mExceptionHandler = new ExceptionHandlerImpl();
    /**
     * Looked up by tag in onActivityResult's search and profile branches, so a fragment with that
     * tag must already be attached when those results arrive.
     */
    private ActionExcutorFragment mActionExcutor;
    /**
     * Target of highlights and config changes; among ExplorerFragment listeners, only this one
     * receives onLoad unless shouldLoadAll is set.
     */
    private ExplorerFragment mActiveExplorerFragment;
    /**
     * Created with the fragment, so posted runnables run on the thread that constructed it after
     * the current call returns.
     */
    private final Handler mHandler = new Handler();
    private ExplorerPreference mPref = ExplorerPreference.getInstance();
    /**
     * Entries may be null; load skips them when dispatching.
     */
    private ArrayList<IOnFileLoadListener> mFileLoadListeners = new ArrayList<IOnFileLoadListener>();
    /**
     * Set only by load's in-app branch and by browseParent, and kept across activity recreation
     * because the instance is retained.
     */
    private ExplorerEntry mCurrentFile = null;
    private boolean isFirstLoad = true;
    /**
     * Read from the arguments only when loadStartup is asked to check them; when true the back key
     * is never consumed here.
     */
    private boolean exitOnBack = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the instance retained, its fields survive activity recreation, which lets postSetup
        // reload mCurrentFile instead of the startup path.
        setRetainInstance(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActionExcutor = (ActionExcutorFragment) findFragmentByTag("ActionExcutorFragment");
    }

    @Override
    public void postSetup() {
        super.postSetup();
        // The first setup reads arguments and preferences; later setups refresh every explorer
        // listener with the retained file, and do nothing if none was ever loaded.
        if (isFirstLoad) {
            loadStartup(true);
            isFirstLoad = false;
        } else {
            if (mCurrentFile != null) {
                load(mCurrentFile, null, true, false);
            }
        }
    }

    /**
     * browseHome passes false, so only the preferred startup directory is used and exitOnBack
     * keeps its value.
     */
    private void loadStartup(boolean checkIntenPath) {
        ExplorerEntry startupEnt = null;
        ExplorerEntry highlightEnt = null;
        String startUpPath = null;
        String highLightPath = null;
        if (checkIntenPath && getArguments() != null) {
            startUpPath = getArguments().getString(PATH);
            highLightPath = getArguments().getString(HIGHLIGHT);
            exitOnBack = getArguments().getBoolean(EXIT_ON_BACK, false);
        }
        // Only a missing argument falls back to the preference; an empty argument path yields a
        // null entry, and load then does nothing.
        if (startUpPath == null) {
            startUpPath = ExplorerPreference.getInstance(getActivity()).getStartUpDirPath();
        }
        try {
            startupEnt = TextUtils.isEmpty(startUpPath) ? null : MasterFactory.getInstance().create(startUpPath);
            highlightEnt = TextUtils.isEmpty(highLightPath) ? null : MasterFactory.getInstance().create(highLightPath);
        } catch (Exception e) {
            DialogUtil.showToast(getActivity(), e.getMessage());
            startupEnt = ExplorerRootEntry.getInstance(getActivity());
        }
        load(startupEnt, highlightEnt, true, false);
    }

    /**
     * The new fragment is dereferenced, so it must not be null; ViewTypeCycle is moved to its
     * configured view type so the volume keys cycle from there.
     */
    public void setActiveExplorerFragment(ExplorerFragment activeFragment) {
        if (mActiveExplorerFragment != null) {
            mActiveExplorerFragment.onActiveChanged(false);
        }
        mActiveExplorerFragment = activeFragment;
        // Reset view cycle
        ExplorerConfig ec = activeFragment.getOriginalConfig();
        ViewTypeCycle.setStyle(ec.viewType);
    }

    public ExplorerFragment getActiveExplorerFragment() {
        return mActiveExplorerFragment;
    }

    public ExplorerEntry getCurrentFile() {
        return mCurrentFile;
    }

    public ExceptionHandler getExceptionHandler() {
        return mExceptionHandler;
    }

    public void addFileLoadListener(IOnFileLoadListener l) {
        mFileLoadListeners.add(l);
    }

    public void removeFileLoadListener(IOnFileLoadListener l) {
        mFileLoadListeners.remove(l);
    }

    /**
     * Also drops the active fragment, so highlight and changeConfig do nothing until
     * setActiveExplorerFragment is called again.
     */
    public void clearListener() {
        mFileLoadListeners.clear();
        mActiveExplorerFragment = null;
    }

    public void changeConfig(ExplorerConfig config) {
        if (mActiveExplorerFragment != null)
            mActiveExplorerFragment.onConfigChange(config, false);
    }

    /**
     * A plain load updates only the active explorer pane and lets APK and EBOOK files open
     * externally.
     */
    public void load(ExplorerEntry file) {
        load(file, null, false, false);
    }

    /**
     * Same as load, except that APK and EBOOK files are not launched externally and continue to
     * the viewer checks.
     */
    public void forceLoad(ExplorerEntry file) {
        load(file, null, false, true);
    }

    /**
     * Order of checks: resolve links, resolve network profiles asynchronously, launch APK or EBOOK
     * externally, then route other non-browsable files. Only what is left becomes mCurrentFile and
     * is dispatched to the listeners.
     */
    public void load(ExplorerEntry file, final ExplorerEntry highLight, final boolean shouldLoadAll, final boolean forceLoad) {
        final Context context = getActivity();

        // auto resolve shortcut
        while (file != null && file.isLink()) {
            file = file.getSrcLink();
        }

        // Null comes either from the caller or from a link whose source is null; either way
        // nothing changes.
        if (file == null) {
            return;
        }

        // The resolved entry is fed back into load with the same flags, so it goes through every
        // later check; a failure goes to mExceptionHandler.
        if (file instanceof NetworkProfileEntry) {
            final ProgressDialog progress = DialogUtil.showProgress(context);
            ((NetworkProfileEntry)file).getEntryAsync(new MasterFactory.OnEntryCreatedListener(){

                @Override
                public void onSuccess(ExplorerEntry ee) {
                    progress.dismiss();
                    load(ee, highLight, shouldLoadAll, forceLoad);
                }

                @Override
                public void onFail(Throwable throwable) {
                    progress.dismiss();
                    mExceptionHandler.handle(throwable);
                }
            });
        } else if (file.isFile() && !forceLoad && (file.getType() == FileType.APK || file.getType() == FileType.EBOOK)) {
            // Skipped when forceLoad is true, as for entries coming through getLazyLoadListener.
            FileUtils.lazyExcute(file, context, file.getMIMEStr());
        } else {
            // A non-browsable file that no viewer supports opens externally without a MIME type. A
            // missing library stops the load, and a full-view file starts ViewerActivity with
            // ACTION_VIEW. Anything else falls through to the listeners as an embedded view.
            if (file.isFile() && !file.canBrowse()) {
                if (!ViewerFactory.isViewable(file)) {
                    FileUtils.lazyExcute(file, context, null);
                    return;
                }
                // External libary checking
                ExternalLibaryManager libManager = ExternalLibaryManager.getInstance(context.getApplicationContext());
                if (!libManager.checkFileTypeLibrary(context, file))
                    return;
                if (ViewerFactory.shouldOpenFullView(context, file)) {
                    Intent intent = new Intent(getActivity(), ViewerActivity.class);
                    intent.putExtra(ExplorerRetainFragment.PATH, file.getPath());
                    intent.putExtra(ExplorerRetainFragment.ACTION, Intent.ACTION_VIEW);
                    startActivity(intent);
                    return;
                }
            }

            // Reached only here, so external launches, full-view launches and pending network
            // lookups leave mCurrentFile unchanged.
            mCurrentFile = file;
            // Non-explorer listeners always receive the file. Explorer ones receive it only when
            // active or when shouldLoadAll is set, so load(file) from user navigation updates just
            // the active pane, while postSetup refreshes all.
            for (IOnFileLoadListener viewer : mFileLoadListeners) {
                if (viewer != null) {
                    if (viewer instanceof ExplorerFragment) {
                        if (viewer == mActiveExplorerFragment || shouldLoadAll) {
                            viewer.onLoad(file);
                        }
                    } else {
                        viewer.onLoad(file);
                    }
                }
            }

            // Applied after the listeners received the new file, and skipped when no fragment is
            // active.
            if (highLight != null && mActiveExplorerFragment != null) {
                mActiveExplorerFragment.highLight(highLight);
            }
        }
    }

    public boolean browsePrevious() {
        return false;
    }

    public boolean browseNext() {
        return false;
    }

    /**
     * Returns true as soon as the asynchronous parent lookup starts, not when it finishes. Returns
     * false at the root, so onKeyDown leaves the back key unconsumed.
     */
    public boolean browseParent() {
        final Context context = getActivity();
        if (!(mCurrentFile instanceof ExplorerRootEntry)) {
            FileUtils.getParentAsync(getActivity(), mCurrentFile, new TaskCallBack.SimpleTaskCallback<ExplorerEntry>(){
                @Override
                public void onSuccess(ExplorerEntry result) {
                    // load below sets mCurrentFile again when the parent is handled in-app; a
                    // failure only shows a toast and keeps the current file.
                    mCurrentFile = result;
                    load(mCurrentFile);
                }

                @Override
                public void onFail(Throwable exception) {
                    DialogUtil.showToast(context, exception.getMessage());              
                }                
            });
            return true;
        }
        return false;
    }

    public void browseHome() {
        loadStartup(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        switch (requestCode) {
            case REQUEST_PREFERENCE:
                // The preferences are reloaded before a full ExplorerConfig is built from them and
                // applied to the active fragment only.
                ExplorerPreference.getInstance().reLoad();
                ExplorerConfig newConfig = new ExplorerConfig();
                newConfig.showHidden = mPref.getShowHidden();
                newConfig.viewType = mPref.getViewStyle();
                newConfig.sortType = mPref.getSortType();
                newConfig.sortAsc = mPref.getSortOrder();
                changeConfig(newConfig);
                break;
            case REQUEST_SEARCH:
                // Without result data nothing is done, including the DATA_CHANGED check below.
                if (data == null)
                    return;
                String path = data.getStringExtra(PATH);
                if (path != null) {
                    ExplorerEntry file = MasterFactory.getInstance().isExist(path);
                    if (file != null) {
                        if (file.canBrowse()) {
                            load(file);
                        } else {
                            // Unlike load's full-view path, no ACTION extra is added here.
                            startActivity(new Intent(getActivity(), ViewerActivity.class)
                                .putExtra(PATH, file.getPath()));
                        }
                    }
                }
                // Checked independently of whether the returned path existed, so search rules
                // reload even when no file is opened.
                if (data.getBooleanExtra(DATA_CHANGED, false)) {
                    mActionExcutor.doAction(R.id.action_force_reload_search_rule, (ExplorerEntry)null);
                }
                break;
            case REQUEST_AUTHENTICATION:
                // Only a successful result is handled; the profile id is read from "_id" with -1
                // as the default, and an unknown id shows the auth_failed toast.
                if (resultCode == Activity.RESULT_OK) {
                    long id = data.getLongExtra("_id", -1);
                    Profile profile = RDbHelper.getInstance(getActivity()).getProfile(id);
                    if (profile != null) {
                        MasterFactory.getInstance().createAsync(profile.getServerUrl(), new MasterFactory.OnEntryCreatedListener(){

                            @Override
                            public void onSuccess(ExplorerEntry entry) {
                                if (entry.canBrowse()) {
                                    load(entry);
                                } else {
                                    ViewerActivity.startActivity(getActivity(), entry);
                                }          
                            }

                            @Override
                            public void onFail(Throwable exception) {
                                // mExceptionHandler gets the first chance; a generic error dialog
                                // appears only when it reports the error as unhandled.
                                if (!mExceptionHandler.handle(exception)){
                                    DialogUtil.showError(getActivity(), exception.getMessage());
                                }                
                            }
                            
                        });
                    } else {
                        DialogUtil.showToast(getActivity(), R.string.auth_failed);
                    }
                }
                break;
            case REQUEST_EDIT_NETWORK_PROFILE: {
                if (resultCode == Activity.RESULT_OK) {
                    // A successful profile edit makes the action fragment reload the network
                    // profiles.
                    mActionExcutor.doAction(R.id.action_force_reload_network_profiles, (ExplorerEntry)null);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Static state, so one cycle position is shared by every instance in the process and persists
     * beyond this fragment.
     */
    public static class ViewTypeCycle {
        static int[] styles = {201, 202, 203, 204, 205};
        static int current = 0;

        /**
         * Wraps around: from index 4 (205), next moves to index 0 and returns 201, and from index
         * 0 back returns 205.
         */
        static int next() {
            current++;
            if (current >= styles.length)
                current = 0;
            return styles[current];
        }

        static int back() {
            current--;
            if (current < 0) {
                current = styles.length - 1;
            }
            return styles[current];
        }

        /**
         * A value not in styles leaves the current position unchanged.
         */
        static void setStyle(int style) {
            for (int i = 0; i < styles.length; i++) {
                if (styles[i] == style) {
                    current = i;
                    break;
                }
            }
        }
    }

    public static enum ExplorerMode {
        NORMAL,
        MULTI,
    }

    /**
     * The return value tells the caller whether the key was consumed; keys other than back and the
     * two volume keys are never consumed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (exitOnBack)
                    return false;
                // Only back-key settings 302 and 303 lead to parent navigation; any other setting
                // lets the key pass through.
                switch (mPref.getBackKeyAction()) {
                    case 302:
                    case 303:
                        return browseParent();
                    default:
                        return false;
                }
            case KeyEvent.KEYCODE_VOLUME_UP:
                int style = ViewTypeCycle.next();
                // The style is saved only when remember-config is on. Either way only the view
                // type is pushed to the active fragment, through a SimpleViewConfig.
                if (mPref.getRememberConfig())
                    mPref.setViewStyle(style);
                ExplorerConfig.SimpleViewConfig config = new ExplorerConfig.SimpleViewConfig();
                config.viewType = style;
                changeConfig(config);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                style = ViewTypeCycle.back();
                if (mPref.getRememberConfig())
                    mPref.setViewStyle(style);
                config = new ExplorerConfig.SimpleViewConfig();
                config.viewType = style;
                changeConfig(config);
                return true;
        }
        return false;
    }

    /**
     * Entries passed to this listener go through forceLoad, so APK and EBOOK files are shown
     * in-app rather than launched externally.
     */
    public IOnFileLoadListener getLazyLoadListener() {
        return mLoadListener;
    }

    private IOnFileLoadListener mLoadListener = new IOnFileLoadListener(){

        @Override
        public void onLoad(ExplorerEntry file) {
            forceLoad(file);            
        }
        
    };

    public class ExceptionHandlerImpl implements ExceptionHandler {
        @Override
        public boolean handle(Throwable e) {
            if (e instanceof RemoteServiceException) {
                return handleServiceException((RemoteServiceException) e);
            } else if (e instanceof NativeException) {
                return handleNativeException((NativeException) e);
            } else {
                DialogUtil.showError(getActivity(), e.getMessage());
                return true;
            }
        }

        /**
         * After reporting, native mode is switched off and the current file is reloaded in a
         * runnable posted to mHandler, which runs after this handler returns.
         */
        public boolean handleNativeException(NativeException ex) {
            DialogUtil.showErrorMessageWithGoReport(getActivity(), ex.getMessage(), ex);
            mPref.activeNativeMode(false);
            mHandler.post(new Runnable() {
                @Override public void run() { load(mCurrentFile); }
            });
            return true;
        }

        /**
         * Reason codes 1, 2, 3 and Integer.MAX_VALUE are handled and return true; any other code
         * returns false so the caller can show its own message.
         */
        public boolean handleServiceException(RemoteServiceException ex) {
            int errorCode = ex.getReasonCode();
            final String path = ex.getPath();
            // Computed once and captured by the confirm dialog's listener below.
            final ProtocolType protocol = ProtocolType.createProtocol(path);
            switch (errorCode) {
                case 1: {
                    ExtensionManager.showLibraryRequiredDialog(getActivity(), ProtocolType.createProtocol(path));
                    break;
                }
                case 2: {
                    DialogUtil.showError(getActivity(), "Unknown error");
                    break;
                }
                case 3: {
                    DialogUtil.showConfirm(getActivity(), R.string.warning,
                            R.string.msg_wrong_login_info_reenter,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                    // -1 is the value of DialogInterface.BUTTON_POSITIVE; any
                                    // other button only closes the dialog.
                                    if (-1 == which) {
                                        switch (protocol) {
                                            case SMB:
                                            case FTP:
                                            case FTPS:
                                            case SFTP:
                                                try {
                                                    // A stored profile for the path opens the edit
                                                    // screen with REQUEST_AUTHENTICATION, which
                                                    // onActivityResult handles. A missing profile or a
                                                    // malformed URL ends in an error dialog instead.
                                                    Profile profile = RDbHelper.getInstance(getActivity()).getProfile(path);
                                                    if (profile != null) {
                                                        EditProfileActivity.startActivity(getActivity(), REQUEST_AUTHENTICATION, profile);
                                                        return;
                                                    } else {
                                                        DialogUtil.showError(getActivity(), R.string.msg_alarm_handler_account_err);
                                                        return;
                                                        }
                                                } catch (MalformedURLException e) {
                                                    DialogUtil.showError(getActivity(), e.getMessage());
                                                    return;
                                                }
                                            case BOX:
                                            case DROPBOX:
                                                // These protocols hand re-authentication to
                                                // MasterFactory with the failing path.
                                                MasterFactory.getInstance().requestAuthentication(getActivity(), path);
                                                break;
                                            default:
                                                DialogUtil.showError(getActivity(), R.string.msg_alarm_handler_account_err);
                                                break;
                                        }
                                    }
                                }
                            });
                    break;
                }
                case Integer.MAX_VALUE: {
                    DialogUtil.showError(getActivity(), ex.getMessage());
                    break;
                }
                default:
                    return false;
            }
            return true;
        }
    }
}
