// Stand-in for Play services' OnSuccessListener (served, but it needs Play services on the device).
package com.google.android.gms.tasks;

/**
 * Told the result of a task that succeeded.
 */
public interface OnSuccessListener<TResult> {

    void onSuccess(TResult result);
}
