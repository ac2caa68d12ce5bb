/*
 * Holds one song's metadata (title, artist, album, genre, duration, album art URI and streaming
 * URL) with plain getters and setters. Phantom builds a placeholder from a name alone, and
 * getTitle falls back to a name derived from the streaming URL. getCoverArtAsync loads the album
 * art in the background and hands the bitmap, or null, to the callback.
 */
package com.mivavan.explorer.core.playable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.mivavan.explorer.core.util.MiscUtils;
import com.mivavan.explorer.core.util.PathHelper;
import com.mivavan.explorer.core.util.asynctask.BaseTask;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;

public class SongDetail {

    /**
     * Set only by Phantom in this class, so an instance made any other way reports false from
     * isMetadataRetrieved.
     */
    private boolean mInfoRetrieved = false;
    private String mTitle;
    private String mArtist;
    private String mAlbum;
    private String mAlbumArtURI;
    private String mGenre;
    private String mStreamingURL;
    private long mDuration;

    /**
     * Marks the placeholder as retrieved and fills artist, album and genre with empty strings, so
     * display code does not meet nulls there. Duration stays 0 and both URIs stay null.
     */
    public static SongDetail Phantom(String name) {
        SongDetail infos = new SongDetail();
        infos.mInfoRetrieved = true;
        infos.mTitle = name;
        infos.mArtist = "";
        infos.mAlbum = "";
        infos.mGenre = "";
        return infos;
    }


    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o != null && o instanceof SongDetail) {
            // Only the streaming URL decides equality. TextUtils.equals treats two nulls as equal,
            // so two instances without a URL, such as two placeholders, compare equal.
            return TextUtils.equals(mStreamingURL, ((SongDetail) o).mStreamingURL);
        }
        return false;
    }

    public String getAlbum() {
        return mAlbum;
    }

    public String getAlbumArtURI() {
        return mAlbumArtURI;
    }

    public String getArtist() {
        return mArtist;
    }

    public void getCoverArtAsync(final Context context, TaskCallBack.SimpleTaskCallback callback) {
        new BaseTask.SimpleTask<SongDetail, Bitmap>(context) {
            @Override
            protected Bitmap doInBackground(SongDetail... params) {
                // The task's params are ignored; the URI comes from this instance.
                String coverArtURI = getAlbumArtURI();
                Bitmap artBmp = null;
                // An empty or null URI skips loading, and the callback gets null.
                if (!TextUtils.isEmpty(coverArtURI)) {
                    InputStream is = null;
                    try {
                        // Only http and https URLs are opened over the network. Other URIs, such as
                        // content or file, go through the content resolver.
                        if (coverArtURI.startsWith("http://") || coverArtURI.startsWith("https://")) {
                            is = new URL(coverArtURI).openStream();
                        } else {
                            // content or file URI
                            is = getContext().getContentResolver().openInputStream(
                                    Uri.parse(coverArtURI));
                        }
                        // decodeStream returns null for data it cannot decode, and any failure
                        // while opening or decoding also leaves artBmp null. Either way the
                        // callback gets null instead of an error.
                        artBmp = BitmapFactory.decodeStream(is);
                    } catch (FileNotFoundException e) {
                        // do nothing
                    } catch (Throwable e) {
                        // do nothing
                    } finally {
                        // Runs on every path, including failures; is may still be null here if
                        // opening failed.
                        MiscUtils.tryClose(is);
                    }
                }
                return artBmp;
            }
        }.setCallback(callback).executeOnExecutor(this);
    }

    public long getDuration() {
        return mDuration;
    }

    public String getGenre() {
        return mGenre;
    }

    public String getTitle() {
        // Fills an empty title from the display name of the streaming URL and stores it, so later
        // calls return the same value without recomputing it.
        if (TextUtils.isEmpty(mTitle) && !TextUtils.isEmpty(mStreamingURL)) {
            mTitle = PathHelper.getDisplayName(mStreamingURL);
        }
        return mTitle;
    }

    public boolean isMetadataRetrieved() {
        return mInfoRetrieved;
    }

    public void setAlbum(String mAlbum) {
        this.mAlbum = mAlbum;
    }

    public void setAlbumArtURI(String mAlbumArtURI) {
        this.mAlbumArtURI = mAlbumArtURI;
    }

    public void setArtist(String mArtist) {
        this.mArtist = mArtist;
    }

    public void setDuration(long mDuration) {
        this.mDuration = mDuration;
    }

    public void setGenre(String mGenre) {
        this.mGenre = mGenre;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    @Override
    public String toString() {
        // Uses "title - artist" only after metadata was marked retrieved, so Phantom("Song")
        // prints "Song - ". Otherwise the streaming URL is returned, which may be null.
        if (isMetadataRetrieved() && !TextUtils.isEmpty(mTitle)) {
            return mTitle + " - " + mArtist;
        }
        return mStreamingURL;
    }
}
