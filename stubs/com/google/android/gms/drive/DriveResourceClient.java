/*
 * Stand-in for Google Drive's client (play-services-drive), on a local folder that holds the app
 * folder's files under their titles. A failure comes back as a failed task.
 */
package com.google.android.gms.drive;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class DriveResourceClient {

    private final File appFolder;

    DriveResourceClient(File appFolder) {
        this.appFolder = appFolder;
    }

    public Task<DriveFolder> getAppFolder() {
        if (!appFolder.isDirectory() && !appFolder.mkdirs()) {
            return Tasks.forException(new IOException("Cannot make the app folder " + appFolder));
        }
        return Tasks.forResult(new DriveFolder(appFolder));
    }

    public Task<DriveContents> createContents() {
        return Tasks.forResult(new DriveContents());
    }

    public Task<DriveFile> createFile(DriveFolder parent, MetadataChangeSet changeSet, DriveContents contents) {
        File file = new File(parent.folder, changeSet.title);
        try (OutputStream output = new FileOutputStream(file)) {
            contents.data.writeTo(output);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(new DriveFile(file));
    }
}
