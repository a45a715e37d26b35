/*
 * Restores the database from a backup Uri in three steps. It copies the Uri into a file beside the
 * live one with a temp suffix, checks that this copy's schema matches the live database, then
 * copies it over the live file. The callback learns the outcome. Afterwards the databases
 * directory and the live path are handed to the delete helper.
 */
package com.valvirel.watasiha.timereporter2.backup;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.valvirel.watasiha.timereporter2.database.myDatabase;
import com.valvirel.watasiha.timereporter2.mFile;

public class LoadBackup {
    public void execute(Context context, Uri uri, myDatabase db, Callback callback) {
        // && stops at the first failing step, so a copy with the wrong schema never overwrites the
        // live file.
        if(createTempFile(context, uri, db) && checkSchema(db) && copyTempToGenuine(db)){
            callback.onSuccess();
        }else{
            callback.onFail();
        }
        // The regex cuts the temp path after databases/, e.g. x/databases/main.dbtemp becomes
        // x/databases/.
        mFile.getInstance().deleteFilesInDirectory(
                getTempPath(db).replaceAll("databases/.*", "databases/"),
                getGenuinePath(db)
        );
    }

    private String getGenuinePath(myDatabase db) {
        return db.getReadableDatabase().getPath();
    }

    private String getTempPath(myDatabase db) {
        // The temp file sits next to the live one, e.g. main.db gives main.dbtemp.
        return getGenuinePath(db) + "temp";
    }

    private boolean createTempFile(Context context, Uri uri, myDatabase db) {
        return mFile.getInstance().copy(context, uri, getTempPath(db));
    }

    private boolean checkSchema(myDatabase subject) {
        return subject.isSameSchemaAs(SQLiteDatabase.openOrCreateDatabase(getTempPath(subject), null));
    }

    private boolean copyTempToGenuine(myDatabase db) {
        return mFile.getInstance().copy(getTempPath(db), getGenuinePath(db));
    }

    public interface Callback {
        void onSuccess();
        void onFail();
    }
}
