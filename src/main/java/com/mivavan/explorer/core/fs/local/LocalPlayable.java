/*
 * Wraps a local file as a Playable. Song metadata is looked up in the MediaStore audio table by
 * matching the file's exact path, and playback reads straight from the file on disk. getInfosAsync
 * runs getInfos on the caller's thread and passes the result to the callback, or passes any
 * exception that escapes it. When the query finds no row or throws, getInfos falls back to
 * SongDetail.Phantom built from the entry name.
 */
package com.mivavan.explorer.core.fs.local;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.playable.Playable;
import com.mivavan.explorer.core.playable.SongDetail;
import com.mivavan.explorer.core.util.MiscUtils;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack.SimpleTaskCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

class LocalPlayable extends Playable {
    private final File mFile;

    /**
     * The path, the last name segment and a MIME type looked up from the path all come from the
     * File itself.
     */
    LocalPlayable(File file) {
        super(file.getPath(), file.getName(), MiscUtils.getMimeType(file.getPath()));

        mFile = file;
    }

    /**
     * Used when the caller already has the name and MIME type, as NativeFileEntry.createPlayable
     * does; the File is built from the path without checking that it exists.
     */
    LocalPlayable(String path, String name, String mimeStr) {
        super(path, name, mimeStr);

        mFile = new File(path);
    }

    @Override
    public void getInfosAsync(Context context, SimpleTaskCallback callback) {
        try {
            callback.onSuccess(getInfos(context));
        } catch (Exception e) {
            callback.onFail(e);
        }
    }

    @Override
    protected SongDetail getInfos(Context context) {
    	SongDetail song = null;
		
		Cursor cursor = null;
		try {
			String[] projection = new String[] {
				MediaStore.Audio.Media.ALBUM,
				MediaStore.Audio.Media.ARTIST,
				MediaStore.Audio.Media.DURATION,
				MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.ALBUM_ID
			};
			// The DATA column must equal the path exactly, so a path written differently from the
			// one MediaStore indexed finds no row and ends in the phantom fallback.
			String selection = MediaStore.Audio.Media.DATA + "=?";
			String[] selectionArgs = new String[] { mFile.getPath() };
			cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				song = new SongDetail();
				// Column indexes 0 to 4 follow the projection order above, so the two must be
				// changed together.
				song.setAlbum(cursor.getString(0));
				song.setArtist(cursor.getString(1));
				song.setDuration(cursor.getInt(2));
				song.setTitle(cursor.getString(3));
				Uri uri = Uri.parse("content://media/external/audio/albumart");
				uri = ContentUris.withAppendedId(uri, cursor.getInt(4));
				song.setAlbumArtURI(uri.toString());
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A failure partway through filling the detail drops it, so the phantom fallback below
			// applies.
			song = null;
		} finally {
			// Runs on every path, including when the query returned a null cursor.
			MiscUtils.tryClose(cursor);
		}
		
		if (song == null) {
			song = SongDetail.Phantom(mName);
		}
		
		return song;
    }
    
    @Override
    public ProtocolType getProtocol() {
        return ProtocolType.FILE;
    }

    @Override
    public InputStream getStream(Context context) throws FileNotFoundException {
        return new FileInputStream(mFile);
    }

    @Override
    public String getStreamablePath(Context context) {
        return mFile.getPath();
    }
}
