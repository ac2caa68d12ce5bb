package com.mivavan.explorer.core.fs.service;

import android.os.Binder;

/**
 * Binder handed to clients. It gives access to the controller and the service's listener lists.
 */
public class CopyService$ServiceBinder extends Binder {
	final CopyService copyService;

	public CopyService$ServiceBinder(CopyService service) {
		this.copyService = service;
	}

	public CopyingController getController() {
		return copyService.mController;
	}

	public void registerListener(TaskListener listener) {
		// Duplicates are allowed, and each registration receives every callback.
		copyService.mListeners.add(listener);
	}

	public void removeListener(TaskListener listener) {
		// ArrayList.remove drops only the first matching registration.
		copyService.mListeners.remove(listener);
	}

	public void registerProgressListener(TaskProgressListener progressListener) {
		copyService.mProgressListeners.add(progressListener);
	}

	public void removeProgressListener(TaskProgressListener progressListener) {
		copyService.mProgressListeners.remove(progressListener);
	}
}
