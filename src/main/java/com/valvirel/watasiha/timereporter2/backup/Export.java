/*
 * Contract for writing the app's database to a destination Uri, where the boolean reports whether
 * the write succeeded.
 */
package com.valvirel.watasiha.timereporter2.backup;

import android.content.Context;
import android.net.Uri;

import com.valvirel.watasiha.timereporter2.database.myDatabase;

public interface Export {
    boolean write(Context context, myDatabase myDatabase, Uri uri);
}
