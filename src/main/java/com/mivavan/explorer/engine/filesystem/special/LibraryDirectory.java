/*
 * Presents a virtual "library" tree: a root entry whose children are six fixed category folders,
 * each of which lists matching files on demand. The application-package, document and ebook
 * categories read file paths from ExplorerDatabase.getAllDocuments with a fixed numeric code. The
 * music, video and image categories query the Android MediaStore for file paths. Every category
 * keeps only paths that still exist on disk and wraps each one in a LibraryContentEntry. That
 * wrapper sends parent navigation to the file's real folder, and it also adds a browse-parent
 * action and chooses which file types get thumbnails.
 */
package com.mivavan.explorer.engine.filesystem.special;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.mivavan.explorer.R;
import com.mivavan.explorer.engine.database.ExplorerDatabase;
import com.mivavan.explorer.utils.FileUtils;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.FileType;
import com.mivavan.explorercore.fs.factory.MasterFactory;
import com.mivavan.explorercore.util.ActionSet;
import com.mivavan.explorercore.util.menu.ActionInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Root of the library tree, addressed by a fixed virtual path; its listing is built in memory, not
 * read from storage.
 */
public class LibraryDirectory extends SpecialDirectoryEntry {

    /**
     * Each category's PATH extends this value with one more segment, and LibraryBaseDirectory
     * reports this value as every category's parent path.
     */
    public static final String PATH = "mivavan://library";

    public LibraryDirectory(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return getContext().getString(R.string.library);
    }

    @Override
    public String getPath() {
        return PATH;
    }

    @Override
    public ArrayList<ExplorerEntry> getChilds() throws IOException {
        // The listing is rebuilt on each call as new objects in this fixed order (packages, music,
        // videos, images, documents, ebooks); nothing here touches storage, so no IOException is
        // raised by this method itself.
        ArrayList<ExplorerEntry> childs = new ArrayList<ExplorerEntry>();
        childs.add(new ApkRootEntry(getContext()));
        childs.add(new MusicRootEntry(getContext()));
        childs.add(new VideoRootEntry(getContext()));
        childs.add(new ImageRootEntry(getContext()));
        childs.add(new DocumentRootEntry(getContext()));
        childs.add(new EbookRootEntry(getContext()));
        return childs;
    }

    @Override
    public int getIconResId() {
        return R.drawable.mimetype_dir_library_root;
    }

    /**
     * Shared base for the six categories: it pins their parent to the library root so that
     * navigating up from any category returns to LibraryDirectory.
     */
    private abstract static class LibraryBaseDirectory extends SemiSystemDirectory {

        public LibraryBaseDirectory(Context context) {
            super(context);
        }

        @Override
        public String getParentPath() {
            return LibraryDirectory.PATH;
        }

        @Override
        public ExplorerEntry getParent() {
            // A new root object is built on every call rather than cached, so callers should
            // compare entries by path, not by identity.
            return new LibraryDirectory(getContext());
        }

        @Override
        public boolean shouldShowLoading() {
            // Listing a category runs a database or MediaStore scan and a file-existence check per
            // result, so the UI is told to show a loading state.
            return true;
        }

    }

    public static class ApkRootEntry extends LibraryBaseDirectory {

        public static final String PATH = "mivavan://library/apk";

        public ApkRootEntry(Context context) {
            super(context);
        }

        @Override
        public String getName() {
            return getContext().getString(R.string.packages);
        }

        @Override
        public String getPath() {
            return PATH;
        }

        @Override
        public ArrayList<ExplorerEntry> getChilds() throws IOException {
            ArrayList<ExplorerEntry> retVal = new ArrayList<ExplorerEntry>();
            // When external storage is not mounted, the database is not read at all and the
            // category lists as empty.
            if (FileUtils.isSDCardMounted()) {
                // The argument 167 is a fixed code passed to the database; the document and ebook
                // categories pass 205 and 711 to the same call.
                ArrayList<String> filesPath = ExplorerDatabase.getInstance().getAllDocuments(167);

                for (String filePath : filesPath) {
                    File f = new File(filePath);
                    // Paths still recorded in the database but no longer on disk are skipped, so
                    // the listing reflects current files only.
                    if (f.exists()) {
                        // LibraryContentEntry's constructor can throw IOException, which aborts
                        // the whole listing rather than skipping the one path.
                        retVal.add(new LibraryContentEntry(getContext(), filePath));
                    }
                }
            }

            return retVal;
        }

        @Override
        public int getIconResId() {
            return R.drawable.mimetype_dir_apk;
        }

    }

    public static class MusicRootEntry extends LibraryBaseDirectory {

        public static final String PATH = "mivavan://library/music";

        public MusicRootEntry(Context context) {
            super(context);
        }

        @Override
        public String getName() {
            return getContext().getString(R.string.music);
        }

        @Override
        public String getPath() {
            return PATH;
        }

        @Override
        public ArrayList<ExplorerEntry> getChilds() throws IOException {
            ArrayList<ExplorerEntry> retVal = new ArrayList<ExplorerEntry>();
            if (FileUtils.isSDCardMounted()) {
                // Only one column is requested, which is why each row is read with
                // cursor.getString(0) below.
                String[] projections = new String[]{
                        MediaStore.Audio.Media.DATA
                };

                // query can return null, which is handled by the null checks in both the loop and
                // the finally block.
                Cursor cursor = getContext().getContentResolver().query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projections, null, null, null);
                try {
                    // moveToFirst returns false on an empty result, so the do/while body never
                    // runs for zero rows.
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            String filePath = cursor.getString(0);
                            File f = new File(filePath);
                            if (f.exists()) {
                                retVal.add(new LibraryContentEntry(getContext(), filePath));
                            }
                        } while (cursor.moveToNext());
                    }
                } finally {
                    // The cursor is closed in finally so it is released even when building an
                    // entry throws partway through the rows.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

            return retVal;
        }

        @Override
        public int getIconResId() {
            return R.drawable.mimetype_dir_music;
        }

    }

    public static class VideoRootEntry extends LibraryBaseDirectory {

        public static final String PATH = "mivavan://library/video";

        public VideoRootEntry(Context context) {
            super(context);
        }

        @Override
        public String getName() {
            return getContext().getString(R.string.videos);
        }

        @Override
        public String getPath() {
            return PATH;
        }

        @Override
        public ArrayList<ExplorerEntry> getChilds() throws IOException {
            ArrayList<ExplorerEntry> retVal = new ArrayList<ExplorerEntry>();
            if (FileUtils.isSDCardMounted()) {
                String[] projections = new String[]{
                        MediaStore.Video.Media.DATA
                };

                // Same single-column pattern as the music listing: column 0 holds the file path
                // for each video row.
                Cursor cursor = getContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projections, null, null, null);
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            String filePath = cursor.getString(0);
                            File f = new File(filePath);
                            if (f.exists()) {
                                retVal.add(new LibraryContentEntry(getContext(), filePath));
                            }
                        } while (cursor.moveToNext());
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

            return retVal;
        }

        @Override
        public int getIconResId() {
            return R.drawable.mimetype_dir_video;
        }
    }

    public static class ImageRootEntry extends LibraryBaseDirectory {

        public static final String PATH = "mivavan://library/image";

        public ImageRootEntry(Context context) {
            super(context);
        }

        @Override
        public String getName() {
            return getContext().getString(R.string.images);
        }

        @Override
        public String getPath() {
            return PATH;
        }

        @Override
        public ArrayList<ExplorerEntry> getChilds() throws IOException {
            // Unlike the other categories, this listing queries MediaStore without first checking
            // whether external storage is mounted.
            String[] projections = new String[]{
                    MediaStore.Images.ImageColumns.DATA
            };

            ContentResolver resolver = getContext().getContentResolver();
            Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projections, null, null, null);

            ArrayList<ExplorerEntry> retVal = new ArrayList<ExplorerEntry>();
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String filePath = cursor.getString(0);
                        File f = new File(filePath);
                        // Indexed images whose files have since been removed fail this check and
                        // are left out.
                        if (f.exists()) {
                            retVal.add(new LibraryContentEntry(getContext(), filePath));
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return retVal;
        }

        @Override
        public int getIconResId() {
            return R.drawable.mimetype_dir_image;
        }
    }

    public static class DocumentRootEntry extends LibraryBaseDirectory {

        public static final String PATH = "mivavan://library/document";

        public DocumentRootEntry(Context context) {
            super(context);
        }

        @Override
        public String getName() {
            return getContext().getString(R.string.documents);
        }

        @Override
        public String getPath() {
            return PATH;
        }

        @Override
        public ArrayList<ExplorerEntry> getChilds() throws IOException {
            ArrayList<ExplorerEntry> retVal = new ArrayList<ExplorerEntry>();
            if (FileUtils.isSDCardMounted()) {
                // A fixed code is passed to getAllDocuments; results go through the same existence
                // filter as the other categories.
                ArrayList<String> filesPath = ExplorerDatabase.getInstance().getAllDocuments(205);

                for (String filePath : filesPath) {
                    File f = new File(filePath);
                    if (f.exists()) {
                        retVal.add(new LibraryContentEntry(getContext(), filePath));
                    }
                }
            }

            return retVal;
        }

        @Override
        public int getIconResId() {
            return R.drawable.mimetype_dir_library_root;
        }

    }

    public static class EbookRootEntry extends LibraryBaseDirectory {

        public static final String PATH = "mivavan://library/ebook";

        public EbookRootEntry(Context context) {
            super(context);
        }

        @Override
        public String getName() {
            return getContext().getString(R.string.ebooks);
        }

        @Override
        public String getPath() {
            return PATH;
        }

        @Override
        public ArrayList<ExplorerEntry> getChilds() throws IOException {
            ArrayList<ExplorerEntry> retVal = new ArrayList<ExplorerEntry>();
            if (FileUtils.isSDCardMounted()) {
                // Same flow as the document category with a different fixed code; empty list when
                // storage is not mounted.
                ArrayList<String> filesPath = ExplorerDatabase.getInstance().getAllDocuments(711);

                for (String filePath : filesPath) {
                    File f = new File(filePath);
                    if (f.exists()) {
                        retVal.add(new LibraryContentEntry(getContext(), filePath));
                    }
                }
            }

            return retVal;
        }

        @Override
        public int getIconResId() {
            return R.drawable.mimetype_dir_ebook;
        }

    }

    /**
     * Wraps the real filesystem entry for a path found by a category, so name, type and other
     * details come from that entry while library-specific behaviour is overridden here.
     */
    public static class LibraryContentEntry extends com.mivavan.explorercore.fs.WrapperEntry {

        public LibraryContentEntry(Context context, String path) throws IOException {
            // The concrete entry is resolved from the path string by MasterFactory; any
            // IOException from that propagates to the category's getChilds.
            super(context, MasterFactory.getInstance().create(path));
        }

        @Override
        public String getParentPath() {
            // Parent path comes from the wrapped file, not the library category, so going up from
            // a listed file lands in its real folder.
            return mEntry.getParentPath();
        }

        @Override
        public ExplorerEntry getParent() throws IOException {
            return mEntry.getParent();
        }

        @Override
        public ActionSet getActions(Context context) {
            ActionSet actions = super.getActions(context);
            // Inserted at index 0 so the browse-parent action appears first, ahead of the actions
            // inherited from the wrapper.
            actions.add(0, new ActionInfo(R.string.browse_parent, R.drawable.ico_browse, R.id.action_browse_parent));
            return actions;
        }


        @Override
        public boolean thumbCreatable() {
            // Thumbnails are allowed only for image, package, video, sound and ebook types; every
            // other FileType returns false, e.g. a file of any type not listed here.
            FileType ft = getType();
            boolean retVal;
            switch (ft) {
                case IMAGE:
                case APK:
                case VIDEO:
                case SOUND:
                case EBOOK:
                    retVal = true;
                    break;
                default:
                    retVal = false;
                    break;
            }
            return retVal;
        }

    }
}
