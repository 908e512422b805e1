package com.britelio.database.data;

import com.j256.ormlite.field.DatabaseField;

/**
 * A job of the job queue, kept by its id.
 */
public class ScheduledJob {
    @DatabaseField(id = true)
    int id;
}
