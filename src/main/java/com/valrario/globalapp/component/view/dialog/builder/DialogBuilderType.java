package com.valrario.globalapp.component.view.dialog.builder;

/**
 * The kinds of builder DialogFactory makes.
 */
public class DialogBuilderType {

    public enum DialogType {
        DIALOGBUILDER
    }
}
