/*
 * Serves the app's MediaStore queries from an in-memory SQLite index. install builds a fresh
 * schema and registers this class under the authority media, and index and albumArt fill it with
 * data. The ContentProvider overrides then answer the app's queries and edits. Each call maps its
 * Uri through source to one table or view, plus an id filter for genre and playlist members. All
 * state is static, so install must run before a test uses the provider, and the scanner's call
 * entry only records paths in scanned.
 */
package com.mivavan.explorer;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.List;

/**
 * The host's part: the device's media index (the "media" provider that Android's media scanner
 * fills), over one SQLite table of indexed files and the views the MediaStore paths name. Tests
 * index files as the scanner would, with the tags it would read.
 */
public class MediaIndex extends ContentProvider {
    /**
     * This database is shared by every provider instance and is replaced on each install; it stays
     * null until the first install.
     */
    private static SQLiteDatabase sDb;
    /** Paths the app handed to the media scanner, in order. */
    public static final java.util.List<String> scanned = new java.util.concurrent.CopyOnWriteArrayList<>();
    /**
     * Cover files are keyed by the decimal album id, which is the form the album-art Uri carries
     * in its last segment.
     */
    private static final java.util.Map<String, File> sAlbumArt = new java.util.HashMap<>();

    /** Registers the provider for this test's device, empty. */
    public static void install() {
        // A null path makes SQLite open a database held in memory, so nothing survives the next
        // install.
        sDb = SQLiteDatabase.create(null);
        scanned.clear();
        sAlbumArt.clear();
        sDb.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT, _display_name TEXT,"
                + " mime_type TEXT, _size INTEGER, date_modified INTEGER, date_added INTEGER, datetaken INTEGER, format INTEGER,"
                + " media_type INTEGER, parent INTEGER, bucket_id INTEGER, bucket_display_name TEXT, width INTEGER, height INTEGER,"
                + " orientation INTEGER, artist TEXT, album TEXT, artist_id INTEGER, album_id INTEGER, duration INTEGER,"
                + " year INTEGER, track INTEGER, composer TEXT, is_music INTEGER, title_key TEXT, artist_key TEXT, album_key TEXT)");
        // Every medium lives in the one files table; these views split it by media_type, using the
        // numbers that index accepts.
        sDb.execSQL("CREATE VIEW audio AS SELECT * FROM files WHERE media_type = 2");
        sDb.execSQL("CREATE VIEW images AS SELECT * FROM files WHERE media_type = 1");
        sDb.execSQL("CREATE VIEW video AS SELECT * FROM files WHERE media_type = 3");
        // Albums and artists are derived by grouping audio rows on the ids that index computes
        // from names. album_art is always NULL, and covers are served by openFile instead.
        sDb.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album, artist, album_key, artist_key, album_id,"
                + " COUNT(*) AS numsongs, NULL AS album_art, MIN(year) AS minyear, MAX(year) AS maxyear FROM audio GROUP BY album_id");
        sDb.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist, artist_key, COUNT(DISTINCT album_id) AS number_of_albums,"
                + " COUNT(*) AS number_of_tracks FROM audio GROUP BY artist_id");
        sDb.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
        sDb.execSQL("CREATE TABLE genre_map (audio_id INTEGER, genre_id INTEGER)");
        sDb.execSQL("CREATE VIEW genre_members AS SELECT audio.*, audio._id AS audio_id, genre_id FROM genre_map JOIN audio ON audio._id = audio_id");
        sDb.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, _data TEXT, date_added INTEGER, date_modified INTEGER)");
        sDb.execSQL("CREATE TABLE playlist_map (_id INTEGER PRIMARY KEY AUTOINCREMENT, audio_id INTEGER, playlist_id INTEGER, play_order INTEGER)");
        // Besides the audio columns, each member row carries its playlist_map row id as _id, plus
        // audio_id, playlist_id and play_order.
        sDb.execSQL("CREATE VIEW playlist_members AS SELECT audio.*, playlist_map._id AS _id, audio_id, playlist_id, play_order"
                + " FROM playlist_map JOIN audio ON audio._id = audio_id");
        Robolectric.setupContentProvider(MediaIndex.class, "media");
    }

    /** Indexes a file as the media scanner does; media type 1 image, 2 audio, 3 video, 0 other. */
    public static long index(File f, int mediaType, String mime, String artist, String album, String genre) {
        ContentValues v = new ContentValues();
        String name = f.getName();
        v.put("_data", f.getPath());
        v.put("_display_name", name);
        // The title drops only the last extension: song.mp3 becomes song and a.tar.gz becomes
        // a.tar.
        v.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        v.put("title_key", v.getAsString("title").toLowerCase());
        v.put("mime_type", mime);
        v.put("_size", f.length());
        // File times are in milliseconds; the index stores seconds.
        v.put("date_modified", f.lastModified() / 1000);
        v.put("date_added", f.lastModified() / 1000);
        v.put("media_type", mediaType);
        v.put("format", f.isDirectory() ? android.mtp.MtpConstants.FORMAT_ASSOCIATION : android.mtp.MtpConstants.FORMAT_UNDEFINED);
        v.put("bucket_display_name", f.getParentFile().getName());
        // Files in the same folder share a bucket id, because it is the hash of the parent path
        // string.
        v.put("bucket_id", f.getParent().hashCode());
        // For audio, artist and album must be non-null, since their lower-case keys are computed
        // from them directly.
        if (mediaType == 2) {
            v.put("is_music", 1);
            v.put("artist", artist);
            v.put("artist_key", artist.toLowerCase());
            v.put("artist_id", id(artist));
            v.put("album", album);
            v.put("album_key", album.toLowerCase());
            v.put("album_id", id(album));
            v.put("duration", 60000);
        }
        long id = sDb.insert("files", null, v);
        if (genre != null) {
            // Genres are looked up by name and created on first use, so two files with the same
            // genre share one genres row and one id.
            Cursor c = sDb.rawQuery("SELECT _id FROM genres WHERE name = ?", new String[]{genre});
            long genreId = c.moveToFirst() ? c.getLong(0) : -1;
            c.close();
            if (genreId < 0) {
                ContentValues g = new ContentValues();
                g.put("name", genre);
                genreId = sDb.insert("genres", null, g);
            }
            sDb.execSQL("INSERT INTO genre_map VALUES (?, ?)", new Object[]{id, genreId});
        }
        return id;
    }

    /** The table or view a MediaStore path names, and the id filter it carries. */
    private static String[] source(Uri uri) {
        // The segments after the authority decide the source. external/audio/genres/5/members has
        // five segments, so it reads genre_members with genre_id = 5, while external/audio/genres
        // reads the genres table itself. Any audio path not matched below falls back to the audio
        // view.
        List<String> p = uri.getPathSegments();
        String kind = p.size() > 1 ? p.get(1) : "";
        if (kind.equals("file")) return new String[]{"files", null};
        if (kind.equals("images")) return new String[]{"images", null};
        if (kind.equals("video")) return new String[]{"video", null};
        String sub = p.size() > 2 ? p.get(2) : "";
        if (sub.equals("albums")) return new String[]{"albums", null};
        if (sub.equals("artists")) return new String[]{"artists", null};
        if (sub.equals("genres"))
            return p.size() > 4 ? new String[]{"genre_members", "genre_id = " + Long.parseLong(p.get(3))} : new String[]{"genres", null};
        if (sub.equals("playlists"))
            return p.size() > 4 ? new String[]{"playlist_members", "playlist_id = " + Long.parseLong(p.get(3))} : new String[]{"playlists", null};
        return new String[]{"audio", null};
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String[] source = source(uri);
        // The Uri's id filter is ANDed with the caller's selection, which is put in parentheses so
        // that an OR in the selection cannot escape the filter.
        String where = source[1] == null ? selection
                : selection == null ? source[1] : "(" + selection + ") AND " + source[1];
        return sDb.query(source[0], projection, where, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String[] source = source(uri);
        if (source[0].equals("playlists"))
            return ContentUris.withAppendedId(uri, sDb.insert("playlists", null, values));
        if (source[0].equals("playlist_members")) {
            // The playlist id comes from segment 3 of the Uri, as in
            // external/audio/playlists/<id>/members, so callers need not put it in the values.
            values.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
            return ContentUris.withAppendedId(uri, sDb.insert("playlist_map", null, values));
        }
        // Every other Uri, whatever its medium, inserts straight into the files table.
        return ContentUris.withAppendedId(uri, sDb.insert("files", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        String[] source = source(uri);
        // SQLite views cannot be deleted from, so every source except the two playlist tables
        // deletes from files, filtered only by the caller's selection.
        String table = source[0].equals("playlist_members") ? "playlist_map" : source[0].equals("playlists") ? "playlists" : "files";
        return sDb.delete(table, selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Updates likewise go to files unless the Uri names playlists, and the caller's selection
        // is the only filter.
        return sDb.update(source(uri)[0].equals("playlists") ? "playlists" : "files", values, selection, args);
    }

    /** The id the index gives an artist or album by its name. */
    private static int id(String name) {
        // Folds the name's hash into the range 0 to 99999. Different names can land on the same
        // id, which would merge their album or artist rows.
        return Math.abs(name.hashCode() % 100000);
    }

    /** Gives an album (as index() named it) its cover image. */
    public static void albumArt(String album, File image) {
        sAlbumArt.put(String.valueOf(id(album)), image);
    }

    @Override
    public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
        // Only album-art Uris are served: for /external/audio/albumart/<id>, the last segment
        // looks up the file that albumArt stored, and anything else fails as not found.
        File art = uri.getPath().startsWith("/external/audio/albumart/") ? sAlbumArt.get(uri.getLastPathSegment()) : null;
        if (art == null)
            throw new java.io.FileNotFoundException(uri.toString());
        return android.os.ParcelFileDescriptor.open(art, android.os.ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /** The media scanner's entry (MediaScannerConnection.scanFile on this SDK). */
    @Override
    public android.os.Bundle call(String authority, String method, String arg, android.os.Bundle extras) {
        // Each scan request's path is appended in order, and the null result gives the caller no
        // reply bundle.
        if ("scan_file".equals(method)) scanned.add(arg);
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
