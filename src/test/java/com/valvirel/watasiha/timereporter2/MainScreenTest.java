/*
 * Drives the main screen at fixed times on the Thursday: the patterns and day allocations seeded
 * on first start, the range check boxes and their bold mark, the settings panel and its stored
 * switches, the text-to-speech stream picker, and the banner, review prompt and store link. Each
 * test sets the clock before launching, since what the screen shows depends on the time.
 */
package com.valvirel.watasiha.timereporter2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import android.graphics.Typeface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirel.watasiha.timereporter2.database.DBPatternAllocation;
import com.valvirel.watasiha.timereporter2.database.DBPatternLabel;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.FrameLayout;
import android.provider.Settings;

import com.google.android.gms.ads.AdView;
import com.valvirel.watasiha.timereporter2.database.DBRanges;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;

public class MainScreenTest extends AppTestBase {

    private static List<String> names(List<PatternData> patterns) {
        List<String> names = new ArrayList<>();
        for (PatternData p : patterns) names.add(p.getName());
        return names;
    }

    private static CheckBox range(MainActivity main, int index) {
        return (CheckBox) ((LinearLayout) main.findViewById(R.id.ranges)).getChildAt(index);
    }

    /**
     * Bold is checked by identity against DEFAULT_BOLD, so a bold face built another way would
     * read as not bold.
     */
    private static boolean bold(TextView view) {
        return view.getTypeface() == Typeface.DEFAULT_BOLD;
    }

    @Test
    public void firstStartSeedsSamplesAndShowsTodaysPattern() {
        // At 06:50 the first Workday range, 07:00 - 07:30, is the next to run.
        setNow(THURSDAY, 6, 50);
        MainActivity main = launchMain();

        // Patterns are listed newest first; the allocation numbers days 1 to 7 from Sunday, so
        // days 1 and 7 hold Weekend (id 4) and the rest hold Workday (id 3).
        assertEquals(List.of("Weekend", "Workday", "Every 30 minutes", "Every hour"), names(new DBPatternLabel(app).selectList()));
        DBPatternAllocation allocation = new DBPatternAllocation(app);
        for (int day = 1; day <= 7; day++) {
            assertEquals(day == 1 || day == 7 ? 4 : 3, allocation.selectId(day));
        }
        assertEquals("Workday", ((TextView) main.findViewById(R.id.patternName)).getText().toString());
        assertEquals(2, ((LinearLayout) main.findViewById(R.id.ranges)).getChildCount());
        // Each row reads from, to, the interval and the memo, here empty, which leaves the
        // trailing spaces.
        assertEquals("07:00 - 07:30  1  ", range(main, 0).getText().toString());
        assertTrue(range(main, 0).isChecked());
        // The bold mark sits on the range next to run, not on the later one.
        assertTrue(bold(range(main, 0)));
        assertFalse(bold(range(main, 1)));
        // With no timer running, the next-alarm line asks the user to start.
        assertEquals("Tap start to run", ((TextView) main.findViewById(R.id.next)).getText().toString());
        assertEquals("Start", ((TextView) main.findViewById(R.id.start_stop)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.settings_more).getVisibility());
    }

    @Test
    public void rangeSwitchIsStoredMovesTheBoldMarkAndReschedules() {
        setNow(THURSDAY, 6, 50);
        MainActivity main = launchMain();
        startTimer(main);
        View turnOnAll = main.findViewById(R.id.turn_on_all_when_date_changed);
        assertEquals(View.GONE, turnOnAll.getVisibility());

        // Unchecking the 07:00 range while the timer runs moves the next alarm to 08:00, where the
        // second range starts; the change is stored for pattern 3, the bold mark moves to the
        // second row, and the button that turns all ranges back on appears.
        range(main, 0).performClick();
        assertEquals(at(THURSDAY, 8, 0), app.getSystemService(AlarmManager.class).getNextAlarmClock().getTriggerTime());
        assertFalse(new DBRanges(app).select(3).get(0).isEnabled());
        assertFalse(bold(range(main, 0)));
        assertTrue(bold(range(main, 1)));
        assertEquals(View.VISIBLE, turnOnAll.getVisibility());
    }

    @Test
    public void settingsAreStoredAndThePanelToggles() {
        setNow(THURSDAY, 8, 10);
        MainActivity main = launchMain();
        click(main, R.id.settingsSwitch);
        assertEquals(View.VISIBLE, main.findViewById(R.id.settings_more).getVisibility());

        // The defaults passed to getBoolean below are the opposite of the expected values, so each
        // assert fails unless the tap wrote its key.
        click(main, R.id.sound);
        click(main, R.id.vib);
        click(main, R.id.audioFocus);
        assertFalse(settings().getBoolean("sound", true));
        assertTrue(settings().getBoolean("vib", false));
        assertFalse(settings().getBoolean("audio_focus", true));
        // Turning sound off changes its text to the color asserted here.
        assertEquals(0xffcccccc, ((TextView) main.findViewById(R.id.sound)).getCurrentTextColor());

        // Turning speech off shows no dialog; the check accepts both no dialog ever shown and an
        // earlier one that is closed.
        click(main, R.id.tts);
        assertFalse(settings().getBoolean("tts", true));
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Turning it back on shows the manual text in a dialog.
        click(main, R.id.tts);
        assertTrue(settings().getBoolean("tts", false));
        TextView manual = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(main.getString(R.string.tts_manual), manual.getText().toString());

        click(main, R.id.audioFocusHelp);
        TextView help = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(main.getString(R.string.audio_focus_help), help.getText().toString());

        click(main, R.id.settingsSwitch);
        assertEquals(View.GONE, main.findViewById(R.id.settings_more).getVisibility());
    }

    @Test
    public void ttsStreamIsPickedShownAndCleared() {
        setNow(THURSDAY, 8, 10);
        MainActivity main = launchMain();
        SettingItemView stream = main.findViewById(R.id.tts_stream);
        TextView value = stream.findViewById(R.id.itemValue);
        assertEquals("Media", value.getText().toString());

        // Choosing Ring closes the picker and stores the stream constant as a long under
        // audio_stream; the clear button, once confirmed, writes STREAM_MUSIC back, shown as
        // Media.
        stream.findViewById(R.id.item).performClick();
        idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.ring).performClick();
        idle();
        assertFalse(picker.isShowing());
        assertEquals(AudioManager.STREAM_RING, settings().getLong("audio_stream", -1));
        assertEquals("Ring", value.getText().toString());

        stream.findViewById(R.id.clearButton).performClick();
        idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(AudioManager.STREAM_MUSIC, settings().getLong("audio_stream", -1));
        assertEquals("Media", value.getText().toString());
    }

    @Test
    public void bannerHidesForFifteenMinutesReviewRunsOnceAndStoreOpens() {
        long now = setNow(THURSDAY, 8, 10);
        // With the install backdated by 15 days, this launch records the in-app review as shown
        // once, and the first activity it starts is the battery-optimization request.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = now - Duration.ofDays(15).toMillis();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        MainActivity main = controller.get();
        Intent battery = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.getAction());
        assertEquals(1, settings().getLong("have_in_app_review_shown", 0));

        FrameLayout container = main.findViewById(R.id.ad_view_container);
        AdView banner = (AdView) container.getChildAt(0);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The clock is read before the click, so the stored expiry minus it must lie between 15
        // minutes and one second more.
        long clicked = ShadowSystem.currentTimeMillis();
        banner.performClick();
        assertEquals(View.GONE, banner.getVisibility());
        long hidden = settings().getLong("remove_ads_expire", 0) - clicked;
        assertTrue(hidden >= Duration.ofMinutes(15).toMillis() && hidden < Duration.ofMinutes(15).plusSeconds(1).toMillis());

        // After 14 minutes, a pause and resume, and 50 seconds more, the container still has its
        // one child at 14:50; 20 seconds later, past the 15 minutes, a second visible view has
        // been added.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(14));
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        assertEquals(1, container.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(View.VISIBLE, container.getChildAt(1).getVisibility());

        // Write review opens the Play Store page for this package.
        click(main, R.id.write_review);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + app.getPackageName()), store.getData());
    }
}
