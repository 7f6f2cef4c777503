/*
 * Returns a new DialogBuilder bound to the given context as a plain Object, which callers must
 * cast before use.
 */
package com.valrario.globalapp.component.view.dialog.view;

import android.content.Context;

import com.valrario.globalapp.component.view.dialog.builder.DialogBuilder;
import com.valrario.globalapp.component.view.dialog.builder.DialogBuilderType;

/**
 * Makes the builder of a dialog type.
 */
public class DialogFactory {

    public static Object create(DialogBuilderType.DialogType type, Context context) {
        return new DialogBuilder(context);
    }
}
