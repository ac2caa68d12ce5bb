/*
 * Entries come from a path, which signs in and reads metadata over the network, or from a child's
 * JSON in a listing; both fill their fields through parse. Every remote method calls
 * initSyncronyous before using the connect client. getParent rebuilds the parent from the stored
 * path with another request, and send fetches the share link on a background task while a progress
 * dialog shows.
 */
package com.mivavan.explorer.core.fs.cloud.skydrive;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import com.c.a.bi;
import com.mivavan.explorer.core.ACTION;
import com.mivavan.explorer.core.FILETYPE;
import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.remote.CloudEntry;
import com.mivavan.explorer.core.playable.Playable;
import com.mivavan.explorer.core.util.PathHelper;
import com.mivavan.explorer.core.util.asynctask.BaseTask;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * A file or folder on SkyDrive. The path is the account's URL followed by "name?id=<SkyDrive id>"
 * segments, so the last segment names the item; the account root has no id segment.
 */
public class SkyDriveEntry extends CloudEntry {
	/**
	 * Used whenever a path has no "?id=" segment.
	 */
	private static final String ROOT_ID = "me/skydrive";
	/**
	 * Z accepts offsets such as +0000; SimpleDateFormat is not thread-safe, hence the lock in
	 * parse.
	 */
	private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);

	final SkyDriveAuthenHelper mAuthen;
	String mSkyDriveId;

	/**
	 * Signs in if needed and reads the item's metadata.
	 */
	SkyDriveEntry(SkyDriveAuthenHelper authen, String path) throws IOException {
		if (authen == null)
			throw new IOException("Not signed in");
		mAuthen = authen;
		mSkyDriveId = getId(path);
		mAuthen.initSyncronyous();
		mPath = path;
		// For "A/Docs?id=X/" the trailing slash is dropped and the parent becomes "A/"; the root
		// gets an empty parent, so getParent returns null for it.
		String trimmed = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
		if (ROOT_ID.equals(mSkyDriveId)) {
			mParent = "";
		} else {
			mParent = trimmed.substring(0, trimmed.lastIndexOf('/') + 1);
		}
		parse(SkyDriveConnection.ExcuteHelper.get(mAuthen.getConnectClient(), mSkyDriveId));
		// Set after parse, which would otherwise overwrite it with the server's name.
		if (ROOT_ID.equals(mSkyDriveId))
			mName = "SkyDrive";
	}

	private SkyDriveEntry(SkyDriveEntry parent, JSONObject json) throws IOException {
		mAuthen = parent.mAuthen;
		mParent = parent.getPath();
		parse(json);
		// The path is the parent path joined with "name?id=id", with a trailing "/" for
		// directories, so getId can read the id back.
		mPath = PathHelper.union(mParent, mName + "?id=" + mSkyDriveId) + (isDirectory() ? "/" : "");
	}

	private void parse(JSONObject json) throws IOException {
		try {
			mSkyDriveId = json.getString("id");
			mName = json.getString("name");
			// Albums count as directories, so they can be browsed.
			mBasicType = "folder".equals(json.optString("type")) || "album".equals(json.optString("type"))
					? FILETYPE.DIRECTORY : FILETYPE.FILE;
			// Runs only once the name and basic type are set, since it is passed this entry.
			mFileType = FILETYPE.getType(this);
			mSize = json.optLong("size");
			// Gives "drw" for directories and "-rw" for files.
			mPermission = (isDirectory() ? "d" : "-") + "rw";
			synchronized (FORMAT) {
				mModifiedTimeL = FORMAT.parse(json.getString("updated_time")).getTime();
			}
		} catch (JSONException e) {
			// A missing id, name or updated_time fails the entry.
			throw new IOException(e.getMessage());
		} catch (ParseException e) {
			// An unparsable date leaves the time at -1 rather than failing.
			mModifiedTimeL = -1;
		}
	}

	/**
	 * The SkyDrive id in the last "?id=" segment of a path, or the root's.
	 */
	static String getId(String path) {
		String trimmed = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
		// For "A/Docs?id=X/" the last segment is "Docs?id=X" and "X" is returned; for "A/" it is
		// "A", so the root id.
		String last = trimmed.substring(trimmed.lastIndexOf('/') + 1);
		int index = last.indexOf("?id=");
		return index < 0 ? ROOT_ID : last.substring(index + 4);
	}

	@Override
	public ArrayList getChilds(Context context) throws IOException {
		mAuthen.initSyncronyous();
		// A reply without a "data" array yields an empty list.
		JSONObject json = SkyDriveConnection.ExcuteHelper.get(mAuthen.getConnectClient(), mSkyDriveId + "/files");
		ArrayList childs = new ArrayList();
		JSONArray data = json.optJSONArray("data");
		for (int i = 0; data != null && i < data.length(); i++)
			childs.add(new SkyDriveEntry(this, data.optJSONObject(i)));
		return childs;
	}

	@Override
	public ExplorerEntry createNewDirectory(Context context, String name) throws IOException {
		mAuthen.initSyncronyous();
		try {
			// Posting a name to the folder's id creates a subfolder, and the reply becomes the new
			// entry.
			return new SkyDriveEntry(this, SkyDriveConnection.ExcuteHelper.post(mAuthen.getConnectClient(), mSkyDriveId,
					new JSONObject().put("name", name)));
		} catch (JSONException e) {
			throw new IOException(e.getMessage());
		}
	}

	@Override
	public void delete() throws IOException {
		mAuthen.initSyncronyous();
		SkyDriveConnection.ExcuteHelper.delete(mAuthen.getConnectClient(), mSkyDriveId);
	}

	@Override
	public void renameTo(String newName) throws IOException {
		mAuthen.initSyncronyous();
		try {
			SkyDriveConnection.ExcuteHelper.put(mAuthen.getConnectClient(), mSkyDriveId, new JSONObject().put("name", newName));
		} catch (JSONException e) {
			throw new IOException(e.getMessage());
		}
	}

	@Override
	public InputStream getInputStream() throws IOException {
		mAuthen.initSyncronyous();
		try {
			return mAuthen.getConnectClient().b(mSkyDriveId + "/content").a();
		} catch (bi e) {
			throw new IOException(e.getMessage());
		}
	}

	@Override
	public ExplorerEntry getParent(Context context) {
		try {
			// Builds the parent from its path, a blocking request; a failure is printed and null
			// returned.
			if (!TextUtils.isEmpty(mParent))
				return new SkyDriveEntry(mAuthen, mParent);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public Playable createPlayable(Context context) {
		return new SkyDrivePlayable(this);
	}

	@Override
	public ProtocolType getProtocolType() {
		return ProtocolType.SKYDRIVE;
	}

	@Override
	public ArrayList getActions(Context context) {
		ArrayList actions = super.getActions(context);
		// SEND goes first in the inherited action list.
		actions.add(0, ACTION.SEND);
		return actions;
	}

	/**
	 * Shares the item's read-only link.
	 */
	@Override
	public void send(final Context context) {
		// Shown on the calling thread before the task starts, so send must be called from the UI
		// thread.
		final ProgressDialog progress = ProgressDialog.show(context, null, "Please wait...");
		new BaseTask.SimpleTask<SkyDriveEntry, String>(context) {
			/**
			 * Reads the shared read link of the first entry. Errors go to fail() and null is
			 * returned. A reply without "link" yields "".
			 */
			@Override
			protected String doInBackground(SkyDriveEntry... params) {
				SkyDriveEntry entry = params[0];
				String url = null;
				try {
					url = SkyDriveConnection.ExcuteHelper.get(entry.mAuthen.getConnectClient(), entry.mSkyDriveId
							+ "/shared_read_link").optString("link");
				} catch (Exception e) {
					fail(e);
				}
				return url;
			}
		}.setCallback(new TaskCallBack.SimpleTaskCallback<String>() {
			// Dismisses the progress dialog on both outcomes, and on success starts sharing the URL.
			@Override
			public void onFail(Throwable ex) {
				progress.dismiss();
				ex.printStackTrace();
			}

			@Override
			public void onSuccess(String url) {
				progress.dismiss();
				startShare(context, url);
			}
		}).executeOnExecutor(this);
	}
}
