package com.garvenex.cclavero.freeauthenticator.utils;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveResourceClient;

/**
 * Base of the activities that work on Google Drive: signs in, makes the Drive client and then
 * calls {@link #startWork()} once.
 */
public abstract class BaseGoogleDriveActivity extends AppCompatActivity {

    private DriveResourceClient driveResourceClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        driveResourceClient = Drive.getDriveResourceClient(this, GoogleSignIn.getLastSignedInAccount(this));
        startWork();
    }

    /**
     * Called once the Drive client is ready.
     */
    protected abstract void startWork();

    protected DriveResourceClient getDriveResourceClient() {
        return driveResourceClient;
    }

    protected void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
