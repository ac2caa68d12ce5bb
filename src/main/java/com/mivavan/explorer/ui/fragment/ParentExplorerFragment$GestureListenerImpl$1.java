package com.mivavan.explorer.ui.fragment;

import com.mivavan.explorer.core.ACTION;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.util.Consumable;
import com.mivavan.explorer.utils.FileUtils;

/**
 * Runs the chosen action on the dragged entries plus the drop target, merged by FileUtils.union
 * into one array.
 */
class ParentExplorerFragment$GestureListenerImpl$1 implements Consumable
{

	final ParentExplorerFragment$GestureListenerImpl listener;

	final ExplorerEntry srcFiles[];
	final ExplorerEntry desFile;

	ParentExplorerFragment$GestureListenerImpl$1(ParentExplorerFragment$GestureListenerImpl listener, ExplorerEntry srcFiles[], ExplorerEntry desFile)
	{
		this.listener = listener;
		this.srcFiles = srcFiles;
		this.desFile = desFile;
	}

	public boolean consume(ACTION action)
	{
		ExplorerEntry flatten[] = FileUtils.union(srcFiles, desFile);
		listener.fragment.mExcutorFragment.doAction(action, flatten);
		return true;
	}

	@Override
	public boolean consume(Object obj)
	{
		// Forwards the untyped interface call to the typed overload. A non-ACTION argument throws
		// ClassCastException.
		return consume((ACTION)obj);
	}
}
