/*
 * Opens entries and queues music, choosing a path by the entry's protocol. Cloud and remote
 * entries go to background tasks. These either stream the file or copy it into a cache file
 * through the copy service. The choice depends on the requested REMOTEVIEWTYPE and on whether an
 * installed app can view the MIME type over an http or file URI. Other protocols are opened
 * directly on the caller's thread. playMusic groups sound entries by protocol and sends each group
 * either to streaming or to MusicServiceManager.
 */
package com.mivavan.explorer.engine.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.mivavan.common.dialog.DialogUtil;
import com.mivavan.common.utils.Intents;
import com.mivavan.explorer.R;
import com.mivavan.explorer.engine.extension.ExtensionManager;
import com.mivavan.explorer.ui.view.music.service.MusicServiceManager;
import com.mivavan.explorer.utils.FileUtils;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.FileType;
import com.mivavan.explorercore.util.CacheUtils;
import com.mivavan.explorercore.util.asynctask.BaseTask;
import com.mivavan.explorercore.util.asynctask.TaskCallBack;
import com.mivavan.remote.cloud.box.BoxEntry;
import com.mivavan.remote.cloud.dropbox.DropboxEntry;
import com.mivavan.remote.cloud.googledata.GoogleDataEntry;
import com.mivavan.remote.cloud.skydrive.SkyDriveEntry;
import com.mivavan.remote.model.RemoteEntry;
import com.mivavan.remote.model.RemoteEntry.REMOTEVIEWTYPE;
import com.mivavan.remote.profile.ProtocolType;
import com.mivavan.remote.util.ServiceIntents;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class ExcuteTask {
	/**
	 * 50 × 1024 × 1024 = 52,428,800 bytes; only entries strictly larger than this are refused for
	 * cache viewing.
	 */
	private static final int SIZE_LIMIT = 50*1024*1024;
	public static void excute(final Context context, ExplorerEntry file, String mimeType, REMOTEVIEWTYPE openType) {
		// Failures from every branch end as a toast of the exception message; success does nothing
		// further.
		TaskCallBack.SimpleTaskCallback<Void> callback = new TaskCallBack.SimpleTaskCallback<Void>(){
			@Override
			public void onSuccess(Void result) {
			}
			
			@Override
			public void onFail(Throwable exception) {
				DialogUtil.showToast(context, exception.getMessage());
			}
			
		};
		ProtocolType protocol = file.getProtocolType();
		// isCloud() is checked before isRemote(), so a protocol that reports both takes the cloud
		// path. A protocol matching none of the four branches does nothing.
		if (protocol.isCloud()) {
			new CloudTask(context).setCallback(callback)
					.execute(new ParamHolder(file, openType, mimeType));
		}else if (protocol.isRemote()) {
			new RemoteTask(context).setCallback(callback)
					.execute(new ParamHolder(file, openType, mimeType));
		}else if (protocol == ProtocolType.MIVAVAN) {
			try {
				file.excute(context);
			} catch (Exception e) {
				callback.onFail(e);
			}
		}else if (protocol == ProtocolType.FILE) {
			try {
				// An empty or null MIME type is replaced by the entry's own. The support check
				// that follows always uses the entry's own MIME type, even when the caller passed
				// a different one.
				if (TextUtils.isEmpty(mimeType))mimeType = file.getMIMEStr();
				if (isCacheViewSupport(context, file))file.excute(context,mimeType);
				else callback.onFail(new Exception(context.getString(R.string.err_open_file_intent)));
			} catch (Exception e) {
				callback.onFail(e);
			}
		}
	}
	/**
	 * These overloads fill in REMOTEVIEWTYPE.DEFAULT and/or the entry's own MIME type.
	 */
	public static void excute(Context context, ExplorerEntry file, String mimeType) {
		excute(context, file, mimeType, REMOTEVIEWTYPE.DEFAULT);
	}	
	public static void excute(Context context, ExplorerEntry file, REMOTEVIEWTYPE openType) {
		excute(context, file, file.getMIMEStr(), openType);
	}
	public static void excute(Context context, ExplorerEntry file) {
		excute(context, file, file.getMIMEStr(), REMOTEVIEWTYPE.DEFAULT);
	}
	
	private static void openAsCache(Context context,ExplorerEntry entry)
            throws IOException
    {
    	// Checked before any cache file is created. The IOException reaches the calling task's
    	// catch and fail(e).
    	if (entry.getSize()>SIZE_LIMIT){
    		throw new IOException(context.getString(R.string.err_file_too_large_to_open_as_cache));
    	}
        // The destination is a new cache file named after the entry's display name.
        String dest = CacheUtils.createNewCache(context, entry.getDisplayName()).getPath();
        ServiceIntents.submitCopy(context, entry.getPath(), dest,
                2, false);
	}
	
	private static void openAsStream(Context context, RemoteEntry mfile) throws IOException {
        ServiceIntents.submitStreaming(context, mfile);
	}
    public static boolean isStreamingSupport(Context context, ExplorerEntry file)
    {
        boolean result = false;
        if (file instanceof GoogleDataEntry)
        {
            int index = GoogleDataEntry.GDOCSEXTENSION.indexOf(file.getExtension());
            result = index >= 0;
        } else
        {
            String mime = file.getMIMEStr();
            if (!mime.equals("*/*"))
            {
                result = Intents.isIntentAvailable(context, Intent.ACTION_VIEW, mime, "http");
            }
        }

        return result;
    }
    public static boolean isCacheViewSupport(Context context, ExplorerEntry file)
    {
        // The same intent check as streaming, but with a file URI scheme, as used for a local or
        // cached copy.
        return Intents.isIntentAvailable(context, Intent.ACTION_VIEW, file.getMIMEStr(), "file");
    }
	/**
	 * Skips non-sound entries and resolves each remaining one through FileUtils, grouping them by
	 * protocol. For example, two SMB songs and one local song make two groups.
	 */
	public static void playMusic(Context context, boolean playNow, ExplorerEntry...files) {
		HashMap<ProtocolType, ArrayList<ExplorerEntry>> map = new HashMap<ProtocolType, ArrayList<ExplorerEntry>>();
		for (ExplorerEntry remoteEntry : files) {
			if (remoteEntry.getType() != FileType.SOUND) continue;
			ProtocolType type = remoteEntry.getProtocolType();
			ArrayList<ExplorerEntry> list = map.get(type);
			if (list == null){
				list = new ArrayList<ExplorerEntry>();
				map.put(type, list);
			}
			list.add(FileUtils.getEntry(remoteEntry));
		}
		boolean beep = false;
		Set<ProtocolType> protocols = map.keySet();
		ArrayList<ProtocolType> unsupportedProtocols = new ArrayList<ProtocolType>();
		for (ProtocolType protocol:protocols) {
			// Protocols whose music support is missing are collected and reported together in one
			// toast after the loop.
			if (!ExtensionManager.musicSupport(context, protocol)){
				unsupportedProtocols.add(protocol);
				continue;
			}
			ArrayList<ExplorerEntry> files1 = map.get(protocol);
			switch (protocol) {
			case SMB:
			case FTP:
			case FTPS:
			case SFTP:
			case HTTP:
			case HTTPS:
				ArrayList<RemoteEntry> remotes = convert(files1);
				ServiceIntents.submitStreamingList(context, remotes, protocol);
				break;
			case DROPBOX:
				ArrayList<DropboxEntry> dropboxes = convert(files1);
				ServiceIntents.submitStreamingList(context, dropboxes, protocol);
				break;
			case BOX:
				ArrayList<BoxEntry> boxes = convert(files1);
				ServiceIntents.submitStreamingList(context, boxes, protocol);
				break;
			case SKYDRIVE:
				ArrayList<SkyDriveEntry> skies = convert(files1);
				ServiceIntents.submitStreamingList(context, skies, protocol);
				break;
			// Protocols not listed above, FILE among them, are played by path through
			// MusicServiceManager. beep records that songs were handed to it.
			default:
				ArrayList<String> songs = new ArrayList<String>();
				for (ExplorerEntry file:files1){
					songs.add(file.getPath());
				}
				MusicServiceManager.getInstance(context).addSongList(context, songs, playNow);
				beep = true;
				break;
			}
		}
		if (!unsupportedProtocols.isEmpty()){
			// For each unsupported protocol, a new line starting with "-" and that protocol's name
			// is appended.
			String message = context.getString(R.string.err_plugin_music_incompatible_);
			for (ProtocolType protocol:unsupportedProtocols){
				message+="\n-";
				message+=ExtensionManager.getName(context, protocol);
				
			}
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		}
		// When playNow is set but no group reached the default branch (only streamed or
		// unsupported songs, or none), an empty list is still passed with playNow true.
		if (playNow && !beep){
			MusicServiceManager.getInstance(context).addSongList(context, new ArrayList<String>(), playNow);
		}
		
	}
	
	
	/**
	 * The cast is unchecked and erased at run time, so an element of the wrong subtype is only
	 * detected where a caller later reads it as T.
	 */
	private static <T extends ExplorerEntry> ArrayList<T> convert(ArrayList<ExplorerEntry> srcs){
		ArrayList<T> result = new ArrayList<T>();
		for (ExplorerEntry entry:srcs){
			result.add((T)entry);
		}
		return result;
	}
	private static class RemoteTask extends BaseTask.SimpleTask<ParamHolder, Void> {

		public RemoteTask(Context c) {
			super(c);
		}

		@Override
		protected Void doInBackground(ParamHolder... p) {
			RemoteEntry file = (RemoteEntry) p[0].file;
			Context mContext = getContext();
			try {
				// VIEW_AS_CACHE and VIEW_AS_STREAM each try only their own method. Any other value
				// tries streaming first and then falls back to a cache copy.
				switch (p[0].type) {
				case VIEW_AS_CACHE:
					if (isCacheViewSupport(mContext, file))
						openAsCache(mContext, file);
					else
						fail(R.string.err_open_file_intent);
					break;
				case VIEW_AS_STREAM:
					if (isStreamingSupport(mContext, file))
						openAsStream(mContext, file);
					else
						fail(R.string.err_open_file_intent_streaming);
					break;
				default:

					if (isStreamingSupport(mContext, file))
						openAsStream(mContext, file);
					else if (isCacheViewSupport(mContext, file))
						openAsCache(mContext, file);
					else
						fail(R.string.err_open_file_intent);
				}
			} catch (Exception e) {
				// This also catches the size-limit IOException thrown by openAsCache.
				fail(e);
			}
			return null;
		}

	}

	private static class CloudTask extends BaseTask.SimpleTask<ParamHolder, Void> {
		public CloudTask(Context c) {
			super(c);
		}
		@Override
		protected Void doInBackground(ParamHolder... p) {
			ExplorerEntry file = p[0].file;
			Context mContext = getContext();
			try {
				switch (p[0].type) {
				case VIEW_AS_CACHE:
					if (isCacheViewSupport(mContext, file))
						openAsCache(mContext, file);
					else
						fail(R.string.err_open_file_intent);
					break;
				// Unlike RemoteTask, the streaming paths ask the entry to execute itself. The
				// explicit stream mode calls excute without a MIME type, while the default mode
				// passes the holder's mimeType.
				case VIEW_AS_STREAM:
					if (isStreamingSupport(mContext, file))
						file.excute(mContext);
					else
						fail(R.string.err_open_file_intent_streaming);
					break;
				default:
					if (isStreamingSupport(mContext, file))
						file.excute(mContext, p[0].mimeType);
					else if (isCacheViewSupport(mContext, file))
						openAsCache(mContext, file);
					else
						fail(R.string.err_open_file_intent);
				}
			} catch (Exception e) {
				fail(e);
			}
			return null;
		}

	}
	/**
	 * Bundles the entry, the requested view mode and the MIME type for one task run; only
	 * CloudTask's default branch reads mimeType.
	 */
	private static class ParamHolder {
		ExplorerEntry file;
		REMOTEVIEWTYPE type;
		String mimeType;
		ParamHolder(ExplorerEntry f, REMOTEVIEWTYPE t, String m) {
			this.file = f;
			this.type = t;
			this.mimeType = m;
		}
	}
}
