/*
 * Seeds four sample patterns into a database being set up: hourly, every 30 minutes, workday and
 * weekend. Each list of ranges is built first. The private create then makes a label and writes
 * the ranges under its id through DBRanges.update, all on the SQLiteDatabase passed in. One list
 * is reused and cleared between patterns; update inserts rows from the list before the next clear.
 */
package com.valvirel.watasiha.timereporter2.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valvirel.watasiha.timereporter2.R;
import com.valvirel.watasiha.timereporter2.RangeAndInterval;

import java.util.LinkedList;
import java.util.List;

class SamplePatterns {
    private Context context;
    private DBPatternLabel dbPatternLabel;
    private DBRanges dbRanges;

    SamplePatterns(Context context) {
        this.context = context;
        dbPatternLabel = new DBPatternLabel(context);
        dbRanges = new DBRanges(context);
    }

    void create(SQLiteDatabase db) {
        List<RangeAndInterval> rangeAndIntervals = new LinkedList<>();

        // 1h
        String hour = context.getString(R.string.every_hour);

        // Start equals end, so each of the 24 ranges covers one minute, e.g. i=9 gives 540 to 540
        // with interval 1.
        for (int i = 0; i < 24; i++) {
            rangeAndIntervals.add(
                    new RangeAndInterval(
                            i * 60,
                            i * 60,
                            1,
                            "",
                            true
                    ));
        }
        create(db, hour, rangeAndIntervals);

        // 30min
        rangeAndIntervals.clear();
        String half_hour = context.getString(R.string.per_30_minutes);

        // Each range spans a whole hour, e.g. i=23 gives 1380 to 1439, with a 30-minute interval.
        for (int i = 0; i < 24; i++) {
            rangeAndIntervals.add(
                    new RangeAndInterval(
                            i * 60,
                            i * 60 + 59,
                            30,
                            "",
                            true
                    ));
        }
        create(db, half_hour, rangeAndIntervals);

        // workday
        rangeAndIntervals.clear();
        String workday = context.getString(R.string.workday);

        // 07:00 to 07:30, i.e. 420 to 450, every minute.
        rangeAndIntervals.add(
                new RangeAndInterval(
                        7 * 60,
                        60 * 7 + 30,
                        1,
                        "",
                        true
                )
        );
        // Then 08:00 to 22:00, i.e. 480 to 1320, every 30 minutes.
        rangeAndIntervals.add(
                new RangeAndInterval(
                        8 * 60,
                        60 * 22,
                        30,
                        "",
                        true
                )
        );
        create(db, workday, rangeAndIntervals);

        // weekend
        rangeAndIntervals.clear();
        String weekend = context.getString(R.string.weekend);

        // 10:00 to 22:00, i.e. 600 to 1320, every 60 minutes.
        rangeAndIntervals.add(
                new RangeAndInterval(
                        60 * 10,
                        60 * 22,
                        60,
                        "",
                        true
                )
        );
        create(db, weekend, rangeAndIntervals);
    }

    private void create(SQLiteDatabase db, String name, List<RangeAndInterval> rangeAndIntervals) {
        // The new label's id links the ranges written next to this label.
        int id = dbPatternLabel.create(db, name);
        dbRanges.update(db, id, name, rangeAndIntervals);

        Log.e("test sample", "created id " + id);
    }
}
