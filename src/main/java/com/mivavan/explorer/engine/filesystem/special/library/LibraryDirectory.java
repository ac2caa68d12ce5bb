/*
 * The library root, which also resolves every library URL. getChilds returns six fixed category
 * folders in display order. create maps a URL back to an entry, testing exact paths before
 * prefixes and decoding numeric ids for image buckets and music groups. Among the nested helpers,
 * LibraryBaseDirectory gives category folders the library as their parent and asks for a loading
 * indicator. LocalContentEntry wraps a file path with browse-parent, delete and send actions, and
 * ContentProviderEntry adds a provider id and a name to it.
 */
package com.mivavan.explorer.engine.filesystem.special.library;

import android.content.Context;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.ACTION;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.WrapperEntry;
import com.mivavan.explorer.core.fs.local.FileEntry;
import com.mivavan.explorer.core.util.ThumbnailUtils;
import com.mivavan.explorer.engine.filesystem.special.ExplorerRootEntry;
import com.mivavan.explorer.engine.filesystem.special.SemiSystemDirectory;
import com.mivavan.explorer.engine.filesystem.special.SpecialDirectoryEntry;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class LibraryDirectory extends SpecialDirectoryEntry {

	public static final String PATH = "mivavan://library";
	
	public LibraryDirectory(Context context) {
		super(context);
	}
	
	@Override
	public String getName() {
		return getContext().getString(R.string.library);
	}

	@Override
	public ArrayList getChilds(Context context) {
		ArrayList childs = new ArrayList();
		childs.add(new PackageDirEntry(context));
		childs.add(new MusicRootDirEntry(context));
		childs.add(new VideoDirEntry(context));
		childs.add(ImageDirEntry.root(context));
		childs.add(new DocumentDirEntry(context));
		childs.add(new EbookDirEntry(context));
		return childs;
	}

	@Override
	public ExplorerEntry getParent(Context context) {
		return ExplorerRootEntry.getInstance(context);
	}

	@Override
	public int getIconResId() {
		return R.drawable.mimetype_dir_library_root;
	}

	@Override
	public String getPath() {
		return PATH;
	}

	/**
	 * A path that matches no branch returns null.
	 */
	public static ExplorerEntry create(Context context, String path) {
		ExplorerEntry entry = null;
		if (path.equals(PATH)){
			entry = new LibraryDirectory(context);
		}else if (path.equals("mivavan://library/apk")){
			entry = new PackageDirEntry(context);
		}else if (path.equals("mivavan://library/document")){
			entry = new DocumentDirEntry(context);
		}else if (path.equals("mivavan://library/video")){
			entry = new VideoDirEntry(context);
		}else if (path.equals("mivavan://library/ebook")){
			entry = new EbookDirEntry(context);
		}else if (path.equals("mivavan://library/music")){
			entry = new MusicRootDirEntry(context);
		}else if (path.equals("mivavan://library/music/lastplay")){
			entry = new MusicLastPlaylistEntry(context);
		}else if (path.startsWith("mivavan://library/image")){
			// For example, ".../library/image/42" leaves "image/42", which splits to
			// ["image","42"] and gives bucket 42. A non-numeric id makes Long.valueOf throw
			// NumberFormatException.
			String[] paths = path.substring(PATH.length() + 1).split(File.separator);
			// "image" alone is the root, "image/<bucket id>" is a single bucket
			if (paths.length == 1){
				entry = ImageDirEntry.root(context);
			}else{
				long id = Long.valueOf(paths[1]);
				entry = new ImageDirEntry(context, id);
			}
		}else if (path.equals("mivavan://library/music/folders")){
			// The exact folders root has to come before the folders prefix below, or the substring
			// would run past the end of the path.
			entry = new MusicFolderRootEntry(context);
		}else if (path.startsWith("mivavan://library/music/folders")){
			// Everything after "folders" and its following separator is used as the folder's file
			// path.
			String filePath = path.substring("mivavan://library/music/folders".length() + 1);
			entry = new MusicFolderEntry(new File(filePath));
		}else if (path.startsWith("mivavan://library/music")){
			// For example, ".../music/album/7" splits to ["album","7"] and gives album 7, while
			// ".../music/album" gives ["album"] and the album root with id 0.
			String[] paths = path.substring("mivavan://library/music".length() + 1).split(File.separator);
			boolean isRoot = paths.length == 1;
			long id = isRoot ? 0 : Long.valueOf(paths[1]);
			
			if (paths[0].equals("album")){
				entry = isRoot ? MusicAlbumDirEntry.root(context) : new MusicAlbumDirEntry(context, id);
			}else if (paths[0].equals("artist")){
				entry = isRoot ? MusicArtistDirEntry.root(context) : new MusicArtistDirEntry(context, id);
			}else if (paths[0].equals("genre")){
				entry = isRoot ? MusicGenreDirEntry.root(context) : new MusicGenreDirEntry(context, id);
			}else if (paths[0].equals("playlists")){
				entry = isRoot ? MusicPlaylistDirEntry.root(context) : new MusicPlaylistDirEntry(context, id);
			}else if (paths[0].equals("tracks")){
				// "tracks" ignores any id. An unknown group name leaves the entry null.
				entry = new MusicTracksDirEntry(context);
			}
		}
		
		return entry;
	}

	/**
	 * A local file entry that also carries a provider id for thumbnails. getName returns mName as
	 * it stands, which stays null unless it is assigned after construction.
	 */
	static class ContentProviderEntry extends LocalContentEntry implements ThumbnailUtils.Idable {

		final long mId;
		String mName;
		public ContentProviderEntry(Context context, String filepath, long id)
				throws IOException {
			super(context, filepath);
			this.mId = id;
		}
		
		@Override
		public long getId() {
			return mId;
		}

		@Override
		public String getName() {
			return mName;
		}

	}

	abstract static class LibraryBaseDirectory extends SemiSystemDirectory {

		public LibraryBaseDirectory(Context context) {
			super(context);
		}

		@Override
		public ExplorerEntry getParent(Context context) {
			// A new library root is built for each parent request.
			return new LibraryDirectory(getContext());
		}
		
		@Override
		public String getParentPath() {
			return PATH;
		}

		@Override
		public boolean shouldShowLoading(){
			// Every category folder asks for a loading indicator while its children are listed.
			return true;
		}
		
	}

	static class LocalContentEntry extends WrapperEntry {

		public LocalContentEntry(Context context, String filepath) throws IOException {
			// The path is wrapped in a new FileEntry, and any IOException propagates to the
			// caller.
			super(context, new FileEntry(filepath));
		}

		@Override
		public ArrayList getActions(Context context) {
			ArrayList actions = super.getActions(context);
			
			// Browse-parent goes first, ahead of the inherited actions.
			actions.add(0, ACTION.BROWSE_PARENT);
			
			return actions;
		}
		
		@Override
		public ArrayList getQuickActions(Context context) {
			// Quick actions are a fixed list that does not depend on the wrapped entry.
			ArrayList actions = new ArrayList();
			actions.add(ACTION.BROWSE_PARENT);
			actions.add(ACTION.DELETE);
			actions.add(ACTION.SEND);
			
			return actions;
		}
		
		@Override
		public void send(Context context) {
			// Sending is handed to the wrapped file entry.
			getEntry().send(context);
		}
	}

	
}
