package com.mivavan.explorer.core.exception;

import java.io.IOException;

/**
 * IOException that carries a numeric reason code for callers to branch on.
 */
public class ExplorerException extends IOException {
	private int reasonCode = Integer.MAX_VALUE;
	private String path = null;

	public ExplorerException(int reason) {
		this.reasonCode = reason;
	}

	public ExplorerException(String detailMessage, int reason) {
		super(detailMessage);
		this.reasonCode = reason;
	}

	public String getPath() {
		return path;
	}

	/**
	 * The path whose access failed, for the handler that offers to fix its profile.
	 */
	public ExplorerException setPath(String path) {
		this.path = path;
		return this;
	}

	public int getReasonCode() {
		return reasonCode;
	}
}
