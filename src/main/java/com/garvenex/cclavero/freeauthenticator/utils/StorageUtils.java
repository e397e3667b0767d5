package com.garvenex.cclavero.freeauthenticator.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Files of the backups on the device's shared storage.
 */
public class StorageUtils {

    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Returns the file of that name in the shared Documents folder, or null when the folder can't
     * be made.
     */
    public static File getBackupFile(String name) {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return null;
        }
        return new File(folder, name);
    }

    /**
     * @return Whether the whole text was written
     */
    public static boolean writeFile(File file, String text) {
        try (Writer writer = new FileWriter(file)) {
            writer.write(text);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
