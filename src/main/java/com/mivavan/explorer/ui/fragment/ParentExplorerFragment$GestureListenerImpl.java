package com.mivavan.explorer.ui.fragment;

import com.mivavan.explorer.ui.gesture.listener.GestureListener;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.engine.ExplorerDragArgs;
import com.mivavan.explorer.ui.gesture.GestureArgs;
import com.mivavan.explorer.ui.gesture.GestureSource;
import com.mivavan.explorer.ui.gesture.GestureTarget;
import com.mivavan.explorer.ui.gesture.listener.GestureListener.LazyGestureListener;
import com.mivavan.explorer.ui.view.ExplorerListView;
import com.mivavan.explorer.utils.FileUtils;

/**
 * Handles a drop onto a row of the visible parent list.
 */
class ParentExplorerFragment$GestureListenerImpl extends GestureListener.LazyGestureListener
{

	final ParentExplorerFragment fragment;
	ExplorerListView mList;

	ParentExplorerFragment$GestureListenerImpl(ParentExplorerFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onGestureExcute(GestureSource source, int x, int y, GestureArgs args, GestureTarget target)
	{
		// A drop outside any row does nothing. So does a drop onto the first dragged entry, though
		// only that first entry is compared. The args must be ExplorerDragArgs holding at least
		// one file.
		ExplorerEntry desFile = mList.getFileAt(x, y);
		ExplorerEntry srcFiles[] = ((ExplorerDragArgs)args).getFiles();
		if (desFile != null && !srcFiles[0].equals(desFile))
		{
			ParentExplorerFragment$GestureListenerImpl$1 consumer = new ParentExplorerFragment$GestureListenerImpl$1(this, srcFiles, desFile);
			FileUtils.excuteDrop(fragment.getActivity(), consumer, srcFiles, desFile);
		}
	}

	public void setup(ExplorerListView dragDrop)
	{
		mList = dragDrop;
	}
}
