/*
 * Edits one range-and-interval entry in a bottom dialog: a start and end minute of the day, an
 * interval in minutes and a memo. Every edit goes to tempRangeAndInterval. The time fields are
 * picked through DialogTimePicker instances, whose callbacks write the value back and refresh the
 * views. Only OK copies the scratch values into rangeAndInterval and hands that same object to
 * Callback.onOk, so when editing, the caller's object is changed in place. Cancel leaves the
 * edited object untouched.
 */
package com.valvirel.watasiha.timereporter2;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirel.watasiha.timereporter2.Timer.Time;

public class DialogAddOrEditRangeAndInterval {
    private Activity activity;
    private Dialog dialog;
    public interface Callback {
        void onOk(RangeAndInterval ri);
    }
    private Callback callback;
    /**
     * Object returned through the callback: freshly created for a new entry, or the caller's own
     * instance when editing.
     */
    private RangeAndInterval rangeAndInterval;
    /**
     * Working copy that the widgets read and write; it is committed to rangeAndInterval only on a
     * valid OK.
     */
    private RangeAndInterval tempRangeAndInterval;

    public DialogAddOrEditRangeAndInterval(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
        this.dialog = mView.createDialog(activity, R.layout.dialog_range_and_interval);
        mView.setDialogPositionBottomAndWidthFull(dialog);
        setListener();
        rangeAndInterval = new RangeAndInterval();
        // For a new entry the scratch and the result are the same object, since no outside object
        // exists that a cancel would need to preserve.
        tempRangeAndInterval = rangeAndInterval;

        updateView();
    }

    public DialogAddOrEditRangeAndInterval(Activity activity, RangeAndInterval ri, Callback callback) {
        this.activity = activity;
        this.callback = callback;
        this.dialog = mView.createDialog(activity, R.layout.dialog_range_and_interval);
        mView.setDialogPositionBottomAndWidthFull(dialog);
        setListener();
        rangeAndInterval = ri;
        // Start, end, interval and memo are copied into a separate object, so changes made before
        // Cancel never reach the caller's object.
        tempRangeAndInterval = new RangeAndInterval();
        tempRangeAndInterval.setStartMinute(ri.getStartMinute());
        tempRangeAndInterval.setEndMinute(ri.getEndMinute());
        tempRangeAndInterval.setInterval(ri.getInterval());
        tempRangeAndInterval.setMemo(ri.getMemo());

        updateView();
    }

    private void setListener() {
        // Inside these lambdas the local picker named dialog shadows the field, so
        // dialog.show(...) opens the picker, not this dialog.
        dialog.findViewById(R.id.from_button).setOnClickListener((v)-> {
            DialogTimePicker dialog = new DialogTimePicker(activity, new DialogTimePicker.Callback() {
                @Override
                public void onTimeSet(int val) {
                    tempRangeAndInterval.setStartMinute(val);
                    // Raising the start past the end drags the end along, so the pair stays
                    // ordered; e.g. end 510 (8:30) and new start 540 (9:00) gives end 540.
                    if (tempRangeAndInterval.getEndMinute() < tempRangeAndInterval.getStartMinute()) {
                        tempRangeAndInterval.setEndMinute(tempRangeAndInterval.getStartMinute());
                    }
                    updateView();
                }
            });
            dialog.show(tempRangeAndInterval.getStartMinute());
        });

        dialog.findViewById(R.id.to_button).setOnClickListener((v)-> {
            DialogTimePicker dialog = new DialogTimePicker(activity, new DialogTimePicker.Callback() {
                @Override
                public void onTimeSet(int val) {
                    // Unlike the start button, this keeps an end that lies before the start;
                    // validInput rejects it only when OK is pressed.
                    tempRangeAndInterval.setEndMinute(val);
                    updateView();
                }
            });
            dialog.show(tempRangeAndInterval.getEndMinute());
        });

        dialog.findViewById(R.id.interval_button).setOnClickListener((v)-> {
            DialogTimePicker dialog = new DialogTimePicker(activity, new DialogTimePicker.Callback() {
                @Override
                public void onTimeSet(int val) {
                    // A picked 00:00 is stored as 1, so an interval set here is at least one
                    // minute.
                    int interval = (val == 0) ? 1 : val;
                    tempRangeAndInterval.setInterval(interval);
                    updateView();
                }
            });
            dialog.show(tempRangeAndInterval.getInterval());
        });

        dialog.findViewById(R.id.cancel).setOnClickListener((v)-> {
            dialog.dismiss();
        });

        dialog.findViewById(R.id.ok).setOnClickListener((v)-> {
            if (validInput()) {
                // The interval area is hidden for a zero-length range, so the interval is reset to
                // 1 rather than keeping a value the user cannot see.
                if (tempRangeAndInterval.getEndMinute() == tempRangeAndInterval.getStartMinute()) {
                    tempRangeAndInterval.setInterval(1);
                }
                // Fields are copied instead of replacing the object, so the reference the caller
                // holds and the one passed to onOk both see the update.
                rangeAndInterval.setStartMinute(tempRangeAndInterval.getStartMinute());
                rangeAndInterval.setEndMinute(tempRangeAndInterval.getEndMinute());
                rangeAndInterval.setInterval(tempRangeAndInterval.getInterval());
                rangeAndInterval.setMemo(tempRangeAndInterval.getMemo());
                callback.onOk(rangeAndInterval);
                dialog.dismiss();
            }
            else {
                Toast.makeText(activity, R.string.invalid_time_input, Toast.LENGTH_LONG).show();
            }
        });

        EditText memo = dialog.findViewById(R.id.memo);
        memo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Also runs for the programmatic setText in updateView, which keeps the counter
                // and the scratch memo in step with what is shown.
                updateMemoCount(editable.length());
                tempRangeAndInterval.setMemo(editable.toString());
            }
        });

        LinearLayout shifterLayout = dialog.findViewById(R.id.range_shifter);
        Button shifterLauncher = dialog.findViewById(R.id.shifter_launcher);
        shifterLauncher.setOnClickListener((v)-> {
            shifterLauncher.setVisibility(View.GONE);
            shifterLayout.setVisibility(View.VISIBLE);
        });

        dialog.findViewById(R.id.m1).setOnClickListener((v)-> {
            shiftRangeIfPossible(-1);
        });
        dialog.findViewById(R.id.m10).setOnClickListener((v)-> {
            shiftRangeIfPossible(-10);
        });
        dialog.findViewById(R.id.m60).setOnClickListener((v)-> {
            shiftRangeIfPossible(-60);
        });

        dialog.findViewById(R.id.p1).setOnClickListener((v)-> {
            shiftRangeIfPossible(1);
        });
        dialog.findViewById(R.id.p10).setOnClickListener((v)-> {
            shiftRangeIfPossible(10);
        });
        dialog.findViewById(R.id.p60).setOnClickListener((v)-> {
            shiftRangeIfPossible(60);
        });

        // The shift buttons start hidden behind the launcher; one tap on the launcher shows them
        // for the rest of this dialog's life.
        shifterLauncher.setVisibility(View.VISIBLE);
        shifterLayout.setVisibility(View.GONE);
    }

    /**
     * Moves both ends by shift minutes only if both stay inside one day, 0 to 1439; e.g. start 10
     * and end 30 with shift -60 gives newStart -50, so nothing changes. Only the range texts are
     * refreshed, which leaves the memo field alone.
     */
    private void shiftRangeIfPossible(int shift) {
        int newStart = tempRangeAndInterval.getStartMinute() + shift;
        int newEnd = tempRangeAndInterval.getEndMinute() + shift;
        if (newStart < 0 || newEnd >= 24 * 60) {
            return;
        }
        tempRangeAndInterval.shift(shift);
        updateRangeView();
    }

    void show() {
        dialog.show();
    }

    private void updateRangeView() {
        TextView from = dialog.findViewById(R.id.from);
        from.setText(Time.toHourMinute(tempRangeAndInterval.getStartMinute()));
        TextView to = dialog.findViewById(R.id.to);
        to.setText(Time.toHourMinute(tempRangeAndInterval.getEndMinute()));
    }

    private void updateView() {
        updateRangeView();
        TextView interval = dialog.findViewById(R.id.interval);
        interval.setText("" + tempRangeAndInterval.getInterval());
        EditText memo = dialog.findViewById(R.id.memo);
        // Setting the text triggers the memo watcher, which writes the same text back to the
        // scratch memo and updates the length counter.
        memo.setText(tempRangeAndInterval.getMemo());

        updateIntervalViewsVisibility();
    }

    /**
     * The interval field is hidden when start equals end, matching the reset of the interval to 1
     * that OK applies to such ranges.
     */
    private void updateIntervalViewsVisibility() {
        View intervalArea = dialog.findViewById(R.id.interval_layout);
        if (tempRangeAndInterval.getStartMinute() == tempRangeAndInterval.getEndMinute()) {
            intervalArea.setVisibility(View.GONE);
        }
        else {
            intervalArea.setVisibility(View.VISIBLE);
        }
    }

    private void updateMemoCount(int length) {
        TextView tv = dialog.findViewById(R.id.memo_length);
        tv.setText(length + "/100");
    }

    /**
     * Only the order is checked, so an equal start and end counts as valid.
     */
    private boolean validInput() {
        return tempRangeAndInterval.getStartMinute() <= tempRangeAndInterval.getEndMinute();
    }
}
