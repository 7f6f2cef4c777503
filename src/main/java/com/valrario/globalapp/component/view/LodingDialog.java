package com.valrario.globalapp.component.view;

import android.app.Dialog;
import android.content.Context;

/**
 * The loading dialog; its content view is set by the caller.
 */
public class LodingDialog extends Dialog {

    public LodingDialog(Context context, int theme) {
        super(context, theme);
        setCancelable(false);
    }
}
