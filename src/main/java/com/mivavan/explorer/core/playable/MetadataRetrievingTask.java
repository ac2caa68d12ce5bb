/*
 * Background task that loads metadata for a batch of playables one at a time. doInBackground
 * queues the given items, then repeatedly takes the oldest one, publishes its SongDetail as
 * progress, and pauses 25 ms before the next.
 */
package com.mivavan.explorer.core.playable;

import com.mivavan.explorer.core.util.MiscUtils;
import com.mivavan.explorer.core.util.UniqueArrayList;
import com.mivavan.explorer.core.util.asynctask.BaseTask;

class MetadataRetrievingTask extends BaseTask<Playable, SongDetail, Void> {
    /**
     * Guarded by its own monitor in both enqueue and getQueuedSong.
     */
    private UniqueArrayList<Playable> mQueue;

    protected MetadataRetrievingTask() {
        super(null);
        mQueue = new UniqueArrayList<Playable>();
    }

    /**
     * @param songs List of songs to get meta-data
     */
    private void enqueue(Playable... songs) {
        if (songs != null && songs.length > 0) {
            synchronized (mQueue) {
                mQueue.addAll(songs);
            }
        }
    }

    private Playable getQueuedSong() {
        synchronized (mQueue) {
            if (!mQueue.isEmpty()) {
                // Removing index 0 gives first-in, first-out order.
                return mQueue.remove(0);
            }
        }
        return null;
    }

    @Override
    protected Void doInBackground(Playable... songs) {
        enqueue(songs);
        Playable song;

        // The loop ends once the queue is empty. A failing item is logged and skipped, so the rest
        // still load.
        while ((song = getQueuedSong()) != null) {
            try {
                publishProgress(song.getInfos(getContext()));
            } catch (Exception e) {
                e.printStackTrace();
            }

            MiscUtils.trySleep(25);
        }

        return null;
    }
}
