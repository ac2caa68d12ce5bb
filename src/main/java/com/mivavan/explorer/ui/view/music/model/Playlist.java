/*
 * Keeps an ordered queue of songs with a cursor at the current one, plus a second list,
 * mOriginalList, that holds the enqueued songs sorted by title. Playback moves the cursor with
 * next and previous, which wrap or stop depending on repeat mode and on whether the user asked. In
 * shuffle mode a wrap reshuffles first. Every shuffle or sort of the queue re-points the cursor at
 * the song that was current. The queue and cursor can be saved to preferences as streaming URLs
 * and read back with the two static getters.
 */
package com.mivavan.explorer.ui.view.music.model;

import android.content.Context;

import com.mivavan.common.pref.MCIntegerPreference;
import com.mivavan.common.pref.MCStringPreference;
import com.mivavan.explorer.ui.view.music.MusicConst;
import com.mivavan.explorer.utils.UniqueArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class Playlist extends UniqueArrayList<SongDetail> {

    private static final String KEY_PATTERN = "PREF_KEY_PLAYLIST_SONG_%d";
    private static final long serialVersionUID = 1L;

    /**
     * Index of the current song in this list; -1 means no song is selected, which isInvalid
     * checks.
     */
    private int mCurrentPos = -1;
    private boolean mIsShuffleMode = false;
    private boolean mIsRepeatMode = false;
    /**
     * Songs added through enqueue, re-sorted by SongSorter after each add and kept apart from the
     * shuffled order of this list; clear and removeAll keep it in step.
     */
    private ArrayList<SongDetail> mOriginalList = new ArrayList<SongDetail>();
    private SongDetail.SongSorter mSorter = new SongDetail.SongSorter();

    public ArrayList<SongDetail> getOriginalList() {
        return mOriginalList;
    }

    public SongDetail getCurrentSong() {
        int size = size();
        int pos = mCurrentPos;
        return (size > 0 && pos >= 0 && pos < size) ? get(pos) : null;
    }

    /**
     * The song is found by equality (its streaming URL); if it is absent, indexOf gives -1 and the
     * call returns null without moving the cursor.
     */
    public SongDetail setTo(SongDetail song) {
        int index = indexOf(song);
        return setTo(index);
    }

    /**
     * An out-of-range position leaves the cursor unchanged and returns null; selecting the current
     * position again just returns the current song.
     */
    public SongDetail setTo(int pos) {
        if (mCurrentPos != pos) {
            int size = size();
            if (size > 0 && pos >= 0 && pos < size) {
                mCurrentPos = pos;
            } else {
                return null;
            }
        }
        return getCurrentSong();
    }

    /**
     * An unset cursor starts at 0. Past the end, the cursor wraps only for a user request or in
     * repeat mode; otherwise null is returned and the cursor stays on the last song. Example: with
     * size 3 and cursor 2, isUser false and repeat off give null, while isUser true returns the
     * song at 0.
     */
    public SongDetail next(boolean isUser) {
        int size = size();
        if (size == 0) {
            return null;
        } else if (isInvalid()) {
            mCurrentPos = 0;
            return getCurrentSong();
        } else if (mCurrentPos < size - 1) {
            mCurrentPos++;
            return getCurrentSong();
        } else if (isUser || mIsRepeatMode) {
            // Reshuffles before wrapping so the next pass uses a new order; the cursor is then
            // forced to 0 wherever the shuffle placed the old song.
            if (mIsShuffleMode) {
                performShuffle(true);
            }
            mCurrentPos = 0;
            return getCurrentSong();
        } else {
            return null;
        }

    }

    /**
     * Unlike next, stepping back from the first song always wraps to the last one, with no
     * repeat-mode check.
     */
    public SongDetail previous() {
        int size = size();
        if (size == 0) {
            return null;
        } else if (isInvalid()) {
            mCurrentPos = 0;
            return getCurrentSong();
        } else if (mCurrentPos > 0) {
            mCurrentPos--;
            return getCurrentSong();
        } else {
            if (mIsShuffleMode) {
                performShuffle(true);
            }
            mCurrentPos = size - 1;
            return getCurrentSong();
        }
    }

    public void performShuffle(boolean isShuffle) {
        SongDetail current = getCurrentSong();
        if (isShuffle) {
            Collections.shuffle(this);
        } else {
            Collections.sort(this, mSorter);
        }
        // Relocates the previously current song after reordering, so the cursor keeps pointing at
        // the same song rather than the same index.
        mCurrentPos = indexOf(current);
    }

    public boolean enqueue(SongDetail songDetail) {

        // Only when add accepts the song is it mirrored into mOriginalList; the first accepted
        // song also moves an unset cursor to 0.
        if (add(songDetail)) {
            mOriginalList.add(songDetail);
            Collections.sort(mOriginalList, mSorter);
            if (mCurrentPos < 0) {
                mCurrentPos = 0;
            }
            return true;
        }
        return false;
    }

    public boolean isRepeatMode() {
        return mIsRepeatMode;
    }

    public void setRepeatMode(boolean isRepeat) {
        mIsRepeatMode = isRepeat;
    }

    public boolean isShuffleMode() {
        return mIsShuffleMode;
    }

    /**
     * Turning shuffle off sorts this list with SongSorter rather than restoring an earlier order.
     */
    public void setShuffleMode(boolean isShuffle) {
        mIsShuffleMode = isShuffle;
        performShuffle(isShuffle);
    }

    public boolean isFirst() {
        return mCurrentPos == 0;
    }

    /**
     * With an empty list and cursor -1, size() - 1 is also -1, so this returns true.
     */
    public boolean isLast() {
        return mCurrentPos == size() - 1;
    }

    public boolean isInvalid() {
        return mCurrentPos == -1;
    }

    @Override
    public void clear() {
        super.clear();
        mOriginalList.clear();
        mCurrentPos = -1;
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        SongDetail current = getCurrentSong();
        if (super.removeAll(collection)) {
            mOriginalList.removeAll(collection);
            // The cursor follows the current song, or becomes unset if that song was removed.
            mCurrentPos = indexOf(current);
            return true;
        }
        return false;
    }

    public void changeCurrentSongState(MusicConst.PlaybackState newState) {
        SongDetail currentSong = getCurrentSong();
        if (currentSong != null) {
            currentSong.setPlaybackState(newState);
        }
    }

    /**
     * Writes the count, then each song's streaming URL under KEY_PATTERN with its index, then the
     * cursor. An empty list writes nothing, so an earlier saved playlist remains.
     */
    public void savePlaylist(Context context) {
        try {
            if (size() > 0) {
                MCIntegerPreference pref = new MCIntegerPreference(context, "PREF_KEY_PLAYLIST_COUNT");
                pref.setValue(size());
                for (int i = 0; i < size(); i++) {
                    MCStringPreference prefSong = new MCStringPreference(context, String.format(KEY_PATTERN, i));
                    prefSong.setValue(get(i).getStreamingURL());
                }
                pref = new MCIntegerPreference(context, "PREF_KEY_PLAYLIST_CURRENT");
                pref.setValue(mCurrentPos);
            }
        } catch (OutOfMemoryError e) {
            System.gc();
            MCIntegerPreference pref = new MCIntegerPreference(context, "PREF_KEY_PLAYLIST_COUNT");
            pref.setValue(0);
        }
    }

    /**
     * Returns null when no count is stored or the count is 0. An entry is null if its indexed key
     * has no value, and keys beyond the count are ignored.
     */
    public static String[] getSavedPlaylist(Context context) {
        MCIntegerPreference pref = new MCIntegerPreference(context, "PREF_KEY_PLAYLIST_COUNT");
        int count = pref.getValue(0);
        if (count > 0) {
            String[] result = new String[count];
            for (int i = 0; i < count; i++) {
                MCStringPreference prefSong = new MCStringPreference(context, String.format(KEY_PATTERN, i));
                result[i] = prefSong.getValue(null);
            }
            return result;
        }
        return null;
    }

    public static int getSavedSongIndex(Context context) {
        MCIntegerPreference pref = new MCIntegerPreference(context, "PREF_KEY_PLAYLIST_CURRENT");
        return pref.getValue(-1);
    }
}
