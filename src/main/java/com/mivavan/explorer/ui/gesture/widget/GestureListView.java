/*
 * List that starts a drag from a long-pressed row and can also act as a drop target. It registers
 * itself as the list's real long-click listener, and a listener set from outside is only stored
 * and called first. A gesture starts only when that external listener did not consume the press
 * and an observer is set. The pressed position is kept so genGestureShadow can snapshot that row.
 * Enter, over and exit go to the in-out listener, and execute goes to the gesture listener, each
 * only when set.
 */
package com.mivavan.explorer.ui.gesture.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mivavan.explorer.ui.gesture.BaseGestureObserver;
import com.mivavan.explorer.ui.gesture.GestureArgs;
import com.mivavan.explorer.ui.gesture.GestureSource;
import com.mivavan.explorer.ui.gesture.GestureTarget;
import com.mivavan.explorer.ui.gesture.GestureTempView;
import com.mivavan.explorer.ui.gesture.dragdrop.AdapterItemDragArgs;
import com.mivavan.explorer.ui.gesture.dragdrop.DragDropObverser;
import com.mivavan.explorer.ui.gesture.listener.GestureInOutListener;
import com.mivavan.explorer.ui.gesture.listener.GestureListener;

public class GestureListView extends ListView implements AdapterView.OnItemLongClickListener, GestureSource,
		GestureTarget {

	/**
	 * Listener that callers set through the overridden setOnItemLongClickListener; it gets first
	 * chance at each long press.
	 */
	private OnItemLongClickListener mExternalItemLongClickListener;
	private BaseGestureObserver mGestureObserver;
	/**
	 * Adapter position of the row being dragged; it stays -1 until a long press starts a gesture.
	 */
	protected int mDraggingPosition = -1;
	private GestureListener mGestureListener;
	private GestureInOutListener mGestureInOutListener;

	public void setGestureListener(GestureListener gestureListener) {
		this.mGestureListener = gestureListener;
	}

	/**
	 * The DragDropObverser is stored in the BaseGestureObserver field; while it is null, long
	 * presses never start a gesture.
	 */
	public void setGestureObserver(DragDropObverser observer) {
		mGestureObserver = observer;
	}

	public GestureListView(Context context) {
		super(context);
		// super is needed because the overridden setter only stores listeners and would not
		// register this view with the list.
		super.setOnItemLongClickListener(this);
	}

	public GestureListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnItemLongClickListener(this);
	}

	@Override
	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		// Stores the listener without registering it, so the list keeps calling this view and the
		// external listener is consulted from onItemLongClick.
		mExternalItemLongClickListener = listener;
	}

	protected BaseGestureObserver getObverser() {
		return mGestureObserver;
	}

	/**
	 * Subclasses can override this to attach different args; the default pairs the pressed
	 * position with this list.
	 */
	protected GestureArgs genArgs(int position) {
		return new AdapterItemDragArgs(position, this);
	}

	@Override
	public void onGestureCompleted(GestureTarget target, View gestureSourceView, boolean operationDestroy) {
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		// A true result from the external listener means it consumed the press, so no gesture
		// starts.
		if (mExternalItemLongClickListener != null
				&& mExternalItemLongClickListener.onItemLongClick(parent, view, position, id)) {
			return true;
		}
		// Returning false leaves the press unconsumed when there is no observer to run the
		// gesture.
		if (mGestureObserver == null)
			return false;
		// Stored before startGesture is called, since genGestureShadow reads it to find the row.
		mDraggingPosition = position;
		mGestureObserver.startGesture(view, this, genArgs(position));
		return true;
	}

	@Override
	public boolean acceptGesture() {
		return isShown();
	}

	@Override
	public Bitmap genGestureShadow() {
		// Converts the adapter position to a child index: with first visible position 4 and
		// dragging position 6, child 2 is used. Only visible rows are children, so the pressed row
		// must still be on screen.
		View item = getChildAt(mDraggingPosition - getFirstVisiblePosition());
		// Enabling the cache lets getDrawingCache build an image of the row for the copy below.
		item.setDrawingCacheEnabled(true);
		return Bitmap.createBitmap(item.getDrawingCache());
	}

	@Override
	public boolean acceptGesture(GestureSource source, int x, int y, int offsetX, int offsetY,
			GestureTempView tempView, GestureArgs args) {
		// Source, position and args are ignored; acceptance depends only on visibility.
		return acceptGesture();
	}

	@Override
	public void onEnter(GestureSource source, int x, int y, int offsetX, int offsetY, GestureTempView tempView, GestureArgs args) {
		// this is passed as the target so a shared listener can tell which widget fired.
		if (mGestureInOutListener != null)
			mGestureInOutListener.onEnter(source, this, x, y, offsetX, offsetY, tempView, args);
	}

	@Override
	public void onOver(GestureSource source, int x, int y, int offsetX, int offsetY, GestureTempView tempView, GestureArgs args) {
		if (mGestureInOutListener != null)
			mGestureInOutListener.onOver(source, this, x, y, offsetX, offsetY, tempView, args);
	}

	@Override
	public void onExit(GestureSource source, int x, int y, int offsetX, int offsetY, GestureTempView tempView, GestureArgs args) {
		if (mGestureInOutListener != null)
			mGestureInOutListener.onExit(source, this, x, y, offsetX, offsetY, tempView, args);
	}

	@Override
	public void onExcute(GestureSource source, int x, int y, int offsetX, int offsetY, GestureTempView tempView, GestureArgs args) {
		// Only execute reaches the gesture listener, and offsets and the temp view are dropped.
		if (mGestureListener != null)
			mGestureListener.onGestureExcute(source, x, y, args, this);
	}

	public void setGestureInOutListener(GestureInOutListener gestureInOutListener) {
		this.mGestureInOutListener = gestureInOutListener;
	}
}
