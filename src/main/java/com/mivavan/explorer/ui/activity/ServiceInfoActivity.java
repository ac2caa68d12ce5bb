/*
 * Shows the copy service's task history and keeps it current. Rows come from the database through
 * loadData. Once the CopyService binding connects, start, progress, finish, cancel and fail
 * callbacks add rows, store progress and update statuses in ServiceInforAdapter. mItems is the
 * list that backs the adapter, so changes to it only show after notifyDataSetChanged. A row's
 * delete icon either cancels a running or pending task through the binder after confirmation or
 * deletes the task's database record. Tapping a completed row opens its local destination.
 */
package com.mivavan.explorer.ui.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.ExplorerTaskInfo;
import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.db.DbHelper;
import com.mivavan.explorer.core.fs.local.FileEntry;
import com.mivavan.explorer.core.fs.local.LocalEntry;
import com.mivavan.explorer.core.fs.service.CopyService;
import com.mivavan.explorer.core.fs.service.TaskListener;
import com.mivavan.explorer.core.fs.service.TaskProgressListener;
import com.mivavan.explorer.engine.service.ProcessItems;
import com.mivavan.explorer.utils.DialogUtil;
import com.mivavan.explorer.utils.ResourceHelper;
import com.mivavan.explorer.utils.ServiceBindingHelper;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ServiceInfoActivity extends BaseActivity.BaseDialogActivity implements View.OnClickListener, AdapterView.OnItemClickListener, TaskListener,
        TaskProgressListener {

    /**
     * Raw list of ExplorerTaskInfo objects; the adapter was given this same list object, so edits
     * here change what it shows.
     */
    private ArrayList mItems = new ArrayList();
    private ServiceInforAdapter mAdapter;
    private ListView mList;
    private DbHelper mHelper;

    /**
     * Rebuilds both the list and the id lookup in mTaskMap from the database, so update()
     * afterwards finds the fresh objects. It must run after mAdapter exists.
     */
    private void loadData() {
        mItems.clear();
        mItems.addAll(mHelper.queryAllTasks());
        mAdapter.mTaskMap.clear();
        for (ExplorerTaskInfo info : (ArrayList<ExplorerTaskInfo>) mItems) {
            mAdapter.mTaskMap.put((int) info.id, info);
        }
        mAdapter.notifyDataSetChanged();
    }

    private void viewEntry(final ExplorerTaskInfo taskInfo) {
        // Only local destinations are opened; for any other protocol the tap does nothing.
        ProtocolType type = ProtocolType.createProtocol(taskInfo.dest.getPath());
        String path = taskInfo.dest.getPath();
        if (type.isLocal()) {
            final LocalEntry entry = new FileEntry(path);

            try {
                File file = new File(entry.getPath());
                // Directories get the app's own directory MIME type; files use the entry's MIME
                // type.
                String mimeStr = file.isDirectory() ? "vnd.android.cursor.dir/vnd.mivavan.directory" : entry.getMIMEStr();
                Uri uri = Uri.fromFile(file);
                startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, mimeStr).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (Throwable e) {
                // If starting the first intent throws, it retries with the raw path and a wildcard
                // type, and gives up without a message if that fails too.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(entry.getPath()), "*/*")
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (Throwable ee) {
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_clear) {
            // Completed tasks are removed from the database, then the whole list is reloaded.
            mHelper.removeAllComplete();
            loadData();
        } else if (v.getId() == R.id.text_title) {
            onBackPressed();
        } else {
            // The only other views wired to this listener are the rows' delete icons, whose tag
            // getView sets to the row's task.
            final ExplorerTaskInfo info = (ExplorerTaskInfo) v.getTag();
            // running (5) or pending (4) tasks need confirmation before being cancelled
            if (info.status == 5 || info.status == 4) {
                DialogInterface.OnClickListener processor = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // Positive cancels the task through the service and then falls through
                            // to dismiss; negative only dismisses.
                            case DialogInterface.BUTTON_POSITIVE:
                                if (info != null)
                                    mBinder.getController().cancel(info.id);
                            case DialogInterface.BUTTON_NEGATIVE:
                                dialog.dismiss();
                                break;
                        }
                    }
                };

                DialogUtil.showConfirm(this, R.string.mivavan_explorer, R.string.confirm_service_item_cancel, processor);
            } else {
                // Any other status deletes the record by _id and removes the row from the list
                // directly, without a reload.
                mHelper.getInstance(this).delete("_id=?", new String[] {
                    Long.toString(info.id)
                });
                mItems.remove(info);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_info);

        Button title = (Button) findViewById(R.id.text_title);
        ResourceHelper.Themes.setupCompoundDrawable(this, title, R.drawable.ic_back, 0, 0, 0);
        title.setOnClickListener(this);

        mHelper = DbHelper.getInstance(getApplicationContext());
        mList = (ListView) findViewById(R.id.list_service_info);
        mList.setEmptyView(findViewById(R.id.text_empty));
        mList.setOnItemClickListener(this);

        mAdapter = new ServiceInforAdapter(this, this, mItems);
        mList.setAdapter(mAdapter);

        ImageView clearall = (ImageView) findViewById(R.id.btn_clear);
        ResourceHelper.Themes.setupImageViewIcon(this, clearall, R.drawable.ic_action_delete);
        clearall.setOnClickListener(this);
        // Rows load before binding starts, so the list is filled even before the service connects.
        loadData();
        mConnection.doBindService(this, CopyService.class);
    }

    CopyService.ServiceBinder mBinder;

    protected boolean mQueryProcessingFlasg = false;

    @Override
    protected void onDestroy() {
        // Both listeners are unregistered before unbinding, so the service stops calling back into
        // this destroyed activity.
        if (mConnection.isBound()) {
            mBinder.removeProgressListener(this);
            mBinder.removeListener(this);
            mConnection.doUnBindService(this);
        }
        super.onDestroy();
    }

    protected ServiceBindingHelper mConnection = new ServiceBindingHelper() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            super.onServiceConnected(name, service);
            // From here on the service reports task events to this activity's TaskListener and
            // TaskProgressListener methods.
            mBinder = (CopyService.ServiceBinder) service;
            mBinder.registerProgressListener(ServiceInfoActivity.this);
            mBinder.registerListener(ServiceInfoActivity.this);
        }

    };

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A position of -1 is ignored, and only completed tasks react to a tap.
        if (position != -1) {
            ExplorerTaskInfo info = (ExplorerTaskInfo) mAdapter.getItem(position);
            switch (info.status) {
                // completed
                case 2:
                    viewEntry(info);
                    break;
            }
        }
    }

    static class ServiceInforAdapter extends ArrayAdapter {
        /**
         * Date-only format in the default locale, used for each row's creation time.
         */
        DateFormat FORMATER = SimpleDateFormat.getDateInstance();
        /**
         * Maps the task id, cast to int, to the latest ProgressHolder from onProgress. Entries are
         * only ever added or replaced.
         */
        SparseArray mProgressMap = new SparseArray();
        /**
         * Maps the task id to the very object held in the list, so update() changes the row in
         * place.
         */
        SparseArray mTaskMap = new SparseArray();
        final ServiceInfoActivity activity;

        public ServiceInforAdapter(ServiceInfoActivity mServiceInfoActivity, Context context, ArrayList list) {
            super(context, 0, list);
            activity = mServiceInfoActivity;
            // mTaskMap only holds tasks passed here, through add() or by loadData(). update() changes
            // nothing for rows that reached the list another way.
            for (ExplorerTaskInfo info : (ArrayList<ExplorerTaskInfo>) list) {
                mTaskMap.put((int) info.id, info);
            }
        }

        @Override
        public void add(Object object) {
            // Routes ArrayAdapter's untyped add through the typed add, so every insertion is
            // de-duplicated.
            add((ExplorerTaskInfo) object);
        }

        public void add(ExplorerTaskInfo object) {
            // A task already present with the same id, e.g. one loaded from the database and then
            // reported by onTaskStarted, is not added twice; the existing object is kept.
            ExplorerTaskInfo nextTask = (ExplorerTaskInfo) mTaskMap.get((int) object.id);
            if (nextTask == null) {
                super.add(object);
                mTaskMap.put((int) object.id, object);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder h;
            // Row views are inflated once and their widgets are cached in an ItemHolder tag. Each
            // new row's delete icon sends its clicks to the activity's onClick.
            if (convertView == null) {
                convertView = ResourceHelper.getInflater(getContext()).inflate(R.layout.service_info_item, null);
                h = new ItemHolder();
                h.icon = (ImageView) convertView.findViewById(R.id.icon_type);
                h.src = (TextView) convertView.findViewById(R.id.text_title);
                h.status = (TextView) convertView.findViewById(R.id.text_status);
                h.lastModified = (TextView) convertView.findViewById(R.id.text_last_modified);
                h.clear = (ImageView) convertView.findViewById(R.id.action_delete);
                h.processing = (ProgressBar) convertView.findViewById(R.id.processing);
                h.clear.setOnClickListener(activity);
                ResourceHelper.Themes.setupImageViewIcon(getContext(), h.clear, R.drawable.ic_action_delete);
                convertView.setTag(h);
            } else {
                h = (ItemHolder) convertView.getTag();
            }

            ExplorerTaskInfo item = (ExplorerTaskInfo) getItem(position);
            if (item != null) {
                h.icon.setImageResource(item.src.getIconResId());
                TaskProgressListener.ProgressHolder progress;
                switch (item.status) {
                    // completed
                    case 2:
                        h.status.setText(R.string.status_successful);
                        h.processing.setVisibility(View.GONE);
                        break;
                    // failed
                    case 3:
                        h.status.setText(activity.getString(R.string.status_failed) + ": " + item.reason);
                        h.processing.setVisibility(View.GONE);
                        break;
                    // pending
                    case 4:
                        h.status.setText(R.string.status_pending);
                        h.processing.setVisibility(View.GONE);
                        break;
                    // running
                    case 5:
                        h.src.setText(ProcessItems.getInstance().getName(item.id));
                        h.status.setText(R.string.status_running);
                        h.processing.setVisibility(View.VISIBLE);
                        progress = (TaskProgressListener.ProgressHolder) mProgressMap.get((int) item.id);
                        // With a known total the bar is determinate, e.g. total 200 and progressed
                        // 50 shows a quarter filled. With no progress yet or a zero total it spins
                        // indeterminately.
                        if (progress != null && progress.total > 0) {
                            h.processing.setIndeterminate(false);
                            h.processing.setMax((int) progress.total);
                            h.processing.setProgress((int) progress.progressed);
                        } else {
                            h.processing.setIndeterminate(true);
                        }
                        break;
                    // cancelled
                    case 1:
                        h.status.setText(R.string.status_cancel);
                        h.processing.setVisibility(View.GONE);
                        break;
                }
            }

            h.src.setText(item.title);
            // The task is stored on the delete icon so onClick knows which row was tapped.
            h.clear.setTag(item);
            h.lastModified.setText(FORMATER.format(new Date(item.createdTime)));

            return convertView;
        }

        static class ItemHolder {
            ImageView clear;
            TextView lastModified, status, src;
            ImageView icon;
            ProgressBar processing;
        }

        /**
         * Only the status is copied into the stored object. A task id not in mTaskMap changes
         * nothing, though the list still redraws.
         */
        public void update(ExplorerTaskInfo info) {
            ExplorerTaskInfo nextTask = (ExplorerTaskInfo) mTaskMap.get((int) info.id);
            if (nextTask != null)
                nextTask.status = info.status;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onTaskStarted(ExplorerTaskInfo info) {
        // Adds the new task only if its id is not already listed.
        mAdapter.add(info);
    }

    @Override
    public void onProgress(ExplorerTaskInfo info, ProgressHolder progress) {
        // Stores the latest progress by id and redraws, so the running row's bar advances.
        mAdapter.mProgressMap.put((int) info.id, progress);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onTaskFinished(ExplorerTaskInfo info) {
        // Finish, cancel and fail each only update the status of the row that is already listed.
        mAdapter.update(info);
    }

    @Override
    public void onTaskCancelled(ExplorerTaskInfo info) {
        mAdapter.update(info);
    }

    @Override
    public void onTaskFailed(ExplorerTaskInfo info, Throwable t) {
        mAdapter.update(info);
    }
}
