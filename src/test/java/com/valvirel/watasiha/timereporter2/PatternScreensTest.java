/*
 * Follows the main screen into the pattern list, the pattern editor and the day allocation screen:
 * each button's started intent is checked and used to build the screen it names, then the tests
 * act on rows and dialogs and check both views and database. The data seeded on first start gives
 * the known ids: Weekend 4, Workday 3, Every 30 minutes 2, Every hour 1.
 */
package com.valvirel.watasiha.timereporter2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.valvirel.watasiha.timereporter2.database.DBPatternAllocation;
import com.valvirel.watasiha.timereporter2.database.DBPatternLabel;
import com.valvirel.watasiha.timereporter2.database.DBRanges;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class PatternScreensTest extends AppTestBase {

    /** The main screen that openFromMain opened, to return to. */
    private ActivityController<MainActivity> main;

    /** Opens the main screen, taps the button and opens the screen that it asked for. */
    private <T extends Activity> ActivityController<T> openFromMain(int button, Class<T> screen) {
        // Each test starts at 08:10 on the Thursday, so the main screen's current pattern is
        // Workday.
        setNow(THURSDAY, 8, 10);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return openFrom(main.get(), button, screen);
    }

    private <T extends Activity> ActivityController<T> openFrom(Activity from, int button, Class<T> screen) {
        // Clearing first makes the next started activity the one this click started, not one
        // queued earlier.
        shadowOf(app).clearNextStartedActivities();
        click(from, button);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        idle();
        return controller;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<String> rowTexts(ViewGroup rows, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) texts.add(text(rows.getChildAt(i), id));
        return texts;
    }

    private static String ranges(List<RangeAndInterval> ranges) {
        StringBuilder sb = new StringBuilder();
        // Each range becomes its text, " off" when disabled, and a bar, so two lists compare as
        // one string and a change in the enabled flag shows.
        for (RangeAndInterval r : ranges) sb.append(r).append(r.isEnabled() ? "" : " off").append("|");
        return sb.toString();
    }

    @Test
    public void patternListShowsAddsCopiesDeletesAndOpensEditor() {
        PatternListActivity list = openFromMain(R.id.pattern_list, PatternListActivity.class).get();
        LinearLayout rows = list.findViewById(R.id.patterns);
        assertEquals(List.of("Weekend", "Workday", "Every 30 minutes", "Every hour"), rowTexts(rows, R.id.patternName));
        // Row 1 is Workday; its allocated days are listed Monday to Friday, each followed by a
        // space.
        assertEquals("Mon Tue Wed Thu Fri ", text(rows.getChildAt(1), R.id.dows));

        // The added pattern, named in the dialog, goes to the top of the list and a fifth label
        // row is stored.
        click(list, R.id.add);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.name)).setText("Night");
        rename.findViewById(R.id.ok).performClick();
        assertEquals("Night", text(rows.getChildAt(0), R.id.patternName));
        assertEquals(5, new DBPatternLabel(app).selectList().size());

        // The rows are now Night, Weekend, Workday, so index 2 copies Workday; the copy gets id 6
        // after Night's 5, and the same ranges as id 3.
        rows.getChildAt(2).findViewById(R.id.copy).performClick();
        assertEquals("Workday copy", text(rows.getChildAt(0), R.id.patternName));
        assertEquals(ranges(new DBRanges(app).select(3)), ranges(new DBRanges(app).select(6)));

        // The copy pushed Weekend to index 2; deleting it drops its ranges and clears days 1 and
        // 7, which held it, to -1.
        rows.getChildAt(2).findViewById(R.id.delete).performClick();
        assertFalse(rowTexts(rows, R.id.patternName).contains("Weekend"));
        assertTrue(new DBRanges(app).select(4).isEmpty());
        assertEquals(-1, new DBPatternAllocation(app).selectId(1));
        assertEquals(-1, new DBPatternAllocation(app).selectId(7));

        shadowOf(app).clearNextStartedActivities();
        // Index 2 is now Workday, whose edit button starts the editor with id 3 and its name.
        rows.getChildAt(2).findViewById(R.id.edit).performClick();
        Intent editor = shadowOf(app).getNextStartedActivity();
        assertEquals(EditingActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(3, editor.getIntExtra("id", 0));
        assertEquals("Workday", editor.getStringExtra("name"));
    }

    @Test
    public void editorAddsDeletesSwitchesShiftsAndSavesOnLeaving() {
        ActivityController<EditingActivity> controller = openFromMain(R.id.edit_current_pattern, EditingActivity.class);
        EditingActivity editor = controller.get();
        LinearLayout rows = editor.findViewById(R.id.ranges);
        assertEquals("Workday", ((TextView) editor.findViewById(R.id.patternName)).getText().toString());
        assertEquals(2, rows.getChildCount());

        // The new range is 12:00 to 13:00 every 15 minutes with the memo Lunch, five of 100
        // characters; the +10 shifter moves it to 12:10 - 13:10, and it is placed after the two
        // existing rows.
        click(editor, R.id.add_range);
        Dialog range = ShadowDialog.getLatestDialog();
        range.findViewById(R.id.from_button).performClick();
        enterTime(null, "1", "2", "0", "0");
        range.findViewById(R.id.to_button).performClick();
        enterTime(null, "1", "3", "0", "0");
        range.findViewById(R.id.interval_button).performClick();
        enterTime(null, "0", "0", "1", "5");
        ((EditText) range.findViewById(R.id.memo)).setText("Lunch");
        assertEquals("5/100", ((TextView) range.findViewById(R.id.memo_length)).getText().toString());
        range.findViewById(R.id.shifter_launcher).performClick();
        range.findViewById(R.id.p10).performClick();
        range.findViewById(R.id.ok).performClick();
        assertEquals("12:10 - 13:10  15  Lunch", text(rows.getChildAt(2), R.id.range_interval));

        // Deleting the 07:00 row after confirming leaves the 08:00 range and Lunch; tapping
        // Lunch's check box then turns it off.
        rows.getChildAt(0).findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, rows.getChildCount());
        ((CheckBox) rows.getChildAt(1).findViewById(R.id.range_interval)).performClick();

        // Shifting by minus nine hours moves the 08:00 range to 23:00 the day before and its end
        // to 13:00, so it is split at midnight into 00:00 - 13:00 and 23:00 - 23:59; Lunch becomes
        // 03:10 - 04:10 and stays off, and rows come out by start time.
        click(editor, R.id.shift_all_ranges);
        enterTime("-", "0", "9", "0", "0");
        assertEquals("00:00 - 13:00  30  |03:10 - 04:10  15  Lunch off|23:00 - 23:59  30  |", ranges(copyOfRows(rows)));

        // The name is typed in place; a pattern list beneath the editor shows it on its return.
        ActivityController<PatternListActivity> list = openFrom(main.get(), R.id.pattern_list, PatternListActivity.class).pause();
        ((EditText) editor.findViewById(R.id.patternName)).setText("Office days");
        // Pausing the editor is what stores the rows and the new name for pattern 3.
        controller.pause();
        assertEquals("00:00 - 13:00  30  |03:10 - 04:10  15  Lunch off|23:00 - 23:59  30  |", ranges(new DBRanges(app).select(3)));
        assertEquals("Office days", new DBPatternLabel(app).selectName(3));
        // Both screens beneath refresh on resume, so each shows the new name, and the list row
        // keeps its weekdays.
        main.pause().resume();
        idle();
        assertEquals("Office days", ((TextView) main.get().findViewById(R.id.patternName)).getText().toString());
        View row = ((LinearLayout) list.resume().get().findViewById(R.id.patterns)).getChildAt(1);
        assertEquals("Office days", text(row, R.id.patternName));
        assertEquals("Mon Tue Wed Thu Fri ", text(row, R.id.dows));
    }

    /**
     * Reads the range each editor row holds as its tag, so the shift is checked before anything is
     * saved.
     */
    private static List<RangeAndInterval> copyOfRows(LinearLayout rows) {
        List<RangeAndInterval> list = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) list.add((RangeAndInterval) rows.getChildAt(i).getTag());
        return list;
    }

    @Test
    public void allocationStoresEachDayAppliesToAllAndOpensEditor() {
        PatternAllocatingActivity allocation = openFromMain(R.id.allocatePattern, PatternAllocatingActivity.class).get();
        Spinner sunday = allocation.findViewById(R.id.sun);
        Spinner monday = allocation.findViewById(R.id.mon);
        assertEquals("Weekend", sunday.getSelectedItem().toString());
        assertEquals("Workday", monday.getSelectedItem().toString());

        // Index 0 of each spinner is an entry with no pattern and indexes 1 to 4 follow the list
        // order, so index 4 is Every hour, id 1; idle lets the selection listener store it for
        // Monday, day 2.
        monday.setSelection(4);
        idle();
        assertEquals(1, new DBPatternAllocation(app).selectId(2));

        ((Spinner) allocation.findViewById(R.id.applyToAll)).setSelection(3);
        // Applying index 3, Every 30 minutes, to all asks for confirmation and then sets all seven
        // days to id 2.
        click(allocation, R.id.applyToAllButton);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        for (int day = 1; day <= 7; day++) assertEquals(2, new DBPatternAllocation(app).selectId(day));

        shadowOf(app).clearNextStartedActivities();
        // Sunday's edit button opens id 2; with the empty entry at index 0 chosen, it starts
        // nothing.
        click(allocation, R.id.edit_sun);
        assertEquals(2, shadowOf(app).getNextStartedActivity().getIntExtra("id", 0));
        sunday.setSelection(0);
        idle();
        click(allocation, R.id.edit_sun);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
