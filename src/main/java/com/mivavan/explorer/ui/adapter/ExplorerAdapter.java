/*
 * Shows a directory's entries in a list or grid. Entries are loaded in the background through
 * BrowseTask, and each row uses one of seven layouts chosen from the current view style. Each
 * entry's text is bound to its row, and its icon comes from the shared thumbnail cache or from an
 * IconLoader started for it. Directory, hidden-file and config changes post a message to
 * RefreshHandler, which calls refresh on its looper. Each refresh bumps a counter so that only the
 * newest browse result replaces the items. The fling state kept by onScrollStateChanged is read by
 * every ViewHolder: uncached thumbnails are not requested during a fling, and visible rows reload
 * their icons when it ends.
 */
package com.mivavan.explorer.ui.adapter;

import android.content.Context;
import android.graphics.PorterDuff.Mode;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.FILETYPE;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.LogicEntry;
import com.mivavan.explorer.core.fs.PhantomEntry;
import com.mivavan.explorer.core.fs.WrapperEntry;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack.SimpleTaskCallback;
import com.mivavan.explorer.core.util.drawable.FastBitmapDrawable;
import com.mivavan.explorer.core.util.drawable.SingleTransitionDrawable;
import com.mivavan.explorer.core.util.drawable.SizedDrawable;
import com.mivavan.explorer.engine.ExplorerCache.ThumbCache;
import com.mivavan.explorer.engine.ExplorerConfig;
import com.mivavan.explorer.engine.ExplorerConfig.SimpleViewConfig;
import com.mivavan.explorer.engine.ExplorerPreference;
import com.mivavan.explorer.engine.IconLoader;
import com.mivavan.explorer.engine.IconLoader.Consumer;
import com.mivavan.explorer.engine.filesystem.special.AppEntry;
import com.mivavan.explorer.engine.filesystem.special.NetworkProfileEntry;
import com.mivavan.explorer.engine.task.BrowseTask;
import com.mivavan.explorer.utils.ResourceHelper;
import com.mivavan.explorer.utils.ViewAnimator;
import com.mivavan.explorer.utils.ViewerHelper;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class ExplorerAdapter extends ExplorerBaseAdapter implements OnScrollListener {
    /**
     * onPrepareLoading is called from the browse callback's onPreExecute and onLoaded from its
     * onPostExecute; neither call checks whether that browse is still the current one.
     */
    public interface OnLoadListener {
        void onLoaded();

        void onPrepareLoading();
    }

    /**
     * Receives true when a refresh starts and false when a current result or failure arrives, but
     * only for directories whose shouldShowLoading is true.
     */
    public interface OnLoadStatusListener {
        void onStatusChange(boolean loading);
    }

    /**
     * The adapter is held through a SoftReference, so a queued message doesn't keep it strongly
     * reachable; if it has been collected the message is dropped. The no-argument Handler
     * constructor binds to the looper of the thread that builds the adapter, so refresh runs on
     * that thread.
     */
    static class RefreshHandler extends Handler {
        SoftReference mAdapter;

        RefreshHandler(ExplorerAdapter adapter) {
            this.mAdapter = new SoftReference(adapter);
        }

        /**
         * The path string may be null, because setCurrentDirectory, setShowHidden and setConfig
         * post null with option 0.
         */
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            if (b != null) {
                ExplorerAdapter adapter = (ExplorerAdapter) this.mAdapter.get();
                if (adapter != null) {
                    adapter.refresh(b.getString("PARAMETER1"), b.getInt("PARAMETER2"));
                }
            }
        }
    }

    /**
     * One holder is created per inflated row and stored as the row's tag, so recycled rows skip
     * the view lookups. mViewStyle is the item view type 0 to 6 from getItemViewType, not the 201
     * to 207 style code. View fields that a layout lacks stay null. As a Consumer, the holder is
     * handed to IconLoader, and the loaded drawable comes back through consume.
     */
    class ViewHolder extends Consumer<ExplorerEntry, Drawable> implements OnClickListener {
        ImageView mBtn;
        TextView mFileName;
        TextView mFilePermission;
        TextView mFileSize;
        ImageView mIcon;
        int mIconSize;
        TextView mLastModified;
        /**
         * Used only by styles without an ImageView (0, 2 and 3). It is created on first use and
         * attached once to the name as a compound drawable; later icons are swapped into the same
         * SizedDrawable.
         */
        SizedDrawable mDrawable = null;
        final int mViewStyle;

        ViewHolder(int viewStyle, int size) {
            this.mViewStyle = viewStyle;
            this.mIconSize = size;
        }

        /**
         * For styles 1, 4, 5 and 6, real thumbnails fill the ImageView with CENTER_CROP, while
         * generic icons and APK entries are centered whole. Other styles draw into a square
         * SizedDrawable of mIconSize pixels, placed left of the name for 0 and 2 and above it for
         * 3.
         */
        private void fillIcon(ExplorerEntry file, Drawable d, boolean thumbnable) {
            switch (this.mViewStyle) {
                case 1:
                case 4:
                case 5:
                case 6: {
                    if (!thumbnable || file.getType() == FILETYPE.APK) {
                        this.mIcon.setScaleType(ScaleType.CENTER_INSIDE);
                    } else {
                        this.mIcon.setScaleType(ScaleType.CENTER_CROP);
                    }
                    this.mIcon.setImageDrawable(d);
                    break;
                }
                default:
                    if (this.mDrawable == null) {
                        this.mDrawable = new SizedDrawable(this.mIconSize, this.mIconSize);
                        switch (this.mViewStyle) {
                            case 0:
                            case 2:
                                this.mFileName.setCompoundDrawables(this.mDrawable, null, null, null);
                                break;
                            case 3:
                                this.mFileName.setCompoundDrawables(null, this.mDrawable, null, null);
                                break;
                        }
                    }
                    // Compact style 2 never crops, even when it is given a cached drawable.
                    if (this.mViewStyle == 2 || !thumbnable || file.getType() == FILETYPE.APK) {
                        this.mDrawable.setDrawable(d, ScaleType.CENTER_INSIDE);
                    } else {
                        this.mDrawable.setDrawable(d, ScaleType.CENTER_CROP);
                    }
                    break;
            }
        }

        final void fillInfos(ExplorerEntry f) {
            // Cases fall through so richer styles also fill the fields of simpler ones
            switch (this.mViewStyle) {
                case 1:
                    this.mLastModified.setText(f.getLastModifiedTime());
                case 6:
                    this.mFilePermission.setText(f.getPermission());
                    // The entry is stored on the info button, which is the view onClick passes to
                    // showContextMenuForChild.
                    this.mBtn.setTag(f);
                case 2:
                case 4:
                    this.mFileSize.setText(f.getSecondaryInfo(ExplorerAdapter.this.mContext));
                case 0:
                case 3:
                    this.mFileName.setText(f.getName());
                    break;
                case 5:
                    String info = f.getSecondaryInfo(ExplorerAdapter.this.mContext);
                    if (TextUtils.isEmpty(info)) {
                        this.mFileSize.setVisibility(View.GONE);
                    } else {
                        this.mFileSize.setVisibility(View.VISIBLE);
                        this.mFileSize.setText(info);
                    }
                    this.mFileName.setText(f.getName());
                    this.mBtn.setTag(f);
                    break;
            }
            loadIcon(f);
        }

        /**
         * Style 2 and entries that are not thumbable get only the generic resource icon. Otherwise
         * a cache hit, looked up by entry and icon size, is shown and the method returns. On a
         * miss outside a fling, an IconLoader is started and its result arrives later in consume,
         * while the generic icon is shown meanwhile. On a miss during a fling, only the generic
         * icon is shown, and onScrollStateChanged calls this method again once the fling stops.
         */
        final void loadIcon(ExplorerEntry f) {
            boolean thumbable = true;
            if (this.mViewStyle == 2 || !f.isThumbable()) {
                thumbable = false;
            }
            if (thumbable) {
                FastBitmapDrawable d = ExplorerAdapter.this.mCache.get(IconLoader.getKey(f, this.mIconSize));
                if (d != null) {
                    fillIcon(f, d, true);
                    return;
                } else if (!ExplorerAdapter.this.mScrolling) {
                    new IconLoader(ExplorerAdapter.this.mContext, this, ExplorerAdapter.this.mCache, ExplorerAdapter.this.mIsMultiThread).start(f, this.mIconSize);
                }
            }
            fillIcon(f, ExplorerAdapter.this.mResources.getDrawable(f.getIconResId()), false);
        }

        /**
         * Image-view styles fade the loaded icon in over 500 ms; compound-drawable styles swap it
         * in with no animation.
         */
        protected void consume(ExplorerEntry file, Drawable icon) {
            switch (this.mViewStyle) {
                case 1:
                case 4:
                case 5:
                case 6: {
                    SingleTransitionDrawable d = new SingleTransitionDrawable(icon);
                    fillIcon(file, d, true);
                    // The ImageView is set as the drawable's callback, so each transition frame
                    // invalidates it and gets redrawn.
                    d.setCallback(this.mIcon);
                    d.startTransition(500);
                    return;
                }
                default:
                    fillIcon(file, icon, true);
                    return;
            }
        }

        /**
         * Only rows with an info button (view types 1, 5 and 6) register this listener.
         */
        public void onClick(View v) {
            if (v.getId() == R.id.btn_item_info) {
                ExplorerAdapter.this.mAdapterView.showContextMenuForChild(v);
            }
        }
    }

    /**
     * Holds the style code (201 to 207 in the cases handled here), which getItemViewType maps to a
     * row layout.
     */
    private int mCurrentViewStyle;
    OnLoadListener mOnLoadListener;
    /**
     * True only while the view is flinging (scroll state 2); a touch drag leaves it false, so
     * icons still load during a drag.
     */
    boolean mScrolling = false;
    ThumbCache mCache;
    /**
     * Read once from the copy multi-thread preference and passed to every IconLoader this adapter
     * starts.
     */
    boolean mIsMultiThread;
    private final RefreshHandler mRefreshHandler;
    /**
     * Icon size in pixels, set by refreshIconSize and starting at 0. Each holder copies it when
     * created, so holders that already exist keep the size they were built with.
     */
    private int mIconSize = 0;
    private OnLoadStatusListener mLoadListener;
    /**
     * Set at the start of refresh and cleared only by a failure or result that is still current;
     * isEmpty reads it.
     */
    boolean mIsLoading;
    /**
     * Incremented by each refresh; each browse callback captures the value it started with, and
     * onSuccess compares the two.
     */
    private int mRefreshId;

    /**
     * The thumbnail cache comes from ThumbCache.getInstance. The handler is created here, so
     * refreshes run on the thread that constructs the adapter.
     */
    public ExplorerAdapter(Context context) {
        super(context);
        this.mCache = ThumbCache.getInstance(context);
        this.mRefreshHandler = new RefreshHandler(this);
        this.mIsMultiThread = ExplorerPreference.isCopyMultiThread(context);
    }

    /**
     * Reads getCurrentDirectory without a null check; every caller here runs only after that
     * directory was seen to be non-null.
     */
    final void dispatchLoadStatus(boolean loading) {
        if (getCurrentDirectory().shouldShowLoading() && this.mLoadListener != null) {
            this.mLoadListener.onStatusChange(loading);
        }
    }

    /**
     * Detail rows (type 1) are the only layout with a last-modified field. The dot drawable is
     * mutated before tinting so the color filter applies only to this copy. A theme color of 0 is
     * treated as not found, and the dot is left untinted.
     */
    private View getAdvanceListView(int position, View v) {
        ViewHolder holder;
        if (v == null) {
            v = inflateItem(R.layout.list_item_explorer_detail);
            holder = new ViewHolder(1, this.mIconSize);
            holder.mIcon = (ImageView) v.findViewById(R.id.image_icon);
            holder.mFileName = (TextView) v.findViewById(R.id.list_item_file_name);
            holder.mFileSize = (TextView) v.findViewById(R.id.list_item_secondary_info);
            holder.mFilePermission = (TextView) v.findViewById(R.id.list_item_permission);
            holder.mLastModified = (TextView) v.findViewById(R.id.list_item_last_modified);
            holder.mBtn = (ImageView) v.findViewById(R.id.btn_item_info);
            holder.mBtn.setOnClickListener(holder);
            Drawable d = this.mResources.getDrawable(R.drawable.item_dot_indic).mutate();
            int color = ResourceHelper.Themes.getThemeColor(this.mContext, android.R.attr.textColorPrimary);
            if (color != 0) {
                d.setColorFilter(color, Mode.SRC_IN);
            }
            holder.mBtn.setImageDrawable(d);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        fillBackground(position, v);
        holder.fillInfos(getItem(position));
        return v;
    }

    /**
     * Card rows (type 6) fill every field that detail rows do except last-modified. The dot takes
     * the card text color instead of the primary text color.
     */
    private View getCardView(int position, View convertView) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflateItem(R.layout.grid_item_explorer_card);
            holder = new ViewHolder(6, this.mIconSize);
            holder.mIcon = (ImageView) convertView.findViewById(R.id.image_icon);
            holder.mFileName = (TextView) convertView.findViewById(R.id.list_item_file_name);
            holder.mFileSize = (TextView) convertView.findViewById(R.id.list_item_secondary_info);
            holder.mFilePermission = (TextView) convertView.findViewById(R.id.list_item_permission);
            holder.mBtn = (ImageView) convertView.findViewById(R.id.btn_item_info);
            holder.mBtn.setOnClickListener(holder);
            Drawable d = this.mResources.getDrawable(R.drawable.item_dot_indic).mutate();
            int color = ResourceHelper.Themes.getThemeColor(this.mContext, R.attr.mainTextColorCard);
            if (color != 0) {
                d.setColorFilter(color, Mode.SRC_IN);
            }
            holder.mBtn.setImageDrawable(d);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        fillBackground(position, convertView);
        holder.fillInfos(getItem(position));
        return convertView;
    }

    /**
     * Compact rows (type 2) have only name and secondary-info views; their icon is a compound
     * drawable on the name, and it is never a thumbnail.
     */
    private View getCompactListView(int position, View v) {
        ViewHolder holder;
        if (v == null) {
            v = inflateItem(R.layout.list_item_explorer_compact);
            holder = new ViewHolder(2, this.mIconSize);
            holder.mFileName = (TextView) v.findViewById(R.id.list_item_file_name);
            holder.mFileSize = (TextView) v.findViewById(R.id.list_item_secondary_info);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        fillBackground(position, v);
        holder.fillInfos(getItem(position));
        return v;
    }

    /**
     * Grid rows (type 3) bind only the name, with the icon drawn above it as a compound drawable.
     */
    private View getGridListView(int position, View v) {
        ViewHolder holder;
        if (v == null) {
            v = inflateItem(R.layout.grid_item_explorer);
            holder = new ViewHolder(3, this.mIconSize);
            holder.mFileName = (TextView) v.findViewById(R.id.text_file_name);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        fillBackground(position, v);
        holder.fillInfos(getItem(position));
        return v;
    }

    /**
     * Simple rows (type 0) bind only the name, with the icon drawn to its left.
     */
    private View getSimpleListView(int position, View v) {
        ViewHolder holder;
        if (v == null) {
            v = inflateItem(R.layout.list_item_explorer_simple);
            holder = new ViewHolder(0, this.mIconSize);
            holder.mFileName = (TextView) v.findViewById(R.id.list_item_file_name);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        fillBackground(position, v);
        holder.fillInfos(getItem(position));
        return v;
    }

    /**
     * Thumbnail rows (type 4) have an ImageView, a name and secondary info, but no info button.
     */
    private View getThumbView(int position, View v) {
        ViewHolder holder;
        if (v == null) {
            v = inflateItem(R.layout.grid_item_explorer_thumb);
            holder = new ViewHolder(4, this.mIconSize);
            holder.mFileName = (TextView) v.findViewById(R.id.text_file_name);
            holder.mIcon = (ImageView) v.findViewById(R.id.image_icon);
            holder.mFileSize = (TextView) v.findViewById(R.id.list_item_secondary_info);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        fillBackground(position, v);
        holder.fillInfos(getItem(position));
        return v;
    }

    /**
     * Tile rows (type 5) hide the secondary-info view when the entry returns empty text, and their
     * dot uses the card text color.
     */
    private View getTilesView(int position, View v) {
        ViewHolder holder;
        if (v == null) {
            v = inflateItem(R.layout.grid_item_explorer_tiles);
            holder = new ViewHolder(5, this.mIconSize);
            holder.mIcon = (ImageView) v.findViewById(R.id.image_icon);
            holder.mFileName = (TextView) v.findViewById(R.id.list_item_file_name);
            holder.mFileSize = (TextView) v.findViewById(R.id.list_item_secondary_info);
            holder.mBtn = (ImageView) v.findViewById(R.id.btn_item_info);
            holder.mBtn.setOnClickListener(holder);
            Drawable d = this.mResources.getDrawable(R.drawable.item_dot_indic).mutate();
            int color = ResourceHelper.Themes.getThemeColor(this.mContext, R.attr.mainTextColorCard);
            if (color != 0) {
                d.setColorFilter(color, Mode.SRC_IN);
            }
            holder.mBtn.setImageDrawable(d);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        fillBackground(position, v);
        holder.fillInfos(getItem(position));
        return v;
    }

    /**
     * Clears the items right away, so while loading the view is empty and isEmpty reports the
     * directory's shouldShowLoading. The directory and refresh id are captured so that late
     * callbacks can be recognized.
     */
    final void refresh(final String highlightPath, final int option) {
        if (getCurrentDirectory() != null) {
            final ExplorerEntry currentDirectory = getCurrentDirectory();
            // With two quick refreshes, ids 1 and 2 are captured; if browse 1 finishes last, its
            // onSuccess sees 1 != 2 and discards its files.
            final int refreshId = ++this.mRefreshId;
            this.mIsLoading = true;
            dispatchLoadStatus(this.mIsLoading);
            clear();
            BrowseTask.browse(this.mContext, currentDirectory, this.mIsShowHidden, false, new SimpleTaskCallback<ArrayList<ExplorerEntry>>() {
                // Checks only that the directory is unchanged, not the refresh id; it then ends
                // loading and reports the error.
                public void onFail(Throwable exception) {
                    if (currentDirectory.equals(ExplorerAdapter.this.getCurrentDirectory())) {
                        ExplorerAdapter.this.mIsLoading = false;
                        ExplorerAdapter.this.dispatchLoadStatus(ExplorerAdapter.this.mIsLoading);
                        ExplorerAdapter.this.handleException(exception);
                        if (ExplorerAdapter.this.mErrorListener != null) {
                            ExplorerAdapter.this.mErrorListener.onErrorChanged(true);
                        }
                    }
                }

                public void onPostExecute() {
                    super.onPostExecute();
                    if (ExplorerAdapter.this.mOnLoadListener != null) {
                        ExplorerAdapter.this.mOnLoadListener.onLoaded();
                    }
                }

                public void onPreExecute() {
                    super.onPreExecute();
                    if (ExplorerAdapter.this.mOnLoadListener != null) {
                        ExplorerAdapter.this.mOnLoadListener.onPrepareLoading();
                    }
                }

                // Results are applied only if this is the latest browse and the directory is still
                // the one it started for. A reply for a directory that was left in the meantime
                // changes neither the items nor the loading state.
                public void onSuccess(ArrayList<ExplorerEntry> files) {
                    if (refreshId == ExplorerAdapter.this.mRefreshId && currentDirectory.equals(ExplorerAdapter.this.getCurrentDirectory())) {
                        ExplorerAdapter.this.mIsLoading = false;
                        ExplorerAdapter.this.dispatchLoadStatus(ExplorerAdapter.this.mIsLoading);
                        ExplorerAdapter.this.addAll(files);
                        // Fade in unless a grid scrolled to the highlighted entry
                        boolean flag = true;
                        // The option bits only matter when a path is given: 4 toggles selection of
                        // that entry, and 2 selects it and scrolls to it. Option 6 does both, and
                        // option 0 or an empty path does neither. Both toggleSelect and
                        // getPosition are given a PhantomEntry built from the path.
                        if (!(TextUtils.isEmpty(highlightPath) || option == 0)) {
                            ExplorerEntry v = new PhantomEntry(highlightPath);
                            AdapterView listView;
                            int position;
                            if ((option & 4) != 0) {
                                ExplorerAdapter.this.toggleSelect(v);
                            }
                            if ((option & 2) != 0) {
                                listView = ExplorerAdapter.this.mAdapterView;
                                position = ExplorerAdapter.this.getPosition(v);
                                // A position of -1 means the path is not among the loaded entries,
                                // so nothing is selected or scrolled.
                                if (!(listView == null || position == -1)) {
                                    listView.setSelection(position);
                                    int next;
                                    if (listView instanceof GridView) {
                                        // A non-negative value from ViewerHelper.get for the path
                                        // is used as the grid's scroll target instead of the
                                        // entry's position. In both branches the fade-in is
                                        // skipped.
                                        next = ViewerHelper.get(highlightPath);
                                        if (next >= 0) {
                                            ((GridView) listView).smoothScrollToPosition(next);
                                            flag = false;
                                        } else {
                                            ((GridView) listView).smoothScrollToPosition(position);
                                            flag = false;
                                        }
                                    }
                                }
                            }
                        }
                        if (flag) {
                            ViewAnimator.animate(ExplorerAdapter.this.mContext, ExplorerAdapter.this.mAdapterView, R.anim.anim_fade_in_short, null);
                        }
                        if (ExplorerAdapter.this.mErrorListener != null) {
                            ExplorerAdapter.this.mErrorListener.onErrorChanged(false);
                        }
                    }
                }
            });
        }
    }

    /**
     * Styles 201, 202, 204 and 206 use the standard thumb size, 203 the extra-small size, 205 the
     * big size and 207 the card size. Any other value leaves mIconSize as it was.
     */
    private void refreshIconSize(int style) {
        switch (style) {
            case 201:
            case 202:
            case 204:
            case 206: {
                this.mIconSize = this.mResources.getDimensionPixelSize(R.dimen.thumb_size);
                return;
            }
            case 203:
                this.mIconSize = this.mResources.getDimensionPixelSize(R.dimen.thumb_size_extra_small);
                return;
            case 207: {
                this.mIconSize = this.mResources.getDimensionPixelSize(R.dimen.thumb_size_card);
                return;
            }
            case 205: {
                this.mIconSize = this.mResources.getDimensionPixelSize(R.dimen.thumb_size_big);
                return;
            }
            default:
                return;
        }
    }

    /**
     * Any pending refresh message is removed first, so calls made before the looper runs collapse
     * into one refresh that uses the last path and option. sendMessage queues even on the
     * handler's own thread, so the browse always starts after the current call returns.
     */
    private void requestRefresh(String path, int option) {
        if (this.mRefreshHandler.hasMessages(167)) {
            this.mRefreshHandler.removeMessages(167);
        }
        Message m = new Message();
        m.what = 167;
        Bundle b = new Bundle();
        b.putString("PARAMETER1", path);
        b.putInt("PARAMETER2", option);
        m.setData(b);
        this.mRefreshHandler.sendMessage(m);
    }

    /**
     * Calls the base setter rather than setCurrentDirectory, so only the request carrying the
     * highlight path and option is posted.
     */
    public void SetCurrentDirectory(ExplorerEntry file, String pathToBeSelected, int option) {
        super.setCurrentDirectory(file);
        requestRefresh(pathToBeSelected, option);
    }

    /**
     * Builds a new config from the current fields each time; changing the returned object does not
     * affect the adapter.
     */
    public ExplorerConfig getConfig() {
        return new ExplorerConfig(this.mCurrentSortType, this.mSortAsc, this.mSortFolderFirst, this.mCurrentViewStyle, this.mIsShowHidden);
    }

    public int getCurrentViewStyle() {
        return this.mCurrentViewStyle;
    }

    /**
     * Style 202 mixes two layouts. A LogicEntry that is not a NetworkProfileEntry, AppEntry or
     * WrapperEntry gets the simple layout 0, and every other entry gets the detail layout 1. Every
     * return value is between 0 and 6, which keeps it inside getViewTypeCount, so a recycled row
     * always returns to the getter that built its holder.
     */
    public int getItemViewType(int position) {
        switch (this.mCurrentViewStyle) {
            case 202:
                ExplorerEntry file = getItem(position);
                if (!(file instanceof LogicEntry) || ((file instanceof NetworkProfileEntry) || (file instanceof AppEntry) || (file instanceof WrapperEntry))) {
                    return 1;
                }
                return 0;
            case 203:
                return 2;
            case 204:
                return 3;
            case 205:
                return 4;
            case 206:
                return 5;
            case 207:
                return 6;
            default:
                return 0;
        }
    }

    /**
     * The default branch cannot be reached, because getItemViewType returns only 0 to 6.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case 0:
                return getSimpleListView(position, convertView);
            case 1:
                return getAdvanceListView(position, convertView);
            case 2:
                return getCompactListView(position, convertView);
            case 3:
                return getGridListView(position, convertView);
            case 4:
                return getThumbView(position, convertView);
            case 5:
                return getTilesView(position, convertView);
            case 6:
                return getCardView(position, convertView);
            default:
                return null;
        }
    }

    public int getViewTypeCount() {
        return 7;
    }

    /**
     * Reports the real item count, unlike isEmpty, which changes its answer while loading.
     */
    public boolean isContentEmpty() {
        return getCount() == 0;
    }

    /**
     * While loading, this returns the directory's shouldShowLoading rather than the item count, so
     * an AdapterView empty view shows only for directories that want a loading state.
     */
    public boolean isEmpty() {
        if (this.mIsLoading) {
            return getCurrentDirectory().shouldShowLoading();
        }
        return super.isEmpty();
    }

    /**
     * setViewStyle rebinds rows, and setSort only re-sorts the loaded items. setShowHidden always
     * posts a browse, even when the value has not changed.
     */
    public void loadSetting() {
        setViewStyle(ExplorerPreference.getViewStyle(this.mContext));
        setSort(ExplorerPreference.getSortType(this.mContext), ExplorerPreference.getSortOrder(this.mContext), ExplorerPreference.getSortFolderFirst(this.mContext));
        setShowHidden(ExplorerPreference.getShowHidden(this.mContext));
    }

    /**
     * Left empty, because icon loading depends only on scroll state changes.
     */
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Runs only when the fling state flips. When a fling ends, every visible child reloads its
     * icon. With first visible 10 and last visible 15, visibleCount is 5 and the loop covers
     * children 0 to 5, which are positions 10 to 15. It returns at the first position past
     * getCount, and skips children that have no holder tag.
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        boolean scrolling = scrollState == 2;
        if (this.mScrolling != scrolling) {
            this.mScrolling = scrolling;
            if (!this.mScrolling) {
                int firstVisible = view.getFirstVisiblePosition();
                int visibleCount = view.getLastVisiblePosition() - firstVisible;
                for (int i = 0; i <= visibleCount; i++) {
                    int pos = firstVisible + i;
                    if (pos < getCount()) {
                        ViewHolder holder = (ViewHolder) view.getChildAt(i).getTag();
                        if (holder != null) {
                            holder.loadIcon(getItem(pos));
                        }
                    } else {
                        return;
                    }
                }
            }
        }
    }

    /**
     * setOnScrollListener replaces any scroll listener already on that view.
     */
    public void setAdapterView(AbsListView listView) {
        super.setAdapterView(listView);
        listView.setOnScrollListener(this);
    }

    /**
     * Style and icon size are applied without notifyDataSetChanged. For a SimpleViewConfig only
     * the sort type is compared, and its other fields are ignored. Any change triggers a full
     * browse rather than an in-place sort.
     */
    public void setConfig(ExplorerConfig config) {
        refreshIconSize(config.viewType);
        this.mCurrentViewStyle = config.viewType;
        boolean needReload = false;
        if (this.mCurrentSortType != config.sortType) {
            needReload = true;
            this.mCurrentSortType = config.sortType;
        }
        if (!(config instanceof SimpleViewConfig)) {
            if (this.mSortAsc != config.sortAsc) {
                needReload = true;
                this.mSortAsc = config.sortAsc;
            }
            if (this.mSortFolderFirst != config.sortFolderFirst) {
                needReload = true;
                this.mSortFolderFirst = config.sortFolderFirst;
            }
            if (this.mIsShowHidden != config.showHidden) {
                needReload = true;
                this.mIsShowHidden = config.showHidden;
            }
        }
        if (needReload) {
            requestRefresh(null, 0);
        }
    }

    /**
     * Every directory change posts a browse with no highlight.
     */
    public void setCurrentDirectory(ExplorerEntry file) {
        super.setCurrentDirectory(file);
        requestRefresh(null, 0);
    }

    public void setLoadStatusListener(OnLoadStatusListener l) {
        this.mLoadListener = l;
    }

    public void setOnLoadListener(OnLoadListener l) {
        this.mOnLoadListener = l;
    }

    /**
     * Always posts a browse, even when show equals the current value.
     */
    public void setShowHidden(boolean show) {
        this.mIsShowHidden = show;
        requestRefresh(null, 0);
    }

    /**
     * Sorts only when one of the three values changes, using the base sort on the items already
     * loaded; no browse is started.
     */
    public void setSort(int sortType, boolean asc, boolean folderFirst) {
        if (!(this.mCurrentSortType == sortType && this.mSortAsc == asc && this.mSortFolderFirst == folderFirst)) {
            this.mCurrentSortType = sortType;
            this.mSortAsc = asc;
            this.mSortFolderFirst = folderFirst;
            sort(this.mCurrentSortType, this.mSortAsc, this.mSortFolderFirst);
        }
    }

    /**
     * notifyDataSetChanged makes the view rebind rows with the item types of the new style.
     */
    public void setViewStyle(int style) {
        this.mCurrentViewStyle = style;
        refreshIconSize(style);
        notifyDataSetChanged();
    }
}
