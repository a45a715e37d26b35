/*
 * Stores the time ranges of each pattern in the patterns table: one row per range, keyed by label
 * id, with start and end minutes, an interval, a memo and an enabled flag kept as an integer.
 * Reads return a pattern's ranges sorted by start minute. Writes rename the label and replace the
 * pattern's whole set of ranges, either inside the caller's transaction or in a new one. A single
 * range is found by pattern id plus start and end minute, which is how one range is enabled or
 * disabled. The table can also be checked, or switched on, as a whole.
 */
package com.valvirel.watasiha.timereporter2.database;

import static com.valvirel.watasiha.timereporter2.database.Columns.ENABLED;
import static com.valvirel.watasiha.timereporter2.database.Columns.END_MINUTE;
import static com.valvirel.watasiha.timereporter2.database.Columns.ID;
import static com.valvirel.watasiha.timereporter2.database.Columns.INTEGER;
import static com.valvirel.watasiha.timereporter2.database.Columns.INTERVAL_MINUTE;
import static com.valvirel.watasiha.timereporter2.database.Columns.MEMO;
import static com.valvirel.watasiha.timereporter2.database.Columns.START_MINUTE;
import static com.valvirel.watasiha.timereporter2.database.Columns.TEXT;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valvirel.watasiha.timereporter2.RangeAndInterval;
import com.valvirel.watasiha.timereporter2.Util;

import java.util.ArrayList;
import java.util.List;

public class DBRanges extends DBAbstract {

    public DBRanges(Context context) {
        super(context);
    }

    @Override
    public String getTable() {
        return "patterns";
    }

    @Override
    public String [] getAttributes() {
        return new String[]{
                ID + INTEGER,
                START_MINUTE + INTEGER,
                END_MINUTE + INTEGER,
                INTERVAL_MINUTE + INTEGER,
                MEMO + TEXT,
                ENABLED + INTEGER,
        };
    }

    public List<RangeAndInterval> select(int pattern_id) {
        final List<RangeAndInterval> result = new ArrayList<>();

        String selectStr = ID + "=" + pattern_id;
        // Ascending start minute gives callers the ranges in time-of-day order, e.g. 420 before
        // 480.
        String orderby = START_MINUTE + " asc ";

        getDB().select(
                getTable(),
                selectStr,
                orderby,
                new myDatabase.CallbackSelection() {
                    @Override
                    public void doJob(Cursor c) {
                        while (c.moveToNext()) {
                            // ENABLED is read as an integer and turned back into a boolean with
                            // Util.toBoolean, the reverse of what update writes.
                            result.add(new RangeAndInterval(
                                            c.getInt(
                                                    c.getColumnIndex(START_MINUTE)
                                            ),
                                            c.getInt(
                                                    c.getColumnIndex(END_MINUTE)
                                            ),
                                            c.getInt(
                                                    c.getColumnIndex(INTERVAL_MINUTE)
                                            ),
                                            c.getString(
                                                    c.getColumnIndex(MEMO)
                                            ),
                                            Util.toBoolean(
                                                    c.getInt(
                                                            c.getColumnIndex(ENABLED)
                                                    ))
                                    )
                            );
                        }
                    }
                });
        return result;
    }

    public boolean isAllEnabled() {
        // Matches rows whose enabled column equals the integer that Util.toInt gives for false.
        String searchString = ENABLED + "=" + Util.toInt(false);
        // ContentValues serves as a holder so the anonymous callback can pass the row count back
        // out.
        final ContentValues cv = new ContentValues();

        // disabledのレコードがいくつあるか調べる
        getDB().select(
                getTable(),
                searchString,
                null,
                new myDatabase.CallbackSelection() {
                    @Override
                    public void doJob(Cursor c) {
                        cv.put("result", c.getCount());
                    }
                }
        );
        // 0ならすべて有効
        return cv.getAsInteger("result") == 0;
    }

    public void enableAll() {
        final ContentValues cv = new ContentValues();
        cv.put(ENABLED, Util.toInt(true));
        // A null where clause switches on every range of every pattern.
        getDB().updateTransaction(
                getTable(), cv, null
        );
    }

    public boolean updateEnabled(int pattern_id, RangeAndInterval rangeAndInterval, boolean enabled) {
        final ContentValues cv = new ContentValues();
        cv.put(ENABLED, Util.toInt(enabled));

        // Start and end minute pick out the range within the pattern, e.g. pattern 3 with 480 to
        // 1320 gives id=3 and start_minute=480 and end_minute=1320.
        String andClause =
                ID + "=" + pattern_id
                        + " and " + START_MINUTE + "=" + rangeAndInterval.getStartMinute()
                        + " and " + END_MINUTE + "=" + rangeAndInterval.getEndMinute();
        return getDB().updateTransaction(getTable(), cv, andClause);
    }

    public boolean updateTransaction(final int id, final String label_name,
                                     final List<RangeAndInterval> rangeAndIntervals) {
        return getDB().transaction(new myDatabase.Callback() {

            @Override
            public void doJob(SQLiteDatabase db) {
                update(db, id, label_name, rangeAndIntervals);
            }
        });
    }

    public void update(SQLiteDatabase db, int id, String label_name,
                       List<RangeAndInterval> rangeAndIntervals) {

        // Renames the label first, so the label and its ranges change together within the caller's
        // transaction.
        new DBPatternLabel(context).update(db, id, label_name);

        // Deleting every old row and then inserting the new list replaces the set wholesale; an
        // empty list leaves the pattern with no ranges.
        delete(db, id);

        ContentValues cv = new ContentValues();
        for (RangeAndInterval rangeAndInterval : rangeAndIntervals) {
            // One ContentValues is cleared and refilled for each row, and each insert uses its
            // current contents.
            cv.clear();
            cv.put(ID, id);
            cv.put(INTERVAL_MINUTE, rangeAndInterval.getInterval());
            cv.put(START_MINUTE, rangeAndInterval.getStartMinute());
            cv.put(END_MINUTE, rangeAndInterval.getEndMinute());
            cv.put(MEMO, rangeAndInterval.getMemo());
            cv.put(ENABLED, Util.toInt(rangeAndInterval.isEnabled()));

            db.insert(getTable(), null, cv);
        }
    }

    /**
     * Removes every range of one pattern; update calls it, and so does label deletion in
     * DBPatternLabel.
     */
    void delete(SQLiteDatabase db, int id) {
        db.delete(getTable(), ID + "=" + id, null);
    }
}
