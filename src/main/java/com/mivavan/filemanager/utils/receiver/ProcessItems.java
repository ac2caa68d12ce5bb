/*
 * Tracks per-task progress keyed by a long id, in a static map behind a singleton. setProcess
 * records the item name and, when both counts are known, a whole-number percentage. getProcess and
 * getName read these back. Looking up an unseen id creates and stores a default entry, so reading
 * it gives progress -1 and an empty name.
 */
package com.mivavan.filemanager.utils.receiver;

import java.util.HashMap;

public class ProcessItems {
	private class ProcessItemModel {
		@Override
		public String toString() {
			return "ProcessItemModel [mItemName=" + mItemName + ", mTotalCount="
					+ mTotalCount + ", mProcessedCount=" + mProcessedCount
					+ ", mProcessing=" + mProcessing + "]";
		}

		private String mItemName = "";
		private long mTotalCount = -1;
		private long mProcessedCount = 0;
		/**
		 * Percentage set by setProcess. It is -1 until both counts have been received.
		 */
		private int mProcessing = -1;
		private long mId = -1;

		ProcessItemModel(long _id) {
			mId = _id;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + getOuterType().hashCode();
			result = prime * result + (int) (mId ^ (mId >>> 32));
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			ProcessItemModel other = (ProcessItemModel) obj;
			if (!getOuterType().equals(other.getOuterType()))
				return false;
			if (mId != other.mId)
				return false;
			return true;
		}

		private ProcessItems getOuterType() {
			return ProcessItems.this;
		}

	}

	private static ProcessItems INSTANCE = null;
	/**
	 * Static, so the entries are shared no matter which instance reads them.
	 */
	private static HashMap<Long, ProcessItemModel> mProcessMap = new HashMap<Long, ProcessItemModel>();

	public synchronized static ProcessItems getInstance() {
		if (INSTANCE == null)
			INSTANCE = new ProcessItems();
		return INSTANCE;
	}

	private ProcessItems() {

	}

	/**
	 * Creates the entry on first use, so the getters and setProcess always have an entry to work
	 * on.
	 */
	ProcessItemModel getProcessItem(long id) {
		ProcessItemModel process = mProcessMap.get(id);
		if (process == null) {
			process = new ProcessItemModel(id);
			synchronized (process) {
				mProcessMap.put(id, process);
			}
		}
		return process;
	}

	public int getProcess(long id) {
		ProcessItemModel process = getProcessItem(id);
		return process.mProcessing;
	}

	public String getName(long id) {
		ProcessItemModel process = getProcessItem(id);
		return process.mItemName;
	}

	public void setProcess(long id, long processed, long total, String item) {
		ProcessItemModel process = getProcessItem(id);
		process.mItemName = item;

		// A -1 count means that count is unknown. The name is still updated, but the earlier
		// counts and percentage are kept.
		if (total == -1 || processed == -1)
			return;

		process.mTotalCount = total;
		process.mProcessedCount = processed;

		if (total > 0) {
			// Multiplying before dividing keeps whole-percent precision in long arithmetic.
			// Example: 37 of 200 gives 3700 / 200 = 18.
			process.mProcessing = (int) ((processed * 100) / total);
		} else {
			// A zero or negative total (other than -1) yields 0 and avoids division by zero.
			process.mProcessing = 0;
		}
	}
}
