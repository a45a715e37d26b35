/*
 * Stores app settings in one private SharedPreferences file, "settings", with one typed read/write
 * pair per key. A read returns its given default when the key was never written. Each call opens
 * the file through the Context it is given, and writes use apply, so new values are visible at
 * once while the disk write finishes in the background. The timer state is kept as its enum name,
 * and the review-dialog flag is kept as a long 0 or 1.
 */
package com.valvirel.watasiha.timereporter2.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.util.Log;

import com.valvirel.watasiha.timereporter2.Timer.TimerState;

public class myPreferences {
    /**
     * Every key below lives in this one file.
     */
    private final String FILE_NAME = "settings";
    private final String TIMER_STATE = "timer_state";
    private final String TURN_ON_ALL_WHEN_DATE_CHANGED = "turn_on_all";
    private final String LATEST_TURN_OFF_TIME_MS = "latest_turn_off_time";
    private final String SOUND = "sound";
    private final String VIB = "vib";
    private final String TTS = "tts";
    private final String AUDIO_STREAM = "audio_stream";
    private final String AUDIO_FOCUS = "audio_focus";
    private final String REMOVE_ADS_EXPIRE = "remove_ads_expire";
    private final String HAVE_IN_APP_REVIEW_SHOWN = "have_in_app_review_shown";

    public boolean readAudioFocus(Context context) {
        return read(context, AUDIO_FOCUS, true);
    }

    public void writeAudioFocus(Context context, boolean yes) {
        write(context, AUDIO_FOCUS, yes);
    }

    /**
     * The int widens to long, so it goes through the long overload and is stored with putLong;
     * readAudioStream narrows it back to int.
     */
    public void writeAudioStream(Context context, int stream) {
        write(context, AUDIO_STREAM, stream);
    }

    public int readAudioStream(Context context) {
        // Falls back to the music stream when nothing has been saved.
        return (int) read(context, AUDIO_STREAM, AudioManager.STREAM_MUSIC);
    }

    public long readLatestTurnOffTime(Context context) {
        // 0 when never written; the int literal widens and picks the long overload.
        return read(context, LATEST_TURN_OFF_TIME_MS, 0);
    }

    public void writeLatestTurnOffTime(Context context, long time) {
        write(context, LATEST_TURN_OFF_TIME_MS, time);
    }

    public long readRemoveAdsExpire(Context context) {
        // -1 when never written.
        return read(context, REMOVE_ADS_EXPIRE, -1);
    }

    public void writeRemoveAdsExpire(Context context, long time) {
        write(context, REMOVE_ADS_EXPIRE, time);
    }

    public boolean readTTS(Context context) {
        return read(context, TTS, true);
    }

    public void writeTTS(Context context, boolean yes) {
        write(context, TTS, yes);
    }

    public boolean readVib(Context context) {
        return read(context, VIB, false);
    }

    public void writeVib(Context context, boolean yes) {
        write(context, VIB, yes);
    }

    public boolean  readSound(Context context) {
        return read(context, SOUND, true);
    }

    public void writeSound(Context context, boolean yes) {
        write(context, SOUND, yes);
    }

    /**
     * Reads the same key that writeTurnOnAll writes, despite the different name.
     */
    public boolean readTurnToEnableAll(Context context) {
        return read(context, TURN_ON_ALL_WHEN_DATE_CHANGED, false);
    }

    public void writeTurnOnAll(Context context, boolean yes) {
        write(context, TURN_ON_ALL_WHEN_DATE_CHANGED, yes);
    }

    public TimerState readTimerState(Context context) {
        // OFF is the default, and any stored text other than ON's name also reads as OFF.
        String stateString = read(context, TIMER_STATE, TimerState.OFF.name());
            if (stateString.equals(TimerState.ON.name())) {
                return TimerState.ON;
            } else {
                return TimerState.OFF;
            }
    }

    public void writeTimerState(Context context, TimerState timerState) {
        write(context, TIMER_STATE, timerState.name());
        Log.e("test", "timer state " + timerState.name());
    }

    public boolean readHaveIARDialogShown(Context context) {
        // True only after writeHaveIARDialogShown has stored 1; the 0 and 1 go through the long
        // overload.
        return 1 == read(context, HAVE_IN_APP_REVIEW_SHOWN, 0);
    }

    public void writeHaveIARDialogShown(Context context) {
        write(context, HAVE_IN_APP_REVIEW_SHOWN, 1);
    }

    /**
     * ----- Read / Write -----
     **/
    private String read(Context context, String key, String defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // Reading a key that holds another type throws ClassCastException, so each key must always
        // be used with one type.
        return preferences.getString(key, defaultValue);
    }

    private void write(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // apply updates the in-memory values at once, writes to disk in the background, and
        // reports no failure.
        editor.apply();
    }

    private boolean read(Context context, String key, boolean defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, defaultValue);
    }

    private void write(Context context, String key, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    private long read(Context context, String key, long defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return preferences.getLong(key, defaultValue);
    }

    private void write(Context context, String key, long value) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }
}
