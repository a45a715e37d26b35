/*
 * Connects the range editor screen to a ModelEdit. Dialogs collect a new, edited or shifted range,
 * the model is changed, and the activity is repainted from model.getRanges() after each change.
 * load fills the model and the name from the launching intent, and save writes the model under the
 * name currently shown in the activity.
 */
package com.valvirel.watasiha.timereporter2;

import android.content.Intent;

public class ControllerForEdit {

    private EditingActivity editingActivity;
    private ModelEdit   model;


    ControllerForEdit(EditingActivity editingActivity) {

        this.editingActivity = editingActivity;
        model = new ModelEdit();
    }




    void edit(RangeAndInterval rangeAndInterval) {

        DialogAddOrEditRangeAndInterval dialog = new DialogAddOrEditRangeAndInterval(editingActivity, rangeAndInterval, new DialogAddOrEditRangeAndInterval.Callback() {
            @Override
            public void onOk(RangeAndInterval rangeAndInterval) {
                // An edit is applied as a remove followed by an add of the range the dialog
                // returns, and the view is repainted after each step.
                remove(rangeAndInterval);
                add(rangeAndInterval);
            }
        });

        dialog.show();
    }


    void addRange() {

        DialogAddOrEditRangeAndInterval dialog = new DialogAddOrEditRangeAndInterval(editingActivity, new DialogAddOrEditRangeAndInterval.Callback() {
            @Override
            public void onOk(RangeAndInterval rangeAndInterval) {
                add(rangeAndInterval);
            }
        });

        dialog.show();
    }




    private void add(RangeAndInterval rangeAndInterval) {

        model.addRange(rangeAndInterval);
        editingActivity.repaintRanges(model.getRanges());


    }

    void clearRanges() {
        model.clearRanges();
        editingActivity.repaintRanges(model.getRanges());
    }

    void remove(RangeAndInterval rangeAndInterval) {
        model.remove(rangeAndInterval);
        editingActivity.repaintRanges(model.getRanges());

    }


    void load(Intent intent) {

        // A missing "id" extra loads id 0.
        model.load(editingActivity, intent.getIntExtra("id", 0));
        editingActivity.setName(intent.getStringExtra("name"));
        editingActivity.repaintRanges(model.getRanges());
    }


    void save() {
        model.save(editingActivity, editingActivity.getName());
    }

    /**
     * Changes the model without repainting the ranges.
     */
    void updateEnabled(RangeAndInterval rangeAndInterval, boolean enabled) {
        model.updateEnabled(editingActivity, rangeAndInterval, enabled);
    }


    void shiftAllRanges() {

        // The dialog opens at 0, and the difference it returns is applied to every range before a
        // single repaint.
        final DialogTimePickerPlusMinus dialog = new DialogTimePickerPlusMinus(editingActivity, diff -> {
            model.shiftAllRanges(diff);
            editingActivity.repaintRanges(model.getRanges());
        });

        dialog.show(0);



    }

}
