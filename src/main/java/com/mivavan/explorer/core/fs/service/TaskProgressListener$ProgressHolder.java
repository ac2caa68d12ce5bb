package com.mivavan.explorer.core.fs.service;

import com.mivavan.explorer.core.fs.ExplorerEntry;

/**
 * Immutable snapshot. total is -1 for a directory, and progressed is the bytes copied so far.
 */
public class TaskProgressListener$ProgressHolder {
	public final ExplorerEntry progressing;
	public final long total;
	public final long progressed;

	public TaskProgressListener$ProgressHolder(ExplorerEntry file,
			long total, long progressed) {
		this.progressing = file;
		this.total = total;
		this.progressed = progressed;
	}
}
