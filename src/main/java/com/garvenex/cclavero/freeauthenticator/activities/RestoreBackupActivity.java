package com.garvenex.cclavero.freeauthenticator.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.garvenex.cclavero.freeauthenticator.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Objects;

/**
 * This Activity requests the encryption key to decrypt the backup contents when
 * restoring a key backup, and opens a file picker to open a backup file.
 */
public class RestoreBackupActivity extends AppCompatActivity {

    // Request code of the file picker
    private static final int REQUEST_FILE_PICKER = 1;

    private EditText passwordInput;

    private String fileContent;

    /**
     * This method Activity initializes the layout and open the file picker and handle the password field.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restore_backup);

        setTitle(R.string.title_restore_backup_activity);

        passwordInput = findViewById(R.id.encryption_key_value);

        // Create listeners for click action
        findViewById(R.id.folder_picker_button).setOnClickListener(view -> pickBackupFile(view));
    }

    private void pickBackupFile(View view) {
        // The password is checked before the picker opens, using the same rule as when creating a
        // backup.
        if (CreateBackupActivity.isPasswordValid(passwordInput.getText().toString())) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("text/plain");
            startActivityForResult(intent, REQUEST_FILE_PICKER);
        } else {
            passwordInput.setError(getString(R.string.message_error_no_password_entered_restore_backup));
            passwordInput.requestFocus();
        }
    }

    private String readFileContent(Uri uri) {
        BufferedReader reader = null;
        StringBuilder builder = new StringBuilder();
        try {
            reader = new BufferedReader(
                    new InputStreamReader(Objects.requireNonNull(getContentResolver().openInputStream(uri))));

            String line;

            // readLine drops line terminators, so the returned text is the file's lines joined
            // with no separator.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
            // After a read error, whatever was read so far, possibly nothing, is still returned
            // and passed on.
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return builder.toString();
    }

    /**
     * Return the data to the main activity.
     */
    private void returnBackupResult() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("FILE_CONTENT", fileContent);
        // The password is returned with surrounding whitespace trimmed.
        resultIntent.putExtra("ENCRYPTION_KEY", passwordInput.getText().toString().trim());
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * This method do nothing but add some transition animation to the base finish action.
     * {@inheritDoc}
     */
    @Override
    public void finish() {
        super.finish();
        // The transition applies to every finish, including the one after returning a result.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    /**
     * Handle the result of selecting the backup file.
     *
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode  The integer result code returned by the child activity
     *                    through its setResult().
     * @param fileData    An Intent, which can return result data to the caller
     *                    (various data can be attached to Intent "extras").
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent fileData) {
        // If the picker is cancelled, this activity stays open so another file can be chosen.
        if (requestCode == REQUEST_FILE_PICKER
                && resultCode == RESULT_OK
                && (fileData != null)) {
            // The user selected a file from the file picker.
            fileContent = readFileContent(fileData.getData());
            returnBackupResult();
        }
    }
}
