/*
 * Shows the location of a loaded entry as a horizontal row of path parts, one per path from
 * FileUtils.getParentStr, scrolled to its end. Each call to onLoad rebuilds the row and queues a
 * message that scrolls it right. Every part but the last carries its path string as tag. Clicking
 * one resolves that string to an entry through MasterFactory and hands it to the listener from
 * setFileLoadListener, so that listener must be set before any part is clicked.
 */
package com.mivavan.filemanager.android.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.factory.MasterFactory;
import com.mivavan.explorercore.util.MiscUtils;
import com.mivavan.filemanager.R;
import com.mivavan.filemanager.android.engine.IOnFileLoadListener;
import com.mivavan.filemanager.android.ui.dialog.DialogUtil;
import com.mivavan.filemanager.utils.FileUtils;
import com.mivavan.filemanager.utils.ResourceHelper;
import com.mivavan.remote.profile.ProtocolType;

import java.util.ArrayList;

public class FilePathView extends HorizontalScrollView implements IOnFileLoadListener, View.OnClickListener {
    private LayoutInflater mInflater;
    private LinearLayout mPathHolder;
    /**
     * Created with no looper argument, so it runs on the looper of the thread that builds the
     * view; it acts only on SCROLL_TO_LAST.
     */
    private Handler mHandler;
    private static final int SCROLL_TO_LAST = 1001;
    /**
     * Receives the entry for a clicked part; onLoad never calls it.
     */
    private IOnFileLoadListener mFileLoader;

    public FilePathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SCROLL_TO_LAST:
                        // HorizontalScrollView clamps the x offset, so scrolling to the holder's
                        // full width lands at the rightmost position and shows the last part.
                        scrollTo(mPathHolder.getWidth(), 0);
                        break;
                }
            }
        };
        mInflater = LayoutInflater.from(context);
        mPathHolder = new LinearLayout(context);
        // The holder fills the scroll view, and its children line up left to right in the order
        // getParentStr returns them.
        mPathHolder.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mPathHolder.setOrientation(LinearLayout.HORIZONTAL);
        mPathHolder.setGravity(Gravity.CENTER_VERTICAL);

        addView(mPathHolder);
        setHorizontalFadingEdgeEnabled(false);
    }

    @Override
    public void onLoad(ExplorerEntry file) {
        ArrayList<String> parentPaths = FileUtils.getParentStr(file);
        // Removing every old part first means nothing from the previous location survives; the
        // last list item is treated as the current location.
        mPathHolder.removeAllViews();
        int size = parentPaths.size();
        for (int i = 0; i < size; i++) {
            mPathHolder.addView(buildPathPart(parentPaths.get(i), i == size - 1));
        }
        // The scroll is queued rather than done inline, so it runs after onLoad returns and all
        // new parts have been added.
        mHandler.sendEmptyMessage(SCROLL_TO_LAST);
    }

    public void setFileLoadListener(IOnFileLoadListener loader) {
        this.mFileLoader = loader;
    }

    private TextView buildPathPart(String filePath, boolean last) {
        // Inflated without a parent, so the holder gives the item its default layout params when
        // it is added.
        TextView path = (TextView) mInflater.inflate(R.layout.text_path_item, null);
        String str = MiscUtils.getDisplayName(filePath);
        if (TextUtils.isEmpty(str)) {
            // A root path without a display name is labelled by its protocol kind
            ProtocolType type = ProtocolType.createProtocol(filePath);
            switch (type) {
                case FTP:
                case FTPS:
                case SFTP:
                case SMB:
                    path.setText(getContext().getString(R.string.network));
                    break;
                case DROPBOX:
                case BOX:
                    path.setText(getContext().getString(R.string.cloud));
                    break;
                default:
                    path.setText(getContext().getString(R.string.device));
                    break;
            }
        } else {
            // MIVAVAN paths take their label from the created entry. If creation throws, the part
            // keeps the layout's default text.
            if (ProtocolType.createProtocol(filePath) == ProtocolType.MIVAVAN) {
                try {
                    ExplorerEntry entry = MasterFactory.getInstance().create(filePath);
                    path.setText(entry.getDisplayName());
                } catch (Exception e) {
                }
            } else {
                path.setText(str);
            }
        }
        // Only non-last parts get the next indicator, padding and a click handler, and the tag set
        // here is the string onClick resolves.
        if (!last) {
            path.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.next_indic, 0);
            int padding = ResourceHelper.getDimension(getContext(), 7);
            path.setCompoundDrawablePadding(padding);
            path.setTag(filePath);
            path.setOnClickListener(this);
        } else {
            // The last part is the current location, so it gets no background and is not
            // clickable.
            path.setBackgroundDrawable(null);
        }
        return path;
    }

    @Override
    public void onClick(View v) {
        final Object oTag = v.getTag();
        // An entry tag is loaded at once. A path string is resolved through the callback form of
        // create, and a failure shows a toast with the exception message.
        if (oTag instanceof ExplorerEntry) {
            mFileLoader.onLoad((ExplorerEntry) oTag);
        } else if (oTag instanceof String) {
            MasterFactory.getInstance().create((String) oTag, new MasterFactory.OnEntryCreatedListener() {

                @Override
                public void onSuccess(ExplorerEntry entry) {
                    mFileLoader.onLoad(entry);
                }

                @Override
                public void onFail(Throwable e) {
                    DialogUtil.showToast(getContext(), e.getMessage());
                }
            });
        }
    }
}
