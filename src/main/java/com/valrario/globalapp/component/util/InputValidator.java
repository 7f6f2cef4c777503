package com.valrario.globalapp.component.util;

/**
 * Checks on what the user typed.
 */
public class InputValidator {

    /**
     * True when text is not null and its length lies between min and max, both included.
     */
    public static boolean isLengthInRange(String text, int min, int max) {
        return text != null && text.length() >= min && text.length() <= max;
    }
}
