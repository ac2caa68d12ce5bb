/*
 * Computes a SHA1 or MD5 checksum of a file's contents as a lower-case hex string. checkSum shows
 * an algorithm dialog, and the chosen item starts a Task that mTask keeps so that cancel can stop
 * it. The task gets read permission, streams the file through MessageDigest in 64 KiB blocks while
 * publishing progress, and restores permission in finally.
 */
package com.mivavan.explorer.engine.task;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.local.root.PermissionModifier;
import com.mivavan.explorer.core.util.MiscUtils;
import com.mivavan.explorer.core.util.asynctask.BaseTask;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack;
import com.mivavan.explorer.utils.FileUtils;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public class CheckSumTask {
	public static class ResultHolder {
		public ExplorerEntry entry;
		public String result;
		public String method;

		public ResultHolder(ExplorerEntry entry, String method, String result) {
			this.entry = entry;
			this.method = method;
			this.result = result;
		}
	}

	Task mTask;
	
	/**
	 * Cancels without interrupting: the read loop sees isCancelled at its next block and the task
	 * returns null.
	 */
	public void cancel(){
		if (mTask != null) {
			mTask.cancel(false);
		}
	}

	public void checkSum(final Context context, final ExplorerEntry entry, final TaskCallBack callback) {
		final String[] checksumArray = new String[] { "SHA1", "MD5" };
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.algorithm);
		builder.setItems(checksumArray, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// which is the item's index in checksumArray, so 0 runs SHA1 and 1 runs MD5.
				switch (which) {
				case 0:
					mTask = new Task(context, "SHA1");
					mTask.setCallback(callback).executeOnExecutor(entry);
					break;
				case 1:
					mTask = new Task(context, "MD5");
					mTask.setCallback(callback).executeOnExecutor(entry);
					break;
				default:
					break;
				}

			}
		});
		builder.create().show();
	}
	
	static class Task extends BaseTask<ExplorerEntry, Float, ResultHolder> {
		String method;

		public Task(Context context, String method) {
			super(context);
			this.method = method;
		}

		@Override
		protected ResultHolder doInBackground(ExplorerEntry... p) {
			PermissionModifier permissionModifier = new PermissionModifier(getContext());
			InputStream fis = null;
			StringBuilder result = new StringBuilder();
			ExplorerEntry entry = FileUtils.getEntry(p[0]);
			long size = entry.getSize();
			try {
				if(!permissionModifier.getReadPermission(entry)){
					fail(R.string.err_permission);
					return null;
				}
				fis = entry.getInputStream();
				if(fis == null){
					fail(getContext().getString(R.string.err_read_file, entry.getName()));
					return null;
				}
				BufferedInputStream bis = new BufferedInputStream(fis);
				byte[] buffer = new byte[65536];
				long count = 0;
				long tempCount = 1;
				MessageDigest digester = MessageDigest.getInstance(method);
				int readBytes = 0; 
				while ((readBytes = bis.read(buffer)) != -1) { 
					digester.update(buffer, 0, readBytes);
					// tempCount flips between 2 and 1 on each read, so it is 1 after every
					// even-numbered read.
					if(tempCount++ % 2 == 0){
						tempCount = 1;
					}
					if(isCancelled()){
						break;
					}
					// Only full 64 KiB reads add to count. For a 204,800-byte file read as three
					// blocks of 65,536 and then 8,192 bytes, the second read publishes
					// 131,072*100/204,800 = 64%, and the last partial block is never counted.
					if(readBytes == 65536){
						count += readBytes;
						// report progress on every second full buffer
						if(tempCount == 1){
							publishProgress(count * 100f / size);
							MiscUtils.trySleep(15);
						}
					}
				}
				
                byte[] messageDigest = digester.digest();   

                // Create Hex String   
                for (int i = 0; i < messageDigest.length; i++){
                    // Adding 0x100 forces three hex digits and substring(1) drops the leading 1,
                    // so byte 0x0a gives "10a" and then "0a", keeping the leading zero.
                    result.append(Integer.toString((messageDigest[i] & 0xff) + 0x100, 16).substring(1));   
                }
                MiscUtils.tryClose(bis);
	        } catch (UnsupportedEncodingException ex) {   
	        	fail(R.string.err_unsupport_encoding);
	        } catch (OutOfMemoryError e) {
				fail(R.string.err_out_of_memory);
			} catch (Exception e){
				fail(getContext().getString(R.string.err_read_file, entry.getName()));
			}finally{
				MiscUtils.tryClose(fis);
				permissionModifier.restorePermission();
			}
			// A cancelled run may have hashed only part of the file, so cancellation and failure
			// both return null instead of a partial digest.
			if(isCancelled() || isFailed()){
				return null;
			}
			return new ResultHolder(entry, method, result.toString());
		}
	}
}
