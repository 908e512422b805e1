package com.britelio.database.data;

import android.content.Context;
import android.media.ExifInterface;

import com.britelio.utils.ImageManager;
import com.j256.ormlite.field.DatabaseField;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

/**
 * Represents an image file that belongs to a project
 */
public class ImageSource implements Cloneable, Serializable {

    /**
     * These are the status values; the status field holds one of them.
     */
    public final static int SELECTED = 0;
    public final static int IMPORTED = 1;
    public final static int PROCESSED = 2;
    @DatabaseField(generatedId = true)
    int id;

    @DatabaseField(canBeNull = true)
    String type;

    /**
     * The path of the image file
     */
    @DatabaseField(unique = true)
    String url;

    @DatabaseField
    int width;

    @DatabaseField
    int height;

    /**
     * The scaled size is set only through its setters; every constructor leaves it at 0.
     */
    @DatabaseField
    int scaledWidth;

    @DatabaseField
    int scaledHeight;

    @DatabaseField(canBeNull = false, foreign = true)
    private Project project;

    /**
     * SELECTED / IMPORTED / PROCESSED
     */
    @DatabaseField
    int status;

    /**
     * Initializes the source from an imported Image
     *
     * @param context - Context
     * @param project - project using this source
     * @param path    - URL of the source
     * @param type    - type of the source
     * @param status  - SELECTED / IMPORTED / PROCESSED
     */
    public ImageSource(Context context,
                       Project project,
                       String path,
                       String type,
                       int status) {
        // The context is not used. Width and height stay 0 until they are set.
        setProject(project);
        setUrl(path);
        setType(type);
        setStatus(status);
    }


    public ImageSource() {

    }


    public ImageSource(Project project,
                       String path,
                       String type,
                       int widthimage,
                       int heightimage,
                       int status) {

        setProject(project);
        setUrl(path);
        setType(type);
        setWidth(widthimage);
        setHeight(heightimage);
        setStatus(status);
    }


    /**
     * Returns the EXIF orientation tag, or -1 when the file has no such tag or cannot be read.
     */
    public int getRotation(String imageName) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(imageName);
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }

        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);

        return orientation;
    }

    /**
     * @return The project using this ImageSource
     */
    public Project getProject() {
        return project;
    }

    /**
     * @param project the project to set
     */
    public void setProject(Project project) {
        this.project = project;
    }

    /**
     * Returns the path of the image file
     */
    public String getUrl() {
        return this.url;
    }

    public void setUrl(String path) {
        this.url = path;
    }

    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * Setting the status for the ImageSource.
     *
     * @param stat - SELECTED/IMPORTED/PROCESSED
     */
    public void setStatus(int stat) {
        this.status = stat;
    }

    /**
     * Getting the status of this ImageSource (SELECTED/IMPORTED/PROCESSED)
     */
    public int getStatus() {
        return this.status;
    }

    /**
     * Setting the type for the ImageSource.
     *
     * @param type - type of the source
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Getting the type of this ImageSource
     */
    public String getType() {
        return this.type;
    }

    /**
     * Giving the original width of the image
     */
    public int getWidth() {
        int new_width = width;
        return new_width;
    }

    public int getHeight() {
        return height;
    }

    public int getScaledWidth() {
        return scaledWidth;
    }

    public int getScaledHeight() {
        return scaledHeight;
    }

    /**
     * @param width the width to set
     */
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * @param height the height to set
     */
    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * @param scaledwidth the scaled width to set
     */
    public void setScaldeWidth(int scaledwidth) {
        this.scaledWidth = scaledwidth;
    }

    /**
     * @param scaledheigh the scaled height to set
     */
    public void setScaledHeight(int scaledheigh) {
        this.scaledHeight = scaledheigh;
    }


    /**
     * Joins the folder and the file name of the url. For example, "/sdcard/DCIM/Camera/IMG_1.jpg"
     * gives "Camera_IMG_1.jpg". The url needs at least one '/' before the file name; otherwise the
     * index drops below zero and throws.
     */
    public String getFileNameFromUrl(String url) {
        String fileName = url;
        String[] mSplitted = fileName.split("/");
        return mSplitted[mSplitted.length - 2] + "_" + mSplitted[mSplitted.length - 1];
    }

    public String getFileNameFromUrlWithoutFolder(String url) {
        String fileName = url;
        String[] mSplitted = fileName.split("/");
        return mSplitted[mSplitted.length - 1];
    }

    public String getFolderNameFromUrl(String url) {
        String folderName = url;
        String[] mSplitted = folderName.split("/");
        return mSplitted[mSplitted.length - 2];
    }

    /**
     * Keeps everything up to and including the last '/'. For example, "/a/b/c.jpg" gives "/a/b/".
     */
    public String getUrlUntilFolder(String url) {
        String fileName = url;
        String[] mSplitted = fileName.split("/");
        fileName = mSplitted[mSplitted.length - 1];
        return url.substring(0, url.length() - fileName.length());
    }

    public String getFilename() {
        return getFileNameFromUrl(url);
    }

    public String getFilenameWithoutFolder() {
        return getFileNameFromUrlWithoutFolder(url);
    }

    public String getFolderName() {
        return getFolderNameFromUrl(url);
    }

    /**
     * Drops the last four characters, so it assumes a three-letter extension plus its dot.
     * "Camera_IMG_1.jpg" gives "Camera_IMG_1", but a ".jpeg" file would leave "Camera_IMG_1.".
     */
    public String getPrefix() {
        String prefix = getFileNameFromUrl(url);
        prefix = prefix.substring(0, prefix.length() - 4);
        return prefix;
    }

    /**
     * Walks back to the last '.'. For example, "photo.v2.jpg" gives "photo.v2". A file name with
     * no '.' runs the index below zero and throws.
     */
    public String getPrefixWithoutFolder() {
        String prefix = getFileNameFromUrlWithoutFolder(url);
        int beforeExt = prefix.length();
        while (prefix.charAt(beforeExt - 1) != '.')
            beforeExt--;
        prefix = prefix.substring(0, beforeExt - 1);
        return prefix;
    }

    public String getAlbum() {

        String[] mSplitted = url.split("/");
        String prefix = mSplitted[mSplitted.length - 2];
        return prefix;
    }

    /**
     * For the example above, this gives "<pictures>/SEM/Camera_IMG_1_full.jpg". Frame.getFullPath
     * builds the same name from this prefix.
     */
    public String getFullPath(Context context) {
        String path = null;
        File albumF = ImageManager.getAlbumStorageDir(context);
        if (albumF != null)
            path = albumF.getPath() + "/" + this.getPrefix() + "_full.jpg";

        return path;
    }




    /**
     * File.length gives 0 when the file is missing.
     */
    public long getSizeImage() {
        File imgFile = new File(url);
        return imgFile.length();
    }


    public boolean checkExistsImageFile() {
        File imgFile = new File(url);
        return imgFile.exists();
    }

}
