/*
 * Hosts the main explorer screen: a side menu, an action bar and up to three panes whose contents
 * come from the saved portrait or landscape layout. Three headless fragments are found by tag or
 * created in onCreate and reused across rebuilds. The retain fragment handles browsing, results
 * and most keys, next to the action executor and drag-drop fragments. The screen is not built
 * inline: requestSetupUi sends a message that handleMessage turns into setupUI. This happens at
 * start, on configuration change and when request 207 returns OK. A path passed in by extra or
 * data Uri is validated at start and forwarded to the retain fragment, and later intents load
 * their path into it directly.
 */
package com.mivavan.explorer.ui.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;

import com.mivavan.explorer.ExplorerApplication;
import com.mivavan.explorer.R;
import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.fs.factory.MasterFactory;
import com.mivavan.explorer.core.fs.local.root.ShellSession;
import com.mivavan.explorer.engine.ExplorerPreference;
import com.mivavan.explorer.ui.fragment.ActionExcutorFragment;
import com.mivavan.explorer.ui.fragment.ActionbarFragment;
import com.mivavan.explorer.ui.fragment.BaseExplorerFragment;
import com.mivavan.explorer.ui.fragment.BaseFragment;
import com.mivavan.explorer.ui.fragment.DragDropFragment;
import com.mivavan.explorer.ui.fragment.ExplorerFragment;
import com.mivavan.explorer.ui.fragment.ExplorerRetainFragment;
import com.mivavan.explorer.ui.fragment.FragmentInfo;
import com.mivavan.explorer.ui.fragment.SideDoubleMenuFragment;
import com.mivavan.explorer.ui.fragment.SideMenuFragment;
import com.mivavan.explorer.ui.gesture.GestureRootLinearLayout;
import com.mivavan.explorer.utils.DialogUtil;
import com.mivavan.explorer.utils.SuperToast;

import java.io.IOException;
import java.util.ArrayList;

import org.dalritro.ad.AdUtil;

public class ExplorerMainActivity extends PausableFragmentActivity {
    /**
     * Pane containers in screen order; a layout may define fewer than three, and setupUI uses only
     * the leading ones present.
     */
    private static final int[] fragmentHostIds = { R.id.layout_fragment_host_1, R.id.layout_fragment_host_2, R.id.layout_fragment_host_3 };
    /**
     * Separators sit between panes, so fragmentSepIds[i - 1] belongs before pane i.
     */
    private static final int[] fragmentSepIds = {R.id.layout_fragment_sep_1, R.id.layout_fragment_sep_2};
    ExplorerRetainFragment mExplorerRetainer;
    private ActionExcutorFragment mExcutorFragment;
    private DragDropFragment mDragDropFragment;

    /**
     * Returns false, after showing an error, only when the entry is created but reports it cannot
     * be browsed. An IOException is only logged and an IllegalArgumentException only shown as a
     * toast, and both cases return true.
     */
    private boolean checkRequestedPah(String path) {
        try {
            if (!MasterFactory.getInstance().createEntry(this, ProtocolType.createProtocol(path), path, null, null)
                    .canBrowse(this)) {
                SuperToast.showError(this, R.string.err_invalid_file);
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            SuperToast.showError(this, e.getMessage());
        }
        return true;
    }

    /**
     * Prefers the path extra. When that is absent or empty, it uses the data Uri's full string,
     * scheme included. Returns null for a null intent or when neither source is present.
     */
    private String getIntentFilePath(Intent intent) {
        String path = null;
        if (intent != null) {
            if (intent.getExtras() != null) {
                path = intent.getExtras().getString("com.mivavan.filemanager/path");
            }
            if (TextUtils.isEmpty(path)) {
                Uri data = intent.getData();
                if (data != null) path = data.toString();
            }
        }
        return path;
    }

    private void requestSetupUi() {
        // handled in handleMessage, rebuilds the UI
        sendMessage(9007);
    }

    /**
     * Clears listeners held by the long-lived fragments before setContentView replaces the views,
     * then rebuilds the menu, action bar and panes in one transaction.
     */
    @SuppressLint("NewApi")
    private void setupUI() {
        mExplorerRetainer.clearListener();
        mExcutorFragment.clearActionListener();
        mDragDropFragment.clear();
        setContentView(R.layout.activity_main_explorer);

        GestureRootLinearLayout draglayout = (GestureRootLinearLayout) findViewById(R.id.draglayout_main);

        int fragmentCount = fragmentHostIds.length;
        // Drops trailing hosts missing from the inflated layout; for example, a layout defining
        // only hosts 1 and 2 gives a count of 2.
        while (fragmentCount > 0 && (findViewById(fragmentHostIds[fragmentCount - 1]) == null))
            fragmentCount--;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        draglayout.setGestureObverser(mDragDropFragment.getObverser());

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // A resource boolean chooses SideDoubleMenuFragment over SideMenuFragment for the menu
        // holder.
        if (getResources().getBoolean(R.bool.should_display_dialog)) {
            transaction.replace(R.id.slidemenu_menu_fragment_holder, new SideDoubleMenuFragment());
        } else {
            transaction.replace(R.id.slidemenu_menu_fragment_holder, new SideMenuFragment());
        }
        transaction.replace(R.id.layout_actionbar_host, new ActionbarFragment(), "ActionbarFragment");

        // Indexed by skipCount, not by pane: the n-th ExplorerFragment placed gets the n-th layout
        // and viewer id, whichever pane holds it.
        int[] defaultExplorerRes = new int[] { R.layout.fragment_explorer, R.layout.fragment_explorer_2, R.layout.fragment_explorer_3};
        int[] viewHostIds = new int[] { R.id.layout_viewer_host, R.id.layout_viewer_host_2, R.id.layout_viewer_host_3};

        ArrayList<FragmentInfo> fragments = FragmentInfo.parse(
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                        ? ExplorerPreference.getPoitraitLayout(this) : ExplorerPreference.getLandscapeLayout(this));

        // Held false while panes are built, then set to whether more than one explorer-type
        // fragment was placed.
        BaseExplorerFragment.MULTI_INSTANCE = false;
        boolean shown = false;
        int skipCount = 0;
        int explorerCount = 0;
        for (int index = 0; index < fragmentCount; index++) {
            int hostId = fragmentHostIds[index];
            View host = findViewById(hostId);
            FragmentInfo info;

            // Panes beyond the parsed layout list are treated as empty.
            try {
                info = fragments.get(index);
            } catch (IndexOutOfBoundsException e) {
                info = FragmentInfo.EmptyFragment();
            }

            // a separator goes between two visible fragments
            if (shown) {
                // A separator is inflated only when the previous pane was shown and this one is
                // not empty. For example, with panes 1 and 2 filled, the stub at fragmentSepIds[0]
                // is inflated before pane 2. Any failure while inflating it is ignored.
                if (!info.isEmpty()) {
                    try {
                        ((ViewStub) findViewById(fragmentSepIds[index - 1])).inflate();
                    } catch (Throwable e) {
                    }
                }
            } else {
                shown = true;
            }

            if (!info.isEmpty()) {
                try {
                    BaseFragment f = info.instantiate();
                    Bundle args = BaseFragment.genArg(hostId);
                    // Every BaseExplorerFragment counts toward MULTI_INSTANCE, but only
                    // ExplorerFragment instances take one of the three layout and viewer slots.
                    if (f instanceof BaseExplorerFragment) {
                        explorerCount++;
                        if (f instanceof ExplorerFragment) {
                            args.putInt("LAYOUTRESID", defaultExplorerRes[skipCount]);
                            args.putInt("VIEWERRESID", viewHostIds[skipCount]);
                            skipCount++;
                        }
                    }
                    f.setArguments(args);
                    host.setLayoutParams(info.getLayoutParams());
                    transaction.replace(hostId, f, info.tag);
                } catch (Exception e) {
                    host.setVisibility(View.GONE);
                     shown = false;
                }
            } else {
                host.setVisibility(View.GONE);
                shown = false;
            }
        }

        BaseExplorerFragment.MULTI_INSTANCE = explorerCount > 1;
        // Unlike commit, commitAllowingStateLoss does not throw when the activity's state has
        // already been saved; the change may then be lost on restore.
        transaction.commitAllowingStateLoss();
        // Deferred through sendRunnable rather than called inline, so the retain fragment's
        // post-setup runs after setupUI returns.
        sendRunnable(new Runnable() {

            @Override
            public void run() {
                mExplorerRetainer.postSetup();
            }
        });
    }

    protected void handleMessage(Message message) {
        switch (message.what) {
            case 9007:
                setupUI();
                break;
        }
    }

    /**
     * Request 207 returning OK cancels any drag gesture, clears the drag state and rebuilds the
     * layout. Every other result goes to the retain fragment. The superclass is called in both
     * cases.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode == 207) && resultCode == RESULT_OK) {
            mDragDropFragment.getObverser().cancelGesture();
            mDragDropFragment.clear();
            requestSetupUi();
        } else {
            mExplorerRetainer.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
      super.onConfigurationChanged(newConfig);
      requestSetupUi();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String path = getIntentFilePath(intent);
        // The path is checked only when one was supplied.
        if (!TextUtils.isEmpty(path) && !checkRequestedPah(path)) {
            finish();
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Each headless fragment is looked up by tag first, so that an existing instance is reused
        // instead of a duplicate being added to the same transaction.
        mExplorerRetainer = (ExplorerRetainFragment) fragmentManager.findFragmentByTag("ExplorerRetainFragment");
        if (mExplorerRetainer == null) {
            mExplorerRetainer = new ExplorerRetainFragment();
            transaction.add(mExplorerRetainer, "ExplorerRetainFragment");
        }

        mExcutorFragment = (ActionExcutorFragment) fragmentManager.findFragmentByTag("ActionExcutorFragment");
        if (mExcutorFragment == null) {
            mExcutorFragment = new ActionExcutorFragment();
            transaction.add(mExcutorFragment, "ActionExcutorFragment");
        }

        mDragDropFragment = (DragDropFragment) fragmentManager.findFragmentByTag("DragDropFragment");
        if (mDragDropFragment == null) {
            mDragDropFragment = new DragDropFragment();
            transaction.add(mDragDropFragment, "DragDropFragment");
        }

        transaction.commit();
        // Launch arguments are set only while the retain fragment reports it is not added.
        // exitOnBack and highLight are copied only when the intent carries extras; exitOnBack
        // defaults to false.
        if (path != null && !mExplorerRetainer.isAdded()) {
            Bundle args = new Bundle();
            args.putString("com.mivavan.filemanager/path", path);
            if (intent.getExtras() != null) {
                args.putBoolean("com.mivavan.filemanager/exitOnBack", intent.getBooleanExtra("com.mivavan.filemanager/exitOnBack",
                        false));
                args.putString("com.mivavan.filemanager/highLight", intent.getStringExtra("com.mivavan.filemanager/highLight"));
            }
            mExplorerRetainer.setArguments(args);
        }

        requestSetupUi();
        ExplorerApplication.checkLicense(this);
    }

    @Override
    protected void onDestroy() {
        ShellSession.releaseSessions();
        super.onDestroy();
    }

    /**
     * With confirm set, finishing waits for the positive button of a confirmation dialog, and the
     * negative button only dismisses it; without it, the activity finishes at once.
     */
    public void onExit(boolean confirm) {
        if (confirm) {
            DialogUtil.showConfirm(this, getString(R.string.mivavan_explorer), getString(R.string.confirm_exit), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            onFinishActivity();
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            dialogInterface.dismiss();
                            break;
                    }
                }
            });
        } else {
            onFinishActivity();
        }
    }

    protected void onFinishActivity() {
        finish();
        AdUtil.displayInterstitial();
    }

    /**
     * Menu always opens the drawer and is consumed. Back closes an open drawer first; otherwise
     * the retain fragment gets it, and an exit confirmation appears only when the fragment
     * declines. Back is always consumed. Other keys are consumed only when the retain fragment
     * handles them, and none reach the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        boolean handled;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.slidemenu_root);
                if (!drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.openDrawer(GravityCompat.START);
                }
                handled = true;
                break;

            case KeyEvent.KEYCODE_BACK:
                DrawerLayout slidemenuRoot = (DrawerLayout) findViewById(R.id.slidemenu_root);
                if (slidemenuRoot != null && slidemenuRoot.isDrawerOpen(GravityCompat.START)) {
                    slidemenuRoot.closeDrawer(GravityCompat.START);
                    handled = true;
                    break;
                }
                if (!mExplorerRetainer.onKeyDown(keyCode, keyEvent)) {
                    onExit(true);
                }
                handled = true;
                break;

            default:
                handled = mExplorerRetainer.onKeyDown(keyCode, keyEvent);
                break;
        }

        return handled;
    }

    /**
     * A new intent with a path loads that entry into the existing screen and closes the side menu
     * if it is open. The retain fragment's exception handler gets an IOException first, and a
     * toast appears only when the handler does not handle it.
     */
    protected void onNewIntent(Intent intent) {
        String path = getIntentFilePath(intent);
        if (path != null) {
            try {
                mExplorerRetainer.load(MasterFactory.getInstance()
                        .createEntry(this, ProtocolType.createProtocol(path), path, null, null));
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.slidemenu_root);
                if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawers();
                }
            } catch (IOException e) {
                if (!mExplorerRetainer.getExceptionHandler().handle(e))
                    SuperToast.showError(this, e.getMessage());
            } catch (IllegalArgumentException e) {
                SuperToast.showError(this, e.getMessage());
            }
        }
    }
}
