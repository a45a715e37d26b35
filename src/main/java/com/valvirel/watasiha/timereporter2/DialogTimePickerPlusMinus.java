/*
 * The same time picker with a sign chosen from a RadioGroup; it returns negative minutes unless
 * the plus button is checked.
 */
package com.valvirel.watasiha.timereporter2;

import android.app.Activity;
import android.widget.RadioGroup;

public class DialogTimePickerPlusMinus extends DialogTimePicker {
    public DialogTimePickerPlusMinus(Activity activity, Callback callback) {
        super(activity, callback);
    }

    @Override
    protected int getInputMinute() {
        RadioGroup rg = dialog.findViewById(R.id.sign);
        int id = rg.getCheckedRadioButtonId();
        // Any id other than plus, including none checked, gives -1; minus with 01:30 returns -90,
        // which always passes the parent's below-1440 check.
        int sign = id == R.id.plus ? 1 : -1;
        return sign * super.getInputMinute();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dialog_time_picker_plus_minus;
    }
}
