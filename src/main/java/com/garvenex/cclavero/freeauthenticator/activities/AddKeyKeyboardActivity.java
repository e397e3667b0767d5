package com.garvenex.cclavero.freeauthenticator.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.garvenex.cclavero.freeauthenticator.R;
import com.garvenex.cclavero.freeauthenticator.utils.KeyEncoding;

public class AddKeyKeyboardActivity extends AppCompatActivity {

    EditText descriptionInput;
    EditText keyInput;
    Button addButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_key_keyboard);

        descriptionInput = findViewById(R.id.service_description);
        keyInput = findViewById(R.id.private_key_value);
        addButton = findViewById(R.id.add_button);

        // The description is checked first and each failure returns, so at most one error is shown
        // per tap.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check if the description has any value informed
                if(!isDescriptionValid(descriptionInput.getText().toString())) {
                    descriptionInput.setError(AddKeyKeyboardActivity.this.getString(R.string.message_error_description_empty));
                    return;
                }

                // Check if the key is valid
                if(!isKeyValid(keyInput.getText().toString())) {
                    keyInput.setError(AddKeyKeyboardActivity.this.getString(R.string.message_error_private_key_too_short));
                    return;
                }

                // Both checks passed, so clear any error marks left from an earlier attempt.
                descriptionInput.setError(null);
                keyInput.setError(null);

                submitKey();
            }
        });

        setTitle(R.string.title_add_key_keyboard_activity);
    }

    /**
     * Checks if a secret key is valid according to Base 32 and its length
     * @param key
     * @return Whether the key is valid
     */
    public static boolean isKeyValid(String key) {
        // Normalize the characters that are similar to number and alphanumeric counterparts
        key = normalizeKey(key);
        byte[] bytes;

        // Any exception thrown while decoding, of any type, counts as an invalid key.
        try {
            // If the secret key is not using Base 32 encoding an exception is thrown
            bytes = KeyEncoding.decode(key);
        } catch (Exception e) {
            return false;
        }

        // Requires at least 10 decoded bytes. In Base 32 each character carries 5 bits, so 16
        // characters give 80 bits, which is 10 bytes.
        return bytes.length >= 10;
    }

    /**
     * Replaces all the possible number digit strings to the alphabet leter they may be mistaken for
     * @param key
     * @return normalized key to avoid typos
     */
    public static String normalizeKey(String key) {
        // The Base 32 alphabet has no 0 or 1, so these are read as the letters O and I. Only
        // uppercase letters are produced, so this may run before or after upper-casing.
        return key.replace('1', 'I').replace('0', 'O');
    }

    /**
     * Cheks if the description is valid, which basically means that it is not empty
     * @param description
     * @return Whether the description is valid
     */
    public static boolean isDescriptionValid(String description) {
        // A whitespace-only description counts as empty. A null argument throws.
        return description.trim().length() != 0;
    }

    /**
     * Returns the added key to the calling intent
     */
    private void submitKey() {
        // The description is returned untrimmed. The key is normalized as in validation and then
        // upper-cased.
        String description = descriptionInput.getText().toString();
        String key = normalizeKey(keyInput.getText().toString());
        Intent returnIntent = new Intent();
        returnIntent.putExtra("DESCRIPTION", description);
        returnIntent.putExtra("KEY", key.toUpperCase());
        AddKeyKeyboardActivity.this.setResult(Activity.RESULT_OK, returnIntent);
        AddKeyKeyboardActivity.this.finish();
    }
}
