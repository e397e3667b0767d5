/*
 * Stand-in for the contents of a new Google Drive file (play-services-drive), held in memory until
 * the file is created.
 */
package com.google.android.gms.drive;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

public class DriveContents {

    final ByteArrayOutputStream data = new ByteArrayOutputStream();

    public OutputStream getOutputStream() {
        return data;
    }
}
