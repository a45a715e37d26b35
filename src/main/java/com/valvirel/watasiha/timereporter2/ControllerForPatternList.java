/*
 * Handles the pattern list screen's actions through a ModelPatternList: creating a pattern from a
 * name dialog, deleting, copying, and opening one in the editor. The list view is changed only
 * after the model reports success; otherwise a short "failed" toast is shown.
 */
package com.valvirel.watasiha.timereporter2;

import android.widget.TextView;
import android.widget.Toast;

public class ControllerForPatternList {

    private PatternListActivity patternListActivity;
    private ModelPatternList    model;


    ControllerForPatternList(PatternListActivity patternListActivity ) {

        this.patternListActivity = patternListActivity;
        model = new ModelPatternList();

    }


    void add() {

        // The name dialog opens empty. create returns the new id, or -1 on failure, and only a
        // real id adds a view.
        new DialogRename(patternListActivity, "", new DialogRename.OKButtonClicked() {
            @Override
            public void execute(String newName) {
                int id = model.create(patternListActivity, newName);
                if (id != -1) {
                    patternListActivity.addPatternView(new PatternData(newName, id));
                }else{
                    showFailedToast();
                }
            }})
                .show();

    }


    void loadList() {
        patternListActivity.loadPatterns(model.getList(patternListActivity));
    }


    void setDow(int buttonId, TextView textView) {

        String str = model.getDowsString(patternListActivity, buttonId);
        // Appends rather than replaces, so any text already in the view is kept.
        textView.append(str);

    }


    void delete(PatternData patData) {

        if (model.delete(patternListActivity, patData.getId())) {
            patternListActivity.removePatternView(patData);
        }else{
            showFailedToast();
        }

    }


    void copy(PatternData patData) {

        if (model.copy(patternListActivity, patData.getId())) {
            // A copy reloads the whole list, since only the model holds the new pattern's id and
            // name.
            loadList();
        }else{
            showFailedToast();
        }

    }


    void transferToEditor(PatternData patData) {
        TransferToPatternEditor.getInstance().execute(patternListActivity, patData.getId(), patData.getName());
    }



    private void showFailedToast() {
        Toast.makeText(patternListActivity,"failed",Toast.LENGTH_SHORT).show();
    }

}
