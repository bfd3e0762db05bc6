/*
 * Drives MainActivity under Robolectric through the notification switches and the daily targets,
 * against the backend at API.BASE_URL. The switch test reads the five switches as shown with
 * states and as the backend keeps them with stored. It waits for both after each tap, then reopens
 * the screen to see the stored values come back. The targets test opens the targets screen with
 * addFragment and checks the defaults, then changes all three targets. It goes back to the
 * dashboard and checks that the step ring and the water and food records use the new values.
 */
package com.synolor.youngplus;

import static com.synolor.youngplus.AppDriver.await;
import static com.synolor.youngplus.AppDriver.awaitScreen;
import static com.synolor.youngplus.AppDriver.awaitText;
import static com.synolor.youngplus.AppDriver.click;
import static com.synolor.youngplus.AppDriver.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.NumberPicker;

import com.synolor.youngplus.activity.MainActivity;
import com.synolor.youngplus.fragment.DailyHealthFragment;
import com.synolor.youngplus.fragment.FoodRecordFragment;
import com.synolor.youngplus.fragment.MineFragment;
import com.synolor.youngplus.fragment.NotificationSettingsFragment;
import com.synolor.youngplus.fragment.TargetSettingsFragment;
import com.synolor.youngplus.fragment.WaterRecordFragment;
import com.synolor.youngplus.lau.API;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


/**
 * The notification switches from the profile, and the daily targets screen added to MainActivity's
 * container as the other screens are, with the dashboard using the targets.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Row ids in order; stored reads backend keys noti_0 to noti_4 by index, so this order must
     * match them.
     */
    private static final int[] SWITCHES = {R.id.noti_0, R.id.noti_1, R.id.noti_2, R.id.noti_3, R.id.noti_4};

    @Test
    public void notificationSwitchesLoadAndEachChangeIsStored() throws Exception {
        AppDriver.Account account = AppDriver.signedIn();
        MainActivity activity = AppDriver.launch();
        View screen = openSwitches(activity);
        // A new account starts with all five notifications on.
        await("switches loaded", () -> states(screen).equals("on on on on on"));
        AppDriver.pause();

        toggle(screen, R.id.noti_1);
        toggle(screen, R.id.noti_3);
        // Toggling noti_1 and noti_3 turns them off, e.g. "on on on on on" becomes "on off on off
        // on"; each tap is stored without a separate save.
        await("stored", () -> stored(account).equals("on off on off on"));
        toggle(screen, R.id.noti_3);
        await("stored", () -> stored(account).equals("on off on on on"));

        activity.onBackPressed();
        View again = openSwitches(activity);
        // Reopening the screen reloads the switches from the backend, so the last stored states
        // come back.
        await("switches loaded", () -> states(again).equals("on off on on on"));
    }

    @Test
    public void dailyTargetsAreStoredAndUsedByTheDashboard() throws Exception {
        AppDriver.signedIn();
        MainActivity activity = AppDriver.launch();
        // The targets screen is added to MainActivity's frameLayout container directly, rather
        // than reached by a tap.
        activity.addFragment(R.id.frameLayout, new TargetSettingsFragment(), TargetSettingsFragment.class.getName(), true, false);
        View targets = awaitScreen(activity, TargetSettingsFragment.class).getView();
        // The defaults are 8000 steps and 2000 for both calories and water.
        awaitText(targets, R.id.step_target, "8000");
        assertEquals("2000", text(targets.findViewById(R.id.target_calorie), R.id.set_value));
        assertEquals("2000", text(targets.findViewById(R.id.target_water), R.id.set_value));

        click(targets, R.id.target_steps);
        NumberPicker steps = ShadowDialog.getLatestDialog().findViewById(R.id.options1);
        // The picker opens on the current target, shown with a "步" suffix.
        assertEquals("8000步", steps.getDisplayedValues()[steps.getValue()]);
        // Index 119 is the entry the check below expects as 12000.
        steps.setValue(119);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertEquals("12000", text(targets, R.id.step_target));
        click(targets, R.id.target_calorie);
        // Clicking the row opens an input; typeKeys types the value into it.
        AppDriver.typeKeys("1800");
        assertEquals("1800", text(targets.findViewById(R.id.target_calorie), R.id.set_value));
        click(targets, R.id.target_water);
        AppDriver.typeKeys("2500");
        assertEquals("2500", text(targets.findViewById(R.id.target_water), R.id.set_value));
        AppDriver.pause();

        // Back on the dashboard: the step ring counts down to the new target, and the water and
        // food records measure the day against theirs.
        activity.onBackPressed();
        View dashboard = AppDriver.homePage(activity, R.id.tab_1, DailyHealthFragment.class).getView();
        View ring = dashboard.findViewById(R.id.stepProgress);
        // The ring's text is drawn, not held in a TextView, so it is read through drawnTexts; the
        // whole 12000 is still to go.
        await("ring against 12000", () -> AppDriver.drawnTexts(ring).contains("距離目標還差12000步"));
        click(dashboard, R.id.item_water_record);
        // The record screens show their targets with one decimal and a unit, e.g. 2500 as
        // "2500.0ml" and 1800 as "1800.0kcal".
        awaitText(awaitScreen(activity, WaterRecordFragment.class).getView(), R.id.last, "2500.0ml");
        activity.onBackPressed();
        click(dashboard, R.id.item_food_record);
        awaitText(awaitScreen(activity, FoodRecordFragment.class).getView(), R.id.last, "1800.0kcal");
    }

    private static View openSwitches(MainActivity activity) {
        View mine = AppDriver.homePage(activity, R.id.tab_3, MineFragment.class).getView();
        click(mine, R.id.mine_noti_settings);
        return awaitScreen(activity, NotificationSettingsFragment.class).getView();
    }

    /** Taps a row's switch. */
    private static void toggle(View screen, int row) {
        // Each row holds its own switch1; the id is looked up inside the row so the right switch
        // is tapped.
        screen.findViewById(row).findViewById(R.id.switch1).performClick();
        // Lets the tap's handler and any posted work run before the next step.
        ShadowLooper.idleMainLooper();
    }

    /** The five switches as shown, "on" or "off". */
    private static String states(View screen) {
        StringBuilder states = new StringBuilder();
        for (int id : SWITCHES) {
            // Reads the checked state as displayed, which is what the user sees after loading.
            boolean on = ((CompoundButton) screen.findViewById(id).findViewById(R.id.switch1)).isChecked();
            states.append(states.length() > 0 ? " " : "").append(on ? "on" : "off");
        }
        return states.toString();
    }

    /** The five switches as the backend keeps them. */
    private static String stored(AppDriver.Account account) throws Exception {
        // Asks the backend for this account's settings; its notification object holds the stored
        // value of each switch.
        JSONObject notification = AppDriver.post(API.API_SETTINGS, "uid", account.uid, "action", "get").getJSONObject("notification");
        StringBuilder states = new StringBuilder();
        // Values are read as strings and joined in index order to match the form returned by
        // states.
        for (int i = 0; i < SWITCHES.length; i++) states.append(i > 0 ? " " : "").append(notification.getString("noti_" + i));
        return states.toString();
    }
}
