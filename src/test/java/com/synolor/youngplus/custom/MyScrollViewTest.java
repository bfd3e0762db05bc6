/*
 * Scrolls a MyScrollView with a 300 by 300 viewport over 2000 pixels of content. The test checks
 * that its listener receives the new and previous scroll positions on each change, in call order.
 */
package com.synolor.youngplus.custom;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyScrollViewTest {

    @Test
    public void scrollingReportsNewAndOldPosition() {
        MyScrollView scrollView = new MyScrollView(RuntimeEnvironment.getApplication());
        // A ScrollView measures its child's height unbounded, so the content height is its minimum.
        View content = new View(RuntimeEnvironment.getApplication());
        content.setMinimumHeight(2000);
        scrollView.addView(content);
        // Measure and layout give the view its 300 pixel viewport. ScrollView clamps scrollTo to
        // content minus viewport, 2000 - 300 = 1700, so both 120 and 30 are reached as given.
        scrollView.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        scrollView.layout(0, 0, 300, 300);
        final List<String> calls = new ArrayList<>();
        scrollView.setScrollViewListener(new MyScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(int x, int y, int oldx, int oldy) {
                calls.add(x + "," + y + "," + oldx + "," + oldy);
            }
        });
        scrollView.scrollTo(0, 120);
        scrollView.scrollTo(0, 30);
        // The second report has old y 120, the position the first scroll left.
        assertEquals(Arrays.asList("0,120,0,0", "0,30,0,120"), calls);
    }
}
