/*
 * A gesture-enabled list of file entries, whose adapter must be an ExplorerBaseAdapter. getAdapter
 * unwraps a WrapperListAdapter, so the casts in the other methods see that adapter even when the
 * list has wrapped it. Drag arguments carry either the whole current selection or the single
 * touched entry. The drag shadow shows a count badge when more than one entry is selected. A long
 * press during selection first adds the pressed item, then passes on to the gesture handling.
 */
package com.mivavan.explorer.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.engine.ExplorerDragArgs;
import com.mivavan.explorer.ui.adapter.ExplorerBaseAdapter;
import com.mivavan.explorer.ui.gesture.GestureArgs;
import com.mivavan.explorer.ui.gesture.widget.GestureListView;
import com.mivavan.explorer.utils.FileUtils;

public class ExplorerListView extends GestureListView {
    private ExplorerBaseAdapter mBaseExplorerAdapter;

    public ExplorerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GestureArgs genArgs(int position) {
        ExplorerBaseAdapter adapter = (ExplorerBaseAdapter) getAdapter();
        // In selection mode, the drag carries every selected entry and the pressed position does
        // not choose the payload. Otherwise it carries only the item at that position.
        return adapter.isSelecting() ? new ExplorerDragArgs(position, this, adapter.getSelected()) : new ExplorerDragArgs(position, this, adapter.getItem(position));
    }

    @Override
    public Bitmap genGestureShadow() {
        ExplorerBaseAdapter adapter = (ExplorerBaseAdapter) getAdapter();
        // mDraggingPosition is inherited. The shadow is first built for that one entry, and its
        // size is reused below.
        Bitmap bmp = FileUtils.buildDragShadow(adapter.getItem(mDraggingPosition), getContext());
        if (adapter.isSelecting() && adapter.getSelectedCount() > 1) {
            /* Draw more pretty shadow */
            int width = bmp.getWidth();
            int height = bmp.getHeight();

            // The single-entry image is replaced by a blank bitmap of the same size, covered with
            // a translucent dark rectangle.
            bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            Paint p = new Paint();
            p.setColor(0x55000000);
            canvas.drawRect(new Rect(0, 0, width, height), p);

            p.setColor(0xFFDDDDDD);
            p.setTypeface(Typeface.DEFAULT_BOLD);
            p.setTextSize(40);
            // The count is drawn at x = 20, with its baseline at (height + 40) / 2. For a 100 px
            // high shadow the baseline is at y = 70, which roughly centres 40 px text.
            canvas.drawText(String.valueOf(adapter.getSelectedCount()), 20, (height + 40) / 2, p);
        }
        return bmp;
    }

    @Override
    public ListAdapter getAdapter() {
        ListAdapter adapter = super.getAdapter();
        // ListView wraps the adapter, for example when header or footer views are added.
        // Unwrapping keeps the ExplorerBaseAdapter casts valid.
        return adapter instanceof WrapperListAdapter ? ((WrapperListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    public ExplorerEntry getFileAt(int x, int y) {
        int position = pointToPosition(x, y);
        // pointToPosition returns INVALID_POSITION when no item is under the point.
        return position == INVALID_POSITION ? null : (ExplorerEntry) getItemAtPosition(position);
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        ExplorerBaseAdapter adapter = (ExplorerBaseAdapter) getAdapter();
        // Pressing an unselected item during selection adds it to the selection before the drag
        // starts, so the dragged set includes it.
        if (adapter.isSelecting() && !adapter.isSelected(position)) {
            adapter.toggleSelect(position);
        }
        return super.onItemLongClick(parent, view, position, id);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Enforces the adapter type that every cast in this class relies on. Any other adapter,
        // including null, throws here.
        if (!(adapter instanceof ExplorerBaseAdapter)) {
            throw new RuntimeException("Wrong adapter");
        }
        mBaseExplorerAdapter = (ExplorerBaseAdapter) adapter;
        super.setAdapter(mBaseExplorerAdapter);
    }
}
