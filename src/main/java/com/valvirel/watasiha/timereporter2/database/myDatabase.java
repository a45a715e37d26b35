/*
 * Opens the single shared SQLite database "tr.db" and creates its schema on first use. On creation
 * it builds a bookkeeping table with three integer columns set to 0, then hands the same open
 * transaction to DBPatternAllocation, DBRanges, DBPatternLabel and SamplePatterns for their setup.
 * Package-private helpers run writes inside a transaction through Callback, read one int or
 * string, pass a whole-table cursor to a callback, or find a column's maximum. Schema checks
 * report whether a table exists and compare table definitions with another database. Each writable
 * open turns on foreign keys and turns off write-ahead logging.
 */
package com.valvirel.watasiha.timereporter2.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashSet;

public class myDatabase extends SQLiteOpenHelper {

    /**
     * The one shared helper: getInstance creates it on the first call and returns it on every
     * later call, ignoring the context passed then.
     */
    private static myDatabase instance;
    private static final int DB_VERSION = 1;
    private static final String TABLE_NAME = "dbClassList";
    private static final String DB_NAME = "tr.db";
    /**
     * Joined with commas into the create statement, giving "DBRanges integer,DBPatternLabel
     * integer,DBPatternAllocation integer".
     */
    private static final String[] attributes = {"DBRanges" + " integer", "DBPatternLabel" + " integer", "DBPatternAllocation" + " integer"};
    /**
     * Kept so that insertInitialValues can construct the other table classes while onCreate runs.
     */
    private Context context;

    private myDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    /**
     * Not synchronized, and the first caller's context stays stored in the instance.
     */
    public static myDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new myDatabase(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creation and seeding share one transaction: if any step throws, the exception is only
        // logged, setTransactionSuccessful is skipped, and endTransaction rolls back this
        // transaction's work.
        db.beginTransaction();
        try {
            db.execSQL("create table if not exists " + TABLE_NAME + "(" + TextUtils.join(",", attributes) + ")");
            insertInitialValues(db);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("test", "public void onCreate(SQLiteDatabase db) e " + e);
        } finally {
            db.endTransaction();
        }
    }

    private void insertInitialValues(SQLiteDatabase db) {
        // Inserts exactly one row with all three columns at 0.
        ContentValues values = new ContentValues();
        values.put("DBRanges", 0);
        values.put("DBPatternLabel", 0);
        values.put("DBPatternAllocation", 0);
        db.insert(TABLE_NAME, null, values);

        // Each gets the db of the running transaction, so their statements join onCreate's commit
        // or rollback.
        new DBPatternAllocation(context).createTableAndInsertInitialValues(db);
        new DBRanges(context).createTableAndInsertInitialValues(db);
        new DBPatternLabel(context).createTableAndInsertInitialValues(db);
        new SamplePatterns(context).create(db);
    }

    /**
     * The same create-if-absent statement as onCreate, with the table name and column definitions
     * chosen by the caller.
     */
    void createTable(SQLiteDatabase db, String tableName, String[] attributes) {
        db.execSQL("create table if not exists " + tableName + "(" + TextUtils.join(",", attributes) + ")");
    }

    /**
     * Returns true only when the callback finishes without throwing. Any exception is swallowed
     * and gives false, yet finally still ends the transaction (rolling back) and closes the
     * database.
     */
    boolean transaction(Callback callback) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            callback.doJob(db);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            return false;
        } finally {
            db.endTransaction();
            db.close();
        }
        return true;
    }

    public interface Callback {
        void doJob(SQLiteDatabase db);
    }

    boolean insertTransaction(String tableName, ContentValues values) {
        // The row id from insert is discarded; true means only that nothing threw.
        return transaction(db -> db.insert(tableName, null, values));
    }

    boolean updateTransaction(String tableName, ContentValues values, String whereClause) {
        // The updated-row count is discarded, and a null whereClause updates every row.
        return transaction(db -> db.update(tableName, values, whereClause, null));
    }

    /**
     * whereClause is pasted into the SQL text, so string literals must be quoted by the caller.
     * Returns the first matching row's value, or -1 when no row matches, so a stored -1 looks the
     * same as no row.
     */
    int select(String tableName, String attribute, String whereClause) {
        String sqlCmd = "select " + attribute + " from " + tableName + " where " + whereClause + ";";
        Cursor cursor = getReadableDatabase().rawQuery(sqlCmd, null);
        if (cursor.getCount() == 0) {
            cursor.close();
            return -1;
        }
        cursor.moveToFirst();
        int ret = cursor.getInt(cursor.getColumnIndex(attribute));
        cursor.close();
        return ret;
    }

    public interface CallbackSelection {
        void doJob(Cursor cursor);
    }

    /**
     * A null where or order clause is left out. The callback gets the cursor before its first row
     * and must not keep it, because it is closed as soon as the callback returns.
     */
    void select(String tableName, String whereClause, String orderByClause, CallbackSelection callback) {
        StringBuilder sql = new StringBuilder("select * from " + tableName);
        sql.append(whereClause == null ? "" : " where " + whereClause);
        sql.append(orderByClause == null ? "" : " order by " + orderByClause);
        sql.append(";");

        Cursor cursor = getReadableDatabase().rawQuery(sql.toString(), null);
        callback.doJob(cursor);
        cursor.close();
    }

    /**
     * Uses the caller's db so that it can run inside a transaction; an aggregate query yields one
     * row, so the loop reads once and 0 is returned only if no row is read.
     */
    int selectMax(SQLiteDatabase db, String tableName, String attribute) {
        String sqlCmd = "select max(" + attribute + ") from " + tableName + ";";
        Cursor cursor = db.rawQuery(sqlCmd, null);
        int maxVal = 0;
        while (cursor.moveToNext()) {
            maxVal = cursor.getInt(0);
        }
        cursor.close();
        return maxVal;
    }

    /**
     * Same lookup as the int select, but returns null when no row matches.
     */
    String selectString(String tableName, String attribute, String whereClause) {
        String sqlCmd = "select " + attribute + " from " + tableName + " where " + whereClause + ";";
        Cursor cursor = getReadableDatabase().rawQuery(sqlCmd, null);
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        cursor.moveToFirst();
        String ret = cursor.getString(cursor.getColumnIndex(attribute));
        cursor.close();
        return ret;
    }

    /**
     * Takes the column names from a select of the whole table; if columnName is absent it adds an
     * integer column and sets every existing row to defaultValue, for example 0.
     */
    private void addColumnIfDontExist(SQLiteDatabase db, String columnName, String tableName, int defaultValue) {
        String sqlcmd = "select * from " + tableName + ";";
        Cursor cursor = db.rawQuery(sqlcmd, null);
        String[] columnNames = cursor.getColumnNames();
        cursor.close();
        boolean exist = false;
        for (String name : columnNames) {
            if (name.equals(columnName)) {
                exist = true;
                break;
            }
        }
        if (!exist) {
            db.execSQL("alter table " + tableName + " add column " + columnName + " integer;");
            db.execSQL("update " + tableName + " set " + columnName + "=" + defaultValue + ";");
        }
    }

    /**
     * Case-sensitive exact match against every table name in sqlite_master; stops at the first
     * hit.
     */
    public boolean existTable(String tableName) {
        Cursor cursor = this.getReadableDatabase().rawQuery("select name from sqlite_master where type='table';", null);
        boolean ret = false;
        while (cursor.moveToNext()) {
            ret = tableName.equals(cursor.getString(cursor.getColumnIndex("name")));
            if (ret) {
                break;
            }
        }
        cursor.close();
        return ret;
    }

    /**
     * Equal only when both databases hold the same set of create statements as text, ignoring
     * order and repeats; any whitespace or spelling difference makes them unequal.
     */
    public boolean isSameSchemaAs(SQLiteDatabase db) {
        HashSet<String> s1 = new HashSet<>();
        HashSet<String> s2 = new HashSet<>();
        Cursor c1 = this.getReadableDatabase().rawQuery("select sql from sqlite_master where type='table';", null);
        while (c1.moveToNext()) {
            s1.add(c1.getString(c1.getColumnIndex("sql")));
        }
        c1.close();
        Cursor c2 = db.rawQuery("select sql from sqlite_master where type='table';", null);
        while (c2.moveToNext()) {
            s2.add(c2.getString(c2.getColumnIndex("sql")));
        }
        c2.close();

        return s2.containsAll(s1) && s1.containsAll(s2);
    }

    /**
     * DB_VERSION is 1, so no upgrade step runs.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Only on writable connections; foreign_keys is a per-connection setting, so it must be
        // issued on every open.
        if (!db.isReadOnly()) {
            db.execSQL("PRAGMA foreign_keys=ON;");
            db.disableWriteAheadLogging();
        }
    }

}
