// Stand-in for Firebase Instance ID (served, but it needs Play services and Google's servers): a token made on the device.
package com.google.firebase.iid;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.UUID;

/**
 * Hands out a token made on the device: a random UUID, kept in the app's SharedPreferences so it
 * stays the same across starts.
 */
public class FirebaseInstanceId {

    private static final String PREFS = "stub_instance_id";
    private static final String KEY_TOKEN = "token";
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** Accepted; nothing is sent anywhere. */
    public void setFcmAutoInitEnabled(boolean enabled) {
    }

    /** A task whose listeners get the token, posted to the main looper. */
    public Task<InstanceIdResult> getInstanceId() {
        return new Task<InstanceIdResult>() {
            @Override
            public Task<InstanceIdResult> addOnSuccessListener(final Activity activity,
                                                               final OnSuccessListener<? super InstanceIdResult> listener) {
                final String token = token(activity);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!activity.isDestroyed()) {
                            listener.onSuccess(new InstanceIdResult() {
                                @Override
                                public String getToken() {
                                    return token;
                                }
                            });
                        }
                    }
                });
                return this;
            }
        };
    }

    private static synchronized String token(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }
}
