/*
 * Tests backups end to end through the real screens. The main menu opens the create or restore
 * screen, each screen's result is handed back to the main screen, and the outcome is read from the
 * latest toast, the files written and the listed keys. Every test starts with two keys, Mail then
 * Bank, stored under the device key, so a restore can be checked by the order of the list and by
 * each row's current code. Local backups are looked for in the shared Documents folder; the Drive
 * test reads its file from a folder under the app's files folder.
 */
package com.garvenex.cclavero.freeauthenticator;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;

import com.garvenex.cclavero.freeauthenticator.activities.CreateBackupActivity;
import com.garvenex.cclavero.freeauthenticator.activities.GoogleDriveCreateFileActivity;
import com.garvenex.cclavero.freeauthenticator.activities.RestoreBackupActivity;
import com.garvenex.cclavero.freeauthenticator.adapters.KeyListAdapter;
import com.garvenex.cclavero.freeauthenticator.data.KeyViewModel;
import com.garvenex.cclavero.freeauthenticator.utils.CryptoUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BackupTest extends AppTestBase {

    private static final String MAIL_SECRET = "JBFHX9CSUMMI2IFV";
    private static final String BANK_SECRET = "GEZDGNBVGY3TQOJQ";

    /**
     * The name the local test expects the backup to have after it is created, built from today's
     * date.
     */
    private final String fileName = "FreeAuthenticator_" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".txt";

    /**
     * Granting write permission and reporting storage as mounted lets the local backup run. The
     * keys are added one at a time because addKey waits for the list to grow by exactly one.
     */
    @Before
    public void startWithTwoKeys() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        startMain();
        addKey("Mail", MAIL_SECRET);
        addKey("Bank", BANK_SECRET);
    }

    /**
     * Peeks at the started intent rather than taking it, so that returnResult can later take the
     * same request and deliver this screen's result to the main screen.
     */
    private CreateBackupActivity openCreateBackup() {
        shadowOf(main).clickMenuItem(R.id.action_create_backup);
        Intent started = shadowOf(main).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(CreateBackupActivity.class, started).setup().get();
    }

    /**
     * A storage of 0 clicks no storage button, so a test can try to create a backup with no
     * storage chosen.
     */
    private void createBackup(CreateBackupActivity screen, int storage, String password) {
        ((EditText) screen.findViewById(R.id.encryption_key_value)).setText(password);
        if (storage != 0) {
            screen.findViewById(storage).performClick();
        }
        screen.findViewById(R.id.create_backup_button).performClick();
    }

    /**
     * Menu, Restore backup, the password, then the file chosen in the picker.
     */
    private void restore(File backup, String password) {
        shadowOf(main).clickMenuItem(R.id.action_restore_backup);
        Intent started = shadowOf(main).peekNextStartedActivityForResult().intent;
        RestoreBackupActivity screen = Robolectric.buildActivity(RestoreBackupActivity.class, started).setup().get();
        ((EditText) screen.findViewById(R.id.encryption_key_value)).setText(password);
        screen.findViewById(R.id.folder_picker_button).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // The picker answers with a file Uri of the backup. The restore screen's own result then
        // goes back to the main screen, as the system would do once that screen finishes.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(backup)));
        returnResult(screen);
    }

    @Test
    public void aLocalBackupRestoresItsKeysOnlyWithItsPassword() throws Exception {
        CreateBackupActivity screen = openCreateBackup();
        createBackup(screen, R.id.local_storage_button, "secret pass");
        returnResult(screen);
        assertEquals(main.getString(R.string.message_store_backup_success), ShadowToast.getTextOfLatestToast());
        File backup = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), fileName);
        assertTrue(backup.isFile());

        // Both keys are deleted through a fresh view model, so the restore has to bring them back
        // rather than find them still in place.
        KeyListAdapter adapter = (KeyListAdapter) list().getAdapter();
        KeyViewModel viewModel = new KeyViewModel(main.getApplication());
        viewModel.delete(adapter.getKey(0));
        viewModel.delete(adapter.getKey(1));
        waitFor(() -> listed().isEmpty());

        // A wrong password must show the restore error and add nothing, so the next wait can
        // expect exactly Mail and Bank.
        restore(backup, "wrong pass");
        assertEquals(main.getString(R.string.message_error_restoring_backup), ShadowToast.getTextOfLatestToast());

        restore(backup, "secret pass");
        waitFor(() -> listed().equals(Arrays.asList("Mail", "Bank")));
        // The codes show that the secrets came back usable. isCurrentCode accepts the code for
        // this 30-second window or the one before, in case the window changed while waiting.
        assertTrue(isCurrentCode(MAIL_SECRET, text(row(0), R.id.code)));
        assertTrue(isCurrentCode(BANK_SECRET, text(row(1), R.id.code)));
    }

    @Test
    public void aLocalBackupThatCannotBeWrittenIsNotReportedStored() throws Exception {
        // A folder stands where the file would be written.
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), fileName).mkdirs());
        // With a directory at the file's path the write fails, so the screen must report the store
        // error instead of success.
        CreateBackupActivity screen = openCreateBackup();
        createBackup(screen, R.id.local_storage_button, "secret pass");
        returnResult(screen);
        assertEquals(main.getString(R.string.message_error_store_backup), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void createBackupRefusesAShortPasswordAndNoStorage() throws Exception {
        CreateBackupActivity screen = openCreateBackup();
        // The password is long enough, so only the missing storage is reported, by a toast and not
        // on a field.
        createBackup(screen, 0, "long enough");
        assertEquals("Please select the storage", ShadowToast.getTextOfLatestToast());

        // Choosing one storage clears the other.
        screen.findViewById(R.id.local_storage_button).performClick();
        // Clicking Google Drive after local storage leaves only Drive chosen. The padded
        // three-letter password is refused on the password field, and the screen stays open.
        createBackup(screen, R.id.google_drive_storage_button, " abc ");
        assertFalse(screen.findViewById(R.id.local_storage_button).isActivated());
        assertEquals(screen.getString(R.string.message_error_no_password_entered_create_backup),
                ((EditText) screen.findViewById(R.id.encryption_key_value)).getError().toString());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aGoogleDriveBackupLeavesTheEncryptedKeysInTheAppFolder() throws Exception {
        CreateBackupActivity screen = openCreateBackup();
        createBackup(screen, R.id.google_drive_storage_button, "secret pass");
        returnResult(screen);
        // Returning the create screen's result makes the main screen start the Drive upload
        // screen. That screen is built from the started intent, and the test waits for its success
        // toast because the work does not finish at once.
        Intent upload = shadowOf(main).getNextStartedActivity();
        Robolectric.buildActivity(GoogleDriveCreateFileActivity.class, upload).setup();
        String created = main.getString(R.string.backup_file_created);
        waitFor(() -> created.equals(ShadowToast.getTextOfLatestToast()));

        File backup = new File(new File(main.getFilesDir(), "google_drive_app_folder"), fileName);
        String text = new String(Files.readAllBytes(backup.toPath()), StandardCharsets.UTF_8);
        // The decrypted backup holds each key's plain Base32 secret and its description, in list
        // order, with no id, token or order. It can therefore be read with the password alone,
        // without the device key.
        assertEquals("[{\"privateKey\":\"" + MAIL_SECRET + "\",\"description\":\"Mail\"},"
                        + "{\"privateKey\":\"" + BANK_SECRET + "\",\"description\":\"Bank\"}]",
                CryptoUtils.decryptWithPassword("secret pass", text));
    }
}
