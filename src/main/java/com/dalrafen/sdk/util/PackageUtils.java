package com.dalrafen.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class PackageUtils {

    /**
     * Starts the system installer for the APK at filePath.
     */
    public static void installNormal(Context context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Installs the APK called name from where CheckUpdateFDTask saves it: the external storage
     * root if it is mounted, else the external cache dir, else the internal cache dir. Opening
     * the new version is left to the system installer's last screen.
     */
    public static void installNormalAndOpen(Context context, String name) {
        File file;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            file = new File(Environment.getExternalStorageDirectory(), name);
        } else {
            file = new File(context.getExternalCacheDir() == null ? context.getCacheDir() : context.getExternalCacheDir(), name);
        }
        installNormal(context, file.getAbsolutePath());
    }
}
