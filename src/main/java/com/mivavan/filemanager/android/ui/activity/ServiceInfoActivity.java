/*
 * Shows the remote copy jobs stored in the database as a list, newest first, with each row's
 * status, colour and progress. The static item list and adapter are shared by every instance and
 * by the static methods updateData and UpdateProcessing, so other components can add or refresh
 * rows while the screen is open. loadData fills the list on a background thread, and the adapter
 * draws each row from it. A tap on a row's delete icon either asks to cancel a pending or running
 * job or deletes a finished one. A tap on the row itself offers to resubmit a failed or cancelled
 * job, or opens a completed one. mSelectedItem carries the tapped entry from the click handler to
 * the dialog callback that acts on it.
 */
package com.mivavan.filemanager.android.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivavan.filemanager.android.engine.ExplorerPreference;
import com.mivavan.filemanager.android.engine.database.RDbHelper;
import com.mivavan.filemanager.android.extension.ExtensionManager;
import com.mivavan.filemanager.android.ui.dialog.DialogUtil;
import com.mivavan.filemanager.utils.ResourceHelper;
import com.mivavan.filemanager.utils.receiver.ProcessItems;
import com.mivavan.remote.R;
import com.mivavan.remote.model.RemoteServiceEntry;
import com.mivavan.remote.util.ServiceIntents;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ServiceInfoActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Dialog ids passed to showDialog and matched in onCreateDialog.
     */
    private static final int DIALOG_CANCEL_CONFIRM = 1;
    private static final int DIALOG_RESUBMIT_CONFIRM = 2;


    public static final long INVALID_TOTAL = -1;
    public static final int INVALID_PROCESSING = -1;
    public static final long INVALID_ID = -1;
    /**
     * The adapter wraps this same list object, so changing it and then calling
     * notifyDataSetChanged is how rows are added, replaced or removed.
     */
    public static ArrayList<RemoteServiceEntry> mItems = new ArrayList<RemoteServiceEntry>();
    public static HashMap<Long, ProcessItems> mProcessMap = new HashMap<Long, ProcessItems>();
    private static RDbHelper mHelper;
    /**
     * Static so the static update methods can reach the live adapter without an activity
     * reference; it is reset in onDestroy.
     */
    private static ServiceInforAdapter mAdapter;
    private ListView mList;
    /**
     * Set by a click and read later by a dialog button callback, so it must stay set until the
     * dialog is answered.
     */
    private RemoteServiceEntry mSelectedItem;
    protected boolean mQueryProcessingFlasg = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so that the inflated views
        // use it.
        setTheme(ExplorerPreference.getInstance().getTheme());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.service_info_activity);
        mHelper = RDbHelper.getInstance(getApplicationContext());
        mList = (ListView) findViewById(R.id.list);
        mList.setEmptyView(findViewById(R.id.empty));
        mList.setOnItemClickListener(this);
        // The adapter is handed the shared mItems list itself, not a copy, which is why the later
        // in-place edits show up in the list.
        mAdapter = new ServiceInforAdapter(this, mItems);
        mList.setAdapter(mAdapter);

        loadData();
    }

    /**
     * Queries every entry ordered by _last_modified descending off the UI thread, then swaps the
     * rows in on the UI thread in onPostExecute.
     */
    private void loadData() {
        new AsyncTask<Void, Void, ArrayList<RemoteServiceEntry>>() {
            @Override
            protected ArrayList<RemoteServiceEntry> doInBackground(
                    Void... params) {
                ArrayList<RemoteServiceEntry> result = mHelper.query(
                        "_last_modified DESC ",
                        null, null);
                return result;
            }

            @Override
            protected void onPostExecute(ArrayList<RemoteServiceEntry> items) {
                // Clearing first makes each load replace the rows rather than append to them, so
                // reloading never duplicates entries; a null result leaves the list empty.
                mItems.clear();
                if (items != null) {
                    mItems.addAll(items);
                }
                UpdateProcessing();
            }
        }.execute();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_CANCEL_CONFIRM:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // setCancelable(false) stops the back key from dismissing the dialog, so only the
                // Yes or No button closes it.
                builder.setTitle(R.string.remote_service_name)
                        .setMessage(R.string.service_item_cancel_confirm)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int id) {
                                        cancelSelectedItem();
                                    }
                                })
                        .setNegativeButton(android.R.string.no,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int id) {
                                        dialog.cancel();
                                    }
                                });
                dialog = builder.create();
                break;
            case DIALOG_RESUBMIT_CONFIRM:
                AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                builder2.setTitle(R.string.remote_service_name)
                        .setMessage(R.string.service_item_resubmit_confirm)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int id) {
                                        resubmitSelectedItem(mSelectedItem);
                                    }
                                })
                        .setNegativeButton(android.R.string.no,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int id) {
                                        dialog.cancel();
                                    }
                                });
                dialog = builder2.create();
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Re-queues a copy with the same source, destination and flag as the stored entry. The
     * installed check runs before the compatibility check, so a missing extension shows the
     * install prompt instead of the incompatibility error.
     */
    protected void resubmitSelectedItem(RemoteServiceEntry selectedItem) {
        // Check extension install or not
        if (!ExtensionManager.isExtensionInstalled(this, selectedItem.type)) {
            ExtensionManager.showLibraryRequiredDialog(this, selectedItem.type);
            return;
        }

        // Check extension compatible or not
        if (!ExtensionManager.isExtensionCompatible(this, selectedItem.type)) {
            DialogUtil.showError(this, R.string.plugin_incompatible);
            return;
        }

        ServiceIntents.submitCopy(this, selectedItem.src, selectedItem.dest,
                selectedItem.flag, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The static adapter is cleared only if this instance created it, so destroying an older
        // instance after a newer one has started leaves the newer adapter in place.
        if (mAdapter != null && mAdapter.mContext == this) {
            mAdapter = null;
        }
        super.onDestroy();
    }

    /**
     * Redraws the rows from mItems. It does nothing when no adapter is set, for example after the
     * screen is destroyed.
     */
    public static void UpdateProcessing() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Re-reads one entry by id from the database. With add true it is inserted at index 0, keeping
     * the newest-first order; otherwise it replaces the entry that indexOf finds through
     * RemoteServiceEntry equality, and an entry not in the list is ignored.
     */
    public static void updateData(long serviceId, boolean add) {
        RDbHelper rDbHelper = RDbHelper.getInstance(null);
        RemoteServiceEntry rService = rDbHelper
                .query(serviceId);
        if (add) {
            mItems.add(0, rService);
        } else {
            int index = mItems.indexOf(rService);
            if (index >= 0) {
                mItems.set(index, rService);
            }
        }

        UpdateProcessing();
    }

    /**
     * A non-static inner class, so it can use the activity's layout inflater and getString and
     * register the activity as the click listener for each row's delete icon.
     */
    class ServiceInforAdapter extends ArrayAdapter<RemoteServiceEntry> {

        private DateFormat FORMATER;
        Context mContext;

        public ServiceInforAdapter(Context context,
                ArrayList<RemoteServiceEntry> items) {
            super(context, 0, items);
            mContext = context;
            // Formats the date only, with no time, in the default style for the current locale.
            FORMATER = SimpleDateFormat.getDateInstance();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            // View-holder pattern: a new row is inflated once and its child views are cached in
            // its tag, so a recycled row skips the findViewById lookups.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.service_info_item, null);
                holder = new ItemHolder();
                holder.icon = (ImageView) convertView
                        .findViewById(R.id.icon_type);
                holder.src = (TextView) convertView.findViewById(R.id.text_local);
                holder.dest = (TextView) convertView.findViewById(R.id.text_remote);
                holder.status = (TextView) convertView
                        .findViewById(R.id.text_status);
                holder.lastModified = (TextView) convertView
                        .findViewById(R.id.text_last_modified);

                holder.clear = (ImageView) convertView
                        .findViewById(R.id.action_delete);
                holder.processing = (ProgressBar) convertView
                        .findViewById(R.id.processing);
                // The listener is attached only when the row is inflated; which entry a click
                // refers to comes from the icon's tag, which is reset on every bind.
                holder.clear.setOnClickListener(ServiceInfoActivity.this);
                holder.clear.setImageResource(R.drawable.ic_delete);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            RemoteServiceEntry entry = getItem(position);
            if (entry != null) {
                // Picks the folder icon by backend: the four network protocols get the network
                // icon, the two cloud services get the cloud icon, and anything else gets the
                // plain folder icon.
                switch (entry.type) {
                    case SMB:
                    case FTP:
                    case FTPS:
                    case SFTP:
                        holder.icon.setImageResource(R.drawable.mimetype_dir_network);
                        break;
                    case DROPBOX:
                    case BOX:
                        holder.icon.setImageResource(R.drawable.mimetype_dir_cloud);
                        break;
                    default:
                        holder.icon.setImageResource(R.drawable.mimetype_dir);
                }

                holder.src.setText(entry.getDisplaySrc());
                holder.dest.setText(entry.getDisplayDest());
                // onClick reads this tag to learn which entry's delete icon was tapped.
                holder.clear.setTag(entry);

                holder.lastModified.setText(FORMATER
                        .format(new Date(entry.lastmodifiedTime)));
                // status: 1 failed, 2 cancelled, 3 pending, 4 running, 5 completed
                switch (entry.status) {
                    // Failed: the status text joins the label with the stored reason, for example
                    // "<failed label>: <reason>".
                    case 1: {
                        int color = mContext.getResources().getColor(
                                R.color.status_failed_text_color);
                        holder.src.setTextColor(color);
                        holder.dest.setTextColor(color);
                        holder.status.setText(getString(R.string.status_failed)
                                + ": " + entry.reason);
                        holder.processing.setVisibility(View.GONE);
                    }
                    break;
                    case 2: {
                        int color = mContext.getResources().getColor(
                                R.color.status_cancel_text_color);
                        holder.src.setTextColor(color);
                        holder.dest.setTextColor(color);
                        holder.status.setText(R.string.status_cancel);
                        holder.processing.setVisibility(View.GONE);
                    }
                    break;
                    case 3: {
                        int color = mContext.getResources().getColor(
                                R.color.status_pending_text_color);
                        holder.src.setTextColor(color);
                        holder.dest.setTextColor(color);
                        holder.status.setText(R.string.status_pending);
                        holder.processing.setVisibility(View.GONE);
                    }
                    break;
                    // Running: the source line shows the name ProcessItems reports for this job. A
                    // percent above 0, say 42, sets a determinate bar at 42, while 0 or less shows
                    // an indeterminate bar.
                    case 4: {
                        int color = mContext.getResources().getColor(
                                R.color.status_running_text_color);
                        String name = ProcessItems.getInstance().getName(entry.id);
                        holder.src.setText(name);
                        holder.src.setTextColor(color);
                        holder.dest.setTextColor(color);
                        holder.status.setText(R.string.status_running);
                        int percent = ProcessItems.getInstance().getProcess(entry.id);
                        holder.processing.setVisibility(View.VISIBLE);
                        if (percent > 0) {
                            holder.processing.setIndeterminate(false);
                            holder.processing.setProgress(percent);
                        } else {
                            holder.processing.setIndeterminate(true);
                        }
                    }
                    break;
                    case 5: {
                        int color = ResourceHelper.getThemeColor(mContext,
                                R.attr.explorerTextColor);
                        holder.src.setTextColor(color);
                        holder.dest.setTextColor(color);
                        holder.status.setText(R.string.status_successful);
                        holder.processing.setVisibility(View.GONE);
                    }
                    break;
                    default:
                        break;
                }
            }

            return convertView;
        }

        private class ItemHolder {
            TextView src;
            TextView dest;
            TextView status;
            TextView lastModified;
            ImageView icon;
            ImageView clear;
            ProgressBar processing;
        }
    }

    /**
     * Sends a remove request for the selected entry's id and type through ServiceIntents. It does
     * nothing if nothing is selected.
     */
    protected void cancelSelectedItem() {
        if (mSelectedItem != null) {
            ServiceIntents
                    .submitRemove(this.getApplicationContext(), mSelectedItem.id, mSelectedItem.type);
        }
    }

    private void viewEntry(RemoteServiceEntry rService) {
        try {
            // Check extension install or not
            if (!ExtensionManager.isExtensionInstalled(this, rService.type)) {
                ExtensionManager.showLibraryRequiredDialog(this, rService.type);
                return;
            }

            // Check extension compatible or not
            if (!ExtensionManager.isExtensionCompatible(this, rService.type)) {
                DialogUtil.showError(this, R.string.plugin_incompatible);
                return;
            }

            String mime;
            Uri uri;
            if (new File(rService.dest).isDirectory()) {
                mime = "vnd.android.cursor.dir/vnd.mivavan.directory";

                if (rService.dest != null
                        && rService.dest.startsWith("file://")) {
                    uri = Uri.parse(rService.dest);
                } else {
                    uri = Uri.parse("file://" + rService.dest);
                }
            } else {
                mime = rService.minetype;
                uri = Uri.parse(rService.dest);
            }

            Intent i = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, mime)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(i);
        } catch (Throwable e) {
            // The retry with a wildcard type lets any app that can view the URI handle it; if that
            // also throws, the error is dropped and nothing opens.
            try {
                Intent i = new Intent(Intent.ACTION_VIEW).setDataAndType(
                        Uri.parse(rService.dest), "*/*").setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            } catch (Throwable e2) { // no compatible application
            }
        }
    }

    public void onClick(View view) {
        // Handles a tap on a row's delete icon; the entry comes from the tag set in getView.
        RemoteServiceEntry rService = (RemoteServiceEntry) view.getTag();
        // running or pending entries ask for cancellation, others are deleted
        if ((rService.status == 4)
                || (rService.status == 3)) {
            mSelectedItem = rService;
            showDialog(DIALOG_CANCEL_CONFIRM);
        } else {
            // Deletes the database row by id and then removes it from the in-memory list, so the
            // row disappears without a reload.
            RDbHelper.getInstance(this)
                    .delete("_id=?",
                            new String[] { Long.toString(rService.id) });
            mItems.remove(rService);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position,
            long id) {
        if (position != AdapterView.INVALID_POSITION) {
            RemoteServiceEntry rService = mAdapter.getItem(position);

            // Status 1 or 2 offers to resubmit and status 5 opens the result. Status 3 or 4 only
            // records the selection, with no dialog.
            switch (rService.status) {
                case 1:
                case 2:
                    mSelectedItem = rService;
                    showDialog(DIALOG_RESUBMIT_CONFIRM);
                    break;
                case 5:
                    viewEntry(rService);
                    break;
                case 3:
                case 4:
                    mSelectedItem = rService;
                    break;
                default:
                    break;
            }
        }
    }
}
