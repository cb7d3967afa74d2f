/*
 * Checks with ContextCompat that both read and write external storage are granted; if either is
 * missing, the result is false.
 */
package app.forest.photocollagepipcascadeeffecteditor.h;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Saving a picture needs both storage grants.
 */
public class StoragePermissions {

    public static boolean hasStoragePermission(Context context) {
        // && stops after the first check when read access is denied.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
