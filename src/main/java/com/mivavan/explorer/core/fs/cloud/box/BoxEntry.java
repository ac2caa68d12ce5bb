/*
 * Represents one Box file or folder as an explorer entry whose path carries the numeric node id
 * after "?id=", plus a trailing separator for folders. Entries are built either from a path, in
 * which case file details are fetched through getFileInfos, or from a parent's listing results, in
 * which case the parent's token holder is shared. Listing, renaming, deleting and creating folders
 * go through the object returned by com.a.a.b_2.a with the held token, and unexpected statuses
 * surface as IOException. Thumbnails are cached per user id, node id and version through
 * RemoteCacheManager.
 */
package com.mivavan.explorer.core.fs.cloud.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.a.a.a.a_2;
import com.a.a.a.b_2;
import com.a.a.d.d;
import com.a.a.d.e;
import com.mivavan.explorer.core.FILETYPE;
import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.cache.RemoteCacheManager;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.remote.CloudEntry;
import com.mivavan.explorer.core.playable.Playable;
import com.mivavan.explorer.core.util.CacheUtils;
import com.mivavan.explorer.core.util.PathHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

class BoxEntry extends CloudEntry {
	String mThumbUrl;
	final long mBoxId;
	final BoxAuthenTokenHolder mAuthen;
	String mVersion;

	/**
	 * Strips one trailing separator and parses what follows the last "?id="; e.g.
	 * "/x/Docs?id=123/" gives 123. A path without "?id=" gives 0, and non-numeric text after it
	 * makes Long.parseLong throw.
	 */
	public static long getBoxId(String path) {
		int end = path.length() - 1;
		if (path.charAt(end) == java.io.File.separatorChar)
			path = path.substring(0, end);

		long id = 0;
		int qu = path.lastIndexOf("?id=");
		if (qu != -1) {
			qu += 4;
			id = Long.parseLong(path.substring(qu));
		}
		return id;
	}

	/**
	 * Builds a new token holder from getPath(), so mPath must already be set before this is
	 * called, as the path constructor does. The info object is returned only for status
	 * s_get_file_info.
	 */
	private a_2 getFileInfos(long id) throws IOException {
		BoxAuthenTokenHolder auth = new BoxAuthenTokenHolder(getPath());

		d info = com.a.a.b_2.a("YOUR_BOX_API_KEY").a(
				auth.getAccessToken(), id);

		if (info.b().equals("s_get_file_info")) {
			return info.a();
		} else {
			throw new IOException("Error: " + info.b());
		}
	}

	/**
	 * A path ending in "/" becomes a folder with placeholder metadata and no remote call. Any
	 * other path triggers a remote file lookup by its id.
	 */
	BoxEntry(String path, BoxAuthenTokenHolder authen) throws IOException {
		mAuthen = authen;
		mPath = path;
		mBoxId = getBoxId(mPath);
		mName = PathHelper.getDisplayName(path);

		try {
			if (mPath.endsWith("/")) {
				mBasicType = FILETYPE.DIRECTORY;
				mFileType = FILETYPE.DIRECTORY;
				mModifiedTimeL = -1;
				mSize = 0;
				mThumbUrl = "";
				mVersion = "";
			} else {
				a_2 info = getFileInfos(mBoxId);
				parseFile(info);
			}
		} catch (IOException e) {
			// Both branches rethrow an IOException carrying the same message, so callers see the
			// original status text either way.
			e.printStackTrace();
			if ("not_logged_in".equals(e.getMessage()))
				throw new IOException(e.getMessage());
			else
				throw e;
		}
	}

	/**
	 * FILETYPE.getType receives this entry, so it runs after the name and basic type have been
	 * set.
	 */
	private void parseFile(a_2 info) {
		mName = info.b();

		mBasicType = FILETYPE.FILE;
		mFileType = FILETYPE.getType(this);

		mModifiedTimeL = info.c();
		mSize = info.d();
		mPermission = info.f();
		// A null or empty thumbnail URL is stored as "", which getThumb tests with
		// TextUtils.isEmpty before downloading.
		mThumbUrl = TextUtils.isEmpty(info.e()) ? "" : info.e();
		mVersion = "";
	}

	private void parseFolder(b_2 info) {
		mName = info.b();

		mBasicType = FILETYPE.DIRECTORY;
		mFileType = FILETYPE.DIRECTORY;

		mModifiedTimeL = info.c();
		mSize = info.d();
		mPermission = info.e();
		mThumbUrl = "";
		mVersion = "";
	}

	/**
	 * The path is built after parseFile because it needs getName(). For a file named "a.txt" with
	 * id 7, the path ends in "a.txt?id=7".
	 */
	BoxEntry(BoxEntry parent, a_2 info) {
		mAuthen = parent.mAuthen;
		mBoxId = info.a();
		mParent = parent.getPath();

		parseFile(info);
		mPath = PathHelper.union(mParent, getName() + "?id=" + mBoxId);
	}

	BoxEntry(BoxEntry parent, b_2 info) {
		mAuthen = parent.mAuthen;
		mBoxId = info.a();
		mParent = parent.getPath();

		parseFolder(info);
		// Folder paths get a trailing separator, which the path-based constructor checks in order
		// to treat the entry as a folder without a remote lookup.
		mPath = PathHelper.union(mParent, getName() + "?id=" + mBoxId)
				+ File.separatorChar;
	}

	/**
	 * Lists one level of this folder. Only status listing_ok yields entries, with subfolders added
	 * before files.
	 */
	@Override
	public ArrayList getChilds(Context context) throws IOException {
		com.a.a.d.a_2 info = com.a.a.b_2.a("YOUR_BOX_API_KEY").a(
				mAuthen.getAccessToken(), mBoxId, new String[]{"onelevel"});

		if (info.b().equals("listing_ok")) {
			b_2 folder = info.a();
			ArrayList list = new ArrayList();

			for (b_2 child : (List<b_2>) folder.h()) {
				list.add(new BoxEntry(this, child));
			}

			for (a_2 child : (List<a_2>) folder.g()) {
				list.add(new BoxEntry(this, child));
			}

			return list;
		} else {
			throw new IOException("Error: " + info.b());
		}
	}

	@Override
	public boolean isThumbable() {
		return false;
	}

	/**
	 * Looks up a cached thumbnail by user id, node id and version. On a miss with a non-empty
	 * thumbnail URL, it downloads the image, saves it with CacheUtils.saveData and registers that
	 * file in the cache. The result is null when no cache manager exists, no data was found, or
	 * BitmapFactory cannot decode the bytes.
	 */
	@Override
	public Bitmap getThumb(Context context) throws IOException {
		Bitmap bm = null;

		byte[] buf = null;
		String user = mAuthen.getUserId();
		RemoteCacheManager cache = RemoteCacheManager.getInstance(context);

		if (cache != null) {
			File cacheFile = cache.getCache(user, String.valueOf(mBoxId),
					mVersion);
			if (cacheFile != null) {
				buf = CacheUtils.toByteArray(new FileInputStream(cacheFile));
			} else if (!TextUtils.isEmpty(mThumbUrl)) {
				InputStream is = new URL(mThumbUrl).openStream();
				buf = CacheUtils.toByteArray(is);

				File temp = CacheUtils.saveData(context, buf);
				cache.saveCache(user, String.valueOf(mBoxId), mVersion,
						temp.getPath());
			}
		}

		if (buf != null) {
			bm = BitmapFactory.decodeByteArray(buf, 0, buf.length);
		}

		return bm;
	}

	/**
	 * The download URL is built from the access token and node id as two path segments, the same
	 * form that BoxPlayable streams from.
	 */
	@Override
	public InputStream getInputStream() throws IOException {
		String url = "https://www.box.net/api/1.0/download/"
				+ mAuthen.getAccessToken() + "/" + mBoxId;

		return new URL(url).openStream();
	}

	@Override
	public ProtocolType getProtocolType() {
		return ProtocolType.BOX;
	}

	@Override
	public Playable createPlayable(Context context) {
		return new BoxPlayable(this);
	}

	/**
	 * The permission check comes first, then the node kind is chosen from isDirectory(). Any
	 * status other than s_rename_node becomes an IOException.
	 */
	@Override
	public void renameTo(String newname) throws IOException {
		if (!BoxConnection.isRenamable(this))
			throw new IOException("Renaming is not permitted");

		String status;
		if (isDirectory()) {
			status = com.a.a.b_2.a(
					"YOUR_BOX_API_KEY").a(
					mAuthen.getAccessToken(), "folder", mBoxId, newname);
		} else {
			status = com.a.a.b_2.a(
					"YOUR_BOX_API_KEY").a(
					mAuthen.getAccessToken(), "file", mBoxId, newname);
		}
		if (!status.equals("s_rename_node"))
			throw new IOException();
	}

	/**
	 * Mirrors renameTo, using the 'e' permission and expecting s_delete_node.
	 */
	@Override
	public void delete() throws IOException {
		if (!BoxConnection.isDeletable(this))
			throw new IOException("Deletion is not permitted");

		String status;
		if (isDirectory()) {
			status = com.a.a.b_2.a(
					"YOUR_BOX_API_KEY").a(
					mAuthen.getAccessToken(), "folder", mBoxId);
		} else {
			status = com.a.a.b_2.a(
					"YOUR_BOX_API_KEY").a(
					mAuthen.getAccessToken(), "file", mBoxId);
		}
		if (!status.equals("s_delete_node"))
			throw new IOException("Error: " + status);
	}

	/**
	 * The new folder is created under this entry's id, and the returned folder info is wrapped as
	 * a child, so its path ends with a separator.
	 */
	@Override
	public BoxEntry createNewDirectory(Context context, String name)
			throws IOException {
		e newFolder = com.a.a.b_2.a(
				"YOUR_BOX_API_KEY").a(
				mAuthen.getAccessToken(), mBoxId, name, true);
		if (!newFolder.b().equals("create_ok")) {
			throw new IOException("Error: " + newFolder.b());
		} else {
			return new BoxEntry(this, newFolder.a());
		}
	}

	/**
	 * Returns null when getParentPath() is empty or when building the parent entry throws.
	 */
	@Override
	public ExplorerEntry getParent(Context context) {
		try {
			String parentPath = getParentPath();
			if(!TextUtils.isEmpty(parentPath))
				return new BoxEntry(parentPath, mAuthen);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
