package com.synolor.youngplus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.View;

import com.synolor.youngplus.fragment.DailyHealthFragment;
import com.synolor.youngplus.lau.API;
import com.synolor.youngplus.lau.StepCounterService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

/**
 * The step counter: the service turns the device's step-counter readings into today's steps, and
 * the alarm it sets each minute sends them to the backend, where the dashboard shows them.
 */
@RunWith(RobolectricTestRunner.class)
public class StepCounterTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Sensor counter;

    /** A device with a step counter. */
    @Before
    public void stepCounter() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER, true);
        counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(counter);
    }

    @Test
    public void countedStepsReachTheDashboardThroughTheMinuteAlarm() throws Exception {
        final AppDriver.Account account = AppDriver.signedIn();
        Robolectric.buildService(StepCounterService.class).create().startCommand(0, 1);

        // The first reading is the day's baseline; the steps are counted from it.
        read(5000);
        assertEquals(Arrays.asList(LocalDate.now().toString(), "0"), counted());
        read(5240);
        assertEquals(Arrays.asList(LocalDate.now().toString(), "240"), counted());

        // The alarm a minute ahead sends them, and starts the service again for the next minute.
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(60000, alarm.triggerAtTime - SystemClock.elapsedRealtime());
        assertEquals(API.ACTION_STEP_COUNTER, shadowOf(alarm.operation).getSavedIntent().getAction());
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        assertEquals(StepCounterService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        AppDriver.await("the steps on the backend", () -> AppDriver.post(API.API_DAILY, "uid", account.uid, "action", "get")
                .getJSONObject("steps").getString("sum").equals("240"));

        // The dashboard's ring shows them against the 8000 target.
        final View ring = AppDriver.homePage(AppDriver.launch(), R.id.tab_1, DailyHealthFragment.class).getView().findViewById(R.id.stepProgress);
        AppDriver.await("the ring", () -> AppDriver.drawnTexts(ring).equals(Arrays.asList("240", "今日步數", "距離目標還差7760步")));
    }

    @Test
    public void aNewDayStartsAtZeroAndACounterResetKeepsCounting() throws Exception {
        final AppDriver.Account account = AppDriver.signedIn();
        prefs().edit().putString("currentDate", "2000-01-01").putInt("preSteps", 100).putInt("steps", 900).apply();
        Robolectric.buildService(StepCounterService.class).create().startCommand(0, 1);

        // The first reading of a new day is its baseline.
        read(7000);
        assertEquals(Arrays.asList(LocalDate.now().toString(), "0"), counted());
        read(7300);
        assertEquals(Arrays.asList(LocalDate.now().toString(), "300"), counted());

        // The counter starts again from 0 (a reboot): the day's steps go on from 300.
        read(50);
        assertEquals(Arrays.asList(LocalDate.now().toString(), "350"), counted());
        read(80);
        assertEquals(Arrays.asList(LocalDate.now().toString(), "380"), counted());

        // Steps still kept for an earlier day, with no reading today, are not today's: the alarm
        // sends 0 in place of what the backend had.
        AppDriver.record(account, "steps", LocalDate.now(), "5", "steps");
        prefs().edit().putString("currentDate", "2000-01-01").apply();
        shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation.send();
        ShadowLooper.idleMainLooper();
        AppDriver.await("no steps on the backend", () -> AppDriver.post(API.API_DAILY, "uid", account.uid, "action", "get")
                .getJSONObject("steps").getString("sum").equals("0"));
    }

    /** The step counter reports the steps since boot. */
    private void read(int total) {
        shadowOf(app.getSystemService(SensorManager.class)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(counter).setValues(new float[]{total}).build());
    }

    /** The day and its steps as the service keeps them. */
    private List<String> counted() {
        return Arrays.asList(prefs().getString("currentDate", ""), String.valueOf(prefs().getInt("steps", -1)));
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("stepsCounter", Context.MODE_PRIVATE);
    }
}
