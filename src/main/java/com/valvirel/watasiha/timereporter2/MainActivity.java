/*
 * Main screen of the timer app: it shows the current pattern, its ranges and the notification
 * settings, and starts, stops and binds to TimerService. Clicks go to ControllerForMain, which
 * calls back into the package-private show and set methods here to refresh the views. The service
 * is bound in onResume only while TimerService.isAlive is set, and unbound in onPause. While
 * bound, timerService holds the service, and the service gets this activity through
 * setMainActivity. The backup menu opens the system document pickers, and their results go to the
 * export service or to LoadBackup.
 */
package com.valvirel.watasiha.timereporter2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.valvirel.watasiha.timereporter2.Timer.TimerService;
import com.valvirel.watasiha.timereporter2.backup.ExportIntentService;
import com.valvirel.watasiha.timereporter2.backup.LoadBackup;
import com.valvirel.watasiha.timereporter2.database.myDatabase;
import com.valvirel.watasiha.timereporter2.database.myPreferences;

import java.util.List;
import java.util.Set;

public class MainActivity extends AdActivity {
    /**
     * True from the moment a bind is requested until unbindService runs, so it can be true while
     * timerService is still null.
     */
    private boolean mBound = false;

    /**
     * Rebuilt by startService and onResume, and used by bindService as the intent to bind with.
     */
    private Intent serviceIntent;
    /**
     * Set when the connection arrives and cleared on pause, disconnect and stop, so every use must
     * check it for null.
     */
    private TimerService timerService;
    private ControllerForMain controllerForMain;
    private SettingsAudioStream settingsAudioStream;
    private View settingsMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        checkIgnoringBatteryOptimizations();
        initializeComponents();
        setListener();
        hideActionBar();
        showReviewingDialogIfElapsed14DaysSinceFirstInstallAndNotYetShown();
    }

    private void checkIgnoringBatteryOptimizations() {
        // The battery optimization exemption API exists from API level 23, so older devices skip
        // the check.
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        PowerManager powerManager=getSystemService(PowerManager.class);
        boolean isIgnoring = powerManager.isIgnoringBatteryOptimizations(getPackageName());
        // The system request screen opens on each onCreate for as long as the app is not exempted.
        if (!isIgnoring) {
            startActivity(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + getPackageName())));
        }
    }

    private void initializeComponents() {
        controllerForMain = new ControllerForMain(this);
        controllerForMain.setTurnToEnableAll();
        controllerForMain.setNotificationSettings();
        // The supplier reads the field on each call, so SettingsAudioStream sees the service as it
        // is bound and unbound, and gets null while unbound.
        settingsAudioStream = new SettingsAudioStream(this, () -> timerService, findViewById(R.id.audio_stream_contents));
        settingsAudioStream.loadValues();
        settingsMore = findViewById(R.id.settings_more);
        // The extra settings start collapsed, and the settingsSwitch click listener toggles them.
        settingsMore.setVisibility(View.GONE);
    }

    private void hideActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    private void setListener() {
        findViewById(R.id.pattern_list).setOnClickListener(view -> controllerForMain.transferToPatternList());
        findViewById(R.id.allocatePattern).setOnClickListener(view -> controllerForMain.transferToPatternAllocator());
        findViewById(R.id.edit_current_pattern).setOnClickListener(view -> controllerForMain.transferToPatternEditor());
        // These listeners also fire when setNotificationState or setTurnToEnableAllCheckedState
        // change a box from code, so those updates also reach the controller.
        getTurnToEnableAllView().setOnCheckedChangeListener((buttonView, isChecked) -> controllerForMain.updateTurnToEnableAllState(isChecked));
        getVibView().setOnCheckedChangeListener((buttonView, isChecked) -> controllerForMain.updateVibState(getVibView()));
        getTTSView().setOnCheckedChangeListener((buttonView, isChecked) -> controllerForMain.updateTTSState(getTTSView()));
        getSoundView().setOnCheckedChangeListener((buttonView, isChecked) -> controllerForMain.updateSoundState(getSoundView()));
        getAudioFocusView().setOnCheckedChangeListener((buttonView, isChecked) -> {
                controllerForMain.updateAudioFocusState(getAudioFocusView());
                // The change also goes straight to a running service; with no service bound, only
                // the stored state is updated.
                if(timerService!=null) {
                    timerService.enableAudioFocus(isChecked);
                }
        });
        findViewById(R.id.audioFocusHelp).setOnClickListener(view -> showAudioFocusHelp());
        settingsAudioStream.setListeners();
        findViewById(R.id.settingsSwitch).setOnClickListener((view)-> {
                    // Only VISIBLE and GONE are toggled; any other visibility leaves the panel as
                    // it is.
                    switch (settingsMore.getVisibility()) {
                        case View.VISIBLE :
                            settingsMore.setVisibility(View.GONE);
                            break;
                        case View.GONE:
                            settingsMore.setVisibility(View.VISIBLE);
                            break;
                    }
                });
        findViewById(R.id.backup).setOnClickListener((view) -> {
            PopupMenu popupMenu = new PopupMenu(this, view);
            popupMenu.getMenuInflater().inflate(R.menu.backup_menu, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(menuItem -> {
                if (menuItem.getItemId() == R.id.create) {
                    launchCreateBackup();
                } else if (menuItem.getItemId() == R.id.restore) {
                    launchLoadBackup();
                }
                return false;
            });
            popupMenu.show();
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // The service is released on every pause, so it never calls back into an activity that is
        // not in the foreground.
        if (mBound) this.unbindService();
        timerService = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the controller first; the binding that follows only happens when the service
        // is already running.
        controllerForMain.onActivityResume();

        // The intent is built again here because startService may not have run in this activity
        // instance.
        if (TimerService.isAlive) {
            serviceIntent = new Intent(this, TimerService.class);
            this.bindService();
        }
    }

    void startService() {
        serviceIntent = new Intent(this, TimerService.class);
        // The "operation" extra set to "start" is what marks this as a start request for the
        // service.
        serviceIntent.putExtra("operation", "start");
        // From API 26 a background app must use startForegroundService, and the service must then
        // call startForeground soon after.
        if (Build.VERSION.SDK_INT < 26) {
            startService(serviceIntent);
        } else {
            startForegroundService(serviceIntent);
        }
    }

    void bindService() {
        // Bound from the request on, so a pause before the connection arrives still unbinds.
        mBound = bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Once connected, the service is told about this activity, and the controller reloads the view
     * state from it.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            TimerService.LocalBinder binder = (TimerService.LocalBinder) service;
            timerService = binder.getService();
            mBound = true;
            timerService.setMainActivity(MainActivity.this);
            controllerForMain.setViewsCurrentState();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // The binding stays until unbindService, and the system connects it again.
            timerService = null;
        }
    };

    /**
     * Service-side callbacks are forwarded to the controller, which decides how to redraw.
     */
    public void onNextTimeChanged() {
        controllerForMain.onNextTimeChanged();
    }

    public void onDateChanged() {
        controllerForMain.onDateChanged();
    }

    void showNextNotifyingTimeIfBound() {
        // A true mBound does not mean the connection has arrived yet, so showNextNotifyingTime
        // still checks for null.
        if (mBound) {
            this.showNextNotifyingTime();
        }
    }

    public void showNextNotifyingTime() {
        if (timerService == null) {
            return;
        }
        String nextNotifyingTime = timerService.getNextNotifyingTime();
        TextView textView = findViewById(R.id.next);
        textView.setText(getString(R.string.next) + " " + nextNotifyingTime);
    }

    /**
     * Unbinds first so the service drops its activity reference, then stops it through the local
     * reference, which is cleared last.
     */
    void cancelAlarmAndStopService() {
        if (timerService == null) return;
        unbindService();
        timerService.cancelAlarmAndStopService();
        timerService = null;
    }

    void clearNextNotifyingTime() {
        TextView textView = findViewById(R.id.next);
        textView.setText(R.string.tap_start_to_run);
    }

    /**
     * Guarded by mBound so a second call does nothing instead of unbinding twice.
     */
    private void unbindService() {
        if (mBound) {
            this.unbindService(mConnection);
            mBound = false;
            // Detaching the activity keeps the service from calling a paused or stopped screen.
            if (timerService != null) timerService.setMainActivity(null);
        }
    }

    void setButton() {
        // The button label and click action follow the static isAlive flag: Stop while the service
        // runs, Start otherwise.
        if (TimerService.isAlive) {
            setButtonStop();
        } else {
            setButtonStart();
        }

    }

    void setButtonStart() {
        Button button = findViewById(R.id.start_stop);
        button.setText(R.string.start);
        button.setOnClickListener(view -> controllerForMain.start());
    }

    void setButtonStop() {
        Button button = findViewById(R.id.start_stop);
        button.setText(R.string.stop);
        button.setOnClickListener(view -> controllerForMain.stop());
    }

    void showPatternName(String name) {
        TextView textView = findViewById(R.id.patternName);
        textView.setText(name);
    }

    /**
     * A range is drawn at 20 bold only if it is enabled and also in the given set; every other row
     * is reset to 16 normal. The casts rely on each child being a checkbox built by getView, with
     * its range as the tag.
     */
    void emphasizeRanges(Set<RangeAndInterval> enabledRanges) {
        LinearLayout linearLayout = findViewById(R.id.ranges);
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            TextView textView = (TextView) linearLayout.getChildAt(i);
            RangeAndInterval range = (RangeAndInterval) textView.getTag();
            if (range.isEnabled() && enabledRanges.contains(range)) {
                textView.setTextSize(20);
                textView.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                textView.setTextSize(16);
                textView.setTypeface(Typeface.DEFAULT);
            }
        }
    }

    void showRanges(List<RangeAndInterval> rangeAndIntervals) {
        LinearLayout linearLayout = findViewById(R.id.ranges);
        // Rebuilds all the rows from scratch, so the display always matches the list passed in.
        linearLayout.removeAllViews();
        for (RangeAndInterval rangeAndInterval : rangeAndIntervals) {
            linearLayout.addView(this.getView(rangeAndInterval));
        }
    }

    private View getView(RangeAndInterval rangeAndInterval) {
        CheckBox checkbox = new CheckBox(this);
        checkbox.setText(rangeAndInterval.toString());
        checkbox.setTag(rangeAndInterval);
        // The state is set before the listener is attached, so building a row does not report a
        // change to the controller.
        checkbox.setChecked(rangeAndInterval.isEnabled());
        checkbox.setSingleLine(true);
        checkbox.setEllipsize(TextUtils.TruncateAt.END);
        checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> controllerForMain.updateEnabled(rangeAndInterval, isChecked));
        return checkbox;
    }

    /**
     * Passing true hides the checkbox and false shows it.
     */
    void setTurnToEnableAllViewVisibility(boolean setTo) {
        if (setTo) {
            getTurnToEnableAllView().setVisibility(View.GONE);
        } else {
            getTurnToEnableAllView().setVisibility(View.VISIBLE);
        }
    }

    void setTurnToEnableAllCheckedState(boolean b) {
        getTurnToEnableAllView().setChecked(b);
    }

    private CheckBox getTurnToEnableAllView() {
        return findViewById(R.id.turn_on_all_when_date_changed);
    }

    void restartIfTimerStateIsOn() {
        if(timerService!=null) timerService.restartIfTimerStateIsOn();
    }

    /**
     * Changing a box fires its listener only when its state really changes. The audio focus box
     * gets no color because its text is never grayed.
     */
    void setNotificationState(boolean soundChecked, boolean ttsChecked, boolean vibChecked,boolean audioFocusChecked) {
        getSoundView().setChecked(soundChecked);
        getTTSView().setChecked(ttsChecked);
        getVibView().setChecked(vibChecked);
        getAudioFocusView().setChecked(audioFocusChecked);
        setColor(getSoundView());
        setColor(getTTSView());
        setColor(getVibView());
    }

    private CheckBox getTTSView() {
        return findViewById(R.id.tts);
    }

    private CheckBox getVibView() {
        return findViewById(R.id.vib);
    }

    private CheckBox getSoundView() {
        return findViewById(R.id.sound);
    }

    private CheckBox getAudioFocusView() {
        return findViewById(R.id.audioFocus);
    }

    void setColor(CheckBox checkBox) {
        // The boolean becomes index 0 or 1 into the array, giving light gray or opaque black for
        // the text and the top icon.
        int index = Util.toInt(checkBox.isChecked());
        int grays[] = {0xffcccccc, 0xff000000};
        int color = grays[index];
        checkBox.setTextColor(color);

        // change drawableTop color
        Drawable[] drawables = checkBox.getCompoundDrawables();
        // Index 1 of the compound drawables is the top one, and a box may have no top icon.
        if (drawables[1] != null) {
            drawables[1].setTint(color);
        }
    }

    void showTTSManual() {
        new AlertDialog.Builder(this).setMessage(R.string.tts_manual)
                .setPositiveButton("OK", (dialog, which) -> dialog.dismiss())
                .create()
                .show();
    }

    void showAudioFocusHelp(){
        new AlertDialog.Builder(this).setTitle(R.string.audioFocus).setMessage(R.string.audio_focus_help)
                .setPositiveButton("OK",(dialog,which)->dialog.dismiss())
                .create()
                .show();
    }

    /**
     * The flag is written as soon as the review is requested, so the dialog is tried at most once.
     * Since the test is greater than 14, at 14 elapsed days nothing happens, and at 15 the dialog
     * is shown.
     */
    private void showReviewingDialogIfElapsed14DaysSinceFirstInstallAndNotYetShown() {
        myPreferences preferences=new myPreferences();
        if(!preferences.readHaveIARDialogShown(this)) {
            long elapsedDays=Util.getElapsedDaysSinceFirstInstall(this);
            if(elapsedDays>14) {
                showReviewingDialog();
                preferences.writeHaveIARDialogShown(this);
            }
        }
    }

    private void showReviewingDialog() {
        ReviewManager manager = ReviewManagerFactory.create(this);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        // If fetching the review info fails, nothing is shown and no error is reported.
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    ReviewInfo reviewInfo = task.getResult();
                    Task<Void> flow = manager.launchReviewFlow(MainActivity.this, reviewInfo);
                    flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {}
                    });
                }
            }
        });
    }

    /**
     * The launchers are registered as fields because registerForActivityResult must be called
     * before the activity is started.
     */
    private ActivityResultLauncher<String> startCreateBackup=registerForActivityResult(
            new ActivityResultContracts.CreateDocument(),
            this::createBackup);

    private ActivityResultLauncher<String> startLoadBackup=registerForActivityResult(
            new ActivityResultContracts.GetContent(),
            this ::loadBackupFile);

    private void launchCreateBackup() {
        // Suggests the app name plus ".db" as the file name in the document creator.
        startCreateBackup.launch(getString(R.string.app_name)+".db");
    }

    private void launchLoadBackup() {
        // Any MIME type may be picked as a backup to restore.
        startLoadBackup.launch("*/*");
    }

    /**
     * Hands the chosen location to the export service, which writes the backup off the UI thread.
     */
    private void createBackup(Uri uri) {
        ExportIntentService.startActionCreateBackup(this, uri);
    }

    private void loadBackupFile(Uri uri) {
        myDatabase db=myDatabase.getInstance(this);
        new LoadBackup().execute(this, uri, db, new LoadBackup.Callback() {
            @Override
            public void onSuccess() {
                Toast.makeText(MainActivity.this, R.string.success, Toast.LENGTH_SHORT).show();
                // Opens and closes a writable and then a readable handle on the restored database,
                // then closes this screen.
                SQLiteDatabase writeable = db.getWritableDatabase();
                writeable.close();
                SQLiteDatabase readable = db.getReadableDatabase();
                readable.close();
                finish();
            }

            @Override
            public void onFail() {
                Toast.makeText(MainActivity.this, R.string.fail, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
