/*
 * Creates a named subdirectory under a parent entry in the background. It fails with a name-exists
 * error if a child of that name is already there. It fails with a permission error if
 * PermissionModifier.canWrite rejects the parent. It fails with a create-directory error naming
 * the folder if createNewDirectory throws IOException. The result is always null, and any failure
 * is signalled through fail.
 */
package com.mivavan.explorer.engine.task;

import android.content.Context;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.local.root.PermissionModifier;
import com.mivavan.explorer.core.util.asynctask.BaseTask;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack;

import java.io.IOException;

public class CreateNewTask {
	public static void createDirectory(Context context, ExplorerEntry parentDir, String newName, TaskCallBack callback){
		new CreateDirectoryTask(context, parentDir, newName).setCallback(callback).executeOnExecutor();
	}
	
	static class CreateDirectoryTask extends BaseTask<Void, Void, Void> {
		ExplorerEntry parentDir;
		String newName;

		public CreateDirectoryTask(Context context, ExplorerEntry parentDir, String newName) {
			super(context);
			this.parentDir = parentDir;
			this.newName = newName;
		}

		@Override
		protected Void doInBackground(Void... p) {
			if (parentDir.isChildExisted(getContext(), newName)){
				fail(R.string.err_name_existed);
			}else{
				try {
					if (PermissionModifier.canWrite(parentDir)) {
						parentDir.createNewDirectory(getContext(), newName);
					} else {
						fail(R.string.err_permission);
					}
				} catch (IOException e) {
					e.printStackTrace();
					fail(getContext().getString(R.string.err_create_directory, newName));
				}
			}
			return null;
		}
	}

}
