/*
 * Carries copy progress from a copying thread to listeners as a fixed snapshot of the entry, its
 * total size and the bytes done.
 */
package com.mivavan.explorer.core.fs.service;

import com.mivavan.explorer.core.ExplorerTaskInfo;
import com.mivavan.explorer.core.fs.ExplorerEntry;

public interface TaskProgressListener {
	public void onProgress(ExplorerTaskInfo mTask,
			TaskProgressListener.ProgressHolder progress);

    public static class ProgressHolder {
    	public final ExplorerEntry progressing;
    	/**
    	 * Set to -1 for a directory.
    	 */
    	public final long total;
    	public final long progressed;

    	public ProgressHolder(ExplorerEntry file,
    			long total, long progressed) {
    		this.progressing = file;
    		this.total = total;
    		this.progressed = progressed;
    	}
    }
}
