// Stand-in for Play services' Task (served, but it needs Play services on the device): a result for listeners.
package com.google.android.gms.tasks;

import android.app.Activity;

/**
 * A pending result, handed to success listeners.
 */
public abstract class Task<TResult> {

    /** Calls the listener on the main thread once the result is known, unless the activity is gone. */
    public abstract Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener);
}
