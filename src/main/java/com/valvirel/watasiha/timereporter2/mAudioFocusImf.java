/*
 * Common contract for the enabled and disabled focus strategies. Callback lets a strategy start,
 * pause and describe playback.
 */
package com.valvirel.watasiha.timereporter2;

public interface mAudioFocusImf {
    public void request();
    public void abandon();

    public interface Callback {
        public void playbackNow();
        public void pausePlayback();
        public boolean isPlaying();
        public int getUsage();
        public int getContentType();
    }
}
