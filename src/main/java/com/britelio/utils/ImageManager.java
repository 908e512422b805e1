package com.britelio.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Where the project's pictures live on the device, and copies between them.
 */
public class ImageManager {

    /**
     * A failed mkdirs is only logged. The directory is returned either way, so a caller may get a
     * path that does not exist.
     */
    public static File getAlbumStorageDir(Context context) {
        // Get the app-specific pictures directory on external storage.
        File pictdir = new File(
                context.getExternalFilesDir(
                        Environment.DIRECTORY_PICTURES), "SEM");


        if (!pictdir.exists() || !pictdir.isDirectory()) {
            if (!pictdir.mkdirs()) {
                Log.e("ImageManager", "Directory SEM not created");
            }
        }


        return pictdir;
    }

    public static void copy(File source, File destination) throws IOException {
        FileUtils.copyFile(source, destination);
    }
}
