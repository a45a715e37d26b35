/*
 * Screen for editing a named pattern of ranges; it hands every user action to ControllerForEdit
 * and offers methods for showing the name and the range rows. Each row is tagged with its
 * RangeAndInterval, so a later repaint can find it by object identity. The controller loads from
 * the launching intent at creation and saves in the pause hook inherited from BindServiceActivity.
 */
package com.valvirel.watasiha.timereporter2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import java.util.List;

public class EditingActivity extends BindServiceActivity {

    private ControllerForEdit controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editing);
        controller = new ControllerForEdit(this);
        setListener();
        hideActionBar();
        // Loading comes last, so the layout and listeners exist before any view is filled.
        controller.load(getIntent());
    }

    void setName(String name) {
        ((TextView)findViewById(R.id.patternName)).setText(name);
    }

    String getName() {
        return ((TextView)findViewById(R.id.patternName)).getText().toString();
    }

    private void hideActionBar() {
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.hide();
        }
    }

    private void setListener() {
        findViewById(R.id.shift_all_ranges).setOnClickListener(v -> {controller.shiftAllRanges();});
        findViewById(R.id.add_range).setOnClickListener(v -> {controller.addRange();});
        findViewById(R.id.back).setOnClickListener(v -> {finish();});
    }

    /**
     * Finds the row whose tag is this exact object (a reference comparison, not equals) and
     * refreshes only its label; an object with no row is ignored.
     */
    void repaintRange(RangeAndInterval ri) {
        LinearLayout ranges = findViewById(R.id.ranges);
        for (int i = 0 ; i < ranges.getChildCount(); i++) {
            // The cast holds because every row added by repaintRanges is the LinearLayout built in
            // createRangeView.
            LinearLayout child = (LinearLayout) ranges.getChildAt(i);
            if (ri != child.getTag()) {
                continue;
            }
            TextView interval = child.findViewById(R.id.range_interval);
            interval.setText(ri.toString());
            return;
        }
    }

    void repaintRanges(List<RangeAndInterval> rangeAndIntervals) {
        LinearLayout ranges = findViewById(R.id.ranges);
        // All rows are rebuilt from the list, so list order becomes display order and the old rows
        // and their listeners are dropped.
        ranges.removeAllViews();
        for (RangeAndInterval ri : rangeAndIntervals) {
            View item = createRangeView(ri);
            ranges.addView(item);
        }
    }

    private View createRangeView(RangeAndInterval ri) {
        LinearLayout row = new LinearLayout(this);
        // The tag ties the row to its entry so that repaintRange can find it.
        row.setTag(ri);
        View.inflate(this, R.layout.range_interval, row);

        CheckBox intervalView = row.findViewById(R.id.range_interval);
        intervalView.setText(ri.toString());
        // The checked state is set before the listener is attached, so filling the row does not
        // call updateEnabled.
        intervalView.setChecked(ri.isEnabled());
        intervalView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                controller.updateEnabled(ri, isChecked);
            }
        });

        View edit = row.findViewById(R.id.edit);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.edit(ri);
            }
        });

        View delete = row.findViewById(R.id.delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete(ri);
            }
        });

        return row;
    }

    /**
     * Asks for confirmation, showing the entry text; only the positive button calls
     * controller.remove.
     */
    private void delete(RangeAndInterval ri) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.delete)
                .setMessage(ri.toString())
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        controller.remove(ri);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
    }

    @Override
    protected void onPauseBeforeUnbindingService() {
        // Pending edits are written here whenever the base class runs this pause hook.
        controller.save();
    }
}
