/*
 * Writes a text file into the app folder of the user's Google Drive, taking its name from the
 * FILENAME extra and its body from FILE_CONTENT. startWork, an override of the base activity's
 * hook, starts the chain. It requests the app folder and a new contents buffer in parallel and
 * waits for both with Tasks.whenAll. createFile then writes the text and creates a starred
 * text/plain file in that folder. Success, or a failure anywhere in the chain, shows a message and
 * finishes the activity.
 */
package com.garvenex.cclavero.freeauthenticator.activities;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.garvenex.cclavero.freeauthenticator.R;
import com.garvenex.cclavero.freeauthenticator.utils.BaseGoogleDriveActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class GoogleDriveCreateFileActivity extends BaseGoogleDriveActivity {

    private Task<DriveFile> createFile(
            Task<DriveFolder> folderTask,
            Task<DriveContents> contentsTask,
            String fileContent,
            String fileName,
            Task<Void> task) throws IOException {
        // Both tasks have finished once whenAll completes; if either failed, getResult throws, and
        // continueWithTask turns that into a failed task that reaches onCreateFailed.
        DriveFolder folder = folderTask.getResult();
        DriveContents driveContents = contentsTask.getResult();
        OutputStream outputStream = driveContents.getOutputStream();
        // Closing the writer flushes the text into the contents stream before createFile commits
        // it; without an explicit charset, OutputStreamWriter uses the platform default.
        try (Writer writer = new OutputStreamWriter(outputStream)) {
            writer.write(fileContent);
        }

        MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                .setTitle(fileName)
                .setMimeType("text/plain")
                .setStarred(true)
                .build();

        return getDriveResourceClient().createFile(folder, changeSet, driveContents);
    }

    private void onFileCreated(DriveFile file) {
        showMessage(getString(R.string.backup_file_created));
        finish();
    }

    private void onCreateFailed(Exception e) {
        showMessage(getString(R.string.backup_file_create_error));
        finish();
    }

    private void startFileCreation() {
        Intent actualIntent = getIntent();
        String fileName = actualIntent.getStringExtra("FILENAME");
        String fileContent = actualIntent.getStringExtra("FILE_CONTENT");

        Task<DriveFolder> appFolderTask = getDriveResourceClient().getAppFolder();
        Task<DriveContents> createFileContentsTask = getDriveResourceClient().createContents();

        // The listeners are bound to this activity, so they are removed when it stops rather than
        // firing on a screen that is gone.
        Tasks.whenAll(appFolderTask, createFileContentsTask)
                .continueWithTask(task -> {
                    return createFile(appFolderTask, createFileContentsTask, fileContent, fileName, task);
                })
                .addOnSuccessListener(this, file -> onFileCreated(file))
                .addOnFailureListener(this, exception -> onCreateFailed(exception));
    }

    @Override
    protected void startWork() {
        startFileCreation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accessing_google_drive);
    }
}
