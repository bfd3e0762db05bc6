/*
 * Drives the app on Robolectric against records stored through AppDriver, opens each record's
 * charts screen as a user would, and reads back the y values each LineChart draws. Both tests
 * store their records before MainActivity is launched, so the dashboard and the charts load data
 * that already exists. The points helper selects a tab on the charts screen, checks that the
 * ViewPager follows, and waits for the chart's data, since it fills after the screen appears. The
 * addButtons and count helpers walk the activity's content view and count FloatingActionButton
 * instances, which shows whether a record screen's floating add button is present.
 */
package com.synolor.youngplus;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.android.material.tabs.TabLayout;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.synolor.youngplus.activity.MainActivity;
import com.synolor.youngplus.custom.SimpleTopBar;
import com.synolor.youngplus.fragment.DailyHealthFragment;
import com.synolor.youngplus.fragment.FoodRecordFragment;
import com.synolor.youngplus.fragment.HomeFragment2;
import com.synolor.youngplus.fragment.RecordChartsFragment;
import com.synolor.youngplus.fragment.SleepRecordFragment;
import com.synolor.youngplus.fragment.SportRecordFragment;
import com.synolor.youngplus.fragment.WaterRecordFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The week, month and season charts of each record, opened as a user does, drawn from what the
 * backend computes from the stored records.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartsTest {

    @Test
    public void waterAndSleepChartsShowTheStoredDaysAndGiveTheAddButtonBack() throws Exception {
        // Records are written before launch so that each screen's first load already includes
        // them.
        AppDriver.Account account = AppDriver.signedIn();
        LocalDate today = LocalDate.now();
        // Yesterday's 400 ml and today's 600 ml become the last two points of the week chart, and
        // together they feed the season average checked below.
        AppDriver.record(account, "water", today.minusDays(1), "400", "ml");
        AppDriver.record(account, "water", today, "600", "ml");
        AppDriver.record(account, "sleep", today, "7:30", "");
        MainActivity main = AppDriver.launch();
        View dashboard = AppDriver.homePage(main, R.id.tab_1, DailyHealthFragment.class).getView();

        // Water: a point a day for the week and the month, a daily average a week for the season.
        AppDriver.click(dashboard, R.id.item_water_record);
        // The dashboard's water card opens the water record screen, and the test waits for it to
        // be on top.
        View water = AppDriver.awaitScreen(main, WaterRecordFragment.class).getView();
        // The record screen adds its floating add button after it appears, so the test waits for
        // exactly one button before going on.
        AppDriver.await("the add button", () -> addButtons(main) == 1);
        ((SimpleTopBar) water.findViewById(R.id.simpleTopBar)).getRightIconView().performClick();
        RecordChartsFragment charts = AppDriver.awaitScreen(main, RecordChartsFragment.class);
        // Opening the charts screen takes the water screen's add button away, so no button may
        // remain over the charts.
        assertEquals(0, addButtons(main));
        // Tab 0 is the week: seven daily points ending with today.
        List<Float> week = points(charts, 0, R.id.lineChart);
        assertEquals(7, week.size());
        // Indices 5 and 6 are yesterday and today, and the earlier days have no records.
        assertEquals(Arrays.asList(400f, 600f), week.subList(5, 7));
        List<Float> month = points(charts, 1, R.id.lineChart);
        // The month tab holds 30 daily points with today at index 29.
        assertEquals(30, month.size());
        assertEquals(600f, month.get(29), 0);
        // The season tab holds 13 weekly points, and the last one covers the current week: (400 +
        // 600) / 7 ≈ 142.857, which the 0.001 delta accepts as 142.86.
        List<Float> season = points(charts, 2, R.id.lineChart);
        assertEquals(13, season.size());
        assertEquals(142.86f, season.get(12), 0.001);

        // Back on the water screen its add button is there again.
        ((SimpleTopBar) charts.getView().findViewById(R.id.simpleTopBar)).getLeftIconView().performClick();
        // The charts screen's back arrow returns to the water screen, and its add button must be
        // back.
        AppDriver.awaitScreen(main, WaterRecordFragment.class);
        assertEquals(1, addButtons(main));
        ((SimpleTopBar) water.findViewById(R.id.simpleTopBar)).getLeftIconView().performClick();
        // Leaving the water screen returns to the home page, where the same dashboard view is used
        // again for the sleep card.
        AppDriver.awaitScreen(main, HomeFragment2.class);

        // Sleep in hours; the device's back key also gives the add button back.
        AppDriver.click(dashboard, R.id.item_sleep_record);
        View sleep = AppDriver.awaitScreen(main, SleepRecordFragment.class).getView();
        AppDriver.await("the add button", () -> addButtons(main) == 1);
        ((SimpleTopBar) sleep.findViewById(R.id.simpleTopBar)).getRightIconView().performClick();
        charts = AppDriver.awaitScreen(main, RecordChartsFragment.class);
        // The stored 7:30 is charted in hours, 7 + 30/60 = 7.5, at today's index 6.
        assertEquals(7.5f, points(charts, 0, R.id.lineChart).get(6), 0);
        // The activity's back press, not the top bar's arrow, must also restore the add button.
        main.onBackPressed();
        AppDriver.awaitScreen(main, SleepRecordFragment.class);
        assertEquals(1, addButtons(main));
    }

    @Test
    public void stepsSportAndFoodChartsShowTheStoredDays() throws Exception {
        AppDriver.Account account = AppDriver.signedIn();
        LocalDate today = LocalDate.now();
        // Steps get no record screen here; they are charted from the dashboard's ring.
        AppDriver.record(account, "steps", today, "5234", "steps");
        AppDriver.record(account, "sport", today, "0:30", "low");
        // Two sport records for the same day with different intensities, each charted on its own
        // line.
        AppDriver.record(account, "sport", today, "1:00", "high");
        AppDriver.record(account, "food", today, "195", "kcal");
        MainActivity main = AppDriver.launch();
        View dashboard = AppDriver.homePage(main, R.id.tab_1, DailyHealthFragment.class).getView();

        // Steps, from the dashboard's ring.
        AppDriver.click(dashboard, R.id.stepProgress);
        // The step ring opens the charts screen directly, with no record screen in between.
        RecordChartsFragment charts = AppDriver.awaitScreen(main, RecordChartsFragment.class);
        assertEquals(5234f, points(charts, 0, R.id.lineChart).get(6), 0);
        // Season index 12 is the current week: 5234 / 7 ≈ 747.71, and the test expects exactly
        // 748.
        assertEquals(748f, points(charts, 2, R.id.lineChart).get(12), 0);
        // One back press leaves the steps charts and lands on the dashboard again.
        main.onBackPressed();

        // Sport, one chart per intensity, in hours.
        AppDriver.click(dashboard, R.id.item_sport_record);
        View sport = AppDriver.awaitScreen(main, SportRecordFragment.class).getView();
        // The sport screen shows its add button once its records are loaded, so that visibility
        // marks the screen as ready.
        AppDriver.await("the sport records", () -> sport.findViewById(R.id.sport_add).getVisibility() == View.VISIBLE);
        ((SimpleTopBar) sport.findViewById(R.id.simpleTopBar)).getRightIconView().performClick();
        charts = AppDriver.awaitScreen(main, RecordChartsFragment.class);
        // One chart per intensity, each in hours: the first holds 0:30 = 0.5, the second has no
        // record and so 0, the third holds 1:00 = 1, all at today's index 6.
        assertEquals(Arrays.asList(0.5f, 0f, 1f), Arrays.asList(points(charts, 0, R.id.lineChart).get(6),
                points(charts, 0, R.id.lineChart1).get(6), points(charts, 0, R.id.lineChart2).get(6)));
        // Two back presses: one out of the charts, then one out of the sport screen, before home
        // is awaited.
        main.onBackPressed();
        main.onBackPressed();

        // Food, from the food record's top bar.
        AppDriver.awaitScreen(main, HomeFragment2.class);
        AppDriver.click(dashboard, R.id.item_food_record);
        View food = AppDriver.awaitScreen(main, FoodRecordFragment.class).getView();
        ((SimpleTopBar) food.findViewById(R.id.simpleTopBar)).getRightIconView().performClick();
        charts = AppDriver.awaitScreen(main, RecordChartsFragment.class);
        assertEquals(195f, points(charts, 0, R.id.lineChart).get(6), 0);
        // The food month tab also has 30 points, the same length as water's.
        assertEquals(30, points(charts, 1, R.id.lineChart).size());
    }

    /** Taps the tab (週, 月, 季) and returns the y of each point its chart draws. */
    private static List<Float> points(RecordChartsFragment charts, int tab, int chartId) {
        TabLayout tabs = charts.getView().findViewById(R.id.tabLayout);
        // Selecting the tab should move the pager, and the assertion catches a tab change that
        // never reached it.
        tabs.getTabAt(tab).select();
        ViewPager pager = charts.getView().findViewById(R.id.viewPager);
        assertEquals(tab, pager.getCurrentItem());
        final LineChart chart = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(chartId);
        // The chart receives its data after the page shows, so the data is awaited before reading.
        AppDriver.await("the chart", () -> chart.getData() != null);
        List<Float> points = new ArrayList<>();
        // Only the first data set is read, in entry order, so index 0 is the oldest point.
        for (Entry e : ((LineDataSet) chart.getData().getDataSets().get(0)).getEntries()) points.add(e.getY());
        return points;
    }

    /** The floating add buttons on the screen. */
    private static int addButtons(MainActivity main) {
        // Counting starts at the activity's content root, so an add button on any attached screen
        // is counted.
        return count(main.findViewById(android.R.id.content));
    }

    private static int count(View view) {
        // The view counts itself if it is a FloatingActionButton, then adds the counts of a
        // ViewGroup's children recursively, so buttons are found at any depth.
        int n = view instanceof FloatingActionButton ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) n += count(((ViewGroup) view).getChildAt(i));
        }
        return n;
    }
}
