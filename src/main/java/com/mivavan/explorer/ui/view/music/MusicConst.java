/*
 * Enums shared by the music player code: a track's playback state, the player's list state, and
 * the repeat mode. Repeat mode converts to and from an int for storage.
 */
package com.mivavan.explorer.ui.view.music;

public interface MusicConst {

    public static enum PlaybackState {
        IDLE, PREPARING, PREPARED, STARTED, PLAYING, PAUSED, COMPLETED, STOPPED, ERROR, BUFFERING,
    }

    public static enum PlayerState {
        INIT, IDLE, STARTING, ADDING, REMOVING, DATA_CHANGED;
    }

    public static enum RepeatMode {
        NONE, REPEAT_ALL, REPEAT_ONE;

        /**
         * Unknown values, 0 included, map to NONE, so create(m.toInt()) gives back m for each of
         * the three modes.
         */
        public static RepeatMode create(int i) {
            switch (i) {
                case 1:
                    return REPEAT_ALL;
                case 2:
                    return REPEAT_ONE;
                default:
                    return NONE;
            }
        }

        /**
         * Inverse of create: NONE 0, REPEAT_ALL 1, REPEAT_ONE 2.
         */
        public int toInt() {
            switch (this) {
                case REPEAT_ALL:
                    return 1;
                case REPEAT_ONE:
                    return 2;
                default:
                    return 0;
            }
        }
    }
}
