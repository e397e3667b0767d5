/*
 * Stand-in for Google sign-in (play-services-auth): the device always has one signed-in account.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public class GoogleSignIn {

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return new GoogleSignInAccount();
    }
}
