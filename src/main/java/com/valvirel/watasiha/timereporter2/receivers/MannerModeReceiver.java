package com.valvirel.watasiha.timereporter2.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.valvirel.watasiha.timereporter2.Timer.TimerService;

/**
 * Sets TimerService.isMannerMode from ringer-mode broadcasts: silent and vibrate are manner mode,
 * normal is not. The listener, when set, is told of each change.
 */
public class MannerModeReceiver extends BroadcastReceiver {

    private MannerModeChangedListener listener;

    public void setListener(MannerModeChangedListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        listener = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int ringerMode = intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_NORMAL);
        TimerService.isMannerMode = ringerMode != AudioManager.RINGER_MODE_NORMAL;
        if (listener == null) return;
        if (TimerService.isMannerMode) {
            listener.MannerModeOn();
        } else {
            listener.MannerModeOff();
        }
    }
}
