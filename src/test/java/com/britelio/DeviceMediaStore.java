/*
 * Backs media queries in tests with an in-memory SQLite database. onCreate builds an images table
 * and a files table. addPicture and addTrack each write a real file to external storage and insert
 * a matching row, and query picks the table from the URI path. insert, delete and update throw
 * UnsupportedOperationException, so rows come only from the two add methods.
 */
package com.britelio;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import standin.StandInServer;

/**
 * The device's media store for the tests: SQLite tables of pictures and of audio files, queried
 * as the platform's provider does (the selection wrapped in parentheses), over real files.
 */
public class DeviceMediaStore extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // Passing a null cursor factory opens an in-memory database, so the tables and rows last
        // only as long as this provider.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, bucket_id INTEGER, bucket_display_name TEXT,"
                + " datetaken INTEGER, mime_type TEXT, width INTEGER, height INTEGER)");
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, media_type INTEGER, album_id INTEGER, album TEXT,"
                + " track INTEGER, title TEXT, duration INTEGER, artist TEXT, date_added INTEGER)");
        return true;
    }

    /** A real JPEG of the given size in the album, taken at the given time. */
    public void addPicture(String album, long bucketId, long takenMillis, int width, int height) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/" + album);
        dir.mkdirs();
        // The file name comes from the taken time, so two pictures in one album with the same time
        // share one file while adding two rows.
        File file = new File(dir, "IMG_" + takenMillis + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank ARGB bitmap of the given size, compressed at quality 90, gives a real JPEG
            // with those dimensions.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        row.put(MediaStore.Images.Media.BUCKET_ID, bucketId);
        row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, album);
        row.put(MediaStore.Images.Media.DATE_TAKEN, takenMillis);
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // width and height go under plain column names, matching the images table created in
        // onCreate.
        row.put("width", width);
        row.put("height", height);
        db.insert("images", null, row);
    }

    /** A real WAV file of a tone, seconds long, 16-bit mono at 8 kHz, in the album. */
    public File addTrack(String album, long albumId, String title, String artist, int seconds) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "Music/" + album);
        dir.mkdirs();
        File file = new File(dir, title + ".wav");
        // The WAV bytes are written whole, replacing any earlier file with the same title in the
        // album.
        Files.write(file.toPath(), StandInServer.tone(seconds));
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.AudioColumns.DATA, file.getAbsolutePath());
        row.put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO);
        row.put(MediaStore.Audio.AudioColumns.ALBUM_ID, albumId);
        row.put(MediaStore.Audio.AudioColumns.ALBUM, album);
        // Every track gets track number 1001.
        row.put(MediaStore.Audio.AudioColumns.TRACK, 1001);
        row.put(MediaStore.Audio.AudioColumns.TITLE, title);
        // duration is stored in milliseconds (3 seconds gives 3000), while date_added is in
        // seconds since the epoch.
        row.put(MediaStore.Audio.AudioColumns.DURATION, seconds * 1000);
        row.put(MediaStore.Audio.AudioColumns.ARTIST, artist);
        row.put(MediaStore.Audio.AudioColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        db.insert("files", null, row);
        return file;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        // Any URI whose path contains /images/ reads the images table; every other URI, audio
        // included, reads files.
        builder.setTables(uri.getPath().contains("/images/") ? "images" : "files");
        return builder.query(db, projection, selection, args, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // Every URI reports image/jpeg, audio URIs included.
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }
}
