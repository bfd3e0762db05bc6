/*
 * Draws a three-part sport ring on a canvas whose drawArc records each arc's paint colour, start
 * angle and sweep instead of painting. The test checks that the parts are laid end to end from the
 * top in proportion to their fractions. Each CircleProgressBean's second argument comes back as
 * that arc's paint colour.
 */
package com.synolor.youngplus.custom;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.synolor.youngplus.bean.CircleProgressBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CircleSportProgressBarTest {

    /** Draws the ring with low, medium and high fractions and returns each arc's colour and sweep. */
    static List<String> arcs(float low, float medium, float high) {
        CircleSportProgressBar bar = new CircleSportProgressBar(RuntimeEnvironment.getApplication());
        bar.layout(0, 0, 600, 600);
        bar.setProgresses(Arrays.asList(new CircleProgressBean(low, 1), new CircleProgressBean(medium, 2),
                new CircleProgressBean(high, 3)));
        bar.setInnerText("今日已運動", "", "");
        bar.setProgress("1:30");
        final List<String> arcs = new ArrayList<>();
        // Only drawArc is overridden, so the list holds the arcs alone, in drawing order.
        bar.draw(new Canvas(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
                arcs.add(paint.getColor() + ":" + startAngle + "+" + sweepAngle);
            }
        });
        return arcs;
    }

    @Test
    public void arcsFollowEachOtherInProportionAndNoSportDrawsNone() {
        // 0.5 of 360 is 180 degrees from -90, the top of the ring. The next arc starts where that
        // one ended, at 90, and sweeps 0.25 × 360 = 90. The third starts at 180.
        assertEquals(Arrays.asList("1:-90.0+180.0", "2:90.0+90.0", "3:180.0+90.0"), arcs(0.5f, 0.25f, 0.25f));
        // 0f / 0f is NaN in every part, and with NaN fractions the ring must draw no arc at all.
        assertEquals(Arrays.<String>asList(), arcs(0f / 0f, 0f / 0f, 0f / 0f));
    }
}
