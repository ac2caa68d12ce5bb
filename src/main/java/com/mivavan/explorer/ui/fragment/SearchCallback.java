/*
 * Receives results from the asynchronous search and feeds them into the fragment's result adapter,
 * while also acting as the scroll listener of the result list. While that list is touched or
 * flung, incoming results are queued instead of added, and the queue is flushed when scrolling
 * goes idle or the search ends. On success or failure it restores the fragment's controls, writes
 * the final count and shows a toast or an error dialog. It works by writing directly to
 * SearchFragment's package-visible fields and views.
 */
package com.mivavan.explorer.ui.fragment;

import android.view.View;
import android.widget.AbsListView;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack;
import com.mivavan.explorer.utils.DialogUtil;
import com.mivavan.explorer.utils.SuperToast;

import java.util.ArrayList;

class SearchCallback extends TaskCallBack.LazyTaskCallback implements AbsListView.OnScrollListener {
	/**
	 * Holds results that arrived while the list was scrolling; flushReportQueue drains it and adds
	 * their number to the fragment's count.
	 */
	private ArrayList<ExplorerEntry> mReportQueue = new ArrayList<ExplorerEntry>();
	/**
	 * Set false from the start of a touch or fling scroll until the list goes idle; while false,
	 * onReport queues results instead of touching the adapter.
	 */
	private Boolean canNotifyList = true;
	private String reportString;


	final SearchFragment fragment;
	
	SearchCallback(SearchFragment fragment) {
		this.fragment = fragment;
		
		reportString = fragment.getString(R.string.searching_num_result_found);
	}
	
	
	/**
	 * Shared ending for success and failure; the queue is flushed first so queued results are
	 * counted before the final status text reads mNumOfResult.
	 */
	private void doFinalize() {
		flushReportQueue();
		fragment.mProgressCirle.setVisibility(View.GONE);
		fragment.mSearchActionBtn.setVisibility(View.VISIBLE);
		fragment.mSearchAdapter.notifyDataSetChanged();
		fragment.isSearching = false;
		
		fragment.mSearchStatusText.setText(
				fragment.getActivity().getString(R.string.search_done_num_result_found, fragment.mNumOfResult));
	}
	
	
	/**
	 * Example: with 3 queued entries the count rises by 3, all three reach the adapter in one add
	 * call and the queue is emptied; an empty queue changes nothing.
	 */
	private void flushReportQueue() {
		// Add queued results to the list
		synchronized (mReportQueue) {
			
			if (!mReportQueue.isEmpty()) {
				fragment.mNumOfResult += mReportQueue.size();
				ExplorerEntry[] array = mReportQueue
						.toArray(new ExplorerEntry[mReportQueue.size()]);
				mReportQueue.clear();
				
				fragment.mSearchAdapter.add(array);
			}
		}
	}
	


	@Override
	public void onFail(Throwable exception) {
		if (fragment.isAdded()) {
			doFinalize();
			DialogUtil.showError(fragment.getActivity(), exception.getMessage());
		}
	}


	public void onReport(ExplorerEntry data) {
		// Results reported after the fragment is detached are dropped, not queued.
		if (fragment.isAdded()) {
			synchronized (canNotifyList) {
				if (canNotifyList) {
					fragment.mSearchAdapter.add(new ExplorerEntry[]{data});
					fragment.mNumOfResult += 1;
					fragment.mSearchStatusText.setText(String.format(reportString, fragment.mNumOfResult));
				} else {
					mReportQueue.add(data);
				}
			}
		}
	}

	@Override
	public void onReport(Object data) {
		// Any report that is not an ExplorerEntry fails here with ClassCastException.
		onReport((ExplorerEntry) data);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		// Both finger-driven and fling scrolling pause live insertion.
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			synchronized (canNotifyList) {
				canNotifyList = false;
			}
			break;
			
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			synchronized (canNotifyList) {
				canNotifyList = true;
			}
			// Flushed after re-enabling so entries queued during the scroll show up without
			// waiting for the next report.
			flushReportQueue();
			break;
		}
	}

	@Override
	public void onSuccess(Object result) {
		onSuccess((Void) result);
	}

	public void onSuccess(Void result) {
		if (fragment.isAdded()) {
			doFinalize();
			// The same "done" message already set in the status text by doFinalize is also shown
			// as a toast.
			SuperToast.showMessage(fragment.getActivity(),
					fragment.getString(R.string.search_done_num_result_found, fragment.mNumOfResult));
		}
	}

}
