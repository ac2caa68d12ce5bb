/*
 * Shows a folder picker dialog and reports the chosen folder to a callback. showDialog creates the
 * instance, stores the two filters and the callback, wraps a list view in an AlertDialog and
 * browses to the starting entry. browse resolves links, hands the folder to the adapter, which
 * loads its children, and relabels the path and switch button. List taps go down a level, the up
 * button fetches the parent asynchronously, and the switch button offers the filtered root
 * entries. OK closes the dialog only when the select filter accepts the current folder; otherwise
 * a toast appears and the picker stays open.
 */
package com.mivavan.explorer.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.filter.AbsFileFilter;
import com.mivavan.explorer.core.fs.remote.CloudEntry;
import com.mivavan.explorer.core.fs.remote.RemoteEntry;
import com.mivavan.explorer.core.util.Consumable;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack;
import com.mivavan.explorer.engine.IOnFileLoadListener;
import com.mivavan.explorer.engine.filesystem.special.CloudProfileEntry;
import com.mivavan.explorer.engine.filesystem.special.CloudRootEntry;
import com.mivavan.explorer.engine.filesystem.special.ExplorerRootEntry;
import com.mivavan.explorer.engine.filesystem.special.NetworkProfileEntry;
import com.mivavan.explorer.engine.filesystem.special.NetworkRootDirectory;
import com.mivavan.explorer.ui.view.actionpanel.QuickActionPanel;
import com.mivavan.explorer.utils.FileUtils;
import com.mivavan.explorer.utils.ResourceHelper;
import com.mivavan.explorer.utils.SuperToast;

import java.util.ArrayList;

public class DestinationDialog extends ContextWrapper implements DialogInterface.OnClickListener, View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Assigned only after the dialog is shown; the OK handler dismisses through this reference.
     */
    private Dialog mDialog;

    private ExplorerDirectoryAdapter mExplorerAdapter;
    private TextView mPath;
    private ListView mExplorerList;
    private Button mSwitchProfileBtn;

    /**
     * The browse filter limits both the listed entries and the roots offered by the switch button,
     * while the select filter decides whether OK accepts the current folder.
     */
    private AbsFileFilter mFilterToBrowse, mFilterToSelect;

    /**
     * Receives the current folder once OK is accepted.
     */
    private Consumable mPickListener;

    /**
     * A null entry, or a link chain that resolves to null, leaves the list, path and button label
     * unchanged.
     */
    final void browse(ExplorerEntry directory) {
        // Follow links to their target; a broken link ends up as null
        while (directory != null && directory.isLink()) {
            directory = directory.getSrcLink(this);
        }

        if (directory != null) {
            mExplorerAdapter.setCurrentDirectory(directory);
            mPath.setText(directory.getName());

            // The button names the group the folder belongs to: network for remote and network
            // entries, cloud for cloud entries, and device for everything else.
            if (directory instanceof RemoteEntry
                    || directory instanceof NetworkRootDirectory
                    || directory instanceof NetworkProfileEntry)
                mSwitchProfileBtn.setText(R.string.network);
            else if (directory instanceof CloudEntry
                    || directory instanceof CloudProfileEntry
                    || directory instanceof CloudRootEntry)
                mSwitchProfileBtn.setText(R.string.cloud);
            else
                mSwitchProfileBtn.setText(R.string.device);
        }
    }

    /**
     * Must run after mFilterToBrowse is set, because the filter is handed to the adapter here, and
     * before browse, which needs the adapter and the views.
     */
    private View createView(Context context) {
        View contentView = ResourceHelper.getInflater(context).inflate(R.layout.dialog_destination, null);

        mExplorerAdapter = new ExplorerDirectoryAdapter(context);
        mExplorerList = (ListView) contentView.findViewById(R.id.list_directory);
        mExplorerList.setAdapter(mExplorerAdapter);
        mExplorerList.setOnItemClickListener(this);
        mPath = (TextView) contentView.findViewById(R.id.text_path);
        mSwitchProfileBtn = (Button) contentView.findViewById(R.id.btn_switch_samba);
        mSwitchProfileBtn.setOnClickListener(this);
        mExplorerAdapter.setFilter(mFilterToBrowse);
        contentView.findViewById(R.id.btn_up).setOnClickListener(this);

        return contentView;
    }

    /**
     * Lists the explorer root's children, filtered when a filter is given, as a quick action panel
     * under the anchor. Item n maps to roots.get(n), so the panel entries are added in the same
     * order as the filtered list.
     */
    private void showActionPanel(View anchor, final IOnFileLoadListener listener, AbsFileFilter filter) {
        try {
            ArrayList<ExplorerEntry> files = ExplorerRootEntry.getInstance(this).getChilds(DestinationDialog.this);
            final ArrayList<ExplorerEntry> roots = filter != null ? filter.filter(files) : files;
            QuickActionPanel quickAction = new QuickActionPanel(this);
            for (ExplorerEntry entry : roots) {
                quickAction.addAction(entry.getName(), -1);
            }
            quickAction.setOnActionItemClickListener(new QuickActionPanel.OnActionItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    listener.onLoad(roots.get(position));
                }
            });
            quickAction.show(anchor);
        } catch (Exception e) {
        }
    }

    /**
     * Fields are assigned before createView reads the browse filter, and browsing starts only
     * after mDialog is set.
     */
    public static void showDialog(Context context,
                                  String title,
                                  ExplorerEntry browseTo,
                                  AbsFileFilter browseFilter,
                                  AbsFileFilter selectFilter,
                                  Consumable onSetPath) {

        DestinationDialog dialog = new DestinationDialog(context);
        dialog.mFilterToBrowse = browseFilter;
        dialog.mFilterToSelect = selectFilter;
        dialog.mPickListener = onSetPath;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialog.createView(context));
        builder.setTitle(title);
        // Registering this instance makes the dialog create an OK button; that button's click
        // handling is replaced after show.
        builder.setPositiveButton(android.R.string.ok, dialog);
        builder.setNegativeButton(android.R.string.cancel, null);
        AlertDialog ad = builder.create();
        // AlertDialog creates its buttons when it is shown, so the window layout and the OK button
        // lookup below come after show.
        ad.show();

        // Set the dialog's size
        int dialogSize = context.getResources().getDimensionPixelSize(R.dimen.dialog_width);
        // The boolean resource chooses between a square window that is dialog_width on each side
        // and a window of that width at full height.
        if (context.getResources().getBoolean(R.bool.should_display_dialog)) {
            ad.getWindow().setLayout(dialogSize, dialogSize);
        } else {
            ad.getWindow().setLayout(dialogSize, LayoutParams.MATCH_PARENT);
        }

        // Save dialog's reference to control dismiss.
        dialog.mDialog = ad;
        // The OK button leaves the dismissing to onClick, so a rejected directory keeps the picker
        // open.
        final DestinationDialog picker = dialog;
        ad.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picker.onClick(picker.mDialog, Dialog.BUTTON_POSITIVE);
            }
        });

        // Init browsing task
        dialog.browse(browseTo);
    }

    /**
     * Private, so instances come only from showDialog.
     */
    private DestinationDialog(Context base) {
        super(base);
    }

    /**
     * Only OK is handled, because Cancel was registered without a listener. An accepted folder
     * dismisses the dialog and is passed to mPickListener; a rejected one shows a toast and the
     * dialog stays open.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case Dialog.BUTTON_POSITIVE:

                ExplorerEntry currentDir = mExplorerAdapter.getCurrentDirectory();
                if (mFilterToSelect.isValid(currentDir)) {
                    mDialog.dismiss();
                    mPickListener.consume(mExplorerAdapter.getCurrentDirectory());
                } else {

                    SuperToast.showMessage(this, R.string.err_invalid_directory);
                    return;
                }

                break;
        }
    }

    /**
     * The switch button opens the root panel and browses to the chosen root. The up button
     * resolves the parent asynchronously; a null parent leaves the view unchanged, and a failure
     * shows its message.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_switch_samba) {
            showActionPanel(v, new IOnFileLoadListener() {
                @Override
                public void onLoad(ExplorerEntry directory) {
                    browse(directory);
                }
            }, mFilterToBrowse);

        } else if (v.getId() == R.id.btn_up) {
            FileUtils.getParentAsync(this, mExplorerAdapter.getCurrentDirectory(), new TaskCallBack.SimpleTaskCallback<ExplorerEntry>() {
                @Override
                public void onSuccess(ExplorerEntry outPut) {
                    if (outPut != null) {
                        browse(outPut);
                    }
                }

                @Override
                public void onFail(Throwable e) {
                    SuperToast.showError(getBaseContext(), e.getMessage());
                    e.printStackTrace();
                }

            });
        }
    }

    /**
     * Tapping a row browses into that entry, and browse follows it if it is a link.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ExplorerEntry directory = mExplorerAdapter.getItem(position);
        browse(directory);
    }
}
