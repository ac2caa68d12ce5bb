/*
 * Lists the folders that hold indexed audio, found by scanning every audio row sorted by path
 * rather than by walking the disk. Each qualifying file's parent directory becomes one
 * MusicFolderEntry, which queries its own tracks when opened. Failures are rethrown as IOException
 * with the message only.
 */
package com.mivavan.explorer.engine.filesystem.special.library;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.util.MiscUtils;
import com.mivavan.explorer.engine.filesystem.special.SemiSystemDirectory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

class MusicFolderRootEntry extends SemiSystemDirectory {
    MusicFolderRootEntry(Context context) {
        super(context);
    }

    @Override
    public String getPath() {
        return "mivavan://library/music/folders";
    }

    @Override
    public int getIconResId() {
        return R.drawable.mimetype_dir_music;
    }

    @Override
    public String getName() {
        return "Folders";
    }

    @Override
    public ExplorerEntry getParent(Context context) {
        return new MusicRootDirEntry(context);
    }
    @Override
    public ArrayList getChilds(Context context) throws IOException {
        try {
            ArrayList<ExplorerEntry> dirs = new ArrayList<ExplorerEntry>();
            ArrayList<String> list = new ArrayList<String>();

            String[] projection = new String[] {
                    MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DATA
            };

            // Sorting by path places files of the same folder next to each other, so the
            // lastFolder check catches most repeats cheaply.
            String sortOrder = MediaStore.Audio.Media.DATA;
            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                    null, null, sortOrder);

            if (cursor != null && cursor.moveToFirst()) {
                String lastFolder = "";
                do {
                    int size = cursor.getInt(0);
                    // only folders holding files larger than about 1 MB are listed
                    if (size > 1000 * 1000) {
                        String path = cursor.getString(1);
                        // Cuts at the last slash, so /sdcard/Music/a.mp3 gives /sdcard/Music.
                        String folder = path.substring(0, path.lastIndexOf('/'));
                        // list.contains still catches a folder that turns up again after others,
                        // at linear cost for each check.
                        if (!folder.equals(lastFolder) && !list.contains(folder)) {
                            MusicFolderEntry entry = new MusicFolderEntry(new File(folder));
                            list.add(folder);
                            dirs.add(entry);
                            lastFolder = folder;
                        }
                    }

                } while (cursor.moveToNext());
            }

            MiscUtils.tryClose(cursor);

            return dirs;
        } catch (Throwable e) {
            throw new IOException(e.getMessage());
        }
    }

    @Override
    public boolean shouldShowLoading() {
        return true;
    }
}
