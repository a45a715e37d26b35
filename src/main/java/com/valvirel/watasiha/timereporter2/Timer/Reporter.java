package com.valvirel.watasiha.timereporter2.Timer;

import android.media.MediaPlayer;
import android.util.Log;

import com.valvirel.watasiha.timereporter2.ModelMain;
import com.valvirel.watasiha.timereporter2.R;
import com.valvirel.watasiha.timereporter2.Sound;
import com.valvirel.watasiha.timereporter2.TTS;
import com.valvirel.watasiha.timereporter2.Vib;
import com.valvirel.watasiha.timereporter2.database.myPreferences;

import java.util.LinkedList;
import java.util.List;

/**
 * Schedules the next announcement from the model's ranges and, when an alarm fires, speaks,
 * vibrates or plays sound.
 */
public class Reporter {


    private TimerService timerService;

    private ModelMain model;


     // for getting time for alarm-reporting
    private long nextNotifyingTimeMs = 0;

    private IntervalAlarm intervalAlarm;

    // for doing sound-notification-action.
    private MediaPlayer sound;

    // for doing vibration-notification-action.
    private Vib vib;

    // for doing TTS-notification-action.
    private TTS tts;


    // a string that is going to be spoken.
    private List<String> stringsToBeSpoken;


    Reporter(TimerService timerService){

        nextNotifyingTimeMs = 0;

        stringsToBeSpoken = new LinkedList<>();

        this.timerService = timerService;

        vib = new Vib(timerService);

        tts = new TTS(timerService);

        intervalAlarm = new IntervalAlarm(timerService, this);

        model = ModelMain.getInstance();
    }




    void start(){

        // Cancelled before recalculating, so an old alarm does not survive when no next time (-1)
        // is found.
        intervalAlarm.cancel();
        calcAndSetNextNotifyingTimeMs();

        new myPreferences().writeTimerState(timerService, TimerState.ON);
    }





    // sets the next alarm and notifies the current time
    void onReceiveAlarm(){

        intervalAlarm.cancel();

        // The next alarm is set before the announcement, so the alarm chain continues even if the
        // notification work fails.
        calcAndSetNextNotifyingTimeMs();

        notifyCurrentTime(tts);

        Log.e("onReceiveAlarm", "");
    }

    // transition from today to the tomorrow
    void onDateChanged(){

        // Ranges are re-enabled first so the calculation below sees the new day's state.
        model.toEnableAllIfNecessary(timerService);

        // A stopped timer gets no announcement alarm.
        if (new myPreferences().readTimerState(timerService) == TimerState.ON)
            calcAndSetNextNotifyingTimeMs();
    }



    // calculate time listed in ranges
    private void calcAndSetNextNotifyingTimeMs(){

        long nextNotifyingTimeMs = model.calcNextGoingOffTime(timerService);

        setNextNotifyingTimeMs(nextNotifyingTimeMs);
    }




    // store the next time and set the alarm
    private void setNextNotifyingTimeMs(long nextNTM){

        nextNotifyingTimeMs = nextNTM;

        //reset alarm if a next time found,
        if(nextNTM != -1)
            intervalAlarm.setNextTime(nextNotifyingTimeMs);

        timerService.notifyingTimeChanged();
    }





    // speaks, vibrates and plays sound as enabled; called in onReceiveAlarm().
    private void notifyCurrentTime(TTS tts){

        // alarm anounce action
        if(model.readTTSState(timerService)){

            speakCurrentTime(tts);
        }

        // vib mode
        if(TimerService.isMannerMode || model.readVibState(timerService)){

            // Manner mode forces vibration even when the vibration setting is off.
            vib.execute();
        }

        // sound mode
        if(model.readSoundState(timerService)){

            // Rewinds so every alarm plays the sound from the start.
            getSound().seekTo(0);
            getSound().start();
        }
    }



    // anounce action: time speak and memo speak
    private void speakCurrentTime(TTS tts){

        // Cleared so strings from the previous announcement are not repeated.
        stringsToBeSpoken.clear();


        // time speak!
        String time = Time.getTimeWithUnit(System.currentTimeMillis());
        stringsToBeSpoken.add(time);


        // memo speak
        stringsToBeSpoken.addAll(model.getSpokenMemo());


        tts.speechText(timerService, 2, stringsToBeSpoken);
    }




    TTS getTTS() {

        return tts;
    }



    long getNextNotifyingTimeMs() {

        return nextNotifyingTimeMs;
    }



    /**
     * displays all time ranges in alarm to user
     */
    String getRangesString() {

        return model.getNextRangesString();
    }








    void onDestroy(){

        getSound().release();
    }


    void onStop() {


        intervalAlarm.onDestroy();

        tts.shutDown();
        // Nulled so setAudioStream skips the shut-down engine.
        tts = null;

        getSound().release();


        new myPreferences().writeTimerState(timerService, TimerState.OFF);
    }



    private MediaPlayer getSound(){

        // Created lazily with the audio stream saved in preferences.
        if(sound == null){
            createSound(new myPreferences().readAudioStream(timerService));
        }
        return sound;
    }





    private void createSound(int audioStream){

        sound = Sound.create(timerService, R.raw.hato, audioStream, null, null);
    }



    public void setAudioStream(int audioStream) {

        if(tts != null)
        tts.setStream(audioStream);

        // Rebuilt only if a player exists. Otherwise getSound creates one later from the
        // preferences stream.
        if(sound != null) {

            sound.release();
            createSound(audioStream);
        }
    }




    public void enableAudioFocus(boolean enable) {

        tts.enableAudioFocus(timerService, enable);
    }
}
