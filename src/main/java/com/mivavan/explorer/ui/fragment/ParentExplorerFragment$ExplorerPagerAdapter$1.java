package com.mivavan.explorer.ui.fragment;

import com.mivavan.explorer.core.util.asynctask.TaskCallBack;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack.SimpleTaskCallback;
import com.mivavan.explorer.utils.SuperToast;

import java.util.ArrayList;

/**
 * Receives the parent chain of one entry from FileUtils.getParentsAsync.
 */
class ParentExplorerFragment$ExplorerPagerAdapter$1 extends TaskCallBack.SimpleTaskCallback
{

	final ParentExplorerFragment$ExplorerPagerAdapter adapter;

	final ExplorerEntry file;

	ParentExplorerFragment$ExplorerPagerAdapter$1(ParentExplorerFragment$ExplorerPagerAdapter adapter, ExplorerEntry file)
	{
		this.adapter = adapter;
		this.file = file;
	}

	public void onSuccess(ArrayList arraylist)
	{
		// Ignore results for a file that is no longer the current one
		if (file.equals(adapter.fragment.mCurrentFile))
		{
			// The new chain replaces the old one wholesale, and the pager is then told its data
			// changed.
			adapter.mHierachy = arraylist;
			adapter.notifyDataSetChanged();
			adapter.fragment.mViewPager.post(new ParentExplorerFragment$ExplorerPagerAdapter$1$1(this));
		}
	}

	@Override
	public void onFail(Throwable throwable)
	{
		// Errors are shown as a toast whether or not the entry is still current.
		SuperToast.showError(adapter.fragment.getActivity(), throwable.getMessage());
	}

	@Override
	public void onSuccess(Object obj)
	{
		onSuccess((ArrayList)obj);
	}
}
