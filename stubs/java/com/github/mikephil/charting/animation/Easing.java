// Stand-in for MPAndroidChart's Easing (not served here): the one easing curve the app names.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

/**
 * Easing curves for chart animations.
 */
public class Easing {

    /**
     * An easing curve: maps the elapsed fraction to the drawn fraction.
     */
    public interface EasingFunction extends TimeInterpolator {
    }

    /** Quadratic ease-in: starts slowly, then speeds up. */
    public static final EasingFunction EaseInQuad = new EasingFunction() {
        @Override
        public float getInterpolation(float input) {
            return input * input;
        }
    };
}
