/*
 * Copies or moves a local file or directory into a destination directory through FileSysModifier,
 * after checking write access on the destination and read access on the source with
 * PermissionModifier.
 */
package com.mivavan.explorer.core.fs.local;

import android.content.Context;

import com.mivavan.explorer.core.exception.ExplorerException;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.local.root.FileSysModifier;
import com.mivavan.explorer.core.fs.local.root.PermissionModifier;
import com.mivavan.explorer.core.fs.service.CopyingThread;
import com.mivavan.explorer.core.fs.service.TaskProgressListener.ProgressHolder;

import java.io.File;

class LocalCopyingThread extends CopyingThread {

	LocalCopyingThread(Context context) {
		super(context);
	}


	@Override
	protected int copyFile(ExplorerEntry src, ExplorerEntry des, boolean move) {
		return 2;
	}

	@Override
	protected int copy(ExplorerEntry src, ExplorerEntry des, boolean move) {
		int ret;

		// Either permission failure reports ExplorerException(7) through fail and returns 3, the
		// same code as an exception during the transfer; 2 is returned only after the transfer
		// call completes.
		if (!PermissionModifier.canWrite(des)) {
			fail(new ExplorerException(7));
			ret = 3;
		} else if (!PermissionModifier.canRead(src)) {
			fail(new ExplorerException(7));
			ret = 3;
		} else
			try {
				// The source keeps its name under the destination, so /a/b.txt copied into /c
				// becomes /c/b.txt.
				String desPath = des.getPath() + File.separatorChar + src.getName();

				publishProgress(new ProgressHolder(src, -1, 0));

				if (src.isDirectory()) {
					if (move)
							FileSysModifier.moveDir(src.getPath(), desPath);
					else
							FileSysModifier.copyDir(src.getPath(), desPath);
				} else {
					if (move)
						FileSysModifier.move(src.getPath(), desPath);
					else
						FileSysModifier.copy(src.getPath(), desPath);
				}
				ret = 2;
			} catch (Exception e) {
				fail(e);
				ret = 3;
			}
		return ret;
	}
}
