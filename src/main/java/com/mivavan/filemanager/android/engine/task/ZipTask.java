/*
 * Packs one or more explorer entries into a single new .zip archive inside a chosen directory,
 * working on a background task. zip() checks its arguments, then builds a Task and runs it with a
 * ParameterHolder; cancel() acts on that stored task, so it only works after zip() has started
 * one. The background step gets write permission on the destination and picks a free archive name
 * from the first source's name. It then walks each source recursively, publishing every entry as
 * progress. Permission changes are undone in finally blocks, and a cancelled run deletes the
 * partial archive.
 */
package com.mivavan.filemanager.android.engine.task;

import android.content.Context;

import com.mivavan.explorer.local.root.PermissionModifier;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.factory.MasterFactory;
import com.mivavan.explorercore.util.asynctask.BaseTask;
import com.mivavan.explorercore.util.asynctask.TaskCallBack;
import com.mivavan.filemanager.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipTask {
	private Task mTask;

	/**
	 * With no sources, or an output that is null or not a directory, the failure goes to the
	 * callback at once and no task is created.
	 */
	public void zip(Context context, TaskCallBack<ExplorerEntry, Void> callback, ExplorerEntry outputDirectory, ExplorerEntry... srcFiles) {
		if (srcFiles == null || srcFiles.length == 0 || outputDirectory == null || !outputDirectory.isDirectory()) {
			callback.onFail(new Throwable(context.getString(R.string.invalid_parameter)));
			
		} else {
			mTask = new Task(context);
			mTask.setCallback(callback).execute(new ParameterHolder(srcFiles, outputDirectory));
		}
	}
	
	public void cancel() {
		mTask.cancel(false);
	}

	private static class Task extends BaseTask<ParameterHolder, ExplorerEntry, Void> {
		
		private String outputPath;
		/**
		 * One modifier is shared by all recursive onZip calls, and restorePermission runs after
		 * each entry is handled.
		 */
		private PermissionModifier srcPermission = new PermissionModifier();
		
		private Context context;
		
		public Task(Context context) {
			// It keeps the application context, so a long zip does not hold a reference to a
			// short-lived context.
			this.context = context.getApplicationContext();
		}

		@Override
		protected Void doInBackground(ParameterHolder... params) { 
			final ExplorerEntry[] srcFiles = params[0].srcFiles;
			ExplorerEntry outputDirectory = params[0].outputDirectory;
			
			PermissionModifier dstPermission = new PermissionModifier();
			try {
				//check destination
				if (!dstPermission.getWritePermission(outputDirectory)) {
					fail(new Throwable(context.getString(R.string.msg_not_enough_permission)));
					return null;
				}
				
				outputPath = outputDirectory.getPath();
				String outputPathWithoutExtension = outputPath + ((outputPath.equals('/')) ? "" : '/') + srcFiles[0].getNameWithoutExtension();
				outputPath = outputPathWithoutExtension + ".zip";
				
				// Naming example: first source "photo.jpg" in "/sdcard" gives "/sdcard/photo.zip".
				// If that exists, the loop tries "/sdcard/photo(1).zip", then
				// "/sdcard/photo(2).zip", until a name is free.
				int i = 1;
				while (MasterFactory.getInstance().create(outputPath).isPhysicallyExist()) {
					//file name existed
					outputPath = String.format("%s(%d).zip", outputPathWithoutExtension, i++);
				}
				
				final File outputFile = new File(outputPath);
				if (!outputFile.getParentFile().exists()) {
					outputFile.getParentFile().mkdirs();
				}

				if (!outputFile.exists()) {
					outputFile.createNewFile();
				}
				
				
				// The nested finally below closes the file stream even if closing the zip stream
				// throws.
				final BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
				final ZipOutputStream zipOut = new ZipOutputStream(outputStream);
				
				try {
					for (ExplorerEntry srcFile : srcFiles) {
						// Each source's parent is used as the root, so every entry name starts
						// with the source's own name.
						onZip(srcFile.getParent(), srcFile, zipOut);
					}
				} finally {
					try {
						zipOut.close();
					} finally {
						outputStream.close();
					}
				}
				
			} catch (Exception e) {
				// Any exception, including one from closing the streams, is reported through fail,
				// and the method still returns null.
				fail(e);
				
			} finally {
				// Destination permission is restored whether zipping succeeded or failed.
				dstPermission.restorePermission();
			}
			
			return null;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			
			//delete created file
			if (outputPath != null) {
				new File(outputPath).delete();
			}
		}

		private void onZip(ExplorerEntry rootFile, ExplorerEntry file, ZipOutputStream zipOut) {
			if (isCancelled() && !isFailed()) {
				return;
			}
			
			try {
				publishProgress(file);
				
				if (!srcPermission.getReadPermission(file)) {
					fail(context.getString(R.string.msg_not_enough_permission));
					return;
				}
				
				if (file.isFile()) {
					// This strips the root path plus one separator. For example, root "/sdcard"
					// and file "/sdcard/Music/a.mp3" give the entry "Music/a.mp3".
					String nameInZip = file.getPath().substring(rootFile.getPath().length() + 1);
					
					zipOut.putNextEntry(new ZipEntry(nameInZip));
					
					final InputStream inputStream = file.getInputStream();
					try {
						byte[] buffer = new byte[4096];
						int count;
						while ((count = inputStream.read(buffer)) != -1) {
							zipOut.write(buffer, 0, count);
						}
						zipOut.closeEntry();
					} finally {
						inputStream.close();
					}
				} else if (file.isDirectory()) {
					// Directories get no entry of their own; only files are written, so an empty
					// directory leaves nothing in the archive.
					for (ExplorerEntry f : file.getChilds()) {
						onZip(rootFile, f, zipOut);
					}
				}
			} catch (Exception e) {
				fail(e);
			} finally {
				// This also runs for a directory after all its children are done.
				srcPermission.restorePermission();
			}
		}
	}
	
	private static class ParameterHolder {
		public ExplorerEntry[] srcFiles;
		public ExplorerEntry outputDirectory;
		public ParameterHolder(ExplorerEntry[] srcFiles, ExplorerEntry outputDirectory) {
			this.srcFiles = srcFiles;
			this.outputDirectory = outputDirectory;
		}
	}
}
