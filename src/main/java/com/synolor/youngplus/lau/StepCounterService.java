/*
 * A started service that turns the hardware step-counter sensor into today's step count, kept in
 * the private "stepsCounter" preferences. Each start briefly enters the foreground with two
 * notifications and then leaves it, registers the sensor listener, and schedules a broadcast to
 * AlarmReceiver one minute later. The listener keeps three keys: currentDate, preSteps as the
 * baseline sensor reading, and steps as today's count, rebasing whenever the stored date is not
 * today. When the app's task is removed, an AlarmManager alarm restarts the service one second
 * later.
 */
package com.synolor.youngplus.lau;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.synolor.youngplus.R;
import com.synolor.youngplus.activity.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * 计步服务，每次启动时排程一分钟后的计步广播
 */
public class StepCounterService extends Service {
    /**
     * Created lazily in setSensor; the listener is kept across start commands, so a repeated start
     * reuses the same listener object.
     */
    private SensorManager sensorManager;
    private SensorEventListener sensorListener;
    /**
     * Passed as maxReportLatencyUs, so sensor events may be batched for up to one second.
     */
    private int mMaxDelay = 1000000;
    private String TAG = "ORM";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "onCreate: step");
        keepAlive();
    }

    private void keepAlive() {
        // Notification ids 123456 and 123457 each get their own notification and tap intent;
        // stopForeground(true) then leaves the foreground state and removes the foreground
        // notification.
        startForeground(123456, getNotification(getApplicationContext(), "Young+", "運行中...", 123456, null));
        startForeground(123457, getNotification(getApplicationContext(), "Young+", "運行中...", 123457, null));
        stopForeground(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        keepAlive();
        setSensor();
        // 60000 ms from now with request code 8888; every start command cancels and replaces the
        // previously scheduled alarm.
        sendMsgForStepCounter(getApplicationContext(), 60000, 8888);
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only used as a started service.
        return null;
    }

    private SharedPreferences getSp() {
        return getApplicationContext().getSharedPreferences("stepsCounter", Context.MODE_PRIVATE);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.e("ORM", "onUnbind: ");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        Log.e("ORM", "onDestroy: step");
        super.onDestroy();
        // Unregisters only when setSensor actually created both the manager and the listener.
        if (sensorManager != null && sensorListener != null)
            sensorManager.unregisterListener(sensorListener);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.e("ORM", "onTaskRemoved: ");
        // restartService returns the START_STICKY constant, which is only logged here.
        Log.e("ORM", "onTaskRemoved: " + restartService());
    }

    private int restartService() {
        Log.i("ORM", "restartService: ");

        Intent intent = new Intent(getApplicationContext(), StepCounterService.class);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Android 12 and later require an explicit mutability flag, so FLAG_MUTABLE is used
            // there and FLAG_ONE_SHOT before it.
            pendingIntent = PendingIntent.getService(getApplicationContext(), 0, intent, PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getService(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
        }
        AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);
        if (alarmManager != null) {
            // Cancelling first keeps a single pending restart; the alarm fires one second of
            // elapsed time later and can wake the device.
            alarmManager.cancel(pendingIntent);
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000, pendingIntent);
        }
        return START_STICKY;
    }

    private void setSensor() {
        if (sensorManager == null) {
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        }
        if (sensorManager != null) {
            // The sensor can be null; registration happens only when the package manager reports
            // the step-counter feature.
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER)) {
                if (sensorListener == null) {
                    sensorListener = new SensorEventListener() {
                        @Override
                        public void onSensorChanged(SensorEvent event) {
                            SharedPreferences sp = getSp();
                            String currentDate = sp.getString("currentDate", "");

                            SharedPreferences.Editor editor = sp.edit();
                            // The step counter reports a running total as a float; it is truncated
                            // to an int for all the arithmetic below.
                            int value = (int) event.values[0];
                            for (int i = 0; i < event.values.length; i++) {
                                Log.i("ORM", "onSensorChanged: event value = " + event.values[i] + " date=" + currentDate);
                            }
                            // First reading ever: today's date is stored, the current reading
                            // becomes the baseline, and the count starts at 0.
                            if (currentDate.equals("")) {
                                editor.putString("currentDate", getTodayDate());
                                editor.putInt("preSteps", value);
                                editor.putInt("steps", 0);
                            } else if (isNewDay()) {
                                Log.i("ORM", "onSensorChanged: new day -> true");
                                editor.putString("currentDate", getTodayDate());
                                editor.putInt("preSteps", value);
                                editor.putInt("steps", 0);
                            } else {
                                // The reading fell below the baseline, as when the sensor total
                                // starts again from zero; for example with steps 500 the baseline
                                // becomes -500 and a reading of 20 gives 520, and a later reading
                                // of 30 gives 530 through the normal branch.
                                if (value < sp.getInt("preSteps", 0)) { //delta < 0
                                    int baseline = -sp.getInt("steps", 0);
                                    editor.putInt("preSteps", baseline);
                                    editor.putInt("steps", value - baseline);
                                } else {
                                    int preSteps = sp.getInt("preSteps", 0);
                                    Log.i("ORM", "onSensorChanged: normal pre = " + preSteps);
                                    int delta = value - preSteps;
                                    editor.putInt("steps", delta);
                                }
                            }
                            // apply writes to disk in the background but updates the in-memory
                            // values at once, so the log below already shows the new values.
                            editor.apply();
                            Log.i("ORM", "onSensorChanged: date=" + sp.getString("currentDate", "") + " preSteps=" + sp.getInt("preSteps", 0) + " steps=" + sp.getInt("steps", 0));
                        }
                        @Override
                        public void onAccuracyChanged(Sensor sensor, int accuracy) {
                        }
                    };
                }
                // Called again on every start command with the same listener object and sensor.
                sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL, mMaxDelay);
            }
        }
    }

    private boolean isNextDay() {
        SharedPreferences sp = getSp();
        String date = sp.getString("currentDate", "");

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.CHINA);
        String currentTime = sdf.format(new Date());
        // True only when a date is stored, the clock reads exactly 00:00, and the stored date is
        // not today's.
        if (!date.equals("") && "00:00".equals(currentTime)) {
            if (!date.equals(getTodayDate())) {
                return true;
            }
        }
        return false;
    }

    private boolean isNewDay() {
        SharedPreferences sp = getSp();
        String date = sp.getString("currentDate", "");
        Log.i(TAG, "isNewDay: " + date);
        // An empty stored date also counts as a new day, since it never equals a formatted date.
        return !date.equals(getTodayDate());
    }

    private String getTodayDate() {
        Date date = new Date(System.currentTimeMillis());
        // Formats in the device's default time zone, so "today" follows the local clock.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        return sdf.format(date);
    }

    private void sendMsgForStepCounter(Context context, long millis, int id) {
        AlarmManager am = (AlarmManager) context.getSystemService(ALARM_SERVICE);

        // Uses elapsed time since boot, which matches ELAPSED_REALTIME_WAKEUP and is not affected
        // by changes to the wall clock.
        long triggerAt = SystemClock.elapsedRealtime() + millis;
        Intent i = new Intent(context, AlarmReceiver.class);
        i.setAction(API.ACTION_STEP_COUNTER);
        i.putExtra("extra", "step");
        PendingIntent pi;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The id is the request code, so alarms scheduled with different ids get separate
            // PendingIntents and do not cancel each other.
            pi = PendingIntent.getBroadcast(context, id, i, PendingIntent.FLAG_MUTABLE);
        } else {
            pi = PendingIntent.getBroadcast(context, id, i, PendingIntent.FLAG_ONE_SHOT);
        }
        if (am != null) {
            am.cancel(pi);
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, pi);
        }
    }

    private PendingIntent getPendingIntentForAlertSystem2(Context context, String title, String content, int id) {
        Intent intent = new Intent(context, MainActivity.class);
        // Tapping opens MainActivity with type "alert" and the title and content as extras;
        // CLEAR_TOP removes any activities above an existing MainActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("type", "alert");
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        Log.i("ORM", "getPendingIntent: notifyID = " + id);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The notification id is also the request code, so notifications 123456 and 123457 get
            // distinct tap intents.
            return PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_MUTABLE);
        } else {
            return PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_ONE_SHOT);
        }
    }

    private Notification getNotification(Context context, String title, String content, int id, Map<String, String> data) {
        PendingIntent pendingIntent = getPendingIntentForAlertSystem2(context, title, content, id);

        // The same resource string serves as both the channel id and the channel's visible name.
        String channelId = getString(R.string.default_notification_channel_id);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(title)
                .bigText(content);
        Bitmap icon_large = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_youngplus_v2);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.ic_youngplus_v2)
                .setLargeIcon(icon_large)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setStyle(bigTextStyle)
                .setContentIntent(pendingIntent);

        NotificationManager manager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        // Channels exist only from Android 8.0, so older versions use the builder's own sound and
        // priority.
        if (manager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("Young+推送");
            manager.createNotificationChannel(channel);
        }
        return notification.build();
    }

}
