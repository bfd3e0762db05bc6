// Stand-in for Play services' ConnectionResult (served, but it needs Play services on the device): the success code.
package com.google.android.gms.common;

/**
 * Result codes of GoogleApiAvailability.
 */
public class ConnectionResult {

    public static final int SUCCESS = 0;
}
