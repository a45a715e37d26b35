/*
 * Checks that the backup menu writes the app's database to a document the user picks and restores
 * it from one, and that restore turns away files that are not the app's database. A content
 * provider serving files from the cache folder answers the document picks, so each test writes or
 * reads those files directly and compares them with the live database.
 */
package com.valvirel.watasiha.timereporter2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.widget.PopupMenu;

import com.valvirel.watasiha.timereporter2.backup.ExportIntentService;
import com.valvirel.watasiha.timereporter2.database.DBPatternLabel;
import com.valvirel.watasiha.timereporter2.database.myDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

public class BackupTest extends AppTestBase {

    /**
     * The document provider the user picks files from: files in the app's cache folder. Like some
     * providers, it truncates a file only when the mode asks for it with "t".
     */
    public static class Documents extends ContentProvider {
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            File file = new File(getContext().getCacheDir(), uri.getLastPathSegment());
            // parseMode sets the truncate flag for a plain "w" too, so the flag is masked off
            // unless "t" was asked for; a "w" write then overwrites in place and leaves any longer
            // tail of the old file.
            int truncate = mode.contains("t") ? 0 : ParcelFileDescriptor.MODE_TRUNCATE;
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode) & ~truncate);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private MainActivity main;

    /**
     * Registers the provider under the authority that pick puts in its URIs, with the clock at
     * 08:10 on the Thursday, before the main screen opens.
     */
    private MainActivity start() {
        setNow(THURSDAY, 8, 10);
        Robolectric.setupContentProvider(Documents.class, "documents.test");
        return main = launchMain();
    }

    /** Picks a menu item of the backup button, then the document the user chooses. */
    private void pick(int item, String document) {
        click(main, R.id.backup);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        // The menu item has asked for a document; answering with RESULT_OK hands the screen a URI
        // naming a file in the cache folder, and idle runs what the result posted.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://documents.test/" + document)));
        idle();
    }

    private long patterns() {
        return new DBPatternLabel(app).selectList().size();
    }

    @Test
    public void backupIsWrittenAndRestored() throws Exception {
        start();
        File backup = new File(app.getCacheDir(), "backup.db");
        // A 1 MiB file is already there, so the length check below passes only if export drops the
        // old bytes; written with a plain "w", the file would keep at least 1 MiB.
        try (FileOutputStream older = new FileOutputStream(backup)) {
            older.write(new byte[1 << 20]);
        }
        pick(R.id.create, "backup.db");
        // The screen starts the export service with this intent, but Robolectric does not run it,
        // so the test builds the service from that intent and handles it on this thread.
        Intent export = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(ExportIntentService.class, export).create().handleIntent();
        idle();
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        assertEquals(new File(myDatabase.getInstance(app).getReadableDatabase().getPath()).length(), backup.length());
        SQLiteDatabase copy = SQLiteDatabase.openDatabase(backup.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Four label rows, one for each pattern seeded on first start.
        assertEquals(4, DatabaseUtils.queryNumEntries(copy, "labels"));
        copy.close();

        // A fifth pattern made after the backup shows whether restore replaced the data: the count
        // must fall back to four.
        new DBPatternLabel(app).createTransaction("Extra");
        assertEquals(5, patterns());
        pick(R.id.restore, "backup.db");
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        // A successful restore also finishes the main screen.
        assertTrue(main.isFinishing());
        assertEquals(4, patterns());
    }

    @Test
    public void restoreRefusesAFileThatIsNotTheAppsDatabase() throws Exception {
        start();
        // A valid SQLite file without the app's tables is refused, and so is a plain text file
        // below; either way the data stays and the main screen stays open.
        SQLiteDatabase other = SQLiteDatabase.openOrCreateDatabase(new File(app.getCacheDir(), "other.db"), null);
        other.execSQL("create table notes(text text)");
        other.close();
        pick(R.id.restore, "other.db");
        assertEquals("Failed", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        assertEquals(4, patterns());

        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "notes.txt"))) {
            out.write("not a database".getBytes(StandardCharsets.UTF_8));
        }
        pick(R.id.restore, "notes.txt");
        assertEquals("Failed", ShadowToast.getTextOfLatestToast());
        assertEquals(4, patterns());
    }
}
