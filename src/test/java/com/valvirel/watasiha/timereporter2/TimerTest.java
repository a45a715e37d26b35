/*
 * Drives the timer service and main screen with a clock set by the test. It checks scheduling,
 * notifications, speech, vibration, sound streams, ringer-mode changes, date changes, the stop
 * action and sticky restarts. Alarms are never fired by the system. Each test sets the time, then
 * hands the service the intent the scheduled alarm carries, then idles the looper so posted work
 * runs before asserting.
 */
package com.valvirel.watasiha.timereporter2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.TextView;

import com.valvirel.watasiha.timereporter2.Timer.Time;
import com.valvirel.watasiha.timereporter2.Timer.TimerService;

import android.media.MediaPlayer;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;

import com.valvirel.watasiha.timereporter2.database.DBPatternAllocation;
import com.valvirel.watasiha.timereporter2.database.DBRanges;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.List;

public class TimerTest extends AppTestBase {

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private Notification notification(int id) {
        // Reads the notification posted under the given id from Robolectric's notification
        // manager; 1 holds the next alert and 2 the previous one.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    private static String title(Notification notification) {
        // Throws if the notification has no title.
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    @Test
    public void startSchedulesAndNotifiesThenStopCancels() {
        setNow(THURSDAY, 8, 10);
        MainActivity main = launchMain();
        TimerService service = startTimer(main);

        AlarmManager.AlarmClockInfo next = app.getSystemService(AlarmManager.class).getNextAlarmClock();
        // At 08:10 within the 08:00-22:00 range every 30 minutes, the first alarm is 08:30.
        assertEquals(at(THURSDAY, 8, 30), next.getTriggerTime());
        assertEquals("ON", settings().getString("timer_state", null));
        assertEquals("Stop", text(main, R.id.start_stop));
        assertEquals("Next: 08:30", text(main, R.id.next));
        Notification ongoing = notification(1);
        assertEquals("Next: 08:30", title(ongoing));
        // The text lists each range of today's pattern on its own line, ending with a newline.
        assertEquals("08:00 - 22:00  30  \n", ongoing.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("stop", ongoing.actions[0].title.toString());
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());

        click(main, R.id.start_stop);
        // Stopping cancels every scheduled alarm, not just the next alert.
        assertTrue(shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals("OFF", settings().getString("timer_state", null));
        assertEquals("Tap start to run", text(main, R.id.next));
        assertEquals("Start", text(main, R.id.start_stop));

        click(main, R.id.audioFocus);
        // The default true is returned only when the key is missing, so this checks that the click
        // stored false.
        assertFalse(settings().getBoolean("audio_focus", true));
    }

    /** Lets the engine that the app built last finish its start-up, which speaks what is waiting. */
    private static TextToSpeech initSpeech() {
        // Takes the engine created most recently, so it must run after the alarm that made it.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    private void deliverAlarm(TimerService service, int day, int hour, int minute) {
        // Sets the clock before delivery so the service reschedules from the alarm's own time.
        setNow(day, hour, minute);
        service.onStartCommand(alarmIntent("receiveAlarm"), 0, 2);
        idle();
    }

    @Test
    public void alarmReschedulesSpeaksTwiceVibratesAndPlays() {
        setNow(THURSDAY, 8, 10);
        // Replaces pattern 3 with one 08:00-22:00 range every 30 minutes whose memo is "Stretch",
        // the text spoken after the time.
        new DBRanges(app).updateTransaction(3, "Workday", List.of(new RangeAndInterval(480, 1320, 30, "Stretch", true)));
        settings().edit().putBoolean("vib", true).commit();
        MainActivity main = launchMain();
        TimerService service = startTimer(main);

        deliverAlarm(service, THURSDAY, 8, 30);
        assertEquals(at(THURSDAY, 9, 0), app.getSystemService(AlarmManager.class).getNextAlarmClock().getTriggerTime());
        TextToSpeech tts = initSpeech();
        // Start-up speaks the first utterance and each completion triggers the next one. Three
        // completions give four spoken items: time and memo, twice.
        for (int i = 0; i < 3; i++) shadowOf(tts).getUtteranceProgressListener().onDone("utteranceId");
        assertEquals(List.of("8:30", "Stretch", "8:30", "Stretch"), shadowOf(tts).getSpokenTextList());
        assertTrue(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
        MediaPlayer sound = players.get(players.size() - 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(sound).getState());
        assertEquals("Next: 09:00", title(notification(1)));
        // After an alarm, notification 2 shows the alert just given and notification 1 shows the
        // next.
        assertEquals("Previous: 08:30", title(notification(2)));
        assertEquals("Next: 09:00", text(main, R.id.next));
    }

    @Test
    public void soundPlaysOnTheChosenStreamAndIsReleasedOnStop() {
        setNow(THURSDAY, 8, 10);
        MainActivity main = launchMain();
        TimerService service = startTimer(main);
        deliverAlarm(service, THURSDAY, 8, 30);
        MediaPlayer media = players.get(players.size() - 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(media).getState());
        // Speech plays on the music stream until the setting is changed.
        assertEquals(AudioManager.STREAM_MUSIC, shadowOf(media).getTheAudioStreamType());

        ((SettingItemView) main.findViewById(R.id.tts_stream)).findViewById(R.id.item).performClick();
        idle();
        // Picking the alarm stream ends the old player and creates a new one on STREAM_ALARM.
        ShadowDialog.getLatestDialog().findViewById(R.id.alarm).performClick();
        idle();
        MediaPlayer alarm = players.get(players.size() - 1);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(media).getState());
        assertEquals(AudioManager.STREAM_ALARM, shadowOf(alarm).getTheAudioStreamType());

        click(main, R.id.start_stop);
        // Stopping the timer releases the current player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(alarm).getState());
    }

    private void sendRingerMode(int mode) {
        app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION).putExtra(AudioManager.EXTRA_RINGER_MODE, mode));
        // Idles so the broadcast reaches its receiver before the test reads the flag.
        idle();
    }

    @Test
    public void mannerModeForcesVibrationAndSilencesSpeech() {
        setNow(THURSDAY, 8, 10);
        MainActivity main = launchMain();
        TimerService service = startTimer(main);

        sendRingerMode(AudioManager.RINGER_MODE_SILENT);
        assertTrue(TimerService.isMannerMode);
        deliverAlarm(service, THURSDAY, 8, 30);
        // In manner mode nothing is spoken, and the vibrator still runs even though this test
        // never sets vib.
        assertNull(shadowOf(initSpeech()).getLastSpokenText());
        assertTrue(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());

        sendRingerMode(AudioManager.RINGER_MODE_NORMAL);
        assertFalse(TimerService.isMannerMode);
        deliverAlarm(service, THURSDAY, 9, 0);
        // The minute is not padded: 09:00 is spoken as "9:0".
        assertEquals("9:0", shadowOf(initSpeech()).getLastSpokenText());
    }

    @Test
    public void dateChangeReenablesReloadsAndRearms() {
        new DBPatternAllocation(app).update(5, 1);
        new DBRanges(app).updateEnabled(3, new RangeAndInterval(420, 450, 1, "", true), false);
        settings().edit().putBoolean("turn_on_all", true).commit();
        setNow(THURSDAY, 23, 50);
        MainActivity main = launchMain();
        assertEquals("Every hour", text(main, R.id.patternName));
        TimerService service = startTimer(main);
        // At 23:50 the only alert left comes from the disabled 07:00 range, which counts through
        // turn_on_all and falls on the next day, hence "tomorrow".
        assertEquals("Next: 07:00  tomorrow", text(main, R.id.next));

        setNow(THURSDAY + 1, 0, 0);
        service.onStartCommand(alarmIntent("dateChanged"), 0, 2);
        idle();
        // The date change turns the disabled range back on in the database.
        assertTrue(new DBRanges(app).select(3).get(0).isEnabled());
        assertEquals("Workday", text(main, R.id.patternName));
        assertEquals("Next: 07:00", text(main, R.id.next));
        // The date-change alarm is armed for the next midnight plus 10 milliseconds.
        assertEquals(at(THURSDAY + 2, 0, 0) + 10, alarm("dateChanged").triggerAtTime);
    }

    @Test
    public void stopActionStopsAndStickyRestartFollowsSavedState() {
        setNow(THURSDAY, 8, 10);
        MainActivity main = launchMain();
        TimerService service = startTimer(main);

        // Takes the intent behind the notification's stop button and delivers it straight to the
        // service.
        Intent stop = shadowOf(notification(1).actions[0].actionIntent).getSavedIntent();
        service.onStartCommand(stop, 0, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals("OFF", settings().getString("timer_state", null));
        assertTrue(main.isFinishing());

        TimerService restarted = Robolectric.buildService(TimerService.class).create().get();
        // A null intent stands for a sticky restart. With timer_state OFF it must not schedule an
        // alert.
        restarted.onStartCommand(null, 0, 1);
        assertNull(alarmIntent("receiveAlarm"));
        setNow(THURSDAY + 1, 0, 0);
        restarted.onStartCommand(alarmIntent("dateChanged"), 0, 2);
        // A date change while the saved state is OFF does not schedule an alert either.
        assertNull(alarmIntent("receiveAlarm"));
        settings().edit().putString("timer_state", "ON").commit();
        Robolectric.buildService(TimerService.class).create().get().onStartCommand(null, 0, 1);
        // Once timer_state is ON, a sticky restart reads it back and arms the next day's 07:00
        // alert.
        assertEquals(at(THURSDAY + 1, 7, 0), app.getSystemService(AlarmManager.class).getNextAlarmClock().getTriggerTime());
    }

    @Test
    public void screenPausedWhileTheTimerStopsLetsGoOfTheService() {
        setNow(THURSDAY, 8, 10);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        TimerService service = startTimer(screen.get());
        screen.pause();
        service.onStartCommand(shadowOf(notification(1).actions[0].actionIntent).getSavedIntent(), 0, 2);
        service.onDestroy();
        // Unlike the stop in the previous test, stopping while the screen is paused does not
        // finish the activity.
        assertFalse(screen.get().isFinishing());

        screen.resume();
        idle();
        click(screen.get(), R.id.audioFocus);
        // After resuming, the screen still works: the audio focus toggle saves its new value.
        assertFalse(settings().getBoolean("audio_focus", true));
    }

    @Test
    public void nextAlarmAWeekAheadShowsItsDate() {
        for (int day = 1; day <= 7; day++) if (day != 5) new DBPatternAllocation(app).update(day, 4);
        // With pattern 4's only range turned off, no allocated day yields an alert within the
        // week.
        new DBRanges(app).updateEnabled(4, new RangeAndInterval(600, 1320, 60, "", true), false);
        setNow(THURSDAY, 22, 30);
        MainActivity main = launchMain();
        startTimer(main);
        // Day 5 keeps its allocation, and the search finds its 07:00 alert seven days ahead.
        assertEquals(at(THURSDAY + 7, 7, 0), alarm("receiveAlarm").triggerAtTime);
        // An alert this far ahead is shown with its date through Time.format, not as a bare time.
        assertEquals("Next: " + Time.format(app, at(THURSDAY + 7, 7, 0)), text(main, R.id.next));
    }
}
