package com.synolor.youngplus.custom;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ArcSleepProgressBarTest {

    /** Draws the gauge and returns every text it wrote. */
    static List<String> drawnTexts(String target, String now) {
        ArcSleepProgressBar bar = new ArcSleepProgressBar(RuntimeEnvironment.getApplication());
        bar.layout(0, 0, 600, 600);
        bar.setValue(target, now);
        final List<String> texts = new ArrayList<>();
        bar.draw(new Canvas(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    @Test
    public void hintComparesHoursAndMinutes() {
        assertTrue(drawnTexts("8:00", "6:30").contains("距離目標還差1小時30分"));
        assertTrue(drawnTexts("8:30", "8:00").contains("距離目標還差0小時30分"));
        assertTrue(drawnTexts("8:00", "8:30").contains("已達到目標"));
    }
}
