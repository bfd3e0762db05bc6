// Stand-in for Firebase's InstanceIdResult (served, but it needs Play services and Google's servers).
package com.google.firebase.iid;

/**
 * The instance's push token.
 */
public interface InstanceIdResult {

    String getToken();
}
