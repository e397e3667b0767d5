/*
 * Stand-in for a Google Drive file (play-services-drive), a file of the local app folder.
 */
package com.google.android.gms.drive;

import java.io.File;

public class DriveFile {

    final File file;

    DriveFile(File file) {
        this.file = file;
    }
}
