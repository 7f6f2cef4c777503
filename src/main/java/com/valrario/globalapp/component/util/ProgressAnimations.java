/*
 * Builds endless, steady rotations about a view's centre, one clockwise and one counter-clockwise,
 * both through spin.
 */
package com.valrario.globalapp.component.util;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * The endless spins of the two progress rings.
 */
public class ProgressAnimations {

    public static Animation createProgressAnimation() {
        return spin(0f, 360f);
    }

    public static Animation createReverseProgressAnimation() {
        return spin(360f, 0f);
    }

    private static Animation spin(float from, float to) {
        // Pivots at half the view's own width and height so the ring turns in place; the linear
        // interpolator keeps the speed even across repeats.
        Animation animation = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        return animation;
    }
}
