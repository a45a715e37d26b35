/*
 * Mediates between MainActivity and the shared ModelMain singleton. It starts and stops the timer
 * service, shows the next notifying time and today's pattern and ranges, and writes the user's
 * range and notification settings through the model. After changing which ranges are enabled, it
 * calls restartIfTimerStateIsOn so a running timer is restarted with the stored state.
 */
package com.valvirel.watasiha.timereporter2;

import android.content.Intent;
import android.widget.CheckBox;

import java.util.Set;

public class ControllerForMain {

    private MainActivity    mainActivity;
    private ModelMain model;

    ControllerForMain(MainActivity mainActivity) {

        this.mainActivity = mainActivity;
        model = ModelMain.getInstance();

    }

    /**
     * The service is started before it is bound; a started service keeps running after the
     * activity unbinds on pause.
     */
    void start() {
        mainActivity.startService();
        mainActivity.bindService();
        mainActivity.showNextNotifyingTimeIfBound();
        mainActivity.setButtonStop();

    }


    void stop() {
        // The alarm and service are stopped first, then the shown time is cleared and the button
        // switches back to start.
        mainActivity.cancelAlarmAndStopService();
        mainActivity.clearNextNotifyingTime();
        mainActivity.setButtonStart();

    }


    void onActivityResume() {

        setViewsCurrentState();
        mainActivity.restartIfTimerStateIsOn();

    }


    void setViewsCurrentState() {
        mainActivity.showNextNotifyingTime();
        mainActivity.setButton();
        loadTodaysRanges();
        emphasizeNextRanges();
    }

    private void emphasizeNextRanges() {
        Set<RangeAndInterval> emphRanges = model.getNextRanges();
        // getNextRanges may return null, in which case the current emphasis is left unchanged.
        if (emphRanges != null) mainActivity.emphasizeRanges(emphRanges);
    }


    void onNextTimeChanged() {
        mainActivity.showNextNotifyingTime();
        emphasizeNextRanges();

    }



    /**
     * Repaints the pattern name, ranges and enable-all visibility from what the model already
     * holds, without reloading today's ranges the way loadTodaysRanges does.
     */
    void onDateChanged() {

        mainActivity.showPatternName(model.getPatternName(mainActivity));
        mainActivity.showRanges(model.getRanges());
        mainActivity.setTurnToEnableAllViewVisibility(model.isAllEnabled(mainActivity));

    }


    private void loadTodaysRanges() {

        model.loadTodaysRanges(mainActivity);

        mainActivity.showPatternName(model.getPatternName(mainActivity));
        mainActivity.showRanges(model.getRanges());
        mainActivity.setTurnToEnableAllViewVisibility(model.isAllEnabled(mainActivity));

    }














    void transferToPatternList() {

        Intent intent = new Intent(mainActivity, PatternListActivity.class);
        mainActivity.startActivity(intent);

    }



    void transferToPatternAllocator() {

        Intent intent = new Intent(mainActivity, PatternAllocatingActivity.class);
        mainActivity.startActivity(intent);

    }



    void transferToPatternEditor() {

        // A current id of -1 or lower opens no editor.
        if (model.getCurrentId() > -1) {
            TransferToPatternEditor.getInstance().execute(mainActivity, model.getCurrentId(), model.getPatternName(mainActivity));
        }

    }




    void updateEnabled(RangeAndInterval rangeAndInterval, boolean enabled) {

        // The flag is stored first, then the next ranges are emphasized again, the enable-all view
        // is updated and the timer is restarted, all from the new enabled set.
        model.updateEnabled(mainActivity, rangeAndInterval, enabled);
        emphasizeNextRanges();
        mainActivity.setTurnToEnableAllViewVisibility(model.isAllEnabled(mainActivity));
        mainActivity.restartIfTimerStateIsOn();

    }




    void updateTurnToEnableAllState(boolean bool) {

        model.updateTurnOnAllState(mainActivity, bool);
        mainActivity.restartIfTimerStateIsOn();

    }


    void updateVibState(CheckBox vibCheckBox) {

        boolean bool = vibCheckBox.isChecked();
        model.updateVibState(mainActivity, bool);
        mainActivity.setColor(vibCheckBox);

    }



    void updateTTSState(CheckBox ttsCheckBox) {

        boolean bool = ttsCheckBox.isChecked();
        model.updateTTSState(mainActivity, bool);
        mainActivity.setColor(ttsCheckBox);

        // Enabling speech also shows the TTS manual; disabling it does not.
        if (bool) mainActivity.showTTSManual();
    }





    void updateSoundState(CheckBox soundCheckBox) {

        boolean bool = soundCheckBox.isChecked();
        model.updateSoundState(mainActivity, bool);
        mainActivity.setColor(soundCheckBox);

    }



    void updateAudioFocusState(CheckBox audioFocusCheckBox) {

        boolean bool = audioFocusCheckBox.isChecked();
        // Unlike the other notification settings, this one does not recolor its check box.
        model.updateAudioFocus(mainActivity, bool);

    }



    void setTurnToEnableAll() {
        mainActivity.setTurnToEnableAllCheckedState(model.readTurnOnAllState(mainActivity));
    }


    void setNotificationSettings() {

        // Arguments are read in the order sound, TTS, vibration, audio focus.
        mainActivity.setNotificationState(
                model.readSoundState(mainActivity),
                model.readTTSState(mainActivity),
                model.readVibState(mainActivity),
                model.readAudioFocusState(mainActivity)
        );

    }

}
