package com.valrario.globalapp.component.view.dialog.builder;

import android.content.Context;

/**
 * The toast dialog under the name the settings screens use.
 */
public class ToastDialogBuilder extends DialogBuilder2 {

    public ToastDialogBuilder(Context context) {
        super(context);
    }
}
