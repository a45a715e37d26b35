/*
 * Manages the labels table of pattern ids and names, and keeps related tables consistent when a
 * label changes. A new id is one above the current maximum. create works inside a caller's
 * transaction, while createTransaction opens its own. Deleting removes the label's ranges, resets
 * its day allocations to -1 and drops the label row in one transaction. Copying creates a label
 * named with a " copy" suffix and gives it the source's ranges.
 */
package com.valvirel.watasiha.timereporter2.database;

import static com.valvirel.watasiha.timereporter2.database.Columns.ID;
import static com.valvirel.watasiha.timereporter2.database.Columns.INTEGER;
import static com.valvirel.watasiha.timereporter2.database.Columns.NAME;
import static com.valvirel.watasiha.timereporter2.database.Columns.TEXT;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valvirel.watasiha.timereporter2.PatternData;

import java.util.ArrayList;
import java.util.List;

public class DBPatternLabel extends DBAbstract {
    public DBPatternLabel(Context context) {
        super(context);
    }

    @Override
    public String getTable() {
        return "labels";
    }

    @Override
    public String [] getAttributes() {
        return new String[]{
                ID + INTEGER,
                NAME + TEXT,
        };
    }

    public int createTransaction(String name) {
        // Ids are max + 1, e.g. existing ids 1 to 4 give a new id of 5; -1 signals a failed
        // insert.
        int maxId = getMaxId(getDB().getReadableDatabase());

        ContentValues cv = new ContentValues();
        cv.put(NAME, name);
        cv.put(ID, maxId + 1);
        if(getDB().insertTransaction(getTable(), cv)){
            return maxId + 1;
        }else{
            return -1;
        }
    }

    public int create(SQLiteDatabase db, String name) {
        int maxId = getMaxId(db);

        ContentValues cv = new ContentValues();
        cv.put(NAME, name);
        cv.put(ID, maxId + 1);
        db.insert(getTable(), null, cv);

        // Success is detected by the maximum moving: if the insert failed, the max is unchanged
        // and -1 is returned.
        if (maxId == getMaxId(db)) {
            return -1;
        }
        return maxId + 1;
    }

    public int getMaxId(SQLiteDatabase db) {
        return getDB().selectMax(db, getTable(), ID);
    }

    public boolean deleteTransaction(final int id) {
        final DBRanges dbRanges = new DBRanges(context);
        final DBPatternAllocation dbPatternAllocation = new DBPatternAllocation(context);

        // Inside the transaction, ranges and allocations that refer to the id are cleared before
        // the label row itself.
        return getDB().transaction(new myDatabase.Callback() {
            @Override
            public void doJob(SQLiteDatabase db) {
                dbRanges.delete(db, id);
                dbPatternAllocation.patternDeleted(db, id);
                db.delete(getTable(), ID + "=" + id, null);
            }
        });
    }

    void update(SQLiteDatabase db, int id, String name) {
        ContentValues cv = new ContentValues();
        cv.put(NAME, name);
        String whereClause = ID + "=" + id;
        db.update(getTable(), cv, whereClause, null);
    }

    public boolean copyTransaction(final int id) {
        return getDB().transaction(new myDatabase.Callback() {
            @Override
            public void doJob(SQLiteDatabase db) {
                String name = selectName(id);
                // e.g. a label named Workday is copied as "Workday copy".
                name += " copy";

                int newId = create(db, name);

                // A failed create skips copying ranges, and the callback simply returns.
                if (newId == -1) return;

                DBRanges dbRanges = new DBRanges(context);
                // DBRanges.update also sets the new label's name and fills its ranges with the
                // source's list.
                dbRanges.update(db, newId, name, dbRanges.select(id));
            }
        });
    }

    @SuppressWarnings("all")
    public List<PatternData> selectList() {
        final List<PatternData> result = new ArrayList<>();

        // Descending order puts the newest ids first.
        getDB().select(
                getTable(),
                null,
                ID + " desc",
                new myDatabase.CallbackSelection() {
                    @Override
                    public void doJob(Cursor c) {
                        while (c.moveToNext()) {
                            result.add(new PatternData(
                                            c.getString(c.getColumnIndex(NAME)),
                                            c.getInt(c.getColumnIndex(ID))
                                    )
                            );
                        }
                    }
                }
        );
        return result;
    }

    public String selectName(int id) {
        // Reads the name column of the row with the matching id through selectString.
        return getDB().selectString(
                getTable(),
                NAME,
                ID + "=" + id
        );
    }
}
