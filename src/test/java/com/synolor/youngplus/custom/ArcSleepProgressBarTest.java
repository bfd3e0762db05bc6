/*
 * Lays out a sleep gauge at 600 by 600, gives it a target and an actual time as hour:minute
 * strings, and checks the hint it draws: the remaining hours and minutes, or a reached message
 * once the actual time passes the target.
 */
package com.synolor.youngplus.custom;

import static org.junit.Assert.assertTrue;

import com.synolor.youngplus.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ArcSleepProgressBarTest {

    /** Draws the gauge and returns every text it wrote. */
    static List<String> drawnTexts(String target, String now) {
        ArcSleepProgressBar bar = new ArcSleepProgressBar(RuntimeEnvironment.getApplication());
        bar.layout(0, 0, 600, 600);
        bar.setValue(target, now);
        return AppDriver.drawnTexts(bar);
    }

    @Test
    public void hintComparesHoursAndMinutes() {
        assertTrue(drawnTexts("8:00", "6:30").contains("距離目標還差1小時30分"));
        // A gap under an hour still shows its hours: 8:30 minus 8:00 gives 0 hours and 30 minutes.
        assertTrue(drawnTexts("8:30", "8:00").contains("距離目標還差0小時30分"));
        assertTrue(drawnTexts("8:00", "8:30").contains("已達到目標"));
    }
}
