/*
 * A list of explorer entries that feeds drag gestures. It accepts only an ExplorerBaseAdapter.
 * Drag arguments carry either the whole current selection or the single pressed file, and the drag
 * shadow shows the selection count when more than one entry is selected. In selection mode a long
 * press first adds the pressed row, then the base gesture handling runs.
 */
package com.mivavan.filemanager.android.ui.view;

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

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.filemanager.android.engine.ExplorerDragArgs;
import com.mivavan.filemanager.android.ui.adapter.ExplorerBaseAdapter;
import com.mivavan.filemanager.utils.FileUtils;

import vn.lmchanh.lib.widget.gesture.GestureArgs;
import vn.lmchanh.lib.widget.gesture.widget.GestureListView;

public class ExplorerListView extends GestureListView {

	private ExplorerBaseAdapter mBaseExplorerAdapter;

	public ExplorerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ExplorerEntry getFileAt(int x, int y)
	{
		int pos = pointToPosition(x, y);
		// Returns null for a point on no row, such as the empty space below the last item.
		return (pos == AdapterView.INVALID_POSITION) ? null : (ExplorerEntry) getItemAtPosition(pos);	
	}
	
	@Override
	public void setAdapter(ListAdapter adapter) {
		// Other adapter types are rejected because the methods below cast getAdapter to
		// ExplorerBaseAdapter.
		if (adapter instanceof ExplorerBaseAdapter == false)
			throw new RuntimeException("Wrong adapter");

		mBaseExplorerAdapter = (ExplorerBaseAdapter) adapter;

		super.setAdapter(mBaseExplorerAdapter);
	}

	@Override
	protected GestureArgs genArgs(int position) {
		ExplorerBaseAdapter adapter = (ExplorerBaseAdapter) getAdapter();
		// In selection mode the args carry all selected entries; otherwise they carry only the
		// file at the pressed position.
		return (adapter.isSelecting()) ? new ExplorerDragArgs(position, this,
				adapter.getSelected()) : new ExplorerDragArgs(position, this,
				adapter.getFile(position));
	}

	@Override
	public Bitmap genGestureShadow() {
		ExplorerBaseAdapter adapter = (ExplorerBaseAdapter) getAdapter();
		// mDraggingPosition is inherited from GestureListView; the shadow starts as the dragged
		// file's own image.
		Bitmap shadow = FileUtils.buildDragShadow(adapter.getFile(mDraggingPosition), getContext());
		
		if (adapter.isSelecting() && adapter.getSelectedCount() > 1)
		{
			int width = shadow.getWidth();
			int height = shadow.getHeight();
			// For a multi-selection the icon image is replaced by a blank bitmap of the same size.
			// It gets a translucent dark fill and the count. The baseline is (height + 40) / 2,
			// e.g. 70 for a 100 px shadow, which roughly centres 40 px text.
			shadow = Bitmap.createBitmap(width,
					height, Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(shadow);
			Paint paint = new Paint();
			paint.setColor(0x55000000);
			canvas.drawRect(new Rect(0, 0, width, height), paint);
			paint.setColor(0xFFDDDDDD);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setTextSize(40);
			canvas.drawText(adapter.getSelectedCount() + "", 20, (height+40) / 2, paint);
		}
		
		return shadow;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		ExplorerBaseAdapter adapter = (ExplorerBaseAdapter) getAdapter();
		// This only adds the row; a row that is already selected stays selected.
		if(adapter.isSelecting() && !adapter.isSelected(position))
			adapter.toggleSelect(position);
		return super.onItemLongClick(parent, view, position, id);
	}

}
