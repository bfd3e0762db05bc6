package com.synolor.youngplus.lau;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user, kept in the "user" preferences, so every instance reads the same values.
 * A user is signed in while a user id is stored.
 */
public class User {
    private SharedPreferences sp;

    public User(Context context) {
        sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    public SharedPreferences getsp() {
        return sp;
    }

    public boolean isUserLoggedIn() {
        return !getUserId().isEmpty();
    }

    public String getUserId() {
        return sp.getString("uid", "");
    }

    public User setUserId(String userId) {
        sp.edit().putString("uid", userId).apply();
        return this;
    }

    public String getUserName() {
        return sp.getString("username", "");
    }

    public User setUserName(String userName) {
        sp.edit().putString("username", userName).apply();
        return this;
    }

    /**
     * The push token, stored under "token" whether or not a user is signed in.
     */
    public String getToken() {
        return sp.getString("token", "");
    }

    public User setToken(String token) {
        sp.edit().putString("token", token).apply();
        return this;
    }

    /**
     * Forgets the user; the push token stays.
     */
    public void logout() {
        sp.edit().remove("uid").remove("username").apply();
    }
}
