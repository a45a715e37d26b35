/*
 * Static factory for Dialogs built from a layout resource; the private constructor stops anyone
 * making instances. The full-screen variants size the window to MATCH_PARENT after setting the
 * content and turn off back-button cancel, while createDialog and createTitledDialog leave the
 * size alone and allow cancel. The titled variants build on the untitled ones and then set a
 * title. setDialogPositionBottomAndWidthFull adjusts a dialog that already exists.
 */
package com.valvirel.watasiha.timereporter2;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

public class mView {

    private mView(){}

    //no title and full screen
    public static Dialog createNoTitleFullDialog(Context context, int contentViewRes){

        Dialog dialog = new Dialog(context);
        // Must come before setContentView, because the window features are fixed once the content
        // is installed.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentViewRes);
        dialog.setCancelable(false); //back button will not work
        Window window = dialog.getWindow();
        // Sized after the content is set, so the dialog fills the screen instead of taking its
        // theme's size.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
               WindowManager.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    //titled and full screen
    public static Dialog createTitledFullDialog(Context context, int titleRes, int contentViewRes){

        // Built through createFullDialog, so unlike createNoTitleFullDialog it keeps its title
        // bar, and it cannot be cancelled with the back button.
        Dialog dialog = createFullDialog(context, contentViewRes);
        dialog.setTitle(context.getString(titleRes));
        return dialog;
    }

    //full screen
    public static Dialog createFullDialog(Context context, int contentViewRes){

        Dialog dialog = new Dialog(context);
        dialog.setContentView(contentViewRes);
        dialog.setCancelable(false); //back button will not work
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    //titled dialog
    public static Dialog createTitledDialog(Context context, String title, int contentViewRes){

        // Inherits back-button cancel from createDialog.
        Dialog dialog = createDialog(context, contentViewRes);
        dialog.setTitle(title);
        return dialog;
    }

    public static Dialog createDialog(Context context, int contentViewRes){

        Dialog dialog = new Dialog(context);
        dialog.setContentView(contentViewRes);
        dialog.setCancelable(true); //back button will work
        return dialog;
    }

    //by default, dialog position is center.
    public static void setDialogPositionBottomAndWidthFull(Dialog dialog){

        Window window = dialog.getWindow();
        // getWindow can return null, in which case nothing changes; otherwise the width is set to
        // the display width in pixels and the window is anchored to the bottom edge.
        if(window != null) {
            DisplayMetrics metrics = dialog.getContext().getResources().getDisplayMetrics();
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = metrics.widthPixels;
            window.setAttributes(params);
            window.setGravity(Gravity.BOTTOM);
        }
    }
} //class end
