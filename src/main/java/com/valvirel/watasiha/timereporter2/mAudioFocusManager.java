/*
 * Holds the active focus strategy for one callback, creating each of the two strategies at most
 * once and then reusing it. Switching first abandons focus held by the previous strategy, so no
 * request is left outstanding.
 */
package com.valvirel.watasiha.timereporter2;

import android.content.Context;

public class mAudioFocusManager {

    private mAudioFocusImf.Callback callback;

    private mAudioFocusEnable mAudioFocusEnable;
    private mAudioFocusDisabled mAudioFocusDisabled;

    private mAudioFocusImf current;

    public mAudioFocusManager(mAudioFocusImf.Callback callback) {
        this.callback = callback;
    }

    public mAudioFocusImf getCurrent() {
        return current;
    }

    public void enable(Context context) {
        abandon();
        if (mAudioFocusEnable == null) {
            // The context is used only here, on the first enable. Later calls reuse this instance.
            mAudioFocusEnable = new mAudioFocusEnable(context, callback);
        }
        current = mAudioFocusEnable;
    }

    public void disable() {
        abandon();
        if (mAudioFocusDisabled == null) {
            mAudioFocusDisabled = new mAudioFocusDisabled(callback);
        }
        current = mAudioFocusDisabled;
    }

    private void abandon() {
        if (current != null) {
            current.abandon();
        }
    }

}
