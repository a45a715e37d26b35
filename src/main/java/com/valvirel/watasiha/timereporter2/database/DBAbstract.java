/*
 * Base for table helpers. A subclass names its table and column definitions.
 * createTableAndInsertInitialValues creates the table through the shared myDatabase instance, then
 * runs the subclass's seeding hook, which does nothing unless overridden, on the same
 * SQLiteDatabase.
 */
package com.valvirel.watasiha.timereporter2.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public abstract class DBAbstract {
    protected Context context;
    DBAbstract(Context context) {
        this.context = context;
    }

    abstract String getTable();
    abstract String [] getAttributes();

    void createTableAndInsertInitialValues(SQLiteDatabase db) {
        createTable(db);
        insertInitialValue(db);
    }

    private void createTable(SQLiteDatabase db) {
        myDatabase.getInstance(this.context).createTable(db, getTable(), getAttributes());
    }

    void insertInitialValue(SQLiteDatabase db) {
    }

    protected myDatabase getDB() {
        return myDatabase.getInstance(context);
    }
}
