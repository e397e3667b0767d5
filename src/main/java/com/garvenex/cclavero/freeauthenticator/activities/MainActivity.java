package com.garvenex.cclavero.freeauthenticator.activities;

import android.Manifest;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garvenex.cclavero.freeauthenticator.R;
import com.garvenex.cclavero.freeauthenticator.adapters.KeyListAdapter;
import com.garvenex.cclavero.freeauthenticator.data.KeyViewModel;
import com.garvenex.cclavero.freeauthenticator.fragments.AddKeyDialogFragment;
import com.garvenex.cclavero.freeauthenticator.entities.AuthenticatorKey;
import com.garvenex.cclavero.freeauthenticator.utils.CryptoUtils;
import com.garvenex.cclavero.freeauthenticator.utils.KeyEncoding;
import com.garvenex.cclavero.freeauthenticator.utils.StorageUtils;
import com.garvenex.cclavero.freeauthenticator.utils.Totp;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.crypto.SecretKey;

public class MainActivity extends AppCompatActivity implements AddKeyDialogFragment.AddKeyOptionListener {

    // Request codes for activity results
    private static final int REQUEST_ADD_KEY_KEYBOARD_INPUT = 1;
    private static final int REQUEST_ADD_KEY_QR = 2;
    private static final int REQUEST_CREATE_BACKUP = 3;
    private static final int REQUEST_RESTORE_BACKUP = 4;

    // Request codes for permission requests
    private static final int REQUEST_CAMERA_PERMISSION = 1;
    /**
     * Permission codes reuse the values 1 to 3 from the activity result codes. The two sets arrive
     * through different callbacks, so each set only needs unique values within itself.
     */
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE_CREATE_BACKUP = 2;
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE_RESTORE_BACKUP = 3;

    private KeyViewModel keyViewModel;

    private KeyListAdapter keyAdapter;

    private Context context;

    private Handler handler;

    private Runnable tokenRefresher;

    /**
     * Stays true until the refresher has run once over the listed keys, so the first pass
     * regenerates every token wherever the clock sits in the 30-second window.
     */
    private boolean firstRefresh = true;

    /**
     * The 30-second window of the refresher's last tick. A tick in another window regenerates the
     * tokens, also when it comes late or after a pause and misses the second where 30 remain.
     */
    private long refreshWindow;

    /**
     * Generate a token for an authentication key.
     *
     * @param key       The authentication key
     * @param timeStamp The current time in milliseconds
     */
    private String generateToken(AuthenticatorKey key, Long timeStamp, SecretKey symmetricKey) {
        String token;
        try {
            // Converts milliseconds to the count of 30-second steps since the epoch. For example,
            // 90,500 ms gives 90 s, and 90 / 30 = 3. Both divisions truncate, so every moment
            // inside one window yields the same step.
            timeStamp = (timeStamp / 1000L) / 30L;
            // The stored secret is held encrypted under the app key, and only the decrypted bytes
            // go to the generator.
            byte[] hashKey = CryptoUtils.decrypt(symmetricKey, key.getPrivateKey());
            token = Totp.generate(hashKey, timeStamp, 6, false, 16);
        } catch (Exception e) {
            // On any failure an empty token is returned, so callers still store or update the key.
            // The toast is shown once per failing key.
            token = "";
            Toast.makeText(context, "Failed to generate Token.", Toast.LENGTH_SHORT).show();
        }
        return token;
    }

    /**
     * Save a backup in the selected storage.
     *
     * @param password The password used to encrypt the backup
     */
    private void saveBackup(String storageLocation, String password) {
        // exportBackup returns an empty string after showing its own error. In that case nothing
        // is written and no upload activity is started.
        String contents = exportBackup(password);
        if (!contents.equals("")) {

            // The name holds only the date, so two backups made on the same day get the same file
            // name.
            String filename = "FreeAuthenticator_" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".txt";

            // Any storage location other than these two values does nothing.
            switch (storageLocation) {
                case "local":
                    if (StorageUtils.isExternalStorageWritable()) {
                        File backupFile = StorageUtils.getBackupFile(filename);
                        // Success is reported only when the file could be made and written.
                        if (backupFile != null && StorageUtils.writeFile(backupFile, contents)) {
                            Toast.makeText(this, R.string.message_store_backup_success, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(this, R.string.message_error_store_backup, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.message_error_storage_not_writable, Toast.LENGTH_LONG).show();
                    }
                    break;
                // The password-encrypted backup text and the file name are passed along as Intent
                // extras.
                case "google_drive":
                    Intent serviceIntent = new Intent(getBaseContext(), GoogleDriveCreateFileActivity.class);
                    serviceIntent.putExtra("FILENAME", filename);
                    serviceIntent.putExtra("FILE_CONTENT", contents);
                    startActivity(serviceIntent);
                    break;
            }
        }
    }

    /**
     * Get the contents to export of the private keys.
     *
     * @param encryptionKey The password to encrypt the keys
     * @return The string with the contents to store in the backup file
     */
    private String exportBackup(String encryptionKey) {
        // The JSON array is built by hand. With no keys the result is "[]", which is still
        // encrypted and saved.
        StringBuilder s = new StringBuilder();
        s.append("[");
        try {
            File privateKey = new File(context.getFilesDir() + "/aes.key");
            SecretKey cryptoKey = CryptoUtils.loadKey(context, privateKey);
            // Exports what the adapter currently holds, in adapter order.
            for (int i = 0; i < keyAdapter.getItemCount(); i++) {
                // Get the key data for each item in the key adapter
                AuthenticatorKey key = keyAdapter.getKey(i);
                // A separator goes before every entry except the first.
                if (i > 0) {
                    s.append(",");
                }
                // Each secret is decrypted with the device key and written in KeyEncoding form.
                // The backup therefore does not depend on aes.key, and only the password applied
                // below protects it.
                byte[] decodedPrivateKey = CryptoUtils.decrypt(cryptoKey, key.getPrivateKey());
                String privateKeyValue = KeyEncoding.encode(decodedPrivateKey);
                s.append("{\"privateKey\":\"").append(privateKeyValue).append("\",");
                // Escape the description as a JSON string
                s.append("\"description\":").append(new Gson().toJson(key.getDescription())).append("}");
            }
            s.append("]");
            // The whole array is encrypted as one string with the password, not entry by entry.
            return CryptoUtils.encryptWithPassword(encryptionKey, s.toString());
        } catch (Exception e) {
            Toast.makeText(context, R.string.message_error_extracting_backup_data, Toast.LENGTH_LONG).show();
        }
        return "";
    }

    /**
     * Import backup contents to database.
     *
     * @param encryptionKey The password to decrypt the private keys
     * @param contents      The contents to import
     */
    private void importBackup(String encryptionKey, String contents) {
        List<AuthenticatorKey> importedKeys = decryptBackup(encryptionKey, contents);
        // One timestamp serves all imported keys, so their tokens belong to the same 30-second
        // step.
        Long timeStamp = System.currentTimeMillis();
        // A null list means decryptBackup failed and already showed its error, so nothing is
        // imported.
        if (importedKeys != null) {
            try {
                // Retrieve the crypto key from the store
                File privateKey = new File(context.getFilesDir() + "/aes.key");
                SecretKey cryptoKey = CryptoUtils.loadKey(context, privateKey);
                // Keys are inserted one at a time. If an entry throws, the entries before it stay
                // inserted and the rest are skipped.
                for (int i = 0; i < importedKeys.size(); i++) {
                    AuthenticatorKey importedKey = importedKeys.get(i);
                    // The backup carries the secret in KeyEncoding form. It is re-encrypted under
                    // this device's key and stored as Base64, the same form onActivityResult
                    // stores for new keys.
                    byte[] secretKey = CryptoUtils.encrypt(cryptoKey, KeyEncoding.decode(importedKey.getPrivateKey()));
                    importedKey.setPrivateKey(Base64.encodeToString(secretKey, Base64.DEFAULT));
                    // Generate token for row
                    importedKey.setToken(generateToken(importedKey, timeStamp, cryptoKey));
                    // Insert key in database
                    keyViewModel.insert(importedKey);
                }
            } catch (Exception e) {
                Toast.makeText(context, R.string.message_error_reading_private_key, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Decrypt backup contents.
     *
     * @param encryptionKey The password to decrypt the keys
     * @param contents      The contents to decrypt
     */
    private List<AuthenticatorKey> decryptBackup(String encryptionKey, String contents) {
        // Returns null after an error toast when the password is wrong or the contents cannot be
        // decrypted or parsed.
        List<AuthenticatorKey> importedKeys = null;
        String decryptedContents;
        try {
            decryptedContents = CryptoUtils.decryptWithPassword(encryptionKey, contents);
            Gson gson = new Gson();
            Type listType = new TypeToken<List<AuthenticatorKey>>() {
            }.getType();
            importedKeys = gson.fromJson(decryptedContents, listType);
        } catch (Exception e) {
            Toast.makeText(context, R.string.message_error_restoring_backup, Toast.LENGTH_LONG).show();
        }
        return importedKeys;
    }

    /**
     * Open the QR code scanner.
     */
    private void openQrScanner() {
        Intent intent = new Intent(this, AddKeyQRActivity.class);
        startActivityForResult(intent, REQUEST_ADD_KEY_QR);
    }

    /**
     * Open the activity to create a backup.
     */
    private void openCreateBackup() {
        Intent intent = new Intent(this, CreateBackupActivity.class);
        startActivityForResult(intent, REQUEST_CREATE_BACKUP);
    }

    /**
     * Open the activity to restore a backup.
     */
    private void openRestoreBackup() {
        Intent intent = new Intent(this, RestoreBackupActivity.class);
        startActivityForResult(intent, REQUEST_RESTORE_BACKUP);
    }

    /**
     * @param option Add a new authentication key with one of the available methods.
     */
    @Override
    public void onAddKeyOptionSelected(String option) {
        // Unrecognised option strings are ignored.
        switch (option) {
            case "qr_scanner":
                // Request the camera permission
                if (ContextCompat.checkSelfPermission(MainActivity.this,
                        Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    // Permission is granted, open the qr scanner
                    openQrScanner();
                } else {
                    // Permission is missing and must be requested.
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CAMERA},
                            REQUEST_CAMERA_PERMISSION);
                }
                break;
            case "keyboard_input":
                // Open the activity to type a private key manually
                Intent intentAddKey = new Intent(this, AddKeyKeyboardActivity.class);
                startActivityForResult(intentAddKey, REQUEST_ADD_KEY_KEYBOARD_INPUT);
                break;
        }
    }

    /**
     * This method handles new data coming from the AddKeyKeyboardActivity, AddKeyQRActivity,
     * CreateBackupActivity and RestoreBackupActivity
     *
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode  The integer result code returned by the child activity
     *                    through its setResult().
     * @param data        An Intent, which can return result data to the caller
     *                    (various data can be attached to Intent "extras").
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from cancelled child activities are ignored.
        if (resultCode == RESULT_OK) {
            try {
                String description;
                String secret;

                // Get the current time as epoch timestamp number
                Long timeStamp = System.currentTimeMillis();

                switch (requestCode) {
                    case REQUEST_ADD_KEY_KEYBOARD_INPUT:
                    case REQUEST_ADD_KEY_QR:

                        // Retrieve the crypto key from the store
                        File privateKey = new File(context.getFilesDir() + "/aes.key");
                        SecretKey cryptoKey = CryptoUtils.loadKey(context, privateKey);

                        // A malformed key makes the decode or encryption throw, which lands in the
                        // catch below with the invalid-key message. No key is inserted in that
                        // case.
                        byte[] decodedSecretKey = KeyEncoding.decode(data.getStringExtra("KEY"));
                        byte[] encryptedSecretKey = CryptoUtils.encrypt(cryptoKey, decodedSecretKey);

                        description = data.getStringExtra("DESCRIPTION");
                        // Stored as Base64 of the encrypted bytes, and generateToken hands this
                        // string back to CryptoUtils.decrypt.
                        secret = Base64.encodeToString(encryptedSecretKey, Base64.DEFAULT);
                        // Create the new key with its encrypted authentication key
                        AuthenticatorKey newKey = new AuthenticatorKey(description, secret);
                        newKey.setToken(generateToken(newKey, timeStamp, cryptoKey));
                        // Insert the key in the database
                        keyViewModel.insert(newKey);
                        break;
                    case REQUEST_CREATE_BACKUP:
                        // Backup creation and restore report their own errors. The catch below
                        // only sees exceptions they let through.
                        saveBackup(data.getStringExtra("DESTINATION_STORAGE"), data.getStringExtra("ENCRYPTION_KEY"));
                        break;
                    case REQUEST_RESTORE_BACKUP:
                        importBackup(data.getStringExtra("ENCRYPTION_KEY"), data.getStringExtra("FILE_CONTENT"));
                        break;
                }
            } catch (Exception e) {
                Toast.makeText(this, R.string.message_error_invalid_private_key, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The initialization method of the activity. Initializes the layout and fills it
     * dynamically with the key adapter, sets the method for managing the FAB and creates
     * the handler of the process that generates tokens.
     *
     * @param savedInstanceState See parameter in {@link AppCompatActivity#onCreate(Bundle)}.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        context = this;

        // Initialize the actions for the add key button
        final FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddKeyDialogFragment addKeyDialogFragment = new AddKeyDialogFragment();
                addKeyDialogFragment.show(getSupportFragmentManager(), "addKeyDialog");
            }
        });

        // Initialize the key list adapter
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        keyAdapter = new KeyListAdapter(this);
        recyclerView.setAdapter(keyAdapter);

        // Access the key data using the ViewModel
        keyViewModel = ViewModelProviders.of(this).get(KeyViewModel.class);
        // The adapter list is replaced on every database change, including the token updates
        // written by the refresher.
        keyViewModel.getAllKeys().observe(this, new Observer<List<AuthenticatorKey>>() {
            @Override
            public void onChanged(@Nullable final List<AuthenticatorKey> keyList) {
                keyAdapter.setKeys(keyList);
            }
        });

        // Initialize the listener for the items in the key list adapter
        keyAdapter.setListener(new KeyListAdapter.OnKeyActionListener() {
            @Override
            public void onKeyAction(AuthenticatorKey key, boolean isDeleteAction) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                if (!isDeleteAction) {
                    builder.setTitle(R.string.title_dialog_rename_alert);
                    builder.setMessage(" ");

                    final EditText input = new EditText(context);
                    input.setText(key.getDescription());
                    // Move the cursor to the last position of the text
                    input.setSelection(key.getDescription().length());
                    builder.setView(input);

                    builder.setPositiveButton(R.string.button_save, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            key.setDescription(input.getEditableText().toString());
                            keyViewModel.update(key);
                        }
                    });
                    builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                } else {
                    builder.setTitle(R.string.title_dialog_delete_alert);
                    builder.setMessage(R.string.message_delete_alert);
                    builder.setPositiveButton(R.string.button_delete, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The user confirmed the deletion, proceed:
                            keyViewModel.delete(key);
                        }
                    });
                    builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                }
                builder.show();
            }
        });

        // Created on the main thread, so the refresher runs there and can update the adapter
        // directly.
        handler = new Handler();
        tokenRefresher = new Runnable() {
            @Override
            public void run() {

                // Repeat the process in a seconds recurrent interval to update screen tokens
                handler.postDelayed(this, 1000);

                // Get the current time as epoch timestamp number
                Long timeStamp = System.currentTimeMillis();

                // Calculate the remaining time to generate tokens
                int timeRemaining = 30 - (int) ((timeStamp / 1000) % 30);

                // Retrieve the crypto key from the store
                SecretKey cryptoKey;
                try {
                    File privateKey = new File(context.getFilesDir() + "/aes.key");
                    cryptoKey = CryptoUtils.loadKey(context, privateKey);
                } catch (Exception e) {
                    Toast.makeText(context, R.string.message_error_reading_private_key, Toast.LENGTH_LONG).show();
                    return;
                }

                // Update the token in the database for each key (or get the token from db if is not first refresh)
                for (int i = 0; i < keyAdapter.getItemCount(); i++) {
                    AuthenticatorKey key = keyAdapter.getKey(i);

                    // Set the remaining time of the token
                    keyAdapter.setSecondsRemaining(timeRemaining);

                    // Tokens are regenerated on the first run and afterwards on the first tick in a
                    // new window. In between, only the countdown changes.
                    if (firstRefresh || timeStamp / 30000 != refreshWindow) {
                        // Generate the token for each key
                        key.setToken(generateToken(key, timeStamp, cryptoKey));
                        // Update the key in the database
                        keyViewModel.update(key);
                    }
                }

                keyAdapter.notifyDataSetChanged();
                // The keys arrive from the database after the first tick, which must not use up
                // the first pass.
                firstRefresh = keyAdapter.getItemCount() == 0;
                refreshWindow = timeStamp / 30000;
            }
        };
    }

    /**
     * Initializes the contents of the Activity's standard options menu and is called
     * when the options menu is first created.
     *
     * @param menu The options menu in which you place your items.
     * @return You must return true for the menu to be displayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * The implementation of this method manages individual menu item selections.
     *
     * @param item The menu item that was selected.
     * @return boolean Return false to allow normal menu processing to
     * proceed, true to consume it here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String[] permission;
        int requestCode;

        switch (item.getItemId()) {

            case R.id.action_create_backup:

                // Request the write external storage permission
                if (ContextCompat.checkSelfPermission(MainActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // Permission is granted, open backup options activity
                    openCreateBackup();
                } else {
                    permission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    requestCode = REQUEST_WRITE_EXTERNAL_STORAGE_CREATE_BACKUP;
                    ActivityCompat.requestPermissions(MainActivity.this, permission, requestCode);
                }
                break;

            case R.id.action_restore_backup:

                // Request the write external storage permission
                if (ContextCompat.checkSelfPermission(MainActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // Permission is granted, open backup options activity
                    openRestoreBackup();
                } else {
                    permission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    requestCode = REQUEST_WRITE_EXTERNAL_STORAGE_RESTORE_BACKUP;
                    ActivityCompat.requestPermissions(MainActivity.this, permission, requestCode);
                }

                break;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Remove refresher when pause
        handler.removeCallbacks(tokenRefresher);
    }

    /**
     * Callback received from the service when the user accept or deny permissions.
     *
     * @param requestCode  The request code passed in ActivityCompat.requestPermissions()
     * @param permissions  The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions which is either
     *                     PERMISSION_GRANTED or PERMISSION_DENIED. Never null.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION:

                // Confirm the permission has been granted.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    openQrScanner();
                } else {
                    // Permission denied.
                    Toast.makeText(this, R.string.message_error_grant_camera_permission, Toast.LENGTH_LONG).show();
                }
                break;

            case REQUEST_WRITE_EXTERNAL_STORAGE_CREATE_BACKUP:

                // Confirm the permission has been granted.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // Permission granted.
                    openCreateBackup();
                } else {
                    // Permission denied.
                    Toast.makeText(this, R.string.message_error_grant_write_external_storage_permission, Toast.LENGTH_LONG).show();
                }

                break;

            case REQUEST_WRITE_EXTERNAL_STORAGE_RESTORE_BACKUP:

                // Confirm the permission has been granted.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // Permission granted.
                    openRestoreBackup();
                } else {
                    // Permission denied.
                    Toast.makeText(this, R.string.message_error_grant_write_external_storage_permission, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Called when the activity gets focus.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Every post here must be matched by the removeCallbacks in onPause. Otherwise each resume
        // would add another self-rescheduling refresher.
        handler.post(tokenRefresher);
    }
}
