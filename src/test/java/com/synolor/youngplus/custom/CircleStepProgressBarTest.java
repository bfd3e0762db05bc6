/*
 * Draws the step ring on a canvas whose drawArc only records the sweep angle. The test checks that
 * the sweep is steps over target times 360 degrees, stops at a full circle, and that no arc is
 * drawn when the target is zero.
 */
package com.synolor.youngplus.custom;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CircleStepProgressBarTest {

    /** Draws the ring and returns every arc sweep it drew. */
    static List<Float> sweeps(int steps, int target) {
        CircleStepProgressBar bar = new CircleStepProgressBar(RuntimeEnvironment.getApplication());
        bar.layout(0, 0, 600, 600);
        bar.setInnerText("今日步數", "距離目標還差", "步");
        bar.setProgress(steps, target);
        final List<Float> sweeps = new ArrayList<>();
        bar.draw(new Canvas(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
                sweeps.add(sweepAngle);
            }
        });
        return sweeps;
    }

    @Test
    public void ringSweepsStepsOverTargetAndNothingWithoutTarget() {
        // 3000 / 8000 = 0.375, and 0.375 × 360 = 135 degrees; exactly one drawArc call is
        // expected.
        assertEquals(Arrays.asList(135f), sweeps(3000, 8000));
        // 9000 steps is over the 8000 target, and the sweep stops at 360 instead of 405.
        assertEquals(Arrays.asList(360f), sweeps(9000, 8000));
        // With a zero target the list must stay empty, so drawArc is never called.
        assertEquals(Arrays.<Float>asList(), sweeps(3000, 0));
    }
}
