package com.valrario.globalapp.component.view.dialog.view;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog built by the dialog builders.
 */
public class ActionDialog extends Dialog {

    public ActionDialog(Context context, int theme) {
        super(context, theme);
    }

    public void showDialog() {
        show();
    }
}
