/*
 * Stand-in for Google Drive (play-services-drive): gives a client that keeps the app folder's
 * files in a local folder, files/google_drive_app_folder.
 */
package com.google.android.gms.drive;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.io.File;

public class Drive {

    public static DriveResourceClient getDriveResourceClient(Context context, GoogleSignInAccount account) {
        return new DriveResourceClient(new File(context.getFilesDir(), "google_drive_app_folder"));
    }
}
