/*
 * Backs up the database by copying its file, found through the open database's path, to the Uri
 * the caller chose.
 */
package com.valvirel.watasiha.timereporter2.backup;

import android.content.Context;
import android.net.Uri;

import com.valvirel.watasiha.timereporter2.database.myDatabase;
import com.valvirel.watasiha.timereporter2.mFile;

public class ExportBackup implements Export {
    @Override
    public boolean write(Context context, myDatabase myDatabase, Uri uri) {
        String originalFile = myDatabase.getReadableDatabase().getPath();

        // The copy helper's boolean becomes the export result unchanged.
        return mFile.getInstance().copy(context, originalFile, uri);
    }
}
