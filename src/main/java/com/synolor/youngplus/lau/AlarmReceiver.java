/*
 * Handles the repeating step alarm. For a signed-in user it reads the step count from the
 * stepsCounter preferences and posts it for today to the daily endpoint. The upload is not awaited
 * and its result is only logged. StepCounterService is then restarted whether or not anyone is
 * signed in, so the alarm chain keeps going.
 */
package com.synolor.youngplus.lau;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.synolor.youngplus.network.JSONResponse;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The step alarm StepCounterService schedules each minute: uploads today's steps for the signed-in
 * user, then starts the service again, which schedules the next alarm.
 */
public class AlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "AlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions return here and do not restart the service.
        if (!API.ACTION_STEP_COUNTER.equals(intent.getAction())) {
            return;
        }
        Context appContext = context.getApplicationContext();
        User user = new User(appContext);
        if (user.isUserLoggedIn()) {
            // The check below needs currentDate in this same yyyy-MM-dd form.
            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
            SharedPreferences sp = appContext.getSharedPreferences("stepsCounter", Context.MODE_PRIVATE);
            // Steps counted on an earlier day are not today's; the service resets them on the
            // next sensor reading.
            String currentDate = sp.getString("currentDate", "");
            // An empty currentDate means no day is stored yet, so the stored steps, or 0, are
            // sent; a stored earlier day with 5000 steps sends 0.
            int steps = currentDate.isEmpty() || currentDate.equals(today) ? sp.getInt("steps", 0) : 0;

            Map<String, String> params = new HashMap<>();
            params.put("uid", user.getUserId());
            params.put("action", "set");
            params.put("key", "steps");
            params.put("date", today);
            // A JSON array built by hand: 5000 steps sends [{"value":"5000","unit":"steps"}].
            params.put("list", "[{\"value\":\"" + steps + "\",\"unit\":\"steps\"}]");
            new JSONResponse(appContext, API.API_DAILY, params, new JSONResponse.JSONResponseComplete() {
                @Override
                public void onComplete(JSONObject json, boolean isError) {
                    Log.i(TAG, "onComplete: steps upload = " + json + " error = " + isError);
                }
            });
        }

        Intent service = new Intent(appContext, StepCounterService.class);
        // From Android 8 a receiver must start the service as a foreground service, which then has
        // to call startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            appContext.startForegroundService(service);
        } else {
            appContext.startService(service);
        }
    }
}
