/*
 * Connects the text-to-speech stream setting row to stored preferences and to the running timer
 * service. loadValues shows the stored stream as a label. setListeners makes a row tap open a
 * picker seeded with the stored stream, and makes the clear action reset to the music stream. Both
 * paths end in updateAudioStream, which stores the choice, refreshes the label and forwards it to
 * the service.
 */
package com.valvirel.watasiha.timereporter2;

import android.app.Activity;
import android.media.AudioManager;
import android.widget.LinearLayout;

import com.valvirel.watasiha.timereporter2.Timer.TimerService;
import com.valvirel.watasiha.timereporter2.database.myPreferences;

public class SettingsAudioStream {

    private LinearLayout rootView;
    private myPreferences myPreferences;
    private Callback callback;
    private Activity activity;

    public interface Callback {
        TimerService getTimerService();
    }

    public SettingsAudioStream(Activity a, Callback c, LinearLayout v) {
        activity = a;
        callback = c;
        rootView = v;
        myPreferences = new myPreferences();
    }
    public void loadValues() {
        setAudioStreamString(R.id.tts_stream, myPreferences.readAudioStream(activity));
    }

    public void setListeners() {
        ((SettingItemView) rootView.findViewById(R.id.tts_stream)).setListener(v -> {
            new AudioStreamPickerDialog(activity, myPreferences.readAudioStream(activity), id -> updateAudioStream(id)).show();
        }, () -> updateAudioStream(AudioManager.STREAM_MUSIC));
    }
    private void updateAudioStream(int id) {
        myPreferences.writeAudioStream(activity, id);
        setAudioStreamString(R.id.tts_stream, id);
        // When getTimerService returns null, only the preference and the label change.
        if (callback.getTimerService() != null) {
            callback.getTimerService().setAudioStream(id);
        }
    }
    private void setAudioStreamString(int resourceId, int stream) {
        ((SettingItemView) rootView.findViewById(resourceId)).setValue(getAudioStreamString(stream));
    }

    private String getAudioStreamString(int stream) {
        switch (stream) {
            case AudioManager.STREAM_MUSIC:
                return activity.getString(R.string.media);
            case AudioManager.STREAM_RING:
                return activity.getString(R.string.ring);
            case AudioManager.STREAM_ALARM:
                return activity.getString(R.string.alarm);
        }
        // Streams other than music, ring and alarm map to null, and that null is passed to
        // setValue as the label.
        return null;
    }
}
