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

import org.junit.Test;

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

    private static boolean bold(TextView view) {
        return view.getTypeface() == Typeface.DEFAULT_BOLD;
    }

    @Test
    public void firstStartSeedsSamplesAndShowsTodaysPattern() {
        setNow(THURSDAY, 6, 50);
        MainActivity main = launchMain();

        assertEquals(List.of("Weekend", "Workday", "Every 30 minutes", "Every hour"), names(new DBPatternLabel(app).selectList()));
        DBPatternAllocation allocation = new DBPatternAllocation(app);
        for (int day = 1; day <= 7; day++) {
            assertEquals(day == 1 || day == 7 ? 4 : 3, allocation.selectId(day));
        }
        assertEquals("Workday", ((TextView) main.findViewById(R.id.patternName)).getText().toString());
        assertEquals(2, ((LinearLayout) main.findViewById(R.id.ranges)).getChildCount());
        assertEquals("07:00 - 07:30  1  ", range(main, 0).getText().toString());
        assertTrue(range(main, 0).isChecked());
        assertTrue(bold(range(main, 0)));
        assertFalse(bold(range(main, 1)));
        assertEquals("Tap start to run", ((TextView) main.findViewById(R.id.next)).getText().toString());
        assertEquals("Start", ((TextView) main.findViewById(R.id.start_stop)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.settings_more).getVisibility());
    }
}
