/*
 * Shows one spinner per weekday for choosing the pattern that day uses, and writes each choice
 * through ControllerForAllocation as soon as it is picked. All spinners share one adapter over the
 * controller's pattern list, so a position means the same pattern in each. A further spinner and
 * button apply one pattern to all days after a confirmation dialog. A per-day edit button opens
 * the selected pattern in the editor through the controller.
 */
package com.valvirel.watasiha.timereporter2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;

import java.util.List;

public class PatternAllocatingActivity extends BindServiceActivity{

    private ControllerForAllocation controller;
    /**
     * Ordered Sunday to Saturday, so index i stands for weekday i + 1 here and for the edit
     * buttons below.
     */
    private final int[] spinnerResIds = {
            R.id.sun, R.id.mon, R.id.tue, R.id.wed,
            R.id.thu, R.id.fri, R.id.sat
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pattern_allocating);

        controller = new ControllerForAllocation(this);

        setListener();
        hideActionBar();
    }

    private void setListener(){

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // spinnerItems is kept so that a selected position can be turned back into its pattern id.
        final List<PatternData> spinnerItems = controller.getList(this);

        final ArrayAdapter<PatternData> adapter = new ArrayAdapter<> (
                this,
                R.layout.support_simple_spinner_dropdown_item,
                spinnerItems
        );

        for (int i = 0; i < spinnerResIds.length ; i++) {

            // Copied into a final local so that each listener keeps its own weekday.
            final int dow = i + 1;
            Spinner spinner = findViewById(spinnerResIds[i]);

            spinner.setAdapter(adapter);
            // The initial selection comes from the controller's index for this weekday and is set
            // before the listener is attached.
            spinner.setSelection(controller.getIndex(dow));
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

                    controller.update(dow, spinnerItems.get(position).getId());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        setApplyToAllListener(adapter);
        setEditButtonsListener();
    }

    private void setApplyToAllListener(ArrayAdapter<PatternData> adapter){

        final Spinner spinner = findViewById(R.id.applyToAll);
        spinner.setAdapter(adapter);
        // Starts on the first pattern; the dialog message shows whichever item is selected when
        // the button is pressed.
        spinner.setSelection(0);

        findViewById(R.id.applyToAllButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder builder = new AlertDialog.Builder(PatternAllocatingActivity.this)
                        .setTitle(R.string.apply_to_all)
                        .setMessage(spinner.getSelectedItem().toString())
                        .setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming calls applyToAll without passing the choice; the
                                // spinner stays reachable through getApplyToAllSpinner.
                                controller.applyToAll();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                builder.create().show();
            }
        });
    }

    private void setEditButtonsListener(){

        int[] editButtonIds = {
                R.id.edit_sun,
                R.id.edit_mon,
                R.id.edit_tue,
                R.id.edit_wed,
                R.id.edit_thu,
                R.id.edit_fri,
                R.id.edit_sat
        };

        for(int i = 0; i < editButtonIds.length; i++){

            // Each edit button reads the spinner at the same index at click time, so it opens the
            // pattern currently chosen for that day.
            final Spinner spinner = findViewById(spinnerResIds[i]);

            findViewById(editButtonIds[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PatternData data = (PatternData) spinner.getSelectedItem();
                    // An item whose id is -1 is not sent to the editor.
                    if (data.getId() !=  -1)
                        controller.transferToEditor(data);
                }
            });
        }

    }

    /**
     * Moves all seven weekday spinners to the same adapter position.
     */
    void setDOWSpinners(int index){
        for (int i = 0; i < spinnerResIds.length; i++){
            Spinner spinner = findViewById(spinnerResIds[i]);
            spinner.setSelection(index);
        }
    }

    Spinner getApplyToAllSpinner(){
        return findViewById(R.id.applyToAll);
    }

    private void hideActionBar(){
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null)
            actionBar.hide();
    }
}
