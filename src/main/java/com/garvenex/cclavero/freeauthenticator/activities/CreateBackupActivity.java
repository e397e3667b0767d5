/*
 * Collects a backup destination and an encryption password and returns them to the calling
 * activity as intent extras. Two image buttons act as toggles for local storage or Google Drive.
 * Clicking one flips its own activated state, clears the other, shows the folder picker and sets
 * the destination text. The create button requires a selected storage and a password of at least
 * four characters after trimming. returnBackupResult then maps the active toggle to "local" or
 * "google_drive", sets RESULT_OK with the trimmed password, and finishes. finish is overridden so
 * each finish call plays a fade animation.
 */
package com.garvenex.cclavero.freeauthenticator.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvenex.cclavero.freeauthenticator.R;

public class CreateBackupActivity extends AppCompatActivity {
    private EditText passwordInput;
    private TextView destinationText;
    private ImageView localStorageButton;
    private ImageView googleDriveButton;
    private LinearLayout folderPicker;
    private Button createButton;
    /**
     * Application context used for the toasts shown by this screen.
     */
    private Context appContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_backup);

        appContext = getApplicationContext();
        setTitle(R.string.title_create_backup_activity);

        destinationText = findViewById(R.id.backup_destination);
        passwordInput = findViewById(R.id.encryption_key_value);
        localStorageButton = findViewById(R.id.local_storage_button);
        googleDriveButton = findViewById(R.id.google_drive_storage_button);
        folderPicker = findViewById(R.id.folder_picker);
        createButton = findViewById(R.id.create_backup_button);

        localStorageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This toggles rather than sets, so a second click turns the option off again;
                // isStorageSelected reads these activated flags when Create is pressed.
                v.setActivated(!v.isActivated());
                // Only one storage option can be selected at a time
                googleDriveButton.setActivated(false);
                folderPicker.setVisibility(View.VISIBLE);
                destinationText.setText(R.string.message_backup_stored_inside_documents_folder);
            }
        });

        googleDriveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setActivated(!v.isActivated());
                // Only one storage option can be selected at a time
                localStorageButton.setActivated(false);
                folderPicker.setVisibility(View.VISIBLE);
                destinationText.setText(R.string.message_backup_stored_inside_app_folder);
            }
        });

        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storage is checked before the password, so when both are missing only the
                // storage toast appears.
                if(isStorageSelected()) {
                    if (!isPasswordValid(passwordInput.getText().toString())) {
                        passwordInput.setError(CreateBackupActivity.this.getString(R.string.message_error_no_password_entered_create_backup));
                        passwordInput.requestFocus();
                    } else {
                        // isStorageSelected has just confirmed that a toggle is active, and the
                        // two click handlers clear each other, so exactly one of the assignments
                        // below runs.
                        String destination = "";

                        if (localStorageButton.isActivated())
                            destination = "local";
                        if (googleDriveButton.isActivated())
                            destination = "google_drive";

                        returnBackupResult(destination, passwordInput.getText().toString());
                    }
                } else {
                    Toast.makeText(appContext, "Please select the storage", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Returns the selected destination and password to the calling activity
     * @param destination
     * @param password
     */
    private void returnBackupResult(String destination, String password) {
        // When the destination is not one of the two known values, this intent goes back empty
        // with RESULT_CANCELED.
        Intent returnIntent = new Intent();

        // Check that the results has a valid format
        switch(destination) {
            case "local":
            case "google_drive":
                returnIntent.putExtra("DESTINATION_STORAGE", destination);
                // The password is trimmed here, matching how isPasswordValid counts it; e.g. "  ab
                // c " trims to "ab c", four characters, so it passes, and "ab c" is what is
                // returned.
                returnIntent.putExtra("ENCRYPTION_KEY", password.trim());
                setResult(Activity.RESULT_OK, returnIntent);
                break;
            default:
                Toast.makeText(appContext, R.string.error_during_backup_creation, Toast.LENGTH_LONG).show();
                setResult(Activity.RESULT_CANCELED, returnIntent);
                break;
        }

        finish();
    }

    /**
     * Checks if the password is valid. Currently the only requirement is that it has at least
     * four characters
     * @param password
     */
    public static boolean isPasswordValid(String password) {
        // Whitespace-only input trims to length 0 and fails; "abc " trims to length 3 and fails as
        // well.
        return password.trim().length() >= 4;
    }

    /**
     * Whether the user has selected a storage option for the created backup
     * @return
     */
    private boolean isStorageSelected() {
        return localStorageButton.isActivated() || googleDriveButton.isActivated();
    }

    @Override
    public void finish() {
        super.finish();
        // This runs after super.finish, so the fade animation replaces the default exit
        // transition.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
}
