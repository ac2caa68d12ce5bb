/*
 * A grid of a directory's entries that follows the explorer view style, drag-and-drop hovering and
 * the adapter's load status. Styles 201–203 use one column; 204 and 205 auto-fit columns of icon
 * or thumbnail width. mNumColumn holds the real count, estimated from the width after layout, and
 * getCoor uses it to turn a position into row and column. While the adapter reports loading, the
 * grid drops to one column and pointToPosition finds no item. setAdapter must come before
 * onConfigChange, loadFile and setupDragDrop, which all use mExplorerAdapter.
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
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.filemanager.R;
import com.mivavan.filemanager.android.engine.ExplorerConfig;
import com.mivavan.filemanager.android.engine.ExplorerDragArgs;
import com.mivavan.filemanager.android.ui.adapter.ExplorerAdapter;
import com.mivavan.filemanager.android.ui.adapter.ExplorerBaseAdapter;
import com.mivavan.filemanager.utils.FileUtils;
import com.mivavan.filemanager.utils.ResourceHelper;

import vn.lmchanh.lib.widget.gesture.GestureArgs;
import vn.lmchanh.lib.widget.gesture.GestureSource;
import vn.lmchanh.lib.widget.gesture.GestureTarget;
import vn.lmchanh.lib.widget.gesture.GestureTempView;
import vn.lmchanh.lib.widget.gesture.dragdrop.DragDropObverser;
import vn.lmchanh.lib.widget.gesture.listener.GestureInOutListener;
import vn.lmchanh.lib.widget.gesture.listener.GestureListener;
import vn.lmchanh.lib.widget.gesture.widget.GestureGridView;

public class ExplorerView extends GestureGridView implements
		ExplorerConfig.IOnExplorerConfigChangeListener, ExplorerAdapter.OnLoadStatusListener,
		ExplorerBaseAdapter.ErrorObserver {

	/**
	 * -1 means the count is not known yet. It is 1 for list styles, or width divided by column
	 * width once estimated.
	 */
	private int mNumColumn = -1;
	private ExplorerAdapter mExplorerAdapter;
	
	private TextView mEmptyView;

	public ExplorerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExplorerView(Context context) {
		super(context);
	}

	public void setEmptyView(View emptyView) {
		super.setEmptyView(emptyView);
		// The cast requires a TextView, whose text and colour onErrorChanged later changes.
		mEmptyView = (TextView) emptyView;
	}

	public ExplorerEntry getFileAt(GestureTarget droppable,int x, int y) {
		int pos = pointToPosition(x, y);
		// Also null while loading, because pointToPosition is overridden to find no item then.
		return (pos == AdapterView.INVALID_POSITION) ? null : (ExplorerEntry) getItemAtPosition(pos);	
	}

	/**
	 * Returns 1 for list styles and -1 for every other style. -1 equals GridView.AUTO_FIT, so it
	 * restores auto-fit when passed to setNumColumns. For 204 and 205 it also clears mNumColumn
	 * and estimates it again once posted.
	 */
	private int getCumColumns(int viewType)
	{
		int cums = -1;
		switch (viewType) {
		case 201:
		case 202:
		case 203:
			cums = 1;
			break;

		case 204:
			mNumColumn = -1;
			estimateNumColumns((int) getResources().getDimension(R.dimen.grid_icon_column_size));
			break;

		case 205:
			mNumColumn = -1;
			estimateNumColumns((int) getResources().getDimension(R.dimen.grid_thumb_column_size));
			break;
		}

		return cums;
	}

	private void estimateNumColumns(final int width) {
		// A zero column size would divide by zero in the posted runnable.
		if (width == 0)
			return;
		// Posting defers getWidth until after layout. Example: a 1080 px width and 240 px columns
		// give 1080 / 240 = 4 by integer division.
		post(new Runnable() {
			@Override
			public void run() {
				mNumColumn = getWidth() / width;
			}
		});
	}
	
	private void refreshView(int viewType) {
		// Stays -1 for list styles, which prevents an estimate at the end.
		int column_width = -1;
		switch (viewType) {
		case 201:
		case 202:
		case 203:
			mNumColumn = 1;
			setNumColumns(1);
			break;

		case 204:
			mNumColumn = -1;
			column_width = (int) getResources().getDimension(R.dimen.grid_icon_column_size);
			setNumColumns(GridView.AUTO_FIT);
			setColumnWidth(column_width);
			break;

		case 205:
			mNumColumn = -1;
			column_width = (int) getResources().getDimension(R.dimen.grid_thumb_column_size);
			setNumColumns(GridView.AUTO_FIT);
			setColumnWidth(column_width);
			break;
		}
		mExplorerAdapter.notifyDataSetChanged();
		
		// Grid styles have just reset mNumColumn to -1, so a fresh estimate is queued for the new
		// column width.
		if(mNumColumn == -1 && column_width != -1)
			estimateNumColumns(column_width);
	}

	public int getNumOfColumn() {
		return mNumColumn;
	}

	public int[] getCoor(int position) {
		int coor[] = null;
		// Returns null while the count is unknown, or when it was estimated as 0 because the width
		// was smaller than one column.
		if (mNumColumn == -1 || mNumColumn == 0)
			coor = null;
		else
			if (position == 0)
				coor = new int[2];
			else {
				// Example: position 7 with 3 columns gives row 2, column 1.
				int row = (int) (position / mNumColumn);
				int col = position % mNumColumn;
				coor = new int[] { row, col };
			}

		return coor;
	}

	@Override
	public void onConfigChange(ExplorerConfig newConfig) {
		// The adapter gets the new config before the redraw that refreshView triggers.
		mExplorerAdapter.setConfig(newConfig);
		refreshView(newConfig.viewType);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if(adapter instanceof ExplorerAdapter == false)
			throw new RuntimeException("Wrong adapter");
		
		mExplorerAdapter = (ExplorerAdapter) adapter;
		// The field is set before refreshView runs, because refreshView calls notifyDataSetChanged
		// on it.
		mExplorerAdapter.setAdapterView(this);
		mExplorerAdapter.setLoadStatusListener(this);
		
		super.setAdapter(mExplorerAdapter);
		refreshView(mExplorerAdapter.getCurrentViewStyle());
	}
	
	public ExplorerBaseAdapter getExAdapter(){
		return mExplorerAdapter;
	}

	protected GestureArgs genArgs(int position) {
		GestureArgs args = null;
		ExplorerBaseAdapter adapter = (ExplorerBaseAdapter) getAdapter();
		if (adapter.isSelecting()) {
			// The pressed item joins the selection as the drag begins, so getSelected includes it.
			if (!adapter.isSelected(position))
				adapter.toggleSelect(position);

			args = new ExplorerDragArgs(position, this, adapter.getSelected());
		} else
			args = new ExplorerDragArgs(position, this,
					adapter.getFile(position));

		return args;
	}

	@Override
	public Bitmap genGestureShadow() {
		ExplorerBaseAdapter adapter = (ExplorerBaseAdapter) getAdapter();
		Bitmap shadow = FileUtils.buildDragShadow(
				adapter.getFile(mDraggingPosition), getContext());

		if (adapter.isSelecting() && adapter.getSelectedCount() > 1) {
			int width = shadow.getWidth();
			int height = shadow.getHeight();
			shadow = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(shadow);
			Paint paint = new Paint();
			paint.setColor(0x55000000);
			canvas.drawRect(new Rect(0, 0, width, height), paint);
			paint.setColor(0xFFDDDDDD);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setTextSize(40);
			canvas.drawText(adapter.getSelectedCount() + "", 20,
					(height + 40) / 2, paint);
		}

		return shadow;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {

		// only select on data items
		if (id != -1) {
			ExplorerBaseAdapter adapter = (ExplorerBaseAdapter) getAdapter();
			if (adapter.isSelecting() && !adapter.isSelected(position))
				adapter.toggleSelect(position);
		}
		return super.onItemLongClick(parent, view, position, id);
	}

	public void setupDragDrop(DragDropObverser observer,
			GestureListener listener) {
		// Registers this grid as a drop target with the observer.
		observer.addDroppable(this);

		setGestureObserver(observer);
		setGestureListener(listener);
		setGestureInOutListener(new GestureInOutListener() {
			// hovering is true only between onEnter and onExit, so onOver moves the highlight only
			// while the drag is inside; hover(-1) clears it.
			boolean hovering = false;
			int hoverPos = -1;

			@Override
			public void onOver(GestureSource source, GestureTarget target,
					int x, int y, int offset_x, int offset_y,
					GestureTempView view, GestureArgs args) {
				if (hovering) {
					hoverPos = pointToPosition(x, y);
					mExplorerAdapter.hover(hoverPos);
				}
			}

			@Override
			public void onExit(GestureSource source, GestureTarget target,
					int x, int y, int offset_x, int offset_y,
					GestureTempView view, GestureArgs args) {
				mExplorerAdapter.hover(-1);
				hovering = false;
			}

			@Override
			public void onEnter(GestureSource source, GestureTarget target,
					int x, int y, int offset_x, int offset_y,
					GestureTempView view, GestureArgs args) {
				hoverPos = pointToPosition(x, y);
				mExplorerAdapter.hover(hoverPos);
				hovering = true;
			}
		});

	}
	
	private boolean isLoading = false;
	
	@Override
	public int pointToPosition(int x, int y)
	{
		// While loading, every point maps to no item, so getFileAt and the hover listener find
		// nothing.
		if(isLoading)
			return INVALID_POSITION;
		else
			return super.pointToPosition(x, y);
	}
	
	@Override
	public void onStatusChange(boolean isLoading) {
		if(isLoading)
		{
			// The one-column layout lasts until loading ends; the flag makes hit-testing report no
			// item meanwhile.
			setNumColumns(1);
			this.isLoading = true;
		}
		else
		{
			// getCumColumns gives 1 for list styles and AUTO_FIT otherwise; the column width set
			// earlier by refreshView still applies.
			setNumColumns(getCumColumns(mExplorerAdapter.getCurrentViewStyle()));
			this.isLoading = false;
		}
	}
	
	public void loadFile(ExplorerEntry dir)
	{
		// A pending loading state is ended first, which restores the columns and hit-testing
		// before the directory changes.
		if(isLoading)
		{
			onStatusChange(false);
		}
		
		mExplorerAdapter.SetCurrentDirectory(dir);
	}

	@Override
	public void onErrorChanged(boolean isError) {
		if(isError)
		{
			mEmptyView.setText(R.string.cannot_open);
			// Error text is shown in red; the normal empty text uses the theme's secondary text
			// colour.
			mEmptyView.setTextColor(0xffcc0000);
		}
		else
		{
			mEmptyView.setText(R.string.empty_dir);
			mEmptyView.setTextColor(ResourceHelper.getThemeColor(getContext(), R.attr.secondaryExplorerTextColor));
		}		
	}
	
	

}
