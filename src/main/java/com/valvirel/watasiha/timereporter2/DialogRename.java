/*
 * Shows a bottom dialog whose text field is filled with the current name, and passes the typed
 * text to OKButtonClicked when OK is pressed. Cancel only dismisses the dialog.
 */
package com.valvirel.watasiha.timereporter2;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

public class DialogRename {
    private Dialog dialog;

    private String currentName;

    public interface OKButtonClicked {
        void execute(String newName);
    }

    public DialogRename(Activity activity, String currentName, OKButtonClicked okButtonClicked) {
        this.currentName = currentName;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rename);
        mView.setDialogPositionBottomAndWidthFull(dialog);
        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at click time and passed as typed, untrimmed and possibly
                // empty, before the dialog closes.
                EditText name = dialog.findViewById(R.id.name);
                String newName = name.getText().toString();
                okButtonClicked.execute(newName);
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public void show() {
        // The field is refilled on each show, so text left by an earlier cancelled show is
        // discarded.
        EditText name = dialog.findViewById(R.id.name);
        name.setText(currentName);
        dialog.show();
    }
}
