/*
 * Chooses where saved photos go and tracks the write-storage permission.
 * checkPermissionWRITE_EXTERNAL_STORAGE either reports an existing grant or starts the system
 * request. The outcome arrives later in the activity and is kept through
 * setPermissionWriteGranted, so isPermissionWriteGranted only reads that cached flag. getNewFile
 * picks the public Pictures folder when external storage is mounted and app-internal files
 * otherwise, and names the file by the current time.
 */
package com.calviro.photofunnybaby.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Storage state, the write permission and the files that saved photos go to.
 */
public class FileUtil {
    /** Answered in MainActivity.onRequestPermissionsResult. */
    public static final int REQUEST_WRITE_EXTERNAL_STORAGE = 456;
    /** True once writing is allowed, as MainActivity sets it. */
    private static boolean permissionWriteGranted;

    public static boolean isSDAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * True when writing is granted; otherwise asks for it and returns false.
     */
    public static boolean checkPermissionWRITE_EXTERNAL_STORAGE(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED)
            return true;
        // The system dialog runs asynchronously; the answer comes back under
        // REQUEST_WRITE_EXTERNAL_STORAGE.
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQUEST_WRITE_EXTERNAL_STORAGE);
        // false also while the request is still showing, so a caller must not write until the
        // permission callback has run.
        return false;
    }

    public static void setPermissionWriteGranted(boolean allowed) {
        permissionWriteGranted = allowed;
    }

    /**
     * Stays false until setPermissionWriteGranted is called, even when the permission was granted
     * earlier; it is never read from the system here.
     */
    public static boolean isPermissionWriteGranted() {
        return permissionWriteGranted;
    }

    /**
     * A new time-stamped JPEG file in the folder under Pictures, or under the app's files when
     * there is no SD card; null when the folder can't be made.
     */
    public static File getNewFile(Context context, String folderName) {
        File root = isSDAvailable()
                ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                : context.getFilesDir();
        File folder = new File(root, folderName);
        // isDirectory is checked first so an existing folder is reused; mkdirs also makes missing
        // parents. A plain file with the folder's name makes both checks fail and gives null.
        if (!folder.isDirectory() && !folder.mkdirs())
            return null;
        // Milliseconds keep two saves in one second apart; Locale.US keeps the digits ASCII
        // whatever the device language.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(folder, timeStamp + ".jpg");
    }
}
