/*
 * Holds the metadata of one track, keyed by its streaming URL, which alone decides equality and
 * hash code. Display getters take a Context so they can return a placeholder resource string until
 * setMetadataRetrieved(true) is called, and the unknown string for empty fields after that. Cover
 * art is loaded off the calling thread, either from a cached bitmap or from an album art file
 * path. SongSorter orders songs by title, falling back to the file name taken from the URL, and
 * Playlist uses it for sorting.
 */
package com.mivavan.explorer.ui.view.music.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.mivavan.explorer.R;
import com.mivavan.explorer.ui.view.music.MusicConst;
import com.mivavan.explorercore.util.PathHelper;
import com.mivavan.explorercore.util.asynctask.BaseTask;
import com.mivavan.explorercore.util.asynctask.TaskCallBack;

import java.util.Comparator;

public class SongDetail {

    /**
     * Identifies the song: equals, hashCode, isRemote and the file-name fallbacks all read it.
     */
    private String mStreamingURL;

    private String mTitle;
    private String mGenre;
    private String mArtist;
    private String mAlbum;
    private String mAlbumArtURI;
    private String mRate;

    private Bitmap mCoverArt;

    private long mDuration;
    private long mSize;

    private String mComposer;
    private String mYear;
    private String mEncoder;

    /**
     * Playback state of this song, set through Playlist.changeCurrentSongState; it starts as
     * STOPPED.
     */
    private MusicConst.PlaybackState mState = MusicConst.PlaybackState.STOPPED;
    /**
     * Gate for the display getters: while false, they return the geting_info resource whatever
     * fields are stored.
     */
    private boolean mInfoRetrieved = false;


    public SongDetail() {

    }

    public SongDetail(String url) {
        mStreamingURL = url;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * Unlike getValue, an empty title after retrieval falls back to the file name from the
     * streaming URL rather than the unknown string.
     */
    public String getTitle(Context context) {
        if (!mInfoRetrieved) {
            return context.getString(R.string.geting_info);
        } else if (TextUtils.isEmpty(mTitle)) {
            return PathHelper.getFilename(mStreamingURL);
        }
        return mTitle;
    }

    public void setGenre(String genre) {
        mGenre = genre;
    }

    public String getGenre(Context context) {
        return getValue(context, mGenre);
    }

    public void setArtist(String artist) {
        mArtist = artist;
    }

    public String getArtist(Context context) {
        return getValue(context, mArtist);
    }

    public void setAlbum(String album) {
        mAlbum = album;
    }

    public String getAlbum(Context context) {
        return getValue(context, mAlbum);
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setAlbumArtURI(String coverArt) {
        mAlbumArtURI = coverArt;

    }

    public String getAlbumArtURI() {
        return mAlbumArtURI;
    }

    public void setCoverArt(Bitmap coverArt) {
        mCoverArt = coverArt;
    }

    public Bitmap getCoverArt() {
        return mCoverArt;
    }

    /**
     * Runs a BaseTask with this song as its parameter. A cached bitmap is used first; otherwise
     * the album art URI is decoded as a file path. The decoded bitmap is not stored in mCoverArt,
     * so each call decodes again.
     */
    public void getCoverArtAsync(Context context, final TaskCallBack.SimpleTaskCallback<Bitmap> callback) {
        (new BaseTask.SimpleTask<SongDetail, Bitmap>(context) {

            @Override
            protected Bitmap doInBackground(SongDetail... params) {
                SongDetail song = params[0];
                try {
                    if (song.getCoverArt() != null) {
                        return song.getCoverArt();
                    } else if (!TextUtils.isEmpty(song.getAlbumArtURI())) {
                        return BitmapFactory.decodeFile(song.getAlbumArtURI());
                    }
                } catch (Throwable e) {
                    return null;
                }
                return null;
            }
        }).setCallback(callback).execute(this);
    }

    public void setStreamingURL(String uri) {
        mStreamingURL = uri;
    }

    public String getStreamingURL() {
        return mStreamingURL;
    }

    public void setSize(long size) {
        mSize = size;
    }

    public long getSize() {
        return mSize;
    }

    public void setYear(String year) {
        mYear = year;
    }

    public String getYear(Context context) {
        return getValue(context, mYear);
    }

    public void setRate(String rate) {
        mRate = rate;
    }

    public String getRate() {
        return mRate;
    }

    public String getComposer(Context context) {
        return getValue(context, mComposer);
    }

    public void setComposer(String composer) {
        this.mComposer = composer;
    }

    public String getEncoder(Context context) {
        return getValue(context, mEncoder);
    }

    public void setEncoder(String encoder) {
        this.mEncoder = encoder;
    }

    /**
     * Only the streaming URL is compared, so two instances with different metadata for the same
     * URL are equal; Playlist's indexOf lookups depend on this.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || !(o instanceof SongDetail)) {
            return false;
        }
        return mStreamingURL.equals(((SongDetail) o).mStreamingURL);
    }

    @Override
    public int hashCode() {
        return mStreamingURL != null ? mStreamingURL.hashCode() : 0;
    }

    public boolean isMetadataRetrieved() {
        return mInfoRetrieved;
    }

    public void setMetadataRetrieved(boolean isMeta) {
        mInfoRetrieved = isMeta;
    }

    /**
     * Shared fallback for the optional fields: the placeholder before retrieval, and the unknown
     * resource for a null or empty value after it.
     */
    private String getValue(Context context, String value) {
        if (!mInfoRetrieved) {
            return context.getString(R.string.geting_info);
        } else if (TextUtils.isEmpty(value)) {
            return context.getString(R.string.unknown);
        }
        return value;
    }

    /**
     * Shows title and artist only once metadata is retrieved and the title is non-empty; otherwise
     * it shows the raw URL.
     */
    public String toString() {
        if (isMetadataRetrieved() && !TextUtils.isEmpty(mTitle)) {
            return mTitle + " - " + mArtist;
        } else {
            return mStreamingURL;
        }
    }

    public boolean isRemote() {
        return mStreamingURL.startsWith("http://") || mStreamingURL.startsWith("https://");
    }

    public MusicConst.PlaybackState getPlaybackState() {
        return mState;
    }

    public void setPlaybackState(MusicConst.PlaybackState newState) {
        mState = newState;
    }

    /**
     * Case-insensitive order on the title, or on the file name when the title is empty. It reads
     * the fields directly, so the retrieved flag has no effect on it.
     */
    public static class SongSorter implements Comparator<SongDetail> {

        @Override
        public int compare(SongDetail lhs, SongDetail rhs) {
            String s1 = getComparableString(lhs);
            String s2 = getComparableString(rhs);
            return s1.compareToIgnoreCase(s2);
        }

        private String getComparableString(SongDetail songDetail) {
            // A null song compares as the empty string, which sorts before any non-empty key.
            if (songDetail == null) {
                return "";
            }
            return TextUtils.isEmpty(songDetail.mTitle) ? PathHelper.getFilename(songDetail.mStreamingURL) : songDetail.mTitle;
        }
    }
}
