/*
 * Persists a project's title, hashtag, format modality, mode and maximum load, with getters and
 * setters over those fields; ImageSource and AudioSource rows point to a project through their
 * foreign project field.
 */
package com.britelio.database.data;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.britelio.SEM;

import java.io.Serializable;

public class Project implements Serializable {

    public enum Mode {
        NULL,
        EXPRESS,
        PRO
    }


    @DatabaseField(generatedId = true)
    int id;

    private Dao<Project, Integer> mDao;

    @DatabaseField
    String title;

    @DatabaseField
    String hashTag;

    /**
     * Stored by enum constant name; a stored name that is not recognised is read back as the
     * constant named UNKNOWN.
     */
    @DatabaseField(dataType = DataType.ENUM_STRING, unknownEnumName = "UNKNOWN")
    SEM.FormatModality formatModality;

    /**
     * Stored as the enum's ordinal integer, so reordering Mode or inserting constants into it
     * changes what existing rows mean; values that are not recognised are read as PRO.
     */
    @DatabaseField(dataType = DataType.ENUM_INTEGER, unknownEnumName = "PRO")
    Mode mode;

    @DatabaseField
    long maxLoad;


    public void save() {
    }

    public void delete() {
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the hashtag
     */
    public String getHashTag() {
        return hashTag;
    }

    /**
     * @param hash the hashtag to set
     */
    public void setHashTag(String hash) {
        this.hashTag = hash;
    }

    public Mode getMode() {
        return mode;
    }

    public long getMaxLoad() {
        return maxLoad;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setMaxLoad(long maxload) {
        this.maxLoad = maxload;
    }

    public void setFormatModality(SEM.FormatModality formatModality) {
        this.formatModality = formatModality;
    }


    public SEM.FormatModality getFormatModality() {
        return formatModality;
    }

}
