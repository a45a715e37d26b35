/*
 * Checks how stored day ranges become alert times. It covers the search for the next alert across
 * later days, and the RangeAndInterval list operations that merge, shift, split and drop duplicate
 * ranges. It also checks that the range dialog refuses an end before its start. Ranges count
 * minutes from midnight, so 420 is 07:00 and 1439 is 23:59.
 */
package com.valvirel.watasiha.timereporter2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirel.watasiha.timereporter2.database.DBPatternAllocation;
import com.valvirel.watasiha.timereporter2.database.DBRanges;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class RulesTest extends AppTestBase {

    /**
     * Reloads today's ranges into the shared model before each calculation, so each call sees the
     * database edits made just before it.
     */
    private long nextTime() {
        ModelMain model = ModelMain.getInstance();
        model.loadTodaysRanges(app);
        return model.calcNextGoingOffTime(app);
    }

    @Test
    public void nextTimeSearchesLaterDaysPatternsHonoursTurnOnAllAndGivesUp() {
        setNow(THURSDAY, 23, 0);
        new DBPatternAllocation(app).update(6, 4);
        // The answer lands on the next day, so nothing is left today after 23:00 under this
        // allocation; the search moves on and finds 10:00.
        assertEquals(at(THURSDAY + 1, 10, 0), nextTime());

        new DBPatternAllocation(app).update(6, 3);
        // Turns off the 07:00-07:30 range (420 to 450) of pattern 3, so the next day's first alert
        // becomes 08:00.
        new DBRanges(app).updateEnabled(3, new RangeAndInterval(420, 450, 1, "", true), false);
        assertEquals(at(THURSDAY + 1, 8, 0), nextTime());
        // With turn_on_all set, the disabled range counts again and the answer goes back to 07:00.
        settings().edit().putBoolean("turn_on_all", true).commit();
        assertEquals(at(THURSDAY + 1, 7, 0), nextTime());

        // With -1 allocated to every day, no day yields an alert and the search returns -1 rather
        // than a time.
        new DBPatternAllocation(app).updateAll(-1);
        assertEquals(-1, nextTime());
    }

    @Test
    public void mergeJoinsOnlyMatchingRangesAcrossMidnight() {
        RangeAndInterval late = new RangeAndInterval(1380, 1439, 30, "a", true);
        RangeAndInterval otherInterval = new RangeAndInterval(0, 59, 15, "a", true);
        RangeAndInterval early = new RangeAndInterval(0, 59, 30, "a", false);
        RangeAndInterval otherMemo = new RangeAndInterval(1380, 1439, 30, "b", true);
        List<RangeAndInterval> list = new ArrayList<>(List.of(late, otherInterval, early, otherMemo));
        // Ranges join across midnight only when interval and memo match. The disabled early range
        // is still absorbed, while otherInterval (15) and otherMemo ("b") stay as they are.
        RangeAndInterval.merge(list);
        assertEquals(List.of(late, otherInterval, otherMemo), list);
        // The absorbed end 59 is pushed past midnight as 59 + 1440 = 1499, so the merged range
        // runs past 1439 until it is split.
        assertEquals(1499, late.getEndMinute());
    }

    @Test
    public void shiftWrapsWithinTheDayBothWays() {
        RangeAndInterval late = new RangeAndInterval(1380, 1439, 30, "", true);
        late.shift(30);
        // 1380 + 30 = 1410 gives 23:30; the end 1439 + 30 = 1469 wraps to 1469 - 1440 = 29, which
        // is 00:29.
        assertEquals("23:30 - 00:29  30  ", late.toString());
        RangeAndInterval early = new RangeAndInterval(10, 20, 5, "", true);
        early.shift(-30);
        // 10 - 30 = -20 wraps to 1420 (23:40) and 20 - 30 = -10 wraps to 1430 (23:50).
        assertEquals("23:40 - 23:50  5  ", early.toString());
    }

    @Test
    public void removeDuplicateKeepsTheFirstOfEqualRanges() {
        RangeAndInterval first = new RangeAndInterval(60, 120, 10, "m", true);
        RangeAndInterval other = new RangeAndInterval(60, 120, 15, "m", true);
        List<RangeAndInterval> list = new ArrayList<>(List.of(first, other, new RangeAndInterval(60, 120, 10, "m", false),
                new RangeAndInterval(60, 120, 10, "m", true), new RangeAndInterval(60, 120, 10, "m", true)));
        // Equal means the same start, end, interval and memo, whatever the enabled flag, so all
        // three later copies go. The range with interval 15 differs and stays.
        RangeAndInterval.removeDuplicate(list);
        assertEquals(List.of(first, other), list);
    }

    @Test
    public void shiftAllRangesMergesThenSplitsARangeThatWrapsPastMidnight() {
        ModelEdit model = new ModelEdit();
        model.addRange(new RangeAndInterval(1380, 1439, 30, "", true));
        model.addRange(new RangeAndInterval(0, 59, 30, "", true));
        model.addRange(new RangeAndInterval(600, 660, 30, "", true));
        model.shiftAllRanges(30);
        List<String> ranges = new ArrayList<>();
        for (RangeAndInterval r : model.getRanges()) ranges.add(r.toString());
        // 1380-1439 and 0-59 merge into 1380-1499, and the shift makes 1410-1529. That splits at
        // midnight into 23:30-23:59 and 0-89 (00:00-01:29). The list comes back ordered by start.
        assertEquals(List.of("00:00 - 01:29  30  ", "10:30 - 11:30  30  ", "23:30 - 23:59  30  "), ranges);
    }

    @Test
    public void rangeDialogRefusesAnEndBeforeTheStart() {
        setNow(THURSDAY, 8, 10);
        Intent intent = new Intent(app, EditingActivity.class).putExtra("id", 3).putExtra("name", "Workday");
        EditingActivity editor = Robolectric.buildActivity(EditingActivity.class, intent).setup().get();
        View row = ((LinearLayout) editor.findViewById(R.id.ranges)).getChildAt(1);
        row.findViewById(R.id.edit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.to_button).performClick();
        // The four digits build an end time of 07:00, before the row's 08:00 start.
        enterTime(null, "0", "7", "0", "0");
        dialog.findViewById(R.id.ok).performClick();

        assertEquals(editor.getString(R.string.invalid_time_input), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // The row still shows its old range, so a refused input changes nothing.
        assertEquals("08:00 - 22:00  30  ", ((TextView) row.findViewById(R.id.range_interval)).getText().toString());
    }
}
