/*
 * Lets the user enter a clock time as four digits: hour tens, hour ones, minute tens and minute
 * ones, each set by tapping a button in its own row. show preloads the digits from a minute count.
 * OK converts the digits back to minutes and reports them through Callback if the result is below
 * 24 hours. Subclasses change the layout and how the value is read through getLayoutResId and
 * getInputMinute.
 */
package com.valvirel.watasiha.timereporter2;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class DialogTimePicker {
    interface Callback {
        void onTimeSet(int val);
    }

    private Activity activity;
    private Callback callback;
    protected Dialog dialog;

    public DialogTimePicker(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
        // getLayoutResId is called from this constructor, so an override runs before the
        // subclass's own fields are set and must not depend on them.
        dialog = mView.createDialog(activity, getLayoutResId());
        mView.setDialogPositionBottomAndWidthFull(dialog);
        setListener();
    }

    private void setListener() {
        setListener(R.id.h1, R.id.h1_buttons);
        setListener(R.id.h0, R.id.h0_buttons);
        setListener(R.id.m1, R.id.m1_buttons);
        setListener(R.id.m0, R.id.m0_buttons);

        dialog.findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setValue(0);
            }
        });

        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The digits can form values of 24:00 or more, e.g. 2,4,0,0 gives 1440; such a
                // value is refused with a toast and the dialog stays open.
                if (getInputMinute() < 24 * 60) {
                    callback.onTimeSet(getInputMinute());
                    dialog.dismiss();
                }
                else {
                    Toast.makeText(activity, "should be smaller than 24:00 ", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Splits a minute count into four digits, e.g. 825 gives hour 13 and minute 45, shown as
     * 1,3,4,5.
     */
    private void setValue(int minute) {
        int h = minute / 60;
        TextView h1 =  dialog.findViewById(R.id.h1);
        h1.setText("" + (h / 10));
        TextView h0 = dialog.findViewById(R.id.h0);
        h0.setText("" + (h % 10));
        int m = minute % 60;
        TextView m1 = dialog.findViewById(R.id.m1);
        m1.setText("" + (m / 10));
        TextView m0 = dialog.findViewById(R.id.m0);
        m0.setText("" + (m % 10));
    }

    protected int getInputMinute() {
        // Inverse of setValue: digits 1,3,4,5 give 600+180+40+5 = 825.
        return getValue(R.id.h1) * 10 * 60 + getValue(R.id.h0) * 60 + getValue(R.id.m1) * 10 + getValue(R.id.m0);
    }

    private int getValue(int id) {
        TextView digitView =  dialog.findViewById(id);
        // Each digit view holds text copied from a button label, and parseInt throws if that text
        // is not a number.
        return Integer.parseInt(digitView.getText().toString());
    }

    private void setListener(int tv_id, int layout_id) {
        TextView tv =  dialog.findViewById(tv_id);
        LinearLayout layout = dialog.findViewById(layout_id);
        int count = layout.getChildCount();
        // Each child of the row is cast to Button, and tapping one copies its label into the digit
        // view.
        for (int i = 0 ; i < count; i++) {
            Button button = (Button)layout.getChildAt(i);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tv.setText("" + button.getText());
                }
            });
        }
    }

    public void show(int minute) {
        setValue(minute);
        dialog.show();
    }

    protected int getLayoutResId() {
        return R.layout.dialog_time_picker;
    }
}
