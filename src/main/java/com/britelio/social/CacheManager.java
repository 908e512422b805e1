/*
 * Keeps raw server response strings as JSON files in the directory from
 * SEM.getCacheDirForOkHttpClient(), one file per key, and turns them back into objects with Gson.
 * A caller stores a response with saveResponse and can probe it with isCached. It reads the
 * response back as any class through readCache, or as VideosResponse through getVideos. Both
 * readers go through readContent, so a missing or unreadable file reaches Gson as null.
 * removeCache drops the file, after which isCached is false until the next save.
 */
package com.britelio.social;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.britelio.SEM;
import com.britelio.social.client.responses.VideosResponse;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;

/**
 * Each key names a file "<key>.json" in SEM.getCacheDirForOkHttpClient(), so every method here must
 * build the path the same way to hit the same entry.
 */
public class CacheManager {
    /**
     * Fixed keys for the screens that cache responses; each becomes a file name, e.g.
     * "videopopularnow.json".
     */
    public final static String KEY_VIDEOPOPULARNOW = "videopopularnow";
    public final static String KEY_PHLAYZONE = "phlayzone";
    public final static String KEY_PHLAYZONE_NEW = "phlayzonenew";    
    public final static String KEY_USERPROFILE = "userprofile";
    public final static String KEY_USERVIDEOS = "uservideos";
    public final static String KEY_SEARCHACTIVITY_BANNERS = "searchactivity_banners";
    public final static String KEY_SEARCHACTIVITY_CATS = "searchactivity_cats";
    public final static String KEY_SEARCHACTIVITY_TAGS = "searchactivity_tags";
    public final static String KEY_AUDIOCATS = "audiocats";

    /**
     * Overwrites any earlier file for the key. Any failure is only printed, so the caller gets no
     * signal that nothing was cached.
     */
    public static void saveResponse(String responseString, String key) {
        FileOutputStream localFileOutputStream = null;
        try {
            localFileOutputStream =new FileOutputStream(new File(SEM.getCacheDirForOkHttpClient(), key + ".json"));
            // getBytes() encodes with the platform default charset, and readContent decodes with
            // FileReader, which uses the same default.
            localFileOutputStream.write(responseString.getBytes());
            localFileOutputStream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void removeCache(String key) {
        File file = new File(SEM.getCacheDirForOkHttpClient(), key + ".json");
        if (file != null) {
            if (file.exists()) {
                // The result of delete is not checked, so a file that could not be removed still
                // counts as cached.
                file.delete();
            }
        }
    }

    public static boolean isCached(String key) {
        boolean fileExists = false;
        File file = new File(SEM.getCacheDirForOkHttpClient(), key + ".json");
        if (file != null) {
            fileExists = file.exists();
        }
        return fileExists;
    }

    /**
     * Generic form of getVideos: parses the cached text for the key as aClass.
     */
    public static <T> T readCache(String key, java.lang.Class<T> aClass) {
        T values = null;
        Gson gson = new GsonBuilder().create();
        values = gson.fromJson(readContent(key), aClass);
        return values;
    }

    public static VideosResponse getVideos(String key) {
        VideosResponse r = null;
        Gson gson = new GsonBuilder().create();
        r = gson.fromJson(readContent(key), VideosResponse.class);
        return r;
    }

    /**
     * Joins the file's lines without separators, so line breaks are dropped. For example,
     * "{\n\"a\":1\n}" comes back as "{\"a\":1}", which is harmless for JSON outside string values.
     */
    private static String readContent(String key) {
        String results = null;
        StringBuilder sb = null;
        String line;
        // The reader is closed when the read ends, however it ends.
        try (BufferedReader buffer = new BufferedReader(new  FileReader (new File(SEM.getCacheDirForOkHttpClient(), key + ".json")))) {
            sb = new StringBuilder();
            while ((line = buffer.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Resetting to null makes a failed read return null rather than the partial text
            // gathered so far.
            sb = null;
        }
        Log.d("XXXY", "content: " + (sb == null ? null : sb.toString()));
        return (sb != null ? sb.toString() : results);
    }

}
