/*
 * Keeps one process-wide registry of ProcessItemModel records, keyed by a long process id.
 * getProcessItem creates and stores a record on the first lookup of an id, so getName returns the
 * constructor's empty name for a new id instead of failing. The map is static, so every caller
 * reads the same records.
 */
package com.mivavan.explorer.engine.service;

import android.support.v4.util.LongSparseArray;

import com.mivavan.explorer.core.util.MiscUtils;

public class ProcessItems {
	private static ProcessItems INSTANCE = null;
	private static LongSparseArray<ProcessItemModel> mProcessMap = new LongSparseArray<ProcessItemModel>();

	private ProcessItems() {

	}

	/**
	 * Synchronized so that two threads arriving first at the same time still get one instance.
	 */
	public synchronized static ProcessItems getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new ProcessItems();
		}
		return INSTANCE;
	}

	public String getName(long processId) {
		return getProcessItem(processId).mItemName;
	}

	ProcessItemModel getProcessItem(long processId) {
		ProcessItemModel item = mProcessMap.get(processId);
		if (item == null) {
			item = new ProcessItemModel(this, processId);
			synchronized (item) {
				mProcessMap.put(processId, item);
			}
		}
		return item;
	}

	static class ProcessItemModel {
		String mItemName;
		private long mTotalCount;
		private long mProcessedCount;
		private int mProcessing;
		private long mId;

		final ProcessItems outer;

		ProcessItemModel(ProcessItems p, long id) {
			outer = p;
			mItemName = "";
			mTotalCount = -1;
			mProcessedCount = 0;
			mProcessing = -1;
			mId = -1;
			this.mId = id;

		}

		private ProcessItems getOuterType() {
			return outer;
		}

		/**
		 * Two records are equal when they share the same outer registry and id; name and counters
		 * are ignored, and hashCode mixes the same two fields.
		 */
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

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + getOuterType().hashCode();
			result = prime * result + (int) (mId ^ (mId >>> 32));
			return result;
		}

		@Override
		public String toString() {
			return MiscUtils.getStringBuilder()
					.append("ProcessItemModel [mItemName=").append(mItemName)
					.append(", mTotalCount=").append(mTotalCount)
					.append(", mProcessedCount=").append(mProcessedCount)
					.append(", mProcessing=").append(mProcessing).append("]")
					.toString();
		}
	}
}
