/*
 * Audio focus strategy that asks the system for transient focus before playback and reports the
 * outcome through the callback. A granted request calls playbackNow at once, and a delayed one
 * waits for a later gain event. A transient loss remembers whether playback was running, so a
 * later gain resumes it. A full loss clears both pending flags. API 26 and up use a request object
 * built once in the constructor, and older versions use the listener-based calls.
 */
package com.valvirel.watasiha.timereporter2;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

public class mAudioFocusEnable implements AudioManager.OnAudioFocusChangeListener, mAudioFocusImf {

    private final int FOCUS_GAIN = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT;
    private AudioFocusRequest focusRequest;
    private final Object focusLock = new Object();
    private boolean playbackDelayed = false;
    private boolean playbackNowAuthorized = false;
    private boolean resumeOnFocusGain = false;
    /**
     * Created on the constructing thread, so focus changes for the request built below arrive on
     * that thread's looper.
     */
    private Handler handler = new Handler();

    private AudioManager audioManager;
    private AudioAttributes playbackAttributes;
    private Callback callback;

    public mAudioFocusEnable(Context context, Callback callback) {
        this.callback = callback;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.playbackAttributes = new AudioAttributes.Builder()
                    .setUsage(callback.getUsage())
                    .setContentType(callback.getContentType())
                    .build();

            this.focusRequest = new AudioFocusRequest.Builder(FOCUS_GAIN)
                    .setAudioAttributes(playbackAttributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(this, handler)
                    .build();
        }
    }

    public void request() {
        // While a granted request has not been abandoned, further requests return here without
        // calling playbackNow again.
        if (playbackNowAuthorized) {
            return;
        }
        int res = getResponse();
        Log.e("test", "request res "+res);

        synchronized(focusLock) {
            if (res == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
                playbackNowAuthorized = false;
            } else if (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                playbackNowAuthorized = true;
                callback.playbackNow();
            } else if (res == AudioManager.AUDIOFOCUS_REQUEST_DELAYED) {
                playbackDelayed = true;
                playbackNowAuthorized = false;
            }
        }
    }
    public void abandon() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioManager.abandonAudioFocusRequest(focusRequest);
        } else {
            audioManager.abandonAudioFocus(this);
        }
        // Clearing the flag lets the next request ask the system again.
        playbackNowAuthorized = false;
        Log.e("test", "abandon");
    }

    private int getResponse() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return audioManager.requestAudioFocus(focusRequest);
        }
        // Legacy pre-O request using the listener, with the same transient gain, on the music
        // stream that the media usage maps to.
        return audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, FOCUS_GAIN);
    }
    public void onAudioFocusChange(int focusChange) {
        // Focus changes other than these three cases are ignored.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // Gain starts playback only if it was pending from a delayed request or paused by
                // a transient loss.
                if (playbackDelayed || resumeOnFocusGain) {
                    synchronized (focusLock) {
                        playbackDelayed = false;
                        resumeOnFocusGain = false;
                    }
                    callback.playbackNow();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                synchronized (focusLock) {
                    resumeOnFocusGain = false;
                    playbackDelayed = false;
                }
                callback.pausePlayback();
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                synchronized (focusLock) {
                    // A later gain resumes only if the callback reported playing at this moment.
                    resumeOnFocusGain = callback.isPlaying();
                    playbackDelayed = false;
                }
                callback.pausePlayback();
                break;
        }
    }
}
