/*
 * Static helpers for ExplorerEntry objects: ancestry checks that walk getQuickParent chains, array
 * slicing, joining and WrapperEntry unwrapping, drag-shadow and shortcut bitmaps, drop routing to
 * confirmation dialogs, quick-action lists, and a set of AbsFileFilter subclasses. Methods whose
 * work may hit storage or the network run inside a SimpleTask and deliver their result through the
 * given SimpleTaskCallback; the helper calls fail on error and the result is then null. Many
 * methods call getEntry first, so type checks apply to the wrapped entry rather than to its
 * wrapper. The only shared state is the SDCARD path, read once when the class loads.
 */
package com.mivavan.explorer.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.text.TextUtils;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.ACTION;
import com.mivavan.explorer.core.FILETYPE;
import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.fs.ActionEntry;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.LogicEntry;
import com.mivavan.explorer.core.fs.WrapperEntry;
import com.mivavan.explorer.core.fs.factory.MasterFactory;
import com.mivavan.explorer.core.fs.filter.AbsFileFilter;
import com.mivavan.explorer.core.fs.local.LocalEntry;
import com.mivavan.explorer.core.fs.local.compressed.CompressedEntry;
import com.mivavan.explorer.core.util.Consumable;
import com.mivavan.explorer.core.util.asynctask.BaseTask.SimpleTask;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack.SimpleTaskCallback;
import com.mivavan.explorer.engine.ExplorerCache;
import com.mivavan.explorer.engine.ExplorerPreference;
import com.mivavan.explorer.engine.filesystem.special.AppEntry;
import com.mivavan.explorer.engine.filesystem.special.BookmarkRootEntry;
import com.mivavan.explorer.engine.filesystem.special.CloudRootEntry;
import com.mivavan.explorer.engine.filesystem.special.ExplorerRootEntry;
import com.mivavan.explorer.engine.filesystem.special.NetworkProfileEntry;
import com.mivavan.explorer.engine.filesystem.special.NetworkRootDirectory;
import com.mivavan.explorer.engine.filesystem.special.SemiSystemDirectory;
import com.mivavan.explorer.engine.filesystem.special.SpecialDirectoryEntry;
import com.mivavan.explorer.engine.filesystem.special.SpecialEntryFactory;
import com.mivavan.explorer.engine.filesystem.special.StorageRootEntry;
import com.mivavan.explorer.engine.filesystem.special.TemporaryDirectory;
import com.mivavan.explorer.engine.filesystem.special.library.MusicPlaylistDirEntry;
import com.mivavan.explorer.ui.dialog.DragDropConfirmDialog;
import com.mivavan.explorer.ui.fragment.viewer.ViewerFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {
	/**
	 * Computed once at class initialization and final, so it does not follow later changes to the
	 * storage mount.
	 */
	public static final String SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath();

	/**
	 * True when any parent with the same protocol type as child is child itself or one of its
	 * ancestors; an empty parents array gives false.
	 */
	public static boolean isChild(final Context context, ExplorerEntry child,
								  ExplorerEntry... parents) throws IOException {
		for (ExplorerEntry parent : parents) {
			// Parents of another protocol are skipped without walking child's parent chain.
			if (child.getProtocolType() != parent.getProtocolType() ) continue;
			if (IsChild(context, child, parent))
				return true;
		}

		return false;
	}

	public static boolean searchable(ExplorerEntry entry) {
		if (entry == null) return false;

		return entry.isDirectory() && entry.isStable();
	}

	/**
	 * Unwraps first; logical entries may be multi-selected only when they are SemiSystemDirectory,
	 * and all others only when browsable.
	 */
	public static boolean canMultichoice(final Context context, ExplorerEntry e) {
		ExplorerEntry entry = getEntry(e);
		if (entry == null || !entry.canBrowse(context)) return false;

		if (entry instanceof LogicEntry) return entry instanceof SemiSystemDirectory;

		return true;
	}

	/**
	 * Climbs from child through getQuickParent until the chain returns null, so an entry counts as
	 * its own child and the loop ends only when the chain reaches a null parent.
	 */
	public static boolean IsChild(final Context context, ExplorerEntry child, ExplorerEntry parent) throws IOException {
		while (child != null) {
			if (child.equals(parent)) return true;
			child = child.getQuickParent(context);
		}
		return false;
	}

	/**
	 * True when subdir is the direct parent of one of the given entries of the same protocol,
	 * meaning that entry lies immediately inside subdir.
	 */
	public static boolean isSameDirectory(final Context context, ExplorerEntry subdir,
										  ExplorerEntry... parents) throws IOException {
		for (ExplorerEntry parent : parents) {
			if (subdir.getProtocolType() != parent.getProtocolType()) continue;
			if (subdir.equals(parent.getQuickParent(context)))
				return true;
		}

		return false;
	}

	/**
	 * Returns a new array holding the first count items, e.g. 5 items and count 3 gives items 0 to
	 * 2; a count above the length throws.
	 */
	public static ExplorerEntry[] getItems(ExplorerEntry[] items, int count) {
		if (count > items.length)
			throw new RuntimeException("Invalid length");

		ExplorerEntry[] result = new ExplorerEntry[count];
		System.arraycopy(items, 0, result, 0, count);
		return result;
	}

	public static ExplorerEntry getLast(ExplorerEntry[] items) {
		if (items == null || items.length == 0)
			throw new RuntimeException("Array length is zero");

		return items[items.length - 1];
	}

	/**
	 * Unwraps a single level only; a null argument comes back as null because instanceof is false
	 * for null.
	 */
	public static ExplorerEntry getEntry(ExplorerEntry e) {
		ExplorerEntry entry;
		if (e instanceof WrapperEntry) {
			entry = ((WrapperEntry) e).getEntry();
		} else {
			entry = e;
		}
		return entry;
	}

	/**
	 * Result has the same length and order, each element unwrapped one level by getEntry.
	 */
	public static ExplorerEntry[] getEntries(Context context, ExplorerEntry[] entries) {
		ExplorerEntry[] result = new ExplorerEntry[entries.length];

		for (int i = 0; i < entries.length; i++) {
			result[i] = getEntry(entries[i]);
		}

		return result;
	}

	public static ExplorerEntry[] toArray(List list) {
		return (ExplorerEntry[]) list.toArray(new ExplorerEntry[list.size()]);
	}

	public static ExplorerEntry[] toArray(ExplorerEntry... o) {
		return o;
	}

	/**
	 * The callback gets false if any source name already exists in targetDirectory, true if none
	 * does, and null when a lookup throws. The execute arguments are sources followed by the
	 * target, but the body reads the captured variables.
	 */
	public static void checkExisted(Context context, final ExplorerEntry targetDirectory,
									final ExplorerEntry[] sources, SimpleTaskCallback callback) {
		new SimpleTask<ExplorerEntry, Boolean>(context) {
			protected Boolean doInBackground(ExplorerEntry... params) {
				final ExplorerCache.BrowseCache cache =
						ExplorerCache.BrowseCache.getInstance(getContext());
				ArrayList<ExplorerEntry> browsedItems;
				// Because of short-circuiting, the cache listing is read only when the directory
				// is not being browsed; if browsing is in progress or nothing is cached, each name
				// is asked of the directory itself.
				if (cache.isProgressing(targetDirectory.getPath()) ||
						(browsedItems = (ArrayList<ExplorerEntry>) cache.get(targetDirectory.getPath())) == null) {

					for (ExplorerEntry src : sources) {
						try {
							if (targetDirectory.isChildExisted(getContext(), src.getName()))
								return false;
						} catch (Exception e) {
							// The first failing lookup ends the whole check, so later sources are
							// not tested.
							fail(e);
							return null;
						}
					}
				} else {
					for (ExplorerEntry src : sources) {
						// Names are compared exactly and case-sensitively; TextUtils.equals also
						// treats two null names as equal.
						for (ExplorerEntry item : browsedItems)
							if (TextUtils.equals(item.getName(), src.getName()))
								return false;
					}
				}
				return true;
			};
		}.setCallback(callback).execute(union(sources, targetDirectory));
	}

	/**
	 * Makes a square bitmap with a margin of 12 dp on every side around the scaled icon. With a
	 * shortcut size of 48 px and one_dp of 2 px, shadow is 24, the bitmap is 96 by 96, and the
	 * icon is drawn at (24, 24).
	 */
	public static Bitmap buildDragShadow(ExplorerEntry entry, Context context) {
		final int bitmapSize = context.getResources().getDimensionPixelSize(
				R.dimen.shorcut_size);
		int shadow = 12 * context.getResources().getDimensionPixelSize(R.dimen.one_dp);
		Bitmap result = Bitmap.createBitmap(bitmapSize + 2 * shadow, bitmapSize + 2 * shadow,
				Bitmap.Config.ARGB_8888);
		Bitmap tmpIcon = BitmapFactory.decodeResource(context.getResources(),
				entry.getIconResId());
		try {
			tmpIcon = Bitmap.createScaledBitmap(tmpIcon, bitmapSize, bitmapSize, true);
			Canvas canvas = new Canvas(result);

			canvas.drawBitmap(tmpIcon, shadow, shadow, null);
		} catch (OutOfMemoryError e) {
		} finally {
			// The drawn pixels now live in result, so the scaled icon can be recycled.
			if (tmpIcon != null) {
				tmpIcon.recycle();
			}
		}

		return result;
	}

	public static Bitmap buildShortcutIcon(Context context, ExplorerEntry entry) {
		int iconResId = entry.getIconResId();

		if (entry.isDirectory()) {
			// Remote is tested before cloud, so a type reporting both gets the network folder
			// icon; files keep their own icon.
			if (entry.getProtocolType().isRemote()) iconResId = R.drawable.mimetype_dir_network;
			else if (entry.getProtocolType().isCloud()) iconResId = R.drawable.mimetype_dir_cloud;
		}

		return BitmapFactory.decodeResource(context.getResources(), iconResId);
	}

	/**
	 * When exactly one side is null the other array itself is returned rather than a copy;
	 * otherwise the result holds items followed by entries.
	 */
	public static ExplorerEntry[] union(ExplorerEntry[] items, ExplorerEntry... entries) {
		if (items == null && entries == null) throw new RuntimeException("Cannot union two null array");

		if (items == null) return entries;
		if (entries == null) return items;

		ExplorerEntry[] result = new ExplorerEntry[items.length + entries.length];

		System.arraycopy(items, 0, result, 0, items.length);
		System.arraycopy(entries, 0, result, items.length, entries.length);

		return result;
	}

	/**
	 * Prepends root entries so the chain starts at the explorer root, e.g. a cloud entry with
	 * parents [A, B] gives [explorer root, cloud root, A, B]. getParents must return a non-empty
	 * list, because element 0 is read.
	 */
	public static ArrayList<ExplorerEntry> getParentHiarechy(Context context, ExplorerEntry entry) throws IOException {
		ArrayList<ExplorerEntry> parents = entry.getParents(context);

		if (!(parents.get(0) instanceof ExplorerRootEntry)) {
			ProtocolType protocolType = entry.getProtocolType();
			// Cloud is tested before remote here.
			if (protocolType.isCloud()) {
				parents.add(0, new CloudRootEntry(context));
			} else if (protocolType.isRemote()) {
				parents.add(0, new NetworkRootDirectory(context));
			}

			parents.add(0, ExplorerRootEntry.getInstance(context));
		}

		return parents;
	}

	/**
	 * Same prepending as getParentHiarechy, but run in the background and checked in a different
	 * order: remote before cloud. The explorer root is added only if it is not already first, and
	 * nothing is prepended when the entry itself is the explorer root.
	 */
	public static void getParentsAsync(final Context context, ExplorerEntry entry,
										SimpleTaskCallback callback) {
		new SimpleTask<ExplorerEntry, ArrayList<ExplorerEntry>>(context) {
			@Override
			protected ArrayList<ExplorerEntry> doInBackground(ExplorerEntry... params) {
				try {
					ExplorerEntry entry = params[0];
					ArrayList<ExplorerEntry> result = entry.getParents(context);

					if (!(entry instanceof ExplorerRootEntry)) {
						if (entry.getProtocolType().isRemote()) {
							result.add(0, new NetworkRootDirectory(context));
						} else if (entry.getProtocolType().isCloud()) {
							result.add(0, new CloudRootEntry(context));
						}

						if (!(result.get(0) instanceof ExplorerRootEntry)) {
							result.add(0, ExplorerRootEntry.getInstance(context));
						}
					}
					return result;
				} catch (IOException e) {
					fail(e);
				}
				return null;
			}

		}.setCallback(callback).executeOnExecutor(entry);
	}

	/**
	 * The callback receives the explorer root for a null entry, null for the explorer root,
	 * otherwise the quick parent or a protocol root when the chain ends.
	 */
	public static void getParentAsync(final Context context, ExplorerEntry entry, SimpleTaskCallback callback) {
		new SimpleTask<ExplorerEntry, ExplorerEntry>(context) {
			@Override
			protected ExplorerEntry doInBackground(ExplorerEntry... params) {
				try {
					ExplorerEntry entry = params[0];

					// No entry means the explorer root itself
					if (entry == null) return ExplorerRootEntry.getInstance(context);

					if (entry instanceof ExplorerRootEntry) return null;

					// Get parent
					ExplorerEntry parent = entry.getQuickParent(context);

					// Without a context no root entry is built, so the quick parent is returned as
					// it is, even when null.
					if (context == null || parent != null) return parent;

					// Top of the tree: fall back to the matching root entry
					ProtocolType type = entry.getProtocolType();
					return type.isCloud() ? new CloudRootEntry(context) :
							type.isRemote() ? new NetworkRootDirectory(context)
									: ExplorerRootEntry.getInstance(context);
				} catch (IOException e) {
					fail(e);
				}
				return null;
			}

		}.setCallback(callback).executeOnExecutor(entry);
	}

	/**
	 * Non-files and GOOGLEDATA entries are ignored. Because of else-if, a file supported both as
	 * audio and as image sets only bit 1; a list with one audio file and one image file gives 3,
	 * and a null or empty list gives 0.
	 */
	public static int getMetaData(final Context context, ArrayList<ExplorerEntry> items) {
		int result = 0;
		if (items == null || items.isEmpty()) return result;

		for (ExplorerEntry entry : items) {
			if (!entry.isFile()) continue;
			if (entry.getProtocolType() == ProtocolType.GOOGLEDATA) continue;

			// Bit 1: audio present, bit 2: image present
			if (ViewerFactory.SUPPORT.isAudioSupport(context, entry)) result |= 1;
			else if (ViewerFactory.SUPPORT.isImageSupport(context, entry)) result |= 2;
		}
		return result;
	}

	/**
	 * Drops onto anything that is not a directory are ignored. Special directories other than
	 * bookmarks, temp and playlists do nothing.
	 */
	public static void excuteDrop(Context context, final Consumable entry, ExplorerEntry[] subEntries, ExplorerEntry destination) {
		ExplorerEntry component = getEntry(destination);
		if (!component.isDirectory()) return;

		if (SpecialEntryFactory.isSpecial(component, false)) {
			if (component instanceof BookmarkRootEntry) {
				entry.consume(ACTION.ADD_BOOKMARK.setDirect());
			} else if (component instanceof TemporaryDirectory) {
				entry.consume(ACTION.ADD_TO_TEMP.setDirect());
			} else if (component instanceof MusicPlaylistDirEntry) {
				// Only local sound files reach the playlist dialog, which receives the
				// unwrapped-free destination rather than component.
				ArrayList<ExplorerEntry> validEntry = new ArrayList<ExplorerEntry>();
				for (ExplorerEntry subEntry : subEntries) {
					if (!subEntry.getProtocolType().isLocal()) continue;

					if (subEntry.getType() == FILETYPE.SOUND)
						validEntry.add(subEntry);
				}

				ExplorerEntry[] playlists = validEntry.toArray(new ExplorerEntry[validEntry.size()]);
				DragDropConfirmDialog.showPlaylistDialog(context, entry, playlists, destination);
			}
		} else if (subEntries[0] instanceof CompressedEntry) {
			DragDropConfirmDialog.showCompressDialog(context, entry, subEntries, component);
		} else if (subEntries[0] instanceof AppEntry) {
			DragDropConfirmDialog.showAppDialog(context, entry, subEntries, component);
		} else {
			DragDropConfirmDialog.showDialog(context, entry, subEntries, component);
		}
	}

	/**
	 * The callback gets the link target for a link, and null for a null entry, a non-link or a
	 * failure.
	 */
	public static void getLinkSrcAsync(final Context context, ExplorerEntry originEntry, SimpleTaskCallback callback) {
		new SimpleTask<ExplorerEntry, ExplorerEntry>(context) {
			@Override
			protected ExplorerEntry doInBackground(ExplorerEntry... params) {
				try {
					ExplorerEntry entry = params[0];
					if (entry != null && entry.isLink()) return entry.getSrcLink(getContext());
				} catch (Exception e) {
					fail(e);
				}
				return null;
			}

		}.setCallback(callback).executeOnExecutor(originEntry);
	}

	/**
	 * A single entry supplies its own actions. For other counts the first decisive entry settles
	 * the result: a cloud or remote entry limits it to copy, cut and delete, a compressed entry
	 * gives extract only, and a special, empty-path or root entry gives an empty list. For [local,
	 * cloud, compressed] the scan stops at the cloud entry. An empty array skips the loop and gets
	 * the full set.
	 */
	public static ArrayList<ACTION> getQuickAction(Context context, ExplorerEntry... entries) {
		ArrayList<ACTION> actions;

		// Several items selected
		if (entries.length != 1) {
			actions = new ArrayList<ACTION>();
			boolean operatable = true;
			boolean archiveMode = false;
			boolean fullAccess = true;

			for (int i = 0; i < entries.length; i++) {
				ExplorerEntry entry = getEntry(entries[i]);
				// A second unwrap, so an entry wrapped twice is also reduced to its inner entry.
				if (entry instanceof WrapperEntry) entry = ((WrapperEntry) entry).getEntry();

				if (entry.getProtocolType().isCloud() || entry.getProtocolType().isRemote()){
					fullAccess = false;
					break;
				}

				if (entry instanceof CompressedEntry) {
					archiveMode = true;
					break;
				}

				if (entry == null || SpecialEntryFactory.isSpecial(entry, false)
						|| TextUtils.isEmpty(entry.getPath()) || entry.getPath().equals(
								"/")) {
					operatable = false;
					break;
				}
			}

			if (!operatable) return actions;

			if (archiveMode) {
				actions.add(ACTION.EXTRACT_TO);
			} else if (!fullAccess) {
				actions.add(ACTION.COPY);
				actions.add(ACTION.CUT);
				actions.add(ACTION.DELETE);
			} else {
				actions.add(ACTION.COPY);
				actions.add(ACTION.CUT);
				actions.add(ACTION.ZIP);
				actions.add(ACTION.DELETE);
				actions.add(ACTION.ADD_BOOKMARK);
			}
		} else {
			actions = entries[0].getQuickActions(context);
		}

		return actions;
	}

	/**
	 * MIVAVAN entries pass unless they are the network root, the cloud root or a network profile.
	 * Other entries pass unless their protocol is cloud or remote.
	 */
	public static class FilterOnDeviceOnly extends AbsFileFilter {
		public FilterOnDeviceOnly(Context context) {
			super(context);
		}

		@Override
		public boolean isValid(ExplorerEntry entry) {
			if (entry == null) return false;

			switch (entry.getProtocolType()) {
				case MIVAVAN:
					return !(entry instanceof NetworkRootDirectory ||
							entry instanceof CloudRootEntry || entry instanceof NetworkProfileEntry);
				default:
					return !(entry.getProtocolType().isCloud() || entry.getProtocolType().isRemote());
			}
		}
	}

	/**
	 * Passes plain local files outside archives and MIVAVAN storage roots only.
	 */
	public static class FilterOnlyLocal extends AbsFileFilter {
		public FilterOnlyLocal(Context context) {
			super(context);
		}

		@Override
		public boolean isValid(ExplorerEntry entry) {
			if (entry == null) return false;

			switch (entry.getProtocolType()) {
				case FILE:
					return !(entry instanceof CompressedEntry);
				case MIVAVAN:
					return entry instanceof StorageRootEntry;
				default:
					return false;
			}
		}
	}

	/**
	 * Rejects null, archive content, action entries and special directories, which leaves entries
	 * that modifying operations may target.
	 */
	public static class FilterToModify extends AbsFileFilter {
		public FilterToModify(Context context) {
			super(context);
		}

		@Override
		public boolean isValid(ExplorerEntry entry) {
			if (entry == null) return false;
			return !(entry instanceof CompressedEntry || entry instanceof ActionEntry || entry instanceof SpecialDirectoryEntry);

		}
	}

	/**
	 * Accepts only non-null entries that report themselves stable.
	 */
	public static class FilterToBookmark extends AbsFileFilter {
		public FilterToBookmark(Context context) {
			super(context);
		}

		@Override
		public boolean isValid(ExplorerEntry entry) {
			if (entry == null) return false;

			return entry.isStable();
		}
	}

	/**
	 * Accepts any non-null entry except archive content.
	 */
	public static class FilterToTemp extends AbsFileFilter {
		public FilterToTemp(Context context) {
			super(context);
		}

		@Override
		public boolean isValid(ExplorerEntry entry) {
			return entry != null && !(entry instanceof CompressedEntry);

		}
	}
	/**
	 * Gives the external storage directory when mounted, otherwise the file-system root "/" with
	 * an empty name; any exception is swallowed and null returned.
	 */
	public static ExplorerEntry getSDCardEntry(Context context) {
		try{
			if (isSDCardMounted()) {
				File file = Environment.getExternalStorageDirectory();
				return MasterFactory.getInstance().createEntry(context, ProtocolType.FILE, file.getPath(),
						file.getName(), null);
			} else {
				return MasterFactory.getInstance().createEntry(context, ProtocolType.FILE, "/", "", null);
			}
		}catch(Exception e){
		}
		return null;
	}

	public static ExplorerEntry getDownloadEntry(Context context) {
		try{
			// The preferred download directory is created when missing before the entry is built;
			// on exception the stack trace is printed and null returned.
			File file = new File(ExplorerPreference.getDownloadDirPath(context));
			if (!file.exists() || !file.isDirectory()) {
				file.mkdirs();
			}
			return MasterFactory.getInstance().createEntry(context, ProtocolType.FILE, file.getPath(),
					file.getName(), null);
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	public static boolean isSDCardMounted() {
		// Only the fully mounted state counts, so read-only media is reported as not mounted.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static boolean isCompressed(ExplorerEntry src) {
		// Only a LocalEntry can report compression; any other entry, and null, gives false.
		return src instanceof LocalEntry ? ((LocalEntry) src).isCompressed() : false;
	}
}
