/*
 * Supplies rows for a directory listing and keeps them in step with the current directory and
 * display settings. Directory, config and hidden-file changes queue a refresh message. When that
 * message runs, refresh either clears the list and starts BrowseTask to reload entries, or starts
 * thumbnail generation. While a reload is running for a directory that shows loading, the adapter
 * reports one loading row, and results are applied only if they belong to the newest load of the
 * still-current directory. Rows are inflated per view type and filled through ViewHolder, and
 * thumbnails that arrive later are patched into the visible rows.
 */
package com.mivavan.filemanager.android.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.LogicEntry;
import com.mivavan.explorercore.fs.action.ActionEntry;
import com.mivavan.explorercore.util.asynctask.TaskCallBack;
import com.mivavan.filemanager.R;
import com.mivavan.filemanager.android.engine.ExplorerConfig;
import com.mivavan.filemanager.android.engine.ThumbGenerator;
import com.mivavan.filemanager.android.engine.filesystem.special.NetworkProfileEntry;
import com.mivavan.filemanager.android.engine.task.BrowseTask;

import java.util.ArrayList;

import vn.lmchanh.lib.drawable.FastBitmapDrawable;
import vn.lmchanh.lib.drawable.SizedDrawable;

public class ExplorerAdapter extends ExplorerBaseAdapter {

    /**
     * Row view type ids must run from 0 to getViewTypeCount() - 1. getViewTypeCount returns
     * VIEW_LOADING + 1, which is 5, so VIEW_LOADING must stay the largest.
     */
    private static final int VIEW_LOADING = 4;
    private static final int VIEW_GRID = 3;
    private static final int VIEW_COMPACT = 2;
    private static final int VIEW_ADVENCED = 1;
    private static final int VIEW_SIMPLE = 0;

    private static final int WHAT_REFRESH = 0xa7;
    /**
     * Stays 0 until refreshIconSize sees a known style code. An unknown code leaves the previous
     * size in place.
     */
    private int mIconSize = 0;

    public static interface OnLoadStatusListener {
        void onStatusChange(boolean isLoading);
    }

    private OnLoadStatusListener mLoadListener;

    /**
     * Set when a reload starts and cleared by the callback for the current directory. getCount,
     * getItemId, getItemViewType and isEmpty all read it.
     */
    private boolean mIsLoading;
    /**
     * Incremented for each reload. Each callback captures its own value, so only the newest load's
     * results pass the check in onSuccess.
     */
    private int mRefreshId;
    private int mCurrentViewStyle;
    /**
     * These hold the flags of the queued refresh, so a newer request that replaces it can merge
     * them in.
     */
    private boolean mPendingLoad;
    private boolean mPendingThumb;

    /**
     * The no-argument Handler posts to the looper of the thread that builds the adapter, so
     * refresh runs after the current call returns. arg1 and arg2 carry the two flags as 1 or 0.
     */
    private Handler mRefreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WHAT_REFRESH) {
                refresh(msg.arg1 == 1, msg.arg2 == 1);
            }
        }
    };

    public ExplorerAdapter(Context context) {
        super(context);

        setupThumbGenerator(true, -1, ThumbGenerator.ThumbSize.PREFER_MAXSIZE, new ThumbGenerator.OnThumbLoadListener() {

            @Override
            public void onLoad(ThumbGenerator.FileThumbPair value) {
                if (getAdapterView() != null) {
                    // Only rows between the first and last visible positions exist as child views.
                    // For example, with first visible 10 and pos 12, the holder comes from child
                    // 12 - 10 = 2. Rows off screen pick up the thumbnail later through getDrawable
                    // when they are bound.
                    int firstItem = getAdapterView().getFirstVisiblePosition();
                    int lastItem = getAdapterView().getLastVisiblePosition();
                    int pos = getPosition(value.getName());
                    if (pos >= firstItem && pos <= lastItem) {
                        ViewHolder holder = (ViewHolder) getAdapterView().getChildAt(pos - firstItem).getTag();
                        // The bitmap is wrapped at the current mIconSize square, matching icons
                        // built in getDrawable.
                        Drawable icon = new SizedDrawable(new FastBitmapDrawable(value.getValue()), mIconSize, mIconSize);
                        holder.fillIcon(icon);
                    }
                }
            }

            @Override
            public void onFinish() {
            }

        });
    }

    @Override
    public void SetCurrentDirectory(ExplorerEntry currentDirectory) {
        super.SetCurrentDirectory(currentDirectory);
        // A new directory always needs both a fresh listing and fresh thumbnails.
        requestRefresh(true, true);// reload list and thumbnails
    }

    public void highLight(ExplorerEntry f) {

    }

    /**
     * Any pending refresh is dropped, so back-to-back calls collapse into the last one. Its flags
     * are added to the dropped ones, so a queued reload is kept.
     */
    private void requestRefresh(boolean forceLoad, boolean forceGenThumns) {
        if (mRefreshHandler.hasMessages(WHAT_REFRESH)) {
            mRefreshHandler.removeMessages(WHAT_REFRESH);
            // For example, requestRefresh(true, false) followed by requestRefresh(false, true)
            // before the handler runs leaves one message carrying (true, true).
            forceLoad |= mPendingLoad;
            forceGenThumns |= mPendingThumb;
        }
        // The merged flags are stored so that a later request can fold them in again.
        mPendingLoad = forceLoad;
        mPendingThumb = forceGenThumns;

        Message msg = new Message();
        msg.what = WHAT_REFRESH;
        msg.arg1 = forceLoad ? 1 : 0;
        msg.arg2 = forceGenThumns ? 1 : 0;

        mRefreshHandler.sendMessage(msg);
    }

    private void refresh(boolean forceLoad, boolean forceGenThumns) {

        ExplorerEntry toLoad = getCurrentDirectory();

        // With no directory set there is nothing to load, and the request is dropped.
        if (toLoad == null) {
            return;
        }

        if (forceLoad) {
            // The id is captured here, before the task starts, so the callback can tell whether a
            // newer load has replaced it.
            final int refreshId = ++mRefreshId;
            TaskCallBack.SimpleTaskCallback<ArrayList<ExplorerEntry>> callback = new TaskCallBack.SimpleTaskCallback<ArrayList<ExplorerEntry>>() {

                @Override
                public void onSuccess(ArrayList<ExplorerEntry> result) {
                    // Results of an older load, or for a directory that is no longer current, are
                    // dropped.
                    if (refreshId == mRefreshId && toLoad.equals(getCurrentDirectory())) {

                        mIsLoading = false;
                        dispatchLoadStatus(mIsLoading);

                        addAll(result);
                    }

                    // The error state is cleared on every success callback, including one whose
                    // results were dropped above.
                    if (mErrorListener != null) {
                        mErrorListener.onErrorChanged(false);
                    }

                }

                @Override
                public void onFail(Throwable t) {
                    // The failure path checks only the directory, not the refresh id.
                    if (toLoad.equals(getCurrentDirectory())) {
                        mIsLoading = false;
                        handleException(t);
                        dispatchLoadStatus(mIsLoading);

                        if (mErrorListener != null) {
                            mErrorListener.onErrorChanged(true);

                        }
                    }
                }
            };
            // The loading flag is set and reported before clear(), so a directory that shows
            // loading reports one loading row instead of an empty list.
            mIsLoading = true;
            dispatchLoadStatus(mIsLoading);

            clear();
            // showHidden is passed to the task, so the hidden-file setting takes effect only
            // through a reload.
            BrowseTask.browse(getContext(), toLoad, showHidden, false, callback);
        } else if (forceGenThumns) {
            // Thumbnails are started here only when no reload is requested; a reload does not
            // start them in this method.
            startGerenatingThumb(true);
        }
    }

    public void setLoadStatusListener(OnLoadStatusListener listener) {
        this.mLoadListener = listener;
    }

    private void dispatchLoadStatus(boolean isLoading) {
        // Status is reported only for directories that ask for a loading indicator. The current
        // directory must be set when this runs.
        if (getCurrentDirectory().shouldShowLoading() && mLoadListener != null) {
            mLoadListener.onStatusChange(isLoading);
        }
    }

    /**
     * Styles 201, 202 and 204 share thumb_size, 203 uses the extra-small size and 205 the big one.
     * Any other code leaves mIconSize unchanged.
     */
    private void refreshIconSize(int viewStype) {
        switch (viewStype) {
        case 202:
        case 201:
        case 204:
            mIconSize = (int) getResources().getDimension(R.dimen.thumb_size);
            break;
        case 203:
            mIconSize = (int) getResources().getDimension(R.dimen.thumb_size_extra_small);
            break;
        case 205:
            mIconSize = (int) getResources().getDimension(R.dimen.thumb_size_big);
            break;
        }
    }

    /* ------------Public methods------------------- */

    public void setConfig(ExplorerConfig config) {
        refreshIconSize(config.viewType);

        boolean forceReload = false;
        boolean forceThumb = false;

        if (mCurrentViewStyle != config.viewType) {
            // Thumbnails are regenerated only when moving into or out of style 205, because only
            // that change switches the generator's max size. For example, 201 to 204 keeps them,
            // while 204 to 205 regenerates them.
            if (mCurrentViewStyle == 205 || config.viewType == 205) {
                forceThumb = true;
            }
            mCurrentViewStyle = config.viewType;
            if (mCurrentViewStyle == 205) {
                mThumbGenegator.setMaxSize((int) getContext().getResources().getDimension(R.dimen.thumb_size_big));
            } else {
                mThumbGenegator.setMaxSize((int) getContext().getResources().getDimension(R.dimen.thumb_size));
            }
            notifyDataSetChanged();
        }

        // A SimpleViewConfig applies only the view style; its sort and hidden-file values are
        // ignored.
        if (!(config instanceof ExplorerConfig.SimpleViewConfig)) {
            if (mCurrentSortType != config.sortType) {
                mCurrentSortType = config.sortType;
                forceReload = true;
            }
            if (mSortAsc != config.sortAsc) {
                mSortAsc = config.sortAsc;
                forceReload = true;
            }

            // Showing or hiding hidden files changes which entries exist, so both the listing and
            // the thumbnails are redone.
            if (showHidden != config.showHidden) {
                showHidden = config.showHidden;
                forceReload = true;

                forceThumb = true;
            }
        }

        // The refresh is queued even when both flags are false. Such a refresh does nothing unless
        // it merges with a pending one.
        requestRefresh(forceReload, forceThumb);
    }

    public ExplorerConfig getConfig() {

        // Each call returns a new snapshot, so changing it has no effect until it is passed back
        // to setConfig.
        ExplorerConfig config = new ExplorerConfig();
        config.viewType = mCurrentViewStyle;
        config.sortType = mCurrentSortType;
        config.sortAsc = mSortAsc;
        config.showHidden = showHidden;
        return config;
    }

    public void setSort(int sortType, boolean asc) {
        // A change of sort type or direction resorts, and asc is stored in mSortAsc.
        if (mCurrentSortType != sortType || mSortAsc != asc) {
            mCurrentSortType = sortType;
            mSortAsc = asc;
            // The entries are reordered through the base sort, without a reload or a queued
            // refresh.
            sort(mCurrentSortType, asc);
        }
    }

    public int getCurrentSort() {
        return mCurrentSortType;
    }

    public void setViewStyle(int viewStyle) {
        refreshIconSize(viewStyle);

        // As in setConfig, thumbnails are regenerated only when the change crosses style 205.
        // Other style changes just rebind rows with the new layout.
        if (mCurrentViewStyle == 205 || viewStyle == 205) {
            mCurrentViewStyle = viewStyle;
            if (mCurrentViewStyle == 205) {
                mThumbGenegator.setMaxSize((int) getContext().getResources().getDimension(R.dimen.thumb_size_big));
            } else {
                mThumbGenegator.setMaxSize((int) getContext().getResources().getDimension(R.dimen.thumb_size));
            }
            requestRefresh(false, true);
        } else {
            mCurrentViewStyle = viewStyle;
            if (mCurrentViewStyle == 205) {
                mThumbGenegator.setMaxSize((int) getContext().getResources().getDimension(R.dimen.thumb_size_big));
            } else {
                mThumbGenegator.setMaxSize((int) getContext().getResources().getDimension(R.dimen.thumb_size));
            }
        }

        // Rebinding makes getItemViewType pick the new layout, and getView inflate it, for each
        // row.
        notifyDataSetChanged();
    }

    public int getCurrentViewStyle() {
        return mCurrentViewStyle;
    }

    public void setShowHidden(boolean showHidden) {
        // This always reloads, even if the value is unchanged, whereas setConfig reloads only on a
        // change.
        this.showHidden = showHidden;
        requestRefresh(true, true);
    }

    public boolean getShowHidden() {
        return this.showHidden;
    }

    @Override
    public boolean isEmpty() {
        // While loading, the list never counts as empty.
        return !mIsLoading && super.isEmpty();
    }

    @Override
    public int getCount() {
        // During a reload of a directory that shows loading, exactly one row, the loading row, is
        // reported.
        return mIsLoading && getCurrentDirectory().shouldShowLoading() ? 1 : super.getCount();
    }

    @Override
    public long getItemId(int position) {
        return mIsLoading && getCurrentDirectory().shouldShowLoading() ? -1 : super.getItemId(position);
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_LOADING + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (mIsLoading && getCurrentDirectory().shouldShowLoading())
            return VIEW_LOADING;

        switch (mCurrentViewStyle) {
        case 201:
            return VIEW_SIMPLE;
        case 202: {
            ExplorerEntry file = getFile(position);
            // In style 202, logic entries other than network profiles use the simple row; every
            // other entry gets the detailed row.
            if (file instanceof LogicEntry && !(file instanceof NetworkProfileEntry)) {
                return VIEW_SIMPLE;
            }
            return VIEW_ADVENCED;
        }
        case 203:
            return VIEW_COMPACT;
        case 204:
        case 205:
            return VIEW_GRID;
        // Unknown style codes fall back to the simple row.
        default:
            return VIEW_SIMPLE;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // ListView hands back a convertView of the same view type, so the holder cast in each
        // builder matches the layout it was inflated from.
        switch (getItemViewType(position)) {
        case VIEW_LOADING:
            return getLoadingView(convertView);
        case VIEW_SIMPLE:
            return getSimpleListView(position, convertView);
        case VIEW_ADVENCED:
            return getAdvanceListView(position, convertView);
        case VIEW_COMPACT:
            return getCompactListView(position, convertView);
        case VIEW_GRID:
            return getGridListView(position, convertView);
        default:
            return null;
        }
    }

    private View getGridListView(int position, View convertView) {

        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.grid_item_explorer, null);

            // The grid holder sets only mFileName, because fillIcon draws the grid icon above the
            // name as a compound drawable.
            holder = new ViewHolder(getContext(), VIEW_GRID);

            holder.mFileName = (TextView) convertView.findViewById(R.id.text_file_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        fillBackground(position, convertView);

        ExplorerEntry file = getFile(position);
        Drawable icon = getDrawable(file, getResources(), mIconSize);

        holder.fillInfos(file, icon);

        return convertView;
    }

    private View getAdvanceListView(int position, View convertView) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_explorer_detail, null);

            holder = new ViewHolder(getContext(), VIEW_ADVENCED);

            // Only the detailed layout has a separate ImageView and permission and date fields.
            holder.mIcon = (ImageView) convertView.findViewById(R.id.image_icon);
            holder.mFileName = (TextView) convertView.findViewById(R.id.list_item_file_name);
            holder.mFileSize = (TextView) convertView.findViewById(R.id.list_item_size);
            holder.mFilePermission = (TextView) convertView.findViewById(R.id.list_item_permission);
            holder.mLastModified = (TextView) convertView.findViewById(R.id.list_item_last_modified);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        fillBackground(position, convertView);
        ExplorerEntry file = getFile(position);
        Drawable icon = getDrawable(file, getResources(), mIconSize);

        holder.fillInfos(file, icon);

        return convertView;
    }

    private View getCompactListView(int position, View convertView) {

        ViewHolder holder;

        if (convertView == null) {

            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_explorer_compact, null);
            holder = new ViewHolder(getContext(), VIEW_COMPACT);

            holder.mFileName = (TextView) convertView.findViewById(R.id.list_item_file_name);
            holder.mFileSize = (TextView) convertView.findViewById(R.id.list_item_size);

            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }
        fillBackground(position, convertView);

        ExplorerEntry file = getFile(position);
        Drawable icon = getDrawable(file, getResources(), mIconSize);

        holder.fillInfos(file, icon);

        return convertView;
    }

    private View getSimpleListView(int position, View convertView) {
        ViewHolder holder;

        if (convertView == null) {

            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_explorer_simple, null);
            holder = new ViewHolder(getContext(), VIEW_SIMPLE);
            holder.mFileName = (TextView) convertView.findViewById(R.id.list_item_file_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        fillBackground(position, convertView);
        ExplorerEntry file = getFile(position);
        Drawable icon = getDrawable(file, getResources(), mIconSize);

        holder.fillInfos(file, icon);

        return convertView;
    }

    private View getLoadingView(View convertView) {
        // The loading row carries no data, so a recycled view is returned as is.
        return convertView == null ? LayoutInflater.from(getContext()).inflate(R.layout.list_item_loading, null) : convertView;
    }

    /**
     * Caches the child views of one row. mViewStyle is one of the VIEW_ type ids, and only the
     * fields that type's builder sets are non-null.
     */
    private static class ViewHolder {

        TextView mFileName;
        ImageView mIcon;
        TextView mFileSize;
        TextView mFilePermission;
        TextView mLastModified;
        Context mContext;
        int mViewStyle;

        ViewHolder(Context context, int viewStyle) {
            mContext = context;
            mViewStyle = viewStyle;
        }

        private void fillInfos(ExplorerEntry file, Drawable icon) {

            fillIcon(icon);

            // cases fall through: richer styles also fill the fields of simpler ones
            switch (mViewStyle) {
            case VIEW_ADVENCED:
                // The detailed style fills permission and modified time, then falls through to
                // size and name.
                mFilePermission.setText(file.getPermission());
                mLastModified.setText(file.getLastModifiedTime());
            case VIEW_COMPACT:
                mFileSize.setText(getFileSize(file));
            case VIEW_SIMPLE:
            case VIEW_GRID:
                mFileName.setText(file.getDisplayName());

                break;
            }
        }

        private void fillIcon(Drawable icon) {

            switch (mViewStyle) {
            case VIEW_SIMPLE:
            case VIEW_COMPACT:
                // The simple and compact styles draw the icon left of the name, and the grid style
                // above it.
                mFileName.setCompoundDrawables(icon, null, null, null);
                break;
            case VIEW_ADVENCED:
                mIcon.setImageDrawable(icon);
                break;
            case VIEW_GRID:
                mFileName.setCompoundDrawables(null, icon, null, null);
                break;
            }
        }

        private String getFileSize(ExplorerEntry file) {
            // Directories and action entries show an empty size; files get a human-readable size
            // from Formatter.formatFileSize.
            return !file.isFile() ? "" : file instanceof ActionEntry ? "" : Formatter.formatFileSize(mContext, file.getSize());
        }

    }

    /**
     * Uses the generated thumbnail when thumbnails are enabled and getThumb has one for the entry;
     * otherwise it uses the entry's icon resource. Both are scaled to a size by size square. A row
     * first bound with the type icon is updated by onLoad once its thumbnail arrives.
     */
    private Drawable getDrawable(ExplorerEntry file, Resources res, int size) {
        if ((mGenThumb) && (mThumbGenegator != null)) {
            Bitmap bitmap = mThumbGenegator.getThumb(file);
            if (bitmap != null) {
                return new SizedDrawable(new FastBitmapDrawable(bitmap), size, size);
            }
        }
        return new SizedDrawable(res.getDrawable(file.getIconResId()), size, size);
    }
}
