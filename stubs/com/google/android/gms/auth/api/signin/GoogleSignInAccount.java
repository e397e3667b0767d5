/*
 * Stand-in for a Google account signed in on the device (play-services-auth).
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
}
