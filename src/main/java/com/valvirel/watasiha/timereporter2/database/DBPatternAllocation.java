/*
 * Maps each day of the week to a pattern label id in the pattern_allocation table, one row per
 * day_of_week from 1 to 7. Seeding gives days 1 and 7 label 4 and the other days label 3. Lookups
 * read the id for one day or every pair. Updates reassign one day or all days, and patternDeleted
 * sets days that used a removed label to -1.
 */
package com.valvirel.watasiha.timereporter2.database;

import static com.valvirel.watasiha.timereporter2.database.Columns.DAY_OF_WEEK;
import static com.valvirel.watasiha.timereporter2.database.Columns.ID;
import static com.valvirel.watasiha.timereporter2.database.Columns.INTEGER;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import java.util.LinkedList;
import java.util.List;

public class DBPatternAllocation extends DBAbstract {

    public DBPatternAllocation(Context context) {
        super(context);
    }

    @Override
    public String getTable() {
        return "pattern_allocation";
    }

    @Override
    public String [] getAttributes() {
        return new String[]{
                DAY_OF_WEEK + INTEGER,
                ID + INTEGER,
        };
    }

    @Override
    void insertInitialValue(SQLiteDatabase db) {
        // SamplePatterns creates the workday label third and the weekend label fourth, which
        // matches these ids when the first label gets id 1.
        final int LABEL_ID_WEEKDAY = 3;
        final int LABEL_ID_WEEKEND = 4;

        ContentValues cv = new ContentValues();
        for (int i = 0; i < 7; i++) {
            cv.clear();
            cv.put(DAY_OF_WEEK, i + 1);
            // Loop indexes 0 and 6 become days 1 and 7; e.g. i=6 stores day 7 with id 4, while
            // days 2 to 6 get 3.
            if(i == 0 || i == 6){
                cv.put(ID, LABEL_ID_WEEKEND);
            }else{
                cv.put(ID, LABEL_ID_WEEKDAY);
            }

            db.insert(getTable(), null, cv);
        }
    }

    public int selectId(int dayOfWeek) {
        // Reads the id column of the row whose day_of_week equals the argument.
        return getDB().select(
                getTable(),
                ID,
                DAY_OF_WEEK + "=" + dayOfWeek
        );
    }

    public void updateAll(int label_id) {
        ContentValues cv = new ContentValues();
        cv.clear();
        cv.put(ID, label_id);
        // A null where clause updates every row, giving all seven days one label.
        getDB().updateTransaction(getTable(), cv, null);
    }

    public void update(int day_of_week, int label_id) {
        ContentValues cv = new ContentValues();
        cv.clear();
        cv.put(ID, label_id);
        getDB().updateTransaction(getTable(), cv, DAY_OF_WEEK + "=" + day_of_week);
    }

    /**
     * Runs on the caller's db so it joins the label-deletion transaction; -1 marks days that are
     * left without a label.
     */
    void patternDeleted(SQLiteDatabase db, int label_id) {
        ContentValues cv = new ContentValues();
        cv.put(ID, -1);
        db.update(getTable(), cv, ID + "=" + label_id, null);
    }

    public List<Pair<Integer, Integer>> selectIDAndDowList() {
        final List<Pair<Integer, Integer>> result = new LinkedList<>();

        getDB().select(
                getTable(),
                null,
                null,
                new myDatabase.CallbackSelection() {
                    @Override
                    public void doJob(Cursor c) {
                        // Each pair is (label id, day of week); the order follows the table, since
                        // no order is requested.
                        while (c.moveToNext()) {
                            result.add(new Pair<>(
                                            c.getInt(
                                                    c.getColumnIndex(ID)
                                            ),
                                            c.getInt(
                                                    c.getColumnIndex(DAY_OF_WEEK)
                                            )
                                    )
                            );
                        }
                    }
                }
        );
        return result;
    }
}
