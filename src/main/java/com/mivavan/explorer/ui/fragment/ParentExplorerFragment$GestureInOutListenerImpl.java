package com.mivavan.explorer.ui.fragment;

import com.mivavan.explorer.ui.gesture.listener.GestureInOutListener;
import android.widget.ListView;

import com.mivavan.explorer.ui.adapter.ExplorerBaseAdapter;
import com.mivavan.explorer.ui.gesture.GestureArgs;
import com.mivavan.explorer.ui.gesture.GestureSource;
import com.mivavan.explorer.ui.gesture.GestureTarget;
import com.mivavan.explorer.ui.gesture.GestureTempView;
import com.mivavan.explorer.ui.gesture.listener.GestureInOutListener.LazyGestureInOutListener;
import com.mivavan.explorer.ui.view.ExplorerListView;

/**
 * Tracks which row of the visible list a drag is over and has the adapter hover that row.
 */
class ParentExplorerFragment$GestureInOutListenerImpl extends GestureInOutListener.LazyGestureInOutListener
{

	final ParentExplorerFragment fragment;
	ExplorerListView mList;
	ExplorerBaseAdapter mAdapter;
	boolean hovering = false;
	int hoverPos = ListView.INVALID_POSITION;

	ParentExplorerFragment$GestureInOutListenerImpl(ParentExplorerFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onEnter(GestureSource source, GestureTarget view, int pX, int pY, int vX, int vY, GestureTempView tempView, GestureArgs args)
	{
		// setup must run before any callback, because mList and mAdapter are null until then.
		int position = mList.pointToPosition(pX, pY);
		mAdapter.hover(position);
		hoverPos = position;
		hovering = true;
	}

	@Override
	public void onExit(GestureSource source, GestureTarget view, int pX, int pY, int vX, int vY, GestureTempView tempView, GestureArgs args)
	{
		// Passing -1 marks no row as hovered.
		mAdapter.hover(-1);
		hovering = false;
	}

	@Override
	public void onOver(GestureSource source, GestureTarget view, int pX, int pY, int vX, int vY, GestureTempView tempView, GestureArgs args)
	{
		// Moves are ignored until onEnter has fired, and again after onExit.
		if (hovering)
		{
			int position = mList.pointToPosition(pX, pY);
			mAdapter.hover(position);
			hoverPos = position;
		}
	}

	public void setup(ExplorerListView dragDrop)
	{
		mList = dragDrop;
		mAdapter = (ExplorerBaseAdapter)dragDrop.getAdapter();
	}
}
