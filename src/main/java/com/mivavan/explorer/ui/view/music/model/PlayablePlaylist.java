/*
 * A playlist of unique Playables that keeps a cursor, shuffle and repeat settings, and a second
 * list in insertion order. next, previous and setTo move the cursor. Shuffling reorders this list
 * in place and then finds the current song again, while mOriginalList keeps the order used to undo
 * the shuffle. Static helpers store the tracks as JSON in preferences and rebuild them through
 * MasterFactory.
 */
package com.mivavan.explorer.ui.view.music.model;

import android.content.Context;
import android.text.TextUtils;

import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.fs.factory.MasterFactory;
import com.mivavan.explorer.core.playable.Playable;
import com.mivavan.explorer.core.util.PrefUtils;
import com.mivavan.explorer.core.util.UniqueArrayList;
import com.mivavan.explorer.ui.view.music.MusicConst.RepeatMode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayablePlaylist extends UniqueArrayList<Playable> {

    /**
     * -1 means no current song, which is exactly what isInvalid tests; the first successful
     * enqueue sets it to 0.
     */
    private int mCurrentPos = -1;

    private boolean mIsShuffleMode = false;

    private RepeatMode mRepeatMode = RepeatMode.NONE;

    /**
     * Insertion order, kept in step by enqueue, removeAll and clear; setShuffleMode copies it back
     * over this list when shuffle is turned off.
     */
    private ArrayList<Playable> mOriginalList = new ArrayList<Playable>();

    @Override
    public void clear() {
        super.clear();
        mOriginalList.clear();
        mCurrentPos = -1;
    }

    /**
     * Returns false and records nothing in mOriginalList when add rejects the item.
     */
    public boolean enqueue(PlayingPlayable playable) {
        if (add(playable)) {
            mOriginalList.add(playable);
            if (mCurrentPos < 0) {
                mCurrentPos = 0;
            }
            return true;
        }
        return false;
    }

    /**
     * Returns null when the list is empty or the cursor is out of range; elements are cast, so
     * every stored item must be a PlayingPlayable.
     */
    public PlayingPlayable getCurrentSong() {
        int size = this.size();
        if (size > 0 && mCurrentPos >= 0 && mCurrentPos < size) {
            return (PlayingPlayable) this.get(mCurrentPos);
        }
        return null;
    }

    public ArrayList<Playable> getOriginalList() {
        return mOriginalList;
    }

    public boolean isInvalid() {
        return mCurrentPos == -1;
    }

    /**
     * MusicService passes true for a user's skip and false for a track that completed by itself.
     * REPEAT_ONE stays on the current song after a completed track. At the last index: a skip or
     * REPEAT_ALL wraps to 0; otherwise returns null and the cursor stays put. Example: size 3,
     * pos 2, NONE, playedFinished false gives null.
     */
    public PlayingPlayable next(boolean playedFinished) {
        // invalid situations
        {
            int length = this.size();
            if (length == 0) {
                return null;
            }

            // An unset cursor starts at the first track instead of advancing.
            if (isInvalid()) {
                mCurrentPos = 0;
                return getCurrentSong();
            }

            if (mRepeatMode == RepeatMode.REPEAT_ONE && !playedFinished) {
                return getCurrentSong();
            }

            // normal case
            if (mCurrentPos < length - 1) {
                mCurrentPos++;
                return getCurrentSong();
            }
        }

        // Only reached with the cursor on the last index.
        if (playedFinished || mRepeatMode == RepeatMode.REPEAT_ALL) {
            // Reshuffles before wrapping, then forces the cursor to 0 whatever index
            // performShuffle found.
            if (mIsShuffleMode) {
                performShuffle();
            }
            mCurrentPos = 0;
            return getCurrentSong();
        }

        return null;
    }

    /**
     * After an in-place shuffle the cursor follows the current song to its new index, so the song
     * playing now stays current.
     */
    public void performShuffle() {
        PlayingPlayable currentSong = getCurrentSong();
        Collections.shuffle(this);
        mCurrentPos = indexOf(currentSong);
    }

    public PlayingPlayable previous() {
        int length = this.size();
        if (length == 0) {
            return null;
        }

        // An unset cursor starts at the first track, as in next.
        if (isInvalid()) {
            mCurrentPos = 0;
            return getCurrentSong();
        }

        // normal case
        if (mCurrentPos > 0) {
            mCurrentPos--;
            return getCurrentSong();
        }

        // At index 0, previous wraps to the end whatever the repeat mode is; for example size 3
        // and pos 0 gives pos 2.
        if (mIsShuffleMode) {
            performShuffle();
        }
        mCurrentPos = length - 1;
        return getCurrentSong();
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        // The current song stays current; when it was removed, there is none.
        PlayingPlayable current = getCurrentSong();
        if (super.removeAll(collection)) {
            mOriginalList.removeAll(collection);
            // indexOf gives -1 when the current song was removed, which marks the playlist
            // invalid.
            mCurrentPos = indexOf(current);
            return true;
        }
        return false;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        this.mRepeatMode = repeatMode;
    }

    /**
     * Turning shuffle off brings back the mOriginalList order; the current song stays current.
     */
    public void setShuffleMode(boolean isShuffleMode) {
        this.mIsShuffleMode = isShuffleMode;
        if (isShuffleMode) {
            performShuffle();
        } else {
            PlayingPlayable current = getCurrentSong();
            // Copies the original order back index by index, which relies on both lists holding
            // the same items in the same count.
            for (int i = 0; i < mOriginalList.size(); i++)
                set(i, mOriginalList.get(i));
            mCurrentPos = indexOf(current);
        }
    }

    /**
     * Out-of-range positions return null and leave the cursor unchanged; for example size 3 and
     * pos 3 gives null.
     */
    public PlayingPlayable setTo(int pos) {
        int size = this.size();
        if (size <= 0 || pos < 0 || pos >= size) {
            return null;
        }

        this.mCurrentPos = pos;
        return (PlayingPlayable) this.get(mCurrentPos);
    }

    /**
     * A playable not in the list gives index -1, so this returns null.
     */
    public PlayingPlayable setTo(PlayingPlayable playable) {
        int index = this.indexOf(playable);
        return setTo(index);
    }

    /**
     * Produces {"tracks":[{"type","path","name"},...]}, the same keys createFromJson reads back.
     */
    public String toJson() throws JSONException {
        JSONObject rootJson = new JSONObject();
        JSONArray array = new JSONArray();
        for (Playable playable : this) {
            JSONObject object = new JSONObject();
            object.put("type", playable.getProtocol().getType());
            object.put("path", playable.getPath());
            object.put("name", playable.getName());
            array.put(object);
        }
        rootJson.put("tracks", array);
        return rootJson.toString();
    }

    /**
     * True only after savePlaylist has stored a playlist.
     */
    public static boolean isLastPlayedAvailable(Context context) {
        return PrefUtils.getBooleanPreference(context, "LAST_PLAYED", false);
    }

    /**
     * The JSON is built before either preference is written, so a JSONException leaves both
     * untouched and is only logged.
     */
    public static void savePlaylist(Context c, PlayablePlaylist playlist) {
        try {
            PrefUtils.setStringPreference(c, "LAST_PLAYED_PLAYLIST", playlist.toJson());
            PrefUtils.setBooleanPreference(c, "LAST_PLAYED", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when nothing is saved or parsing fails; it can also return an empty list when
     * every entry is skipped.
     */
    public static ArrayList<Playable> loadLastPlayed(Context context) {
        String string = PrefUtils.getStringPreference(context, "LAST_PLAYED_PLAYLIST", "");
        if (!TextUtils.isEmpty(string)) {
            try {
                return createFromJson(context, string);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static ArrayList<Playable> createFromJson(Context context, String json)
            throws JSONException {
        JSONObject rootJson = new JSONObject(json);
        JSONArray array = rootJson.getJSONArray("tracks");
        int length = array.length();
        ArrayList<Playable> playables = new ArrayList<Playable>();
        MasterFactory master = MasterFactory.getInstance();
        for (int i = 0; i < length; i++) {
            JSONObject object = array.getJSONObject(i);
            Playable playable = master.createPlayable(context,
                    ProtocolType.createProtocol(object.getInt("type")), object.getString("path"),
                    object.getString("name"), "audio/*");
            if (playable != null) {
                playables.add(playable);
            }
        }

        return playables;
    }
}
