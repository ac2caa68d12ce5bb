/*
 * Opens a remote entry off the UI thread, either by asking the remote service to stream it or by
 * submitting a copy of it into the app cache directory. run wraps the entry and the requested view
 * type in a ParamHolder and hands it to the background task. That task streams or copies as the
 * view type says, and for any other view type decides by the file's extension against a fixed
 * media list. Cloud entries and other entry kinds pass through with no action, and service errors
 * are printed rather than raised.
 */
package com.mivavan.filemanager.utils;

import android.content.Context;
import android.os.RemoteException;

import com.mivavan.explorercore.CoreApplication;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.util.asynctask.BaseTask;
import com.mivavan.remote.cloud.CloudEntry;
import com.mivavan.remote.model.RemoteEntry;
import com.mivavan.remote.util.ServiceIntents;

import java.io.File;
import java.net.MalformedURLException;

public class ExcuteTask {
	/**
	 * Extensions, in lower case and without a dot, that are streamed when no explicit view type is
	 * given. The match is exact and case-sensitive, so "MP4" falls back to copying.
	 */
	private static final String[] mMideaType = new String[] { "mp4", "3gp",
			"m4a", "aac", "flac", "mp3", "mid", "xmf", "mxmf", "rtttl", "rtx",
			"ota", "imy", "ogg", "mkv", "wav", "mp4", "mkv", "avi" };
	private Context mContext;

	private Excutor excutor;

	public ExcuteTask(Context context) {
		excutor = new Excutor();
		mContext = context;
	}

	/**
	 * Returns at once; the streaming or copy request is submitted from the background task.
	 */
	public void run(ExplorerEntry file, RemoteEntry.REMOTEVIEWTYPE type) {
		excutor.execute(new ParamHolder(file, type));
	}

	private final class ParamHolder {
		ExplorerEntry file;
		RemoteEntry.REMOTEVIEWTYPE type;

		ParamHolder(ExplorerEntry file, RemoteEntry.REMOTEVIEWTYPE type) {
			this.file = file;
			this.type = type;
		}
	}

	private class Excutor extends BaseTask.SimpleTask<ParamHolder, String> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(ParamHolder... params) {
			if (params[0].file instanceof RemoteEntry) {
				RemoteEntry file = (RemoteEntry) params[0].file;
				try {
					switch (params[0].type) {
					case VIEW_AS_STREAM:
						// Streaming
						openAsStream(file);
						break;
					case VIEW_AS_CACHE:
						// copy file
						openAsCache(file);
						break;
					default:
						// For example, extension "mp3" is streamed and "pdf" is copied into the
						// cache.
						if (isTypeSupport(file)) {
							// Streaming
							openAsStream(file);
						} else
							// copy file
							openAsCache(file);
						break;
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			} else if (params[0].file instanceof CloudEntry) {
				// nothing is done for cloud entries
			}
			return "";
		}

		private void openAsCache(RemoteEntry file) throws RemoteException,
				MalformedURLException {
			// The cache name is the hash of the trimmed remote path followed by the file name, so
			// same-named files in different remote folders get different cache paths, while the
			// same remote file maps to the same path each time.
			String path = CoreApplication.getCacheDirPath() + File.separator
					+ file.getPath().trim().hashCode() + file.getName();
			ServiceIntents.submitCopy(mContext, file.getPath(), path, 2, false);
		}

		private void openAsStream(RemoteEntry file) throws RemoteException,
				MalformedURLException {
			ServiceIntents.submitStreaming(mContext, file);
		}

		private boolean isTypeSupport(RemoteEntry file) {
			boolean result = false;
			for (String type : mMideaType) {
				if (file.getExtension().equals(type)) {
					result = true;
					break;
				}
			}
			return result;
		}
	}
}
