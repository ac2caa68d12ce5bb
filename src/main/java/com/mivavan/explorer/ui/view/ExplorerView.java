/*
 * Shows directory entries from an ExplorerAdapter as either a single-column list or an auto-fit
 * grid, picked by a numeric view type. setAdapter must run before loadFile, getFileAt, consume or
 * any drag callback, because all of them read mExplorerAdapter, which only setAdapter assigns.
 * Through the listener interfaces it implements, it swaps between the loading view and the empty
 * view and changes the empty message on error. During drags, genArgs and genGestureShadow build
 * the payload and its image from the adapter's selection, and the listener set in setupDragDrop
 * tells the adapter which cell is under the pointer.
 */
package com.mivavan.explorer.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.util.Consumable;
import com.mivavan.explorer.engine.ExplorerConfig;
import com.mivavan.explorer.engine.ExplorerDragArgs;
import com.mivavan.explorer.ui.adapter.ExplorerAdapter;
import com.mivavan.explorer.ui.adapter.ExplorerAdapter.OnLoadStatusListener;
import com.mivavan.explorer.ui.adapter.ExplorerBaseAdapter;
import com.mivavan.explorer.ui.adapter.ExplorerBaseAdapter.ErrorObserver;
import com.mivavan.explorer.ui.fragment.ActionExcutorFragment;
import com.mivavan.explorer.ui.gesture.GestureArgs;
import com.mivavan.explorer.ui.gesture.GestureSource;
import com.mivavan.explorer.ui.gesture.GestureTarget;
import com.mivavan.explorer.ui.gesture.GestureTempView;
import com.mivavan.explorer.ui.gesture.dragdrop.DragDropObverser;
import com.mivavan.explorer.ui.gesture.listener.GestureInOutListener;
import com.mivavan.explorer.ui.gesture.listener.GestureListener;
import com.mivavan.explorer.ui.gesture.widget.GestureGridView;
import com.mivavan.explorer.utils.FileUtils;
import com.mivavan.explorer.utils.ResourceHelper;

public class ExplorerView extends GestureGridView implements Consumable<ExplorerConfig>,
		OnLoadStatusListener, ErrorObserver {

	/**
	 * True only when setEmptyView received a loading view; onStatusChange does nothing while this
	 * is false.
	 */
	private boolean showLoading = false;
	private View mLoadingView;

	/**
	 * Screen width in pixels, read once from the default display so it is known before this view
	 * has been laid out; refreshView divides it by the column sizes.
	 */
	private final int mScreenWidth;

	/**
	 * Assigned only in setAdapter, which rejects any adapter that is not an ExplorerAdapter.
	 */
	ExplorerAdapter mExplorerAdapter;

	private TextView mEmptyView;
	/**
	 * Set by refreshView: true for list styles and false for grid styles; dispatchDraw reads it on
	 * every frame.
	 */
	private boolean shouldDrawDivider = false;
	private Paint mDividerPaint = new Paint();

	private ActionExcutorFragment mExcutor;

	public ExplorerView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mDividerPaint.setColor(ResourceHelper.Themes.getThemeColor(context,
				R.attr.divider));

		setDrawSelectorOnTop(true);
		setSmoothScrollbarEnabled(false);

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		mScreenWidth = metrics.widthPixels;
	}

	/**
	 * emptyView must be a TextView, or the cast throws. Without a loading view, the text view goes
	 * straight to the base class; with one, onStatusChange(false) makes the text view the current
	 * empty view and hides the loading view.
	 */
	public void setEmptyView(View emptyView, View loading) {
		mEmptyView = ((TextView) emptyView);
		mLoadingView = loading;
		showLoading = mLoadingView != null;

		if (mLoadingView == null)
			super.setEmptyView(mEmptyView);
		onStatusChange(false);
	}

	@Override
	public boolean showContextMenuForChild(View originalView) {
		boolean success = false;
		if (mExcutor != null && originalView != null) {
			Object tag = originalView.getTag();
			if (tag != null) {
				success = true;
				ExplorerEntry entry = (ExplorerEntry) tag;
				mExcutor.showContextMenu(originalView, entry);
			}
		}
		return success;
	}

	public ExplorerEntry getFileAt(GestureTarget from, int x, int y) {
		// x and y are in this view's coordinates; a point that hits no cell yields null.
		int pos = pointToPosition(x, y);
		if (pos == INVALID_POSITION)
			return null;
		return mExplorerAdapter.getItem(pos);
	}

	public void loadFile(ExplorerEntry entry, String search, int run) {
		mExplorerAdapter.SetCurrentDirectory(entry, search, run);
	}

	public void setActionExcutor(ActionExcutorFragment excutor) {
		mExcutor = excutor;
	}

	@Override
	public void onErrorChanged(boolean error) {
		if (error) {
			mEmptyView.setText(R.string.err_open_dir);
			mEmptyView.setTextColor(getResources().getColor(
					R.color.red_holo_dark));
		} else {
			mEmptyView.setText(R.string.empty_dir);
			mEmptyView.setTextColor(ResourceHelper.Themes.getThemeColor(
					getContext(), android.R.attr.textColorSecondary));
		}
	}

	@Override
	public void onStatusChange(boolean isLoading) {
		if (showLoading) {
			if (isLoading) {
				super.setEmptyView(mLoadingView);
				mEmptyView.setVisibility(View.GONE);
			} else {
				super.setEmptyView(mEmptyView);
				mLoadingView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected GestureArgs genArgs(int position) {
		GestureArgs args = null;
		ExplorerBaseAdapter adapter = (ExplorerBaseAdapter) GridViewWithHeaderAndFooter
				.getAdapter(this);
		if (adapter.isSelecting()) {
			if (!adapter.isSelected(position)) {
				adapter.toggleSelect(position);
			}
			args = new ExplorerDragArgs(position, this, adapter.getSelected());
		} else
			args = new ExplorerDragArgs(position, this,
					adapter.getItem(position));
		return args;
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position,
			long id) {
		// For an id of -1 the selection is left alone. Otherwise a long press in selection mode
		// only adds the item, never removes it, matching genArgs, before the base class handles
		// the press.
		if (id != -1) {
			ExplorerBaseAdapter adapter = (ExplorerBaseAdapter) GridViewWithHeaderAndFooter
					.getAdapter(this);
			if (adapter.isSelecting()) {
				if (!adapter.isSelected(position)) {
					adapter.toggleSelect(position);
				}
			}
		}

		return super.onItemLongClick(parent, view, position, id);
	}

	@Override
	public Bitmap genGestureShadow() {
		ExplorerBaseAdapter adapter = (ExplorerBaseAdapter) GridViewWithHeaderAndFooter
				.getAdapter(this);
		Bitmap bitmap = FileUtils.buildDragShadow(
				adapter.getItem(mDraggingPosition), getContext());
		if (adapter.isSelecting() && adapter.getSelectedCount() > 1) {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);

			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(0xFFDDDDDD);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setTextSize(56);
			String text = String.valueOf(adapter.getSelectedCount());
			// The baseline is (h + 50) / 2, 25px below the middle, which roughly centres 56px text
			// vertically; for example, with h = 150 the baseline is at y = 100, and the text "3"
			// is centred horizontally by subtracting its measured width.
			canvas.drawText(text, (w - (int) paint.measureText(text)) / 2,
					(h + 56 - 6) / 2, paint);
		}

		return bitmap;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The children are drawn first, so the divider lines sit on top of them.
		super.dispatchDraw(canvas);

		if (shouldDrawDivider) {
			int childCount = getChildCount();
			int lineWidth = getWidth();

			View child;
			int bottom;
			// One full-width line at the bottom edge of each visible child.
			for (int i = 0; i < childCount; i++) {
				child = getChildAt(i);

				bottom = child.getBottom();
				canvas.drawLine(0, bottom, lineWidth, bottom, mDividerPaint);
			}
		}
	}

	public View getView(int x, int y) {
		// Turns an adapter position into a child index. A point that misses every cell gives
		// INVALID_POSITION minus the first visible position, a negative index, for which
		// getChildAt returns null.
		int pos = pointToPosition(x, y) - getFirstVisiblePosition();
		return getChildAt(pos);
	}

	// =======================
	// Adapter bundling
	// =======================
	@Override
	public void setAdapter(ListAdapter adapter) {
		// Wiring the adapter and applying its current style before super.setAdapter sets the
		// column layout before the first layout pass.
		if (!(adapter instanceof ExplorerAdapter))
			throw new RuntimeException("Wrong adapter");
		mExplorerAdapter = (ExplorerAdapter) adapter;
		mExplorerAdapter.setAdapterView(this);
		mExplorerAdapter.setLoadStatusListener(ExplorerView.this);
		refreshView(mExplorerAdapter.getCurrentViewStyle());
		super.setAdapter(mExplorerAdapter);
	}

	// view types: 201-203 list styles, 204-207 grid styles
	private void refreshView(int viewType) {
		int col = 0;
		switch (viewType) {
		case 201:
		case 202:
		case 203:
			setNumColumns(1);

			shouldDrawDivider = true;
			setSelector(ResourceHelper.Themes.getThemeResourceId(getContext(),
					android.R.attr.listSelector));
			break;
		case 204:
			col = mScreenWidth
					/ getResources().getDimensionPixelSize(
							R.dimen.grid_icon_column_size);
			setNumColumns(GridView.AUTO_FIT);
			setColumnWidth(getResources().getDimensionPixelSize(
					R.dimen.grid_icon_column_size));

			shouldDrawDivider = false;
			setSelector(ResourceHelper.Themes.getThemeResourceId(getContext(),
					android.R.attr.listSelector));
			break;
		case 205:
			col = mScreenWidth
					/ getResources().getDimensionPixelSize(
							R.dimen.grid_thumb_column_size);
			setNumColumns(GridView.AUTO_FIT);
			setColumnWidth(getResources().getDimensionPixelSize(
					R.dimen.grid_thumb_column_size));

			shouldDrawDivider = false;
			setSelector(ResourceHelper.Themes.getThemeResourceId(getContext(),
					android.R.attr.listSelector));
			break;
		case 206:
			col = mScreenWidth
					/ getResources().getDimensionPixelSize(
							R.dimen.grid_tiles_column_size);
			setNumColumns(GridView.AUTO_FIT);
			setColumnWidth(getResources().getDimensionPixelSize(
					R.dimen.grid_tiles_column_size));

			shouldDrawDivider = false;
			setSelector(android.R.color.transparent);
			break;
		case 207:
			setNumColumns(GridView.AUTO_FIT);
			setColumnWidth(getResources().getDimensionPixelSize(
					R.dimen.grid_card_column_size));

			shouldDrawDivider = false;
			setSelector(android.R.color.transparent);
			break;
		}
	}

	@Override
	public boolean consume(ExplorerConfig config) {
		mExplorerAdapter.setConfig(config);
		refreshView(config.viewType);
		int pos = getFirstVisiblePosition();
		super.setAdapter(mExplorerAdapter);
		setSelection(pos);
		return true;
	}

	public void setupDragDrop(DragDropObverser observer,
			GestureListener listener) {
		// Registers this view as a drop target, then installs the observer, the gesture listener
		// and the hover tracker.
		observer.addDroppable(this);
		setGestureObserver(observer);
		setGestureListener(listener);

		setGestureInOutListener(new GestureInOutListener() {

			// Guards onOver so that hover updates happen only between onEnter and onExit.
			boolean hovering = false;
			int hoverPos = INVALID_POSITION;

			@Override
			public void onOver(GestureSource from, GestureTarget to, int x,
					int y, int xLocal, int yLocal, GestureTempView temp,
					GestureArgs args) {
				if (hovering) {
					hoverPos = pointToPosition(x, y);
					mExplorerAdapter.hover(hoverPos);
				}
			}

			@Override
			public void onExit(GestureSource from, GestureTarget to, int x,
					int y, int xLocal, int yLocal, GestureTempView temp,
					GestureArgs args) {
				// INVALID_POSITION tells the adapter to clear its hover highlight.
				mExplorerAdapter.hover(INVALID_POSITION);
				hovering = false;
			}

			@Override
			public void onEnter(GestureSource from, GestureTarget to, int x,
					int y, int xLocal, int yLocal, GestureTempView temp,
					GestureArgs args) {
				hoverPos = pointToPosition(x, y);
				mExplorerAdapter.hover(hoverPos);
				hovering = true;
			}
		});

	}
}
