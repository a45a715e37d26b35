/*
 * Speaks a list of strings, repeated a given number of times, through one shared TextToSpeech
 * engine, with optional audio focus around each run. speechText loads the queue and requests
 * focus. The focus strategy answers through playbackNow, which speaks the first string, and each
 * finished utterance pulls the next one until the queue is empty and focus is abandoned. When more
 * than 90 seconds have passed since the last request, the engine is rebuilt first. Manner mode
 * stops current speech and blocks new requests.
 */
package com.valvirel.watasiha.timereporter2;

import android.content.Context;
import android.media.AudioAttributes;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import com.valvirel.watasiha.timereporter2.Timer.TimerService;
import com.valvirel.watasiha.timereporter2.database.myPreferences;
import com.valvirel.watasiha.timereporter2.receivers.MannerModeChangedListener;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class TTS implements MannerModeChangedListener {
    /**
     * Static, so every TTS instance shares one engine, and createTTS replaces it for all of them.
     */
    private static TextToSpeech textToSpeech;
    /**
     * Epoch milliseconds of the last speech request or engine init, checked by speechText against
     * the 90-second limit.
     */
    private long latestUtteredTime = 0;
    private String currentString;
    /**
     * False from engine creation until the init callback fires, whatever its status. Requests are
     * dropped meanwhile.
     */
    private boolean isReady = false;
    private final Bundle params = new Bundle();
    private final mAudioFocusManager mAudioFocusManager;
    private final StringsToBeSpeeched stringsToBeSpeeched;

    @Override
    public void MannerModeOn() {
        stopIfSpeaking();
    }
    @Override
    public void MannerModeOff() {
    }

    public TTS(final Context context) {
        createTTS(context, null);
        stringsToBeSpeeched = new StringsToBeSpeeched();

        mAudioFocusManager = new mAudioFocusManager(new mAudioFocusImf.Callback() {
            @Override
            public void playbackNow() {
                // Called by the focus strategy once playback may start. It speaks the string
                // stored by speechText.
                if (currentString != null) {
                    speak(currentString);
                    Log.e("", "TTS playbackNow");
                }
            }
            @Override
            public void pausePlayback() {
                Log.e("", "TTS pausePlayback");
            }
            @Override
            public boolean isPlaying() {
                return isSpeaking();
            }

            @Override
            public int getContentType() {
                return AudioAttributes.CONTENT_TYPE_SPEECH;
            }

            @Override
            public int getUsage() {
                return AudioAttributes.USAGE_MEDIA;
            }
        });
        // enableAudioFocus chooses a strategy here. getAudioFocus needs it, because the manager's
        // current strategy stays null until enable or disable runs.
        myPreferences preferences = new myPreferences();
        enableAudioFocus(context, preferences.readAudioFocus(context));
        setStream(preferences.readAudioStream(context));
    }


    private void createTTS(final Context context, final String text) {
        isReady = false;
        // The init listener runs later, so pending text is spoken from inside it.
        // latestUtteredTime is reset there first, so the nested speechText takes the normal path
        // instead of rebuilding again.
        textToSpeech = new TextToSpeech(context, status -> {
            isReady = true;
            if (status == TextToSpeech.SUCCESS) {
                setLanguage();
            } else {
                Log.e("", "Error Init");
            }
            latestUtteredTime = System.currentTimeMillis();
            setUtteranceListener();
            if (text != null) {
                speechText(context, text);
            }
        });
    }

    private void setLanguage() {
        Locale locale = getLocale();
        // isLanguageAvailable returns zero or more for a supported language and a negative code
        // otherwise.
        if (textToSpeech.isLanguageAvailable(locale) >= 0) {
            textToSpeech.setLanguage(locale);
        } else {
            Log.e("", "Error SetLocale");
        }
    }
    private Locale getLocale() {
        if (textToSpeech.isLanguageAvailable(Locale.getDefault()) >= 0) {
            return Locale.getDefault();
        }
        return Locale.ENGLISH;
    }

    private void setUtteranceListener() {
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String s) {
            }
            @Override
            public void onDone(String s) {
                // Each finished utterance advances the queue. For example, [a, b] repeated twice
                // speaks a, b, a, b and then abandons focus.
                String next = stringsToBeSpeeched.next();
                if (next != null) {
                    speak(next);
                } else {
                    getAudioFocus().abandon();
                }
            }
            @Override
            public void onError(String s) {
                getAudioFocus().abandon();
            }
        });
    }

    public void speechText(Context context, int repeatNum, final List<String> strings) {
        setLanguage();
        stringsToBeSpeeched.setStrings(repeatNum, strings);
        String first = stringsToBeSpeeched.next();
        if (first != null) {
            speechText(context, first);
        }
    }

    private void speechText(final Context context, String text) {
        // 60 s + 30 s = 90000 ms. A request 100 s after the previous one rebuilds the engine and
        // hands it this text.
        if ((System.currentTimeMillis() - latestUtteredTime) > (60L * 1000L + 30L * 1000L)) {
            shutDown();
            latestUtteredTime = System.currentTimeMillis();
            createTTS(context, text);
        } else if (isReady && !TimerService.isMannerMode && text.length() > 0) {
            // Stopping also abandons focus, so the following request asks the system again instead
            // of returning as already granted.
            stopIfSpeaking();
            currentString = text;
            getAudioFocus().request();
            latestUtteredTime = System.currentTimeMillis();
        }
    }
    private void speak(String text) {
        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, params, "utteranceId");
    }
    private void stopIfSpeaking() {
        if (textToSpeech.isSpeaking()) {
            textToSpeech.stop();
            getAudioFocus().abandon();
        }
    }

    public void shutDown() {
        if (textToSpeech != null) {
            textToSpeech.shutdown();
            getAudioFocus().abandon();
        }
    }
    public boolean isSpeaking() {
        return textToSpeech.isSpeaking();
    }

    private static class StringsToBeSpeeched {
        private List<String> strings;
        private int repeatNum;
        private int repeated;
        private Iterator<String> iterator;

        private void setStrings(int repeatNum, List<String> strings) {
            this.repeated = 0;
            this.iterator = null;
            this.repeatNum = repeatNum;
            this.strings = strings;
        }
        private boolean hasNext() {
            if (iterator == null) {
                iterator = strings.iterator();
            }
            // At the end of each pass, repeated is counted up, and the list restarts while
            // repeated stays below repeatNum. So repeatNum 0 or 1 gives one pass, and 3 gives
            // three passes.
            if (!iterator.hasNext() && ++repeated < repeatNum) {
                iterator = strings.iterator();
            }
            return iterator.hasNext();
        }
        private String next() {
            if (hasNext()) {
                return iterator.next();
            }
            return null;
        }
    }

    public void setStream(int stream) {
        params.clear();
        params.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, stream);
    }

    private mAudioFocusImf getAudioFocus() {
        return mAudioFocusManager.getCurrent();
    }
    public void enableAudioFocus(Context context, boolean enable) {
        if (enable) {
            mAudioFocusManager.enable(context);
        } else {
            mAudioFocusManager.disable();
        }
    }
}
