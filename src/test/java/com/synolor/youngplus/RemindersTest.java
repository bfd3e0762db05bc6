/*
 * Checks the reminder log reached from the profile's target-settings row: it shows one day's
 * reminders and moves between days with the left and right arrows or with a date picker. Each
 * reminder's answer can be set from its list row or from its detail screen. day builds the
 * expected title, pickDate drives the picker dialog through the views that collect gathers, and
 * rows flattens the list into strings. Answers are then checked against the backend's log and
 * against the list after it reloads.
 */
package com.synolor.youngplus;

import static com.synolor.youngplus.AppDriver.await;
import static com.synolor.youngplus.AppDriver.awaitScreen;
import static com.synolor.youngplus.AppDriver.awaitText;
import static com.synolor.youngplus.AppDriver.click;
import static com.synolor.youngplus.AppDriver.row;
import static com.synolor.youngplus.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synolor.youngplus.activity.MainActivity;
import com.synolor.youngplus.fragment.MineFragment;
import com.synolor.youngplus.fragment.NotificationDetailFragment;
import com.synolor.youngplus.fragment.NotificationFragment;
import com.synolor.youngplus.lau.API;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The reminder log, opened from the profile's target-settings row as MainActivity wires it: a
 * day's reminders chosen by arrows and date picker, answered in the list and in the detail.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    @Test
    public void daysRemindersAreShownAndAnswersStored() throws Exception {
        // The account's uid is needed later to read today's log from the backend.
        AppDriver.Account account = AppDriver.signedIn();
        MainActivity activity = AppDriver.launch();
        View mine = AppDriver.homePage(activity, R.id.tab_3, MineFragment.class).getView();
        click(mine, R.id.mine_target_settings);
        View log = awaitScreen(activity, NotificationFragment.class).getView();
        RecyclerView list = log.findViewById(R.id.recyclerView);
        // Today has three reminders, all still unanswered.
        awaitRows(list, 3);
        assertEquals(day(0), text(log, R.id.cdp_title));
        assertEquals(Arrays.asList("08:30 早餐後服用維他命D 1粒 未處理", "13:00 午餐後服用魚油 2粒 未處理",
                "21:30 睡前服用鈣片 1粒 未處理"), rows(list));

        // The day before by the arrow, and two days before by the picker.
        click(log, R.id.cdp_left_icon);
        // The day before has two reminders that were already answered.
        awaitRows(list, 2);
        assertEquals(day(-1), text(log, R.id.cdp_title));
        assertEquals(Arrays.asList("08:30 早餐後服用維他命D 1粒 已服用", "21:30 睡前服用鈣片 1粒 未服用"), rows(list));
        click(log, R.id.cdp_title);
        // Tapping the title opens the picker, which is turned to two days before today and
        // confirmed.
        pickDate(-2);
        awaitRows(list, 1);
        assertEquals(day(-2), text(log, R.id.cdp_title));
        assertEquals(Arrays.asList("08:30 早餐後服用維他命D 1粒 不服用"), rows(list));

        // Today again: the first is answered in the list, the second in its detail.
        click(log, R.id.cdp_right_icon);
        // Two right arrows lead back from two days before to today, and each move waits for that
        // day's rows.
        awaitRows(list, 2);
        click(log, R.id.cdp_right_icon);
        awaitRows(list, 3);
        // Tapping a row's status part opens the choices. Option 2 changes the row at once.
        row(list, 0).findViewById(R.id.notification_status_part).performClick();
        AppDriver.pickOption(2);
        assertEquals("已服用", text(row(list, 0), R.id.notification_status));
        row(list, 1).performClick();
        View detail = awaitScreen(activity, NotificationDetailFragment.class).getView();
        awaitText(detail, R.id.notification_status, "未處理");
        assertEquals("午餐後服用魚油 2粒", text(detail, R.id.notification_content));
        // In the detail screen, submit opens the same choices. Option 3 is shown as the new
        // status.
        click(detail, R.id.submit);
        AppDriver.pickOption(3);
        assertEquals("不服用", text(detail, R.id.notification_status));
        // Polls the backend's log for today until the second reminder's response is 3, the option
        // just chosen.
        await("answer stored", () -> "3".equals(AppDriver.post(API.API_NOTIFICATION, "uid", account.uid, "action", "get_log",
                "date", LocalDate.now().toString()).getJSONArray("result").getJSONObject(1).getString("response")));
        // The user reads the answer before going back; the app hears the backend's reply meanwhile.
        AppDriver.pause();
        activity.onBackPressed();
        awaitScreen(activity, NotificationFragment.class);
        // The list row takes on the answer given in the detail screen after going back.
        await("row refreshed", () -> "不服用".equals(text(row(list, 1), R.id.notification_status)));

        // Both answers come back from the backend with the day.
        click(log, R.id.cdp_left_icon);
        // Leaving today and coming back reloads the day, so the rows below come from the backend,
        // not from the earlier taps.
        awaitRows(list, 2);
        click(log, R.id.cdp_right_icon);
        awaitRows(list, 3);
        assertEquals(Arrays.asList("08:30 早餐後服用維他命D 1粒 已服用", "13:00 午餐後服用魚油 2粒 不服用",
                "21:30 睡前服用鈣片 1粒 未處理"), rows(list));
    }

    /** Today plus days as the title shows it. */
    private static String day(int days) {
        // Calendar.MONTH counts from zero, hence the +1: a January date prints as 01. Locale.US
        // keeps the digits ASCII.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return String.format(Locale.US, "%04d/%02d/%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH));
    }

    /** Turns the date picker's year, month and day wheels to today plus days, and confirms. */
    private static void pickDate(int days) {
        // Every view in the picker dialog, in layout order.
        List<View> views = new ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), views);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        // Wheel values in year, month, day order, matched to the pickers in the order that collect
        // finds them.
        int[] values = {c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)};
        int wheel = 0;
        for (View view : views) {
            if (view instanceof NumberPicker) {
                NumberPicker picker = (NumberPicker) view;
                int old = picker.getValue();
                // NumberPicker.setValue does not notify the listener, so the shadow's listener is
                // called by hand for the dialog to take the new value.
                picker.setValue(values[wheel]);
                shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, values[wheel++]);
            }
        }
        // The picker is confirmed by clicking whichever TextView carries the confirm label.
        for (View view : views) {
            if (view instanceof TextView && ((TextView) view).getText().toString().equals("確定")) view.performClick();
        }
    }

    /**
     * Pre-order walk: a parent is listed before its children, so siblings keep their layout order.
     */
    private static void collect(View view, List<View> views) {
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), views);
        }
    }

    private static void awaitRows(RecyclerView list, int count) {
        // Also needs at least one laid-out child, so the rows can be read as soon as the wait
        // ends.
        await(count + " reminders", () -> list.getAdapter().getItemCount() == count && list.getChildCount() > 0);
    }
    /** Each row as time, content and status. */
    private static List<String> rows(RecyclerView list) {
        // One string per adapter item: the time, content and status joined by single spaces.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            rows.add(text(row, R.id.notification_time) + " " + text(row, R.id.notification_content) + " "
                    + text(row, R.id.notification_status));
        }
        return rows;
    }
}
