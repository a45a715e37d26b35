package com.valvirel.watasiha.timereporter2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.valvirel.watasiha.timereporter2.Timer.TimerService;
import com.valvirel.watasiha.timereporter2.database.myDatabase;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Runs the app under Robolectric with its clock under the test's control: the app's classes are
 * instrumented, so their System.currentTimeMillis reads Robolectric's clock. The app's singletons
 * outlive a test while Robolectric gives each test a new application, so they are reset here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.valvirel.watasiha.timereporter2")
public abstract class AppTestBase {
    /** Thursday 17 December 2026, the day the sample patterns give "Workday". */
    static final int YEAR = 2026, MONTH = Calendar.DECEMBER, THURSDAY = 17;

    protected Application app;
    /** Every MediaPlayer the app creates, in order. */
    protected final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void resetApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        for (Class<?> c : new Class<?>[]{myDatabase.class, ModelMain.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        TimerService.isAlive = false;
        TimerService.isMannerMode = false;
        Uri hato = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.hato);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, hato), new ShadowMediaPlayer.MediaInfo(250, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /** Moves the clock forward to that day of December 2026 at that time. */
    static long setNow(int day, int hour, int minute) {
        long millis = at(day, hour, minute);
        SystemClock.setCurrentTimeMillis(millis);
        return millis;
    }

    static long at(int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(YEAR, MONTH, day, hour, minute);
        return calendar.getTimeInMillis();
    }

    /** Enters a time in the picker dialog that is showing, digit by digit, then OK. */
    static void enterTime(String sign, String h1, String h0, String m1, String m0) {
        Dialog picker = ShadowDialog.getLatestDialog();
        if ("-".equals(sign)) picker.findViewById(R.id.minus).performClick();
        String[] digits = {h1, h0, m1, m0};
        int[] rows = {R.id.h1_buttons, R.id.h0_buttons, R.id.m1_buttons, R.id.m0_buttons};
        for (int i = 0; i < 4; i++) {
            ((ViewGroup) picker.findViewById(rows[i])).getChildAt(Integer.parseInt(digits[i])).performClick();
        }
        picker.findViewById(R.id.ok).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    SharedPreferences settings() {
        return app.getSharedPreferences("settings", 0);
    }

    MainActivity launchMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Taps Start and does the system's part: the service is created, bound to the screen and
     * given the start command.
     */
    TimerService startTimer(MainActivity main) {
        ServiceController<TimerService> controller = Robolectric.buildService(TimerService.class).create();
        TimerService service = controller.get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TimerService.class), service.onBind(null));
        click(main, R.id.start_stop);
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        idle();
        return service;
    }

    /** The app's pending alarm that starts the service with this command, or null. */
    ShadowAlarmManager.ScheduledAlarm alarm(String command) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (command.equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("command"))) return alarm;
        }
        return null;
    }

    /** The intent that the app's pending alarm with this command would start. */
    Intent alarmIntent(String command) {
        ShadowAlarmManager.ScheduledAlarm alarm = alarm(command);
        return alarm == null ? null : shadowOf(alarm.operation).getSavedIntent();
    }

}
