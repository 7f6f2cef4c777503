package com.valrario.globalapp.component.view.dialog.view.toast;

/**
 * What a toast dialog reports: its icon follows the type.
 */
public enum ToastType {
    TEXT, SUCCESS, FAIL
}
