/*
 * Stand-in for a Google Drive folder (play-services-drive), a local folder.
 */
package com.google.android.gms.drive;

import java.io.File;

public class DriveFolder {

    final File folder;

    DriveFolder(File folder) {
        this.folder = folder;
    }
}
