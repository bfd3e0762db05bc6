/*
 * Drives MainActivity on Robolectric through the dashboard, the calendar and the water, sleep and
 * sport record screens. It checks the totals, target distances and list rows each screen shows
 * after records are stored through AppDriver or added through the screens' own menus and number
 * keyboards. What custom views draw is read through AppDriver.drawnTexts, and through sweeps,
 * which records drawArc calls on a throwaway canvas. Popups and dialogs are reached through
 * Robolectric's latest popup window, dialog or alert dialog, so each helper acts on whatever was
 * shown last. Views are found by walking the hierarchy depth first, and rows reads one view id
 * from every adapter position of a list.
 */
package com.synolor.youngplus;

import static com.synolor.youngplus.AppDriver.row;
import static com.synolor.youngplus.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;
import com.synolor.youngplus.activity.MainActivity;
import com.synolor.youngplus.custom.CustomTopBarDatePicker;
import com.synolor.youngplus.custom.SimpleTopBar;
import com.synolor.youngplus.fragment.DailyHealthFragment;
import com.synolor.youngplus.fragment.CalendarFragment;
import com.synolor.youngplus.fragment.HomeFragment2;
import com.synolor.youngplus.fragment.SleepRecordFragment;
import com.synolor.youngplus.fragment.SportRecordFragment;
import com.synolor.youngplus.fragment.WaterRecordFragment;
import com.synolor.youngplus.lau.API;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The daily records as a user keeps them from the dashboard (home's second tab): the dashboard's
 * totals, one day's history, and the water, sleep and sport screens, against the replacement
 * backend.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyRecordsTest {

    @Test
    public void dashboardShowsTodaysTotalsAgainstTheStepTargetAndRefreshesOnPull() throws Exception {
        AppDriver.Account account = AppDriver.signedIn();
        LocalDate today = LocalDate.now();
        AppDriver.record(account, "steps", today, "5234", "steps");
        AppDriver.record(account, "water", today, "600", "ml");
        AppDriver.record(account, "food", today, "850", "kcal");
        AppDriver.record(account, "sleep", today, "7:30", "");
        AppDriver.record(account, "sport", today, "1:15", "low");
        // Everything is stored before launch, so the dashboard's first load shows these totals.
        View dashboard = AppDriver.homePage(AppDriver.launch(), R.id.tab_1, DailyHealthFragment.class).getView();
        // The water sum is awaited as the sign that the day's totals have arrived, and the other
        // views are read straight after.
        AppDriver.awaitText(dashboard, R.id.item_water_record_sum, "今日已攝入600ml");
        assertEquals("600", text(dashboard, R.id.top_water_sum));
        assertEquals("850", text(dashboard, R.id.top_food_sum));
        assertEquals("今日已攝入850kcal", text(dashboard, R.id.item_food_record_sum));
        assertEquals("今日已睡眠7小時30分", text(dashboard, R.id.item_sleep_record_sum));
        assertEquals("今日已運動1小時15分", text(dashboard, R.id.item_sport_record_sum));
        View ring = dashboard.findViewById(R.id.stepProgress);
        // The ring draws the step count, a label and the distance to the 8000 target: 8000 − 5234
        // = 2766.
        assertEquals(Arrays.asList("5234", "今日步數", "距離目標還差2766步"), AppDriver.drawnTexts(ring));

        // Steps reaching the 8000 target and more water, recorded meanwhile, show after a pull.
        AppDriver.record(account, "steps", today, "8000", "steps");
        // These are stored after launch, so only a refresh can show them. The ring then reads
        // 8000, so the new steps record takes the place of 5234, while water adds up to 600 + 200
        // = 800.
        AppDriver.record(account, "water", today, "200", "ml");
        pull((SwipeRefreshLayout) dashboard.findViewById(R.id.swipeRefreshLayout));
        AppDriver.awaitText(dashboard, R.id.item_water_record_sum, "今日已攝入800ml");
        // Once the refreshed text is shown, the spinner must have stopped.
        assertFalse(((SwipeRefreshLayout) dashboard.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        // Steps equal to the target count as reached.
        assertEquals(Arrays.asList("8000", "今日步數", "已達到目標"), AppDriver.drawnTexts(ring));
    }

    @Test
    public void calendarShowsThePickedOrSteppedDay() throws Exception {
        AppDriver.Account account = AppDriver.signedIn();
        // Records go on yesterday, today and one fixed day that is reached only through the
        // title's date picker.
        LocalDate today = LocalDate.now(), yesterday = today.minusDays(1), picked = LocalDate.of(2024, 5, 1);
        AppDriver.record(account, "steps", today, "8000", "steps");
        AppDriver.record(account, "water", yesterday, "200", "ml");
        AppDriver.record(account, "water", yesterday, "300", "ml");
        AppDriver.record(account, "sleep", yesterday, "7:30", "");
        AppDriver.record(account, "sport", yesterday, "0:45", "low");
        AppDriver.record(account, "sport", yesterday, "0:15", "high");
        // Food is stored as a JSON list whose entries carry a title and a count, and the calendar
        // shows the count 150 as 150g.
        AppDriver.post(API.API_DAILY, "uid", account.uid, "action", "set", "key", "food", "date", yesterday.toString(),
                "list", "[{\"value\":\"195\",\"unit\":\"kcal\",\"title\":\"白飯\",\"count\":150}]");
        AppDriver.record(account, "water", picked, "250", "ml");
        MainActivity main = AppDriver.launch();
        View dashboard = AppDriver.homePage(main, R.id.tab_1, DailyHealthFragment.class).getView();
        ((SimpleTopBar) dashboard.findViewById(R.id.simpleTopBar)).getLeftIconView().performClick();
        // The dashboard's left top bar icon opened the calendar, which starts on today.
        View calendar = AppDriver.awaitScreen(main, CalendarFragment.class).getView();
        CustomTopBarDatePicker title = ((SimpleTopBar) calendar.findViewById(R.id.simpleTopBar)).getTitleDatePicker();
        RecyclerView water = calendar.findViewById(R.id.water_recyclerView);
        RecyclerView sleep = calendar.findViewById(R.id.sleep_recyclerView);

        // Today's steps equal the target: reached.
        AppDriver.awaitText(calendar, R.id.step_sum, "8000");
        // Today's 8000 steps meet the target exactly, so the reached text shows.
        assertEquals("已達到目標", text(calendar, R.id.step_last));

        // The day before: its food, water, sleep and sport.
        title.getLeftIconView().performClick();
        // The title's left arrow stepped back one day. Yesterday has no steps, so the sum is 0 and
        // the distance is the whole 8000.
        AppDriver.awaitText(calendar, R.id.step_sum, "0");
        assertEquals(day(yesterday), title.getTitleView().getText().toString());
        assertEquals("距離目標還差8000步", text(calendar, R.id.step_last));
        RecyclerView food = calendar.findViewById(R.id.food_recyclerView);
        // Each list's header_value holds the day's total, and rows skips positions lacking an id,
        // so each read yields one entry per matching row.
        assertEquals(Arrays.asList("195"), rows(food, R.id.header_value));
        assertEquals(Arrays.asList("白飯"), rows(food, R.id.food_title));
        assertEquals(Arrays.asList("150g"), rows(food, R.id.food_weight));
        // The water header is 200 + 300 = 500, with one row per record in the order stored.
        assertEquals(Arrays.asList("500"), rows(water, R.id.header_value));
        assertEquals(Arrays.asList("200", "300"), rows(water, R.id.water_ml));
        // The sleep header splits 7:30 into an hours view and a minutes view.
        assertEquals(Arrays.asList("7", "30"), Arrays.asList(text(sleep, R.id.header_value), text(sleep, R.id.header_value1)));
        RecyclerView sport = calendar.findViewById(R.id.sport_recyclerView);
        // The sport total is 0:45 + 0:15 = 1:00, with the minutes padded to two digits.
        assertEquals(Arrays.asList("1", "00"), Arrays.asList(text(sport, R.id.header_value), text(sport, R.id.header_value1)));
        // Three intensity rows show even though the middle one has no record.
        assertEquals(Arrays.asList("低強度運動", "中強度運動", "高強度運動"), rows(sport, R.id.sport_type));
        List<String> bars = new ArrayList<>();
        // Rows 1 to 3 hold the intensity bars after the header at row 0, and each bar draws its
        // own time, the middle one a zero time.
        for (int i = 1; i < 4; i++) bars.addAll(AppDriver.drawnTexts(row(sport, i).findViewById(R.id.sport_progress)));
        assertEquals(Arrays.asList("0小時45分鐘", "0小時00分鐘", "0小時15分鐘"), bars);

        // On past today to a day without records: the empty view.
        title.getRightIconView().performClick();
        // From yesterday the right arrow reaches today, where the steps read 8000 again; a second
        // tap reaches the next day, which has no records.
        AppDriver.awaitText(calendar, R.id.step_sum, "8000");
        title.getRightIconView().performClick();
        AppDriver.await("the empty day", () -> calendar.findViewById(R.id.if_null).getVisibility() == View.VISIBLE);
        // With no records the content is hidden and only the empty view shows.
        assertEquals(View.GONE, calendar.findViewById(R.id.calendar_content).getVisibility());

        // A date picked in the title's picker.
        title.getTitleView().performClick();
        // Tapping the title opened a dialog whose three NumberPicker wheels, in hierarchy order,
        // are taken as year, month and day.
        Dialog picker = ShadowDialog.getLatestDialog();
        List<View> wheels = new ArrayList<>();
        collect(picker.getWindow().getDecorView(), NumberPicker.class, wheels);
        turn((NumberPicker) wheels.get(0), picked.getYear());
        turn((NumberPicker) wheels.get(1), picked.getMonthValue());
        turn((NumberPicker) wheels.get(2), picked.getDayOfMonth());
        // The confirm button is found anywhere in the dialog by its exact text.
        find(picker.getWindow().getDecorView(), TextView.class, "確定").performClick();
        // Runs the main thread's queued work so the pick is handled before the wait begins.
        ShadowLooper.idleMainLooper();
        // The water header reading 250 marks that the picked day has loaded.
        AppDriver.await("the picked day", () -> rows(water, R.id.header_value).equals(Arrays.asList("250")));
        assertEquals(day(picked), title.getTitleView().getText().toString());
        assertEquals(Arrays.asList("250"), rows(water, R.id.water_ml));

        // Each list keeps its one divider through the changes of day.
        assertEquals(1, water.getItemDecorationCount());
        // After three changes of day each list still has one divider, so a reload must not add
        // another decoration.
        assertEquals(1, sleep.getItemDecorationCount());
    }

    @Test
    public void waterAddedAndDeletedFollowsTheTargetAndReachesTheDashboard() throws Exception {
        // No records are stored, so every total starts at zero.
        AppDriver.signedIn();
        MainActivity main = AppDriver.launch();
        View dashboard = AppDriver.homePage(main, R.id.tab_1, DailyHealthFragment.class).getView();
        AppDriver.awaitText(dashboard, R.id.item_water_record_sum, "今日已攝入0ml");

        AppDriver.click(dashboard, R.id.item_water_record);
        View water = AppDriver.awaitScreen(main, WaterRecordFragment.class).getView();
        final RecyclerView list = water.findViewById(R.id.recyclerView);
        AppDriver.awaitText(list, R.id.used, "0");

        // 200 ml from the menu, then 1800 ml typed: the distance to the 2000 ml target, then reached.
        menu(main, "200ml");
        // The menu's 200 ml preset leaves 2000 − 200 = 1800 to the target, shown as a float with
        // one decimal.
        AppDriver.awaitText(list, R.id.used, "200");
        assertEquals("距離目標還差", text(list, R.id.last_label));
        assertEquals("1800.0ml", text(list, R.id.last));
        menu(main, "自定義");
        // The custom item takes typed digits, and 200 + 1800 = 2000 meets the target.
        AppDriver.typeKeys("1800");
        AppDriver.awaitText(list, R.id.used, "2000");
        assertEquals("已達到目標", text(list, R.id.last_label));
        // Rows keep the order they were added in, with the header at row 0, so the 200 ml is row
        // 1.
        assertEquals(Arrays.asList("200", "1800"), rows(list, R.id.water_ml));

        // A long press deletes the 200 ml.
        row(list, 1).performLongClick();
        // The long press asks for confirmation in an alert, and its positive button confirms the
        // delete.
        AppDriver.click(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), R.id.dialog_positive);
        AppDriver.awaitText(list, R.id.used, "1800");
        assertEquals("已刪除一項", ShadowToast.getTextOfLatestToast());
        // After the delete, 2000 − 1800 = 200 remains to the target.
        assertEquals("200.0ml", text(list, R.id.last));
        assertEquals(Arrays.asList("1800"), rows(list, R.id.water_ml));

        // Yesterday has its own records: 100 ml goes there, today keeps 1800.
        AppDriver.click(list, R.id.toggle_record);
        // The toggle switches the screen to yesterday and changes its header text, and additions
        // then go to yesterday.
        AppDriver.awaitText(list, R.id.top_text, "昨日已攝入 (ml)");
        menu(main, "100ml");
        AppDriver.awaitText(list, R.id.used, "100");
        AppDriver.click(list, R.id.toggle_record);
        AppDriver.awaitText(list, R.id.top_text, "今日已攝入 (ml)");
        // Switching back shows today's 1800, untouched by yesterday's 100 ml.
        AppDriver.awaitText(list, R.id.used, "1800");

        // Back on the dashboard, today's new total.
        ((SimpleTopBar) water.findViewById(R.id.simpleTopBar)).getLeftIconView().performClick();
        AppDriver.awaitScreen(main, HomeFragment2.class);
        // The dashboard shows today's new total once the user is back.
        AppDriver.awaitText(dashboard, R.id.item_water_record_sum, "今日已攝入1800ml");
        assertEquals("1800", text(dashboard, R.id.top_water_sum));
    }

    @Test
    public void sleepAddedAndDeletedFollowsTheGaugeAndReachesTheDashboard() throws Exception {
        AppDriver.signedIn();
        MainActivity main = AppDriver.launch();
        View dashboard = AppDriver.homePage(main, R.id.tab_1, DailyHealthFragment.class).getView();
        AppDriver.awaitText(dashboard, R.id.item_sleep_record_sum, "今日已睡眠0小時00分");
        AppDriver.click(dashboard, R.id.item_sleep_record);
        View sleep = AppDriver.awaitScreen(main, SleepRecordFragment.class).getView();
        RecyclerView list = sleep.findViewById(R.id.recyclerView);
        // On an empty day the gauge shows the whole 8-hour target as the distance.
        awaitGauge(list, "距離目標還差8小時0分");

        // 3 hours from the menu, then 5:30 typed: 8:30 passes the 8:00 target.
        menu(main, "3小時");
        // The 3-hour preset leaves 8:00 − 3:00 = 5:00.
        awaitGauge(list, "距離目標還差5小時0分");
        menu(main, "自定義");
        // The keyboard takes the hours first, then the minutes field is tapped before the minutes
        // are typed; 3:00 + 5:30 = 8:30 passes the target.
        keys(popup(), "5");
        AppDriver.click(popup(), R.id.number_value_part1);
        keys(popup(), "30");
        AppDriver.click(popup(), R.id.number_confirm);
        awaitGauge(list, "已達到目標");
        // The gauge's third to seventh drawn texts give the 8:30 total as separate hour and minute
        // numbers, then the units and the label.
        assertEquals(Arrays.asList("8", "30", "小時", "分", "今日睡眠總時長"), AppDriver.drawnTexts(list.findViewById(R.id.arcSleepProgressBar)).subList(2, 7));
        assertEquals(Arrays.asList("3", "5"), rows(list, R.id.sleep_h));
        // Minutes are padded to two digits, so whole hours show 00.
        assertEquals(Arrays.asList("00", "30"), rows(list, R.id.sleep_m));

        // A long press deletes the 3 hours.
        row(list, 1).performLongClick();
        // Deleting row 1, the 3 hours, leaves 5:30, which is 8:00 − 5:30 = 2:30 short.
        AppDriver.click(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), R.id.dialog_positive);
        awaitGauge(list, "距離目標還差2小時30分");
        assertEquals("已刪除一項", ShadowToast.getTextOfLatestToast());

        // Yesterday has nothing yet.
        AppDriver.click(list, R.id.toggle_record);
        // Yesterday's gauge shows its total label rather than a distance, and the empty view is
        // visible.
        awaitGauge(list, "昨日睡眠總時長");
        assertEquals(View.VISIBLE, sleep.findViewById(R.id.if_null).getVisibility());
        AppDriver.click(list, R.id.toggle_record);
        awaitGauge(list, "距離目標還差2小時30分");

        ((SimpleTopBar) sleep.findViewById(R.id.simpleTopBar)).getLeftIconView().performClick();
        AppDriver.awaitScreen(main, HomeFragment2.class);
        // The dashboard reflects today's remaining 5:30.
        AppDriver.awaitText(dashboard, R.id.item_sleep_record_sum, "今日已睡眠5小時30分");
    }

    @Test
    public void sportByIntensityFillsTheRingAndReachesTheDashboard() throws Exception {
        AppDriver.signedIn();
        MainActivity main = AppDriver.launch();
        View dashboard = AppDriver.homePage(main, R.id.tab_1, DailyHealthFragment.class).getView();
        AppDriver.awaitText(dashboard, R.id.item_sport_record_sum, "今日已運動0小時00分");
        AppDriver.click(dashboard, R.id.item_sport_record);
        View sport = AppDriver.awaitScreen(main, SportRecordFragment.class).getView();
        RecyclerView list = sport.findViewById(R.id.recyclerView);
        // The empty screen's medium minutes, 00, are awaited as the sign of the first load.
        AppDriver.awaitText(list, R.id.medium_m, "00");

        // An hour and a half of medium sport, then half an hour of low: the ring splits 1:3.
        addSport(sport, R.id.rb_medium, "1", "30");
        // A lone 1:30 of medium sport fills the whole ring as one arc of 360.
        AppDriver.awaitText(list, R.id.medium_h, "1");
        assertEquals("30", text(list, R.id.medium_m));
        assertEquals(Arrays.asList(360f), sweeps(list.findViewById(R.id.sportProgress)));
        addSport(sport, R.id.rb_low, "0", "30");
        AppDriver.awaitText(list, R.id.low_m, "30");
        assertEquals(Arrays.asList("0", "30", "1", "30", "0", "00"), Arrays.asList(text(list, R.id.low_h), text(list, R.id.low_m),
                text(list, R.id.medium_h), text(list, R.id.medium_m), text(list, R.id.high_h), text(list, R.id.high_m)));
        View ring = list.findViewById(R.id.sportProgress);
        // The total is 2:00 = 120 minutes. Low gets 30/120 × 360 = 90 and medium gets 90/120 × 360
        // = 270, and the low arc is drawn first.
        assertEquals(Arrays.asList(90f, 270f), sweeps(ring));
        // The ring's first five drawn texts give the 2:00 total as hours, minutes, units and
        // label.
        assertEquals(Arrays.asList("2", "00", "小時", "分", "今日已運動"), AppDriver.drawnTexts(ring).subList(0, 5));
        // Rows follow the order added: medium, then low.
        assertEquals(Arrays.asList("中強度運動", "低強度運動"), rows(list, R.id.sport_degree));

        // Minutes left empty are refused.
        AppDriver.click(sport, R.id.sport_add);
        // Only hours are typed, so confirm is refused with a toast, and cancel then dismisses the
        // keyboard.
        keys(popup(), "1");
        AppDriver.click(popup(), R.id.number_confirm);
        assertEquals("時間不能為空", ShadowToast.getTextOfLatestToast());
        AppDriver.click(popup(), R.id.number_cancel);

        // A long press deletes the medium sport; the low half hour fills the ring.
        row(list, 1).performLongClick();
        // Row 1 is the first sport added, the medium one; deleting it leaves the low half hour to
        // fill the ring alone.
        AppDriver.click(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), R.id.dialog_positive);
        AppDriver.awaitText(list, R.id.medium_h, "0");
        assertEquals(Arrays.asList(360f), sweeps(list.findViewById(R.id.sportProgress)));

        // Yesterday has nothing: an empty ring.
        AppDriver.click(list, R.id.toggle_record);
        // The toggle's own text changes once yesterday is shown.
        AppDriver.awaitText(list, R.id.toggle_record, "查看今日記錄");
        // A day without records draws no arc at all.
        assertEquals(Arrays.<Float>asList(), sweeps(list.findViewById(R.id.sportProgress)));
        assertEquals(View.VISIBLE, sport.findViewById(R.id.if_null).getVisibility());

        ((SimpleTopBar) sport.findViewById(R.id.simpleTopBar)).getLeftIconView().performClick();
        AppDriver.awaitScreen(main, HomeFragment2.class);
        // Today's total is the low 0:30 left after the delete.
        AppDriver.awaitText(dashboard, R.id.item_sport_record_sum, "今日已運動0小時30分");
    }

    /** The date as the calendar's title shows it. */
    private static String day(LocalDate date) {
        return date.format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
    }

    /**
     * Drags the page down from its top and lets go, as a pull to refresh. Robolectric draws no
     * frames, so the spinner's settling animation, whose end starts the refresh, is ended here.
     */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        // All events share the down time t, and each move is stamped t + y/10 ms: 6 ms at y 60 up
        // to 120 ms at y 1200.
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        // The drag starts 10 px from the top and runs down in 20 moves of 60 px, and the release
        // at y 1200 comes at t + 200 ms.
        for (int y = 60; y <= 1200; y += 60) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y / 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, 1200, 0));
        // The listener is a private field of the library class read by reflection; if the field's
        // name differs, getDeclaredField throws NoSuchFieldException and the test fails here.
        Field settled = SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
        settled.setAccessible(true);
        ((Animation.AnimationListener) settled.get(layout)).onAnimationEnd(null);
    }

    /** Turns a picker's wheel to the value. */
    private static void turn(NumberPicker wheel, int value) {
        // NumberPicker.setValue does not notify the change listener, so the listener the dialog
        // set is called directly with the old and the new value.
        int old = wheel.getValue();
        wheel.setValue(value);
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, value);
    }

    /** Waits for the sleep gauge to draw that text. */
    private static void awaitGauge(final RecyclerView list, final String text) {
        // Polls until one of the gauge's drawn texts equals the given text exactly.
        AppDriver.await("gauge " + text, () -> AppDriver.drawnTexts(list.findViewById(R.id.arcSleepProgressBar)).contains(text));
    }

    /** Adds sport of that intensity on the sport screen's keyboard. */
    private static void addSport(View sport, int intensity, String hours, String minutes) {
        // The keyboard order is intensity, hours, the minutes field, minutes, confirm, and each
        // step reads the latest popup again.
        AppDriver.click(sport, R.id.sport_add);
        AppDriver.click(popup(), intensity);
        keys(popup(), hours);
        AppDriver.click(popup(), R.id.number_value_part1);
        keys(popup(), minutes);
        AppDriver.click(popup(), R.id.number_confirm);
    }

    /** The sweep of each arc the sport ring draws. */
    private static List<Float> sweeps(View ring) {
        final List<Float> sweeps = new ArrayList<>();
        // The bitmap is at least 1×1 because Bitmap.createBitmap rejects a zero width or height,
        // which a view without size would give. Only drawArc is overridden, so the other drawing
        // adds nothing to the list.
        ring.draw(new Canvas(Bitmap.createBitmap(Math.max(1, ring.getWidth()), Math.max(1, ring.getHeight()), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
                sweeps.add(sweepAngle);
            }
        });
        return sweeps;
    }

    /** Opens the record screen's add menu and taps the item with that label. */
    private static void menu(MainActivity main, String label) {
        final View content = main.findViewById(android.R.id.content);
        // The floating button appears after the record screen loads, so it is awaited before the
        // tap.
        AppDriver.await("the add button", () -> find(content, FloatingActionButton.class, null) != null);
        find(content, FloatingActionButton.class, null).performClick();
        // Idling the main looper lets the menu add its sub buttons before one is searched for.
        ShadowLooper.idleMainLooper();
        // The sub button is matched by a TextView under it holding exactly the label; if none
        // matches, find returns null and performClick throws.
        find(content, SubActionButton.class, label).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void collect(View root, Class<?> type, List<View> found) {
        // Matches are collected depth first, each root before its children, and the date picker
        // relies on this order for year, month and day.
        if (type.isInstance(root)) found.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) collect(((ViewGroup) root).getChildAt(i), type, found);
        }
    }

    /** The view of that type (holding that text, if given) under root, or null. */
    private static View find(View root, Class<?> type, String text) {
        // The search is depth first and the first match in child order wins; with text null, the
        // first view of the type is returned.
        if (type.isInstance(root) && (text == null || holds(root, text))) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean holds(View view, String text) {
        // A TextView must equal the text exactly, and a ViewGroup holds the text when any TextView
        // under it does.
        if (view instanceof TextView) return text.equals(((TextView) view).getText().toString());
        return view instanceof ViewGroup && find(view, TextView.class, text) != null;
    }

    private static View popup() {
        // Returns the content of the application's latest popup window, so callers use it right
        // after an action that shows one.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return window.getContentView();
    }

    /** Taps the keyboard's digit keys. */
    private static void keys(View keyboard, String digits) {
        int[] ids = {R.id.number_0, R.id.number_1, R.id.number_2, R.id.number_3, R.id.number_4,
                R.id.number_5, R.id.number_6, R.id.number_7, R.id.number_8, R.id.number_9};
        // Each digit picks its key by c − '0'; a character that is not a digit would index outside
        // the array and throw.
        for (char c : digits.toCharArray()) AppDriver.click(keyboard, ids[c - '0']);
    }

    /** The text of that view in each row of the list that has it; the list is left at its top. */
    private static List<String> rows(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        // Every adapter position is bound through row, and positions without the id, such as
        // headers, add nothing.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView view = row(list, i).findViewById(id);
            if (view != null) texts.add(view.getText().toString());
        }
        row(list, 0);
        return texts;
    }
}
