/*
 * Passes pattern-allocation requests from PatternAllocatingActivity to a ModelAllocation, giving
 * the activity as the context for each model call. It also copies the apply-to-all spinner's
 * selected position to the per-day spinners, and opens the pattern editor for a chosen pattern.
 */
package com.valvirel.watasiha.timereporter2;

import android.content.Context;
import android.widget.Spinner;

import java.util.List;

public class ControllerForAllocation {

    private PatternAllocatingActivity activity;
    private ModelAllocation model;
    
    ControllerForAllocation(PatternAllocatingActivity activity) {

        this.activity = activity;
        model = new ModelAllocation();

    }


    List<PatternData> getList(Context context) {
        return model.getList(context);
    }



    void update(int dow, int id) {
        model.update(activity, dow, id);
    }

    
    void updateAll(int id) {
        model.updateAll(activity, id);
    }


    int getIndex(int id) {
        return model.getIndex(activity, id);
    }


    void applyToAll() {
        final Spinner spinner = activity.getApplyToAllSpinner();
        activity.setDOWSpinners(spinner.getSelectedItemPosition());
    }

    void transferToEditor(PatternData patData) {
        TransferToPatternEditor.getInstance().execute(activity, patData.getId(), patData.getName());
    }

}
