/*
 * Browses the SMB network from its root and lets the user pick a server, which is returned as a
 * profile. onCreate starts a QueryTask that walks workgroups recursively in the background. Each
 * server it finds is reported with its resolved IP through the callback set in executeQuery and
 * appended to QueryAdapter. Tapping a row cancels the scan and finishes the activity with that
 * server wrapped in a Profile, and onDestroy also cancels the scan. The progress bar stays visible
 * until the task succeeds or fails.
 */
package com.mivavan.explorer.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.fs.remote.Profile;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack;
import com.mivavan.explorer.utils.ResourceHelper;
import com.mivavan.explorer.utils.SuperToast;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivavan.explorer.core.util.MiscUtils;
import com.mivavan.explorer.core.util.asynctask.BaseTask;

import java.util.ArrayList;

import jcifs.UniAddress;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

public class QueryDomainActivity extends BaseActivity.BaseDialogActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private QueryTask mQuery;
    private ListView mQueryList;
    ProgressBar mProgress;
    QueryAdapter mQueryAdapter;

    /**
     * Clears earlier results before starting, so a new query never mixes with old rows. The
     * returned task is kept in mQuery so it can be cancelled later.
     */
    private QueryTask executeQuery(QueryHolder queryHolder) {
        mQueryAdapter.clear();
        QueryTask queryTask = new QueryTask(this);
        queryTask.setCallback(new TaskCallBack.LazyTaskCallback<QueryHolder, Void>() {
            // Each QueryHolder published by scan() becomes one list row, in the order it was
            // found.
            public void onReport(QueryHolder value) {
                mQueryAdapter.add(value);
            }

            public void onSuccess(Void result) {
                mProgress.setVisibility(View.GONE);
            }

            // A failure hides the progress bar and shows the exception message; rows already
            // reported stay in the list.
            public void onFail(Throwable e) {
                e.printStackTrace();
                mProgress.setVisibility(View.GONE);
                SuperToast.showError(QueryDomainActivity.this, e.getMessage());
            }
        }).executeOnExecutor(queryHolder);
        mProgress.setVisibility(View.VISIBLE);
        return queryTask;
    }

    public void onClick(View v) {
        if (v.getId() == R.id.text_title) {
            onBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_network);
        Button title = (Button) findViewById(R.id.text_title);
        ResourceHelper.Themes.setupCompoundDrawable(this, title, R.drawable.ic_back, 0, 0, 0);
        title.setOnClickListener(this);
        mQueryList = (ListView) findViewById(R.id.list_scan_network);
        mProgress = (ProgressBar) findViewById(R.id.progress_scanning);

        mQueryList.setOnItemClickListener(this);
        mQueryAdapter = new QueryAdapter(this);
        mQueryList.setAdapter(mQueryAdapter);
        // An empty holder has a null mQuery, so doInBackground falls back to the bare SMB scheme
        // and the scan starts at the network root.
        mQuery = executeQuery(new QueryHolder());
    }

    @Override
    protected void onDestroy() {
        if (mQuery != null) {
            mQuery.cancel(false);
        }
        super.onDestroy();
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // cancel(false) does not interrupt the worker; scan() stops at its next isCancelled()
        // check.
        if (mQuery != null) {
            mQuery.cancel(false);
        }
        QueryHolder item = (QueryHolder) parent.getItemAtPosition(position);
        // The picked server becomes an SMB profile with empty user and password, returned under
        // the "com.mivavan.filemanager/profile" extra.
        Profile p = new Profile(ProtocolType.SMB, item.mIp, item.mName, "", "");

        Intent intent = new Intent();
        intent.putExtra("com.mivavan.filemanager/profile", p);
        setResult(RESULT_OK, intent);
        finish();
    }

    static class QueryTask extends BaseTask<QueryHolder, QueryHolder, Void> {
        public QueryTask(Context context) {
            super(context);
        }

        /**
         * Depth-first walk that checks for cancellation at every entry, so a cancelled scan stops
         * before visiting the next member. Types other than workgroup and server fall through the
         * switch, so shares and files are never listed.
         */
        private void scan(SmbFile smbFile, String path) throws SmbException {
            if (isCancelled())
                return;

            switch (smbFile.getType()) {
                // workgroup: descend into its members
                case 2:
                    SmbFile[] lists = smbFile.listFiles();
                    for (SmbFile list : lists) {
                        scan(list, smbFile.getName());
                    }
                    break;
                // server: resolve its address and report it
                case 4:
                    // Any failure to resolve a server's address is swallowed, so one unreachable
                    // host does not end the walk; that server is simply not reported.
                    try {
                        QueryHolder h = new QueryHolder(smbFile.getName());
                        UniAddress smbHandle = UniAddress.getByName(smbFile.getServer());
                        h.mIp = smbHandle.getHostAddress();

                        publishProgress(h);
                    } catch (Exception e) {
                    }
                    // The 25 ms pause follows every server, whether or not it was reported.
                    MiscUtils.trySleep(25);
                    break;
            }
        }

        @Override
        protected Void doInBackground(QueryHolder... params) {
            try {
                // Only the first holder is read; its mQuery, if set, replaces the network root as
                // the starting URL. The walk uses anonymous NTLM credentials.
                String smbServer = TextUtils.isEmpty(params[0].mQuery) ? ProtocolType.SMB.getScheme() : params[0].mQuery;
                SmbFile root = new SmbFile(smbServer, NtlmPasswordAuthentication.ANONYMOUS);
                scan(root, "ROOT");
            } catch (Throwable e) {
                fail(e);
            }

            return null;
        }
    }

    static class QueryHolder {
        String mName, mIp, mQuery;
        QueryHolder() {
        }
        QueryHolder(String start) {
            mName = start.replace("/", "");
            mQuery = "smb://" + start;
        }
    }

    static class QueryAdapter extends ArrayAdapter {

        public QueryAdapter(Context context) {
            // The resource id 0 is never used for inflation, because getView inflates its own row
            // layout.
            super(context, 0, 0, new ArrayList<QueryHolder>());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            QueryHolder item = (QueryHolder) getItem(position);

            ViewHolder holder;
            // Recycled rows reuse the ViewHolder stored in their tag, which avoids repeated
            // findViewById calls.
            if (convertView == null) {
                convertView = ResourceHelper.getInflater(getContext()).inflate(R.layout.list_item_network_item, null);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.text_item_name);
                holder.ip = (TextView) convertView.findViewById(R.id.text_item_ip);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.name.setText(item.mName);
            holder.ip.setText(item.mIp);
            return convertView;
        }

        static class ViewHolder {
            TextView ip, name;
        }
    }
}
