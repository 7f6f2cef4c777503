package com.pelvenor.wheel;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Loads and caches the custom font used by the wheel picker.
 */
public final class FontLoader {
    private static Typeface typeface;

    public static Typeface getTypeface(Context context) {
        // Built on the first call and reused afterwards; any context serves, since only
        // application assets are read.
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getApplicationContext()
                    .getAssets(), "fonts/cond.ttf");
        }
        return typeface;
    }

}
