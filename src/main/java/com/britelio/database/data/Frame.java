/*
 * Persists one story frame that points to an ImageSource, and builds the file paths of its images
 * inside the album directory from its own name or from its source. Status, order and defaultOrder
 * are plain stored values, and the shorter constructors fill in SELECTED and zero orders.
 * deleteAssets and duplicate both resolve the thumbnail and full-image paths first and then act on
 * the files, so the name must be set before calling them, and the source must be set for full
 * images.
 */
package com.britelio.database.data;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.britelio.SEM;
import com.britelio.utils.ImageManager;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.sql.SQLException;

/**
 * It represents one of the moments of the story that the user wants to include
 * in a project.
 */
public class Frame implements Cloneable, Serializable {

    public final static int SELECTED = 0;
    public final static int PROCESSED = 1;

    @DatabaseField(generatedId = true)
    int _id;

    @DatabaseField(unique = true)
    String name;

    @DatabaseField(canBeNull = true)
    int status;

    @DatabaseField(canBeNull = true)
    int order;

    @DatabaseField(canBeNull = true)
    int defaultOrder;

    @DatabaseField(canBeNull = false, foreign = true)
    private ImageSource source;

    public Frame()
    {
    }

    public Frame(ImageSource source, String name, int status, int order, int defaultOrder) {

        this.name = name;
        this.status = status;
        this.order = order;
        this.defaultOrder = defaultOrder;
        this.source = source;
    }

    public Frame(ImageSource source, String name, int order, int defaultOrder) {

        this(source, name, SELECTED, order, defaultOrder);
    }

    public Frame(ImageSource source, String name) {

        this(source, name, SELECTED, 0, 0);
    }

    /**
     * Leaves the source null, so getFullPrefix and getFullPath fail until setSource is called.
     */
    public Frame(String name) {
        this(null, name, SELECTED, 0, 0);
    }

    public String getName() {
        return name;
    }

    /**
     * Uses the prefix of the source image, not of this frame's own name, and getFullPath builds
     * the full-image path from it.
     */
    public String getFullPrefix() {
        return getSource().getPrefix();
    }

    /**
     * Keeps the last slash-separated segment and drops everything from its last dot, so
     * "a/b/shot.01.jpg" gives "shot.01"; a segment with no dot is returned whole.
     */
    public String getPrefix() {
        String[] mSplitted = name.split("/");
        String prefix = mSplitted[mSplitted.length - 1];
        int pos = prefix.lastIndexOf(".");
        if (pos > -1)
            prefix = prefix.substring(0, pos);
        return prefix;
    }

    public void setName(String mName) {
        this.name = mName;
    }

    /**
     * Returns null when name is null; otherwise returns the album directory, then this frame's
     * prefix, then "_thumb.jpg".
     */
    public String getThumbnailPath(Context context)
            throws SQLException {
        String path = null;
        if (name != null) {
            File albumF = ImageManager.getAlbumStorageDir(context);
            String fullpath = albumF.getPath() + "/" + this.getPrefix() + "_thumb.jpg";
            path = ImageManager.getAlbumStorageDir(context).getPath() + "/" + this.getPrefix() + "_thumb.jpg";
        }
        return path;
    }

    public String getFullPath(Context context) {
        String path = null;
        if (name != null) {
            path = ImageManager.getAlbumStorageDir(context).getPath() + "/" + this.getFullPrefix() + "_full.jpg";

        }
        return path;
    }

    /**
     * Follows the same pattern as the thumbnail path, with the "_fullpredef.jpg" suffix.
     */
    public String getFullPredefPath(Context context) {
        String path = null;
        if (name != null) {
            path = ImageManager.getAlbumStorageDir(context).getPath() + "/" + this.getPrefix() + "_fullpredef.jpg";

        }
        return path;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getDefaultOrder() {
        return defaultOrder;
    }

    public void setDefaultOrder(int defaultOrder) {
        this.defaultOrder = defaultOrder;
    }

    public ImageSource getSource() {
        return this.source;
    }

    public void setSource(ImageSource source) {
        this.source = source;
    }

    public int getId() {
        return this._id;
    }

    public void deleteAssets(Context context)
            throws SQLException {
        File thumbnail = new File(this.getThumbnailPath(context));
        File fullImage = new File(this.getFullPath(context));

        if (thumbnail.exists())
            thumbnail.delete();

        if (fullImage.exists())
            fullImage.delete();

    }

    /**
     * The copy gets a fresh name from SEM and the same source, status and orders, and is not
     * written to the database here; its image files are copied from this frame's resolved paths to
     * the paths resolved for the copy.
     */
    public Frame duplicate(Context context)
            throws IOException, SQLException {
        File sourceThumbnail = new File(this.getThumbnailPath(context));
        File sourceFull = new File(this.getFullPath(context));

        Frame dest = new Frame(source, SEM.getInstance()
                .getFramePrefix(), status, order, defaultOrder);
        File destThumbnail = new File(dest.getThumbnailPath(context));
        File destFull = new File(dest.getFullPath(context));

        ImageManager.copy(sourceThumbnail, destThumbnail);
        ImageManager.copy(sourceFull, destFull);

        return dest;
    }

}
