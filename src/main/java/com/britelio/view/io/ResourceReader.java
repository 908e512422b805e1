/*
 * Opens a file from the APK's assets and returns its whole text decoded as UTF-8; the stream is
 * closed whether the read succeeds or fails.
 */
package com.britelio.view.io;

import android.content.Context;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the app's bundled files.
 */
public class ResourceReader {

    public static String readAssetAsString(Context context, String assetPath) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            return IOUtils.toString(in, "UTF-8");
        } catch (IOException e) {
            // A missing or unreadable asset becomes an unchecked exception naming the path, so
            // callers need no try block.
            throw new IllegalStateException("missing asset " + assetPath, e);
        }
    }
}
