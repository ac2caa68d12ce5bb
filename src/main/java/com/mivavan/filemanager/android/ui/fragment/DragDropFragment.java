/*
 * Owns the shared drag-and-drop observer and passes its start and end events on to registered
 * listeners. It is retained across configuration changes, so the observer and the listener list
 * survive activity recreation, and clear is how they are released. Only drags carrying
 * ExplorerDragArgs go ahead; any other drag is cancelled at start.
 */
package com.mivavan.filemanager.android.ui.fragment;

import android.os.Bundle;

import com.mivavan.filemanager.android.engine.ExplorerDragArgs;

import java.util.ArrayList;

import vn.lmchanh.lib.widget.gesture.GestureArgs;
import vn.lmchanh.lib.widget.gesture.GestureSource;
import vn.lmchanh.lib.widget.gesture.GestureTarget;
import vn.lmchanh.lib.widget.gesture.dragdrop.DragDropObverser;
import vn.lmchanh.lib.widget.gesture.listener.GestureListener;

public class DragDropFragment extends BaseFragment implements GestureListener {
	public static final String FRAGMENT_TAG = "DragDropFragment";

	private DragDropObverser mDragDropObverser;
	private boolean mShowingDragDrop = false;
	private ArrayList<GestureListener> mListeners = new ArrayList<GestureListener>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		mDragDropObverser = new DragDropObverser(getActivity());
		// The fragment is the observer's own listener, which is how start and end events reach
		// mListeners.
		mDragDropObverser.setGestureListener(this);
	}

	public void addGestureListener(GestureListener listener) {
		mListeners.add(listener);
	}

	public void removeGestureListener(GestureListener listener) {
		mListeners.remove(listener);
	}

	@Override
	public void onGestureStart(GestureSource source, int x, int y, GestureArgs args) {
		if (args instanceof ExplorerDragArgs) {
			for (GestureListener listener : mListeners) {
				listener.onGestureStart(source, x, y, args);
			}

			// Records that listeners were told about a start, so onGestureEnd notifies them only
			// for drags they saw begin.
			mShowingDragDrop = true;

		} else {
			mDragDropObverser.cancelGesture();
		}
	}

	/**
	 * Drop handling is left to the listeners attached to the target views, as the bookmark list
	 * does.
	 */
	@Override
	public void onGestureExcute(GestureSource source, int x, int y, GestureArgs args, GestureTarget target) {

	}

	@Override
	public void onGestureEnd(GestureSource source) {
		if (mShowingDragDrop) {
			for (GestureListener listener : mListeners) {
				listener.onGestureEnd(source);
			}

			mShowingDragDrop = false;
		}
	}

	public DragDropObverser getObverser() {
		return mDragDropObverser;
	}

	public void clear() {
		// The observer is created in onCreate, so it can still be null if clear runs earlier.
		if (mDragDropObverser != null) {
			mDragDropObverser.removeAllDroppable();
		}
		
		mListeners.clear();
	}
}
