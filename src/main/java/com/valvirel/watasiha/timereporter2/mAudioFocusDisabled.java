/*
 * Focus strategy used while audio focus is off: request starts playback at once, and abandon does
 * nothing.
 */
package com.valvirel.watasiha.timereporter2;

public class mAudioFocusDisabled implements mAudioFocusImf {

    private final Callback callback;

    public mAudioFocusDisabled(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void request() {
        callback.playbackNow();
    }

    @Override
    public void abandon() {

    }
}
