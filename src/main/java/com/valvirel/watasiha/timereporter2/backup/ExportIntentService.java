/*
 * Runs a database backup on the IntentService worker thread while a foreground notification shows
 * its progress. A caller invokes startActionCreateBackup, which stores the target Uri in a static
 * field and sends a CREATE_BACKUP intent. onHandleIntent then passes an ExportBackup to
 * handleActionExport, which writes through it, posts a toast and updates the notification with the
 * outcome. The Uri, the notification title and the result string are shared fields across these
 * steps, so the Uri must be set before the intent is handled.
 */
package com.valvirel.watasiha.timereporter2.backup;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import com.valvirel.watasiha.timereporter2.R;
import com.valvirel.watasiha.timereporter2.database.myDatabase;

public class ExportIntentService extends IntentService {
    private static final String ACTION_CREATE_BACKUP = "com.valvirel.watasiha.timereporter2.database.action.CREATE_BACKUP";
    private static final String EXTRA_PARAM = "com.valvirel.watasiha.timereporter2.database.extra.PARAM";

    private Handler mHandler;
    private static Uri uri;
    private myNotification myNotification;

    @Override
    public void onCreate () {
        super.onCreate();
        // Built in onCreate on the main thread, so toasts posted from the worker thread in
        // onHandleIntent run on the UI thread.
        mHandler = new Handler();

        // Constructing myNotification moves this service into the foreground at once.
        myNotification = new myNotification(this);
    }

    public ExportIntentService() {
        super("ExportIntentService");
    }

    /**
     * Starts this service to back up the database to the given Uri. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startActionCreateBackup(Context context, Uri uri) {
        // The Uri goes through this static field instead of an intent extra, so a later call made
        // before handling replaces the pending target.
        ExportIntentService.uri = uri;

        Intent intent = new Intent(context, ExportIntentService.class);
        intent.setAction(ACTION_CREATE_BACKUP);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent == null) return;

        if (ACTION_CREATE_BACKUP.equals(intent.getAction())) {
            notificationTitle = getString(R.string.backup);
            handleActionExport(new ExportBackup());
        }
    }

    private String notificationTitle;
    private String result;
    private void handleActionExport(Export exporter) {

        myNotification.notify(notificationTitle, getString(R.string.processing));
        // With no Uri set, only the processing notice is shown and result keeps its earlier value.
        if (exporter == null || uri == null) return;

        if (exporter.write(this, myDatabase.getInstance(this), uri)) {
            toast(getString(R.string.success));
            result = getString(R.string.success);
        } else {
            toast(getString(R.string.fail));
            result = getString(R.string.fail);
        }

        myNotification.notify(notificationTitle, result);
        // Clearing the Uri means a repeated intent with no new start call shows only the
        // processing notice.
        uri = null;
    }

    private void toast(final CharSequence text) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getBaseContext(), text, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reposts the last title and result as the service ends.
        myNotification.notify(notificationTitle, result);
    }
}
