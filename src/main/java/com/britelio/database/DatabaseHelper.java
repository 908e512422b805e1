/*
 * Opens the app's SQLite database through ORMLite and acts as the single access point for
 * projects, image sources, frames, their filters, audio, users, camera settings, hashtags and
 * scheduled jobs. One DAO per entity is created on first request and cached in a field until
 * close() clears it. Query helpers build on those getters, and the frame readers reload each
 * frame's image source by id so that callers get full source rows. Most helpers catch
 * SQLException, print it and return null, an empty list, -1 or false, while a few pass the
 * exception on to the caller.
 */
package com.britelio.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.britelio.SEM;
import com.britelio.database.data.AudioSource;
import com.britelio.database.data.CameraSettings;
import com.britelio.database.data.Frame;
import com.britelio.database.data.FrameFilter;
import com.britelio.database.data.HashTag;
import com.britelio.database.data.ImageSource;
import com.britelio.database.data.Project;
import com.britelio.database.data.ScheduledJob;
import com.britelio.database.data.User;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * The directory string from SEM is prepended directly, with no separator added here, so the
     * helper opens that full path instead of a name inside the app's default database folder.
     */
    private static final String DATABASE_NAME = SEM.getSEMDBDir() + "sem.db"; //sem.db = default name for database
    /**
     * Raising this number makes the open helper call onUpgrade on existing installs, which drops
     * and rebuilds most tables and so discards their rows.
     */
    private static final int DATABASE_VERSION = 4;

    /**
     * Each DAO field stays null until its getter first runs, and close() sets it back to null.
     */
    private Dao<Project, Integer> projectDao = null;
    private Dao<ImageSource, Integer> imageSourceDao = null;
    private Dao<Frame, Integer> frameDao = null;
    private Dao<FrameFilter, Integer> frameFilterDao = null;
    private Dao<AudioSource, Integer> audioSourceDao = null;
    private Dao<User, Integer> userDao = null;
    private Dao<CameraSettings, Integer> cameraSettingsDao = null;
    private Dao<HashTag, Integer> hashTagDao = null;
    private Dao<ScheduledJob, Integer> scheduledJobDao = null;


    /**
     * The null argument is the cursor factory, so the platform default is used.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {

        // Any SQLException is rethrown unchecked so that opening the database fails outright
        // instead of going on with tables missing.
        try {
            Log.i(DatabaseHelper.class.getName(), "onCreate");

            createAllTables();

        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {

        try {
            Log.i(DatabaseHelper.class.getName(), "onUpgrade");
            // Only the tables listed in destroyAllTables are dropped; User, CameraSettings and
            // HashTag keep their rows, because the create step that follows skips tables that
            // already exist.
            destroyAllTables();
            onCreate(db, connectionSource);

        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't drop databases", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Every DAO getter follows this pattern: the first call asks ORMLite for the DAO and caches
     * it, later calls return the cached one, and after close() the next call fetches it again.
     */
    public Dao<Project, Integer> getProjectDao() throws SQLException {
        if (projectDao == null) {
            projectDao = getDao(Project.class);
        }
        return projectDao;
    }

    public Dao<ImageSource, Integer> getImageSourceDao() throws SQLException {
        if (imageSourceDao == null) {
            imageSourceDao = getDao(ImageSource.class);
        }
        return imageSourceDao;
    }

    public Dao<Frame, Integer> getFrameDao() throws SQLException {
        if (frameDao == null) {
            frameDao = getDao(Frame.class);
        }
        return frameDao;
    }

    public Dao<FrameFilter, Integer> getFrameFilterDao() throws SQLException {
        if (frameFilterDao == null) {
            frameFilterDao = getDao(FrameFilter.class);
        }
        return frameFilterDao;
    }

    public Dao<AudioSource, Integer> getAudioSourceDao() throws SQLException {
        if (audioSourceDao == null) {
            audioSourceDao = getDao(AudioSource.class);
        }
        return audioSourceDao;
    }

    public Dao<User, Integer> getUserDao() throws SQLException {
        if (userDao == null) {
            userDao = getDao(User.class);
        }
        return userDao;
    }

    public Dao<CameraSettings, Integer> getCameraSettingsDao() throws SQLException {
        if (cameraSettingsDao == null) {
            cameraSettingsDao = getDao(CameraSettings.class);
        }
        return cameraSettingsDao;
    }

    public Dao<HashTag, Integer> getHashTagDao() throws SQLException {
        if (hashTagDao == null) {
            hashTagDao = getDao(HashTag.class);
        }
        return hashTagDao;
    }

    public Dao<ScheduledJob, Integer> getScheduledJobDao() throws SQLException {
        if (scheduledJobDao == null) {
            scheduledJobDao = getDao(ScheduledJob.class);
        }
        return scheduledJobDao;
    }

    /**
     * Close the database connections and clear any cached DAOs.
     */
    @Override
    public void close() {
        // The cached DAOs are cleared after the parent close, so no getter can hand back a DAO
        // that is bound to the closed connection.
        super.close();
        projectDao = null;
        imageSourceDao = null;
        frameDao = null;
        frameFilterDao = null;
        audioSourceDao = null;
        userDao = null;
        cameraSettingsDao = null;
        hashTagDao = null;
        scheduledJobDao = null;
    }

    /**
     * Because every call uses createTableIfNotExists, this can be run on a database that already
     * has some of the tables without raising an error.
     */
    public void createAllTables() throws SQLException {

        TableUtils.createTableIfNotExists(connectionSource, User.class);
        TableUtils.createTableIfNotExists(connectionSource, Project.class);
        TableUtils.createTableIfNotExists(connectionSource, AudioSource.class);
        TableUtils.createTableIfNotExists(connectionSource, FrameFilter.class);
        TableUtils.createTableIfNotExists(connectionSource, Frame.class);
        TableUtils.createTableIfNotExists(connectionSource, ImageSource.class);
        TableUtils.createTableIfNotExists(connectionSource, CameraSettings.class);
        TableUtils.createTableIfNotExists(connectionSource, HashTag.class);
        TableUtils.createTableIfNotExists(connectionSource, ScheduledJob.class);

    }

    /**
     * The true flag tells ORMLite to ignore errors, so a table that is already missing does not
     * stop the remaining drops.
     */
    public void destroyAllTables() throws SQLException {
        TableUtils.dropTable(connectionSource, Project.class, true);
        TableUtils.dropTable(connectionSource, ImageSource.class, true);
        TableUtils.dropTable(connectionSource, Frame.class, true);
        TableUtils.dropTable(connectionSource, FrameFilter.class, true);
        TableUtils.dropTable(connectionSource, AudioSource.class, true);
        TableUtils.dropTable(connectionSource, ScheduledJob.class, true);
    }

    /**
     * Uses plain createTable, which fails if a table exists, so destroyFramesTables has to run
     * first when rebuilding these three tables.
     */
    public void createFramesTables() throws SQLException {

        TableUtils.createTable(connectionSource, ImageSource.class);
        TableUtils.createTable(connectionSource, Frame.class);
        TableUtils.createTable(connectionSource, FrameFilter.class);
    }

    /**
     * Drops in the reverse of the creation order, filters before frames before image sources; a
     * missing table is ignored.
     */
    public void destroyFramesTables() throws SQLException {
        TableUtils.dropTable(connectionSource, FrameFilter.class, true);
        TableUtils.dropTable(connectionSource, Frame.class, true);
        TableUtils.dropTable(connectionSource, ImageSource.class, true);
    }

    /**
     * Returns false both when no row has this url and when the query throws, so the caller cannot
     * tell the two cases apart.
     */
    public boolean isInImageSource(String url) {
        boolean result = false;
        try {
            Dao<ImageSource, Integer> dao = getImageSourceDao();
            QueryBuilder<ImageSource, Integer> qb = dao.queryBuilder();
            qb.where().eq("url", url);

            List<ImageSource> imageSourceList = qb.query();
            if (imageSourceList != null && imageSourceList.size() > 0) {

                result = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * When several frames share the name, the id of the first row returned is used; -1 means no
     * match or a failed query.
     */
    public int getFramesId(String name) {
        List<Frame> frames = null;
        try {
            Dao<Frame, Integer> dao = getFrameDao();
            QueryBuilder<Frame, Integer> qb = dao.queryBuilder();
            qb.where().eq("name", name);
            frames = qb.query();
        } catch (Exception e) {
            e.printStackTrace();
        }

        int id = -1;
        if (frames != null && frames.size() > 0)
            id = frames.get(0).getId();

        return id;
    }

    /**
     * Same lookup as getFramesId, but returns the whole first matching frame, or null.
     */
    public Frame getFrame(String name) {
        List<Frame> frames = null;
        try {
            Dao<Frame, Integer> dao = getFrameDao();
            QueryBuilder<Frame, Integer> qb = dao.queryBuilder();
            qb.where().eq("name", name);
            frames = qb.query();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Frame frame = null;
        if (frames != null && frames.size() > 0)
            frame = frames.get(0);

        return frame;
    }

    /**
     * The source held by each queried frame is replaced by the row read by its id, so callers get
     * every source field; if that lookup finds nothing the frame keeps its original source object.
     * A failure in queryForAll yields the empty list, while a failure during the reload loop
     * returns the frames already read.
     */
    public List<Frame> getAllFrames() throws SQLException {

        List<Frame> frames = new ArrayList<Frame>();
        try {

            frames = getFrameDao().queryForAll();

            for (Frame frame : frames) {

                ImageSource is = getImageSource(frame.getSource().getId());
                if (is != null) {
                    frame.setSource(is);
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return frames;
    }

    /**
     * Sets every frame back to SELECTED, the status that getFramesSelected and
     * getFramesToGenerate select on.
     */
    public void resetStatusOfFrames() {

        try {
            // getAllFrames runs first, and that call goes through getFrameDao, which fills the
            // cached frameDao field used directly below.
            List<Frame> res = getAllFrames();
            for (int i = 0; i < res.size(); i++) {
                res.get(i).setStatus(Frame.SELECTED);

                // createOrUpdate writes each frame one at a time, so an exception part way through
                // leaves the earlier frames already reset.
                frameDao.createOrUpdate(res.get(i));

            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Matches on the foreign key column; unlike the status readers, the sources of these frames
     * are not reloaded, and the result is empty on error.
     */
    public List<Frame> getFrameByImageSourceId(int idImageSource) {

        List<Frame> frames = new ArrayList<Frame>();
        try {
            Dao<Frame, Integer> dao = getFrameDao();

            QueryBuilder<Frame, Integer> qb = dao.queryBuilder();
            qb.where().eq("source_id", idImageSource);
            frames = qb.query();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return frames;

    }

    /**
     * SELECTED frames ordered by source_id ascending, with full sources loaded. The result is
     * empty on error.
     */
    public List<Frame> getFramesSelected() {
        List<Frame> frames = new ArrayList<Frame>();
        try {
            Dao<Frame, Integer> dao = getFrameDao();
            QueryBuilder<Frame, Integer> qb = dao.queryBuilder();
            qb.where().eq("status", Frame.SELECTED);
            frames = qb.orderBy("source_id", true).query();

            for (Frame frame : frames) {

                ImageSource is = getImageSource(frame.getSource().getId());
                if (is != null) {
                    frame.setSource(is);
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return frames;
    }

    /**
     * PROCESSED frames, ordered and loaded the same way as in getFramesSelected.
     */
    public List<Frame> getFramesProcessed() {
        List<Frame> frames = new ArrayList<Frame>();
        try {
            Dao<Frame, Integer> dao = getFrameDao();
            QueryBuilder<Frame, Integer> qb = dao.queryBuilder();
            qb.where().eq("status", Frame.PROCESSED);
            frames = qb.orderBy("source_id", true).query();

            for (Frame frame : frames) {

                ImageSource is = getImageSource(frame.getSource().getId());
                if (is != null) {
                    frame.setSource(is);
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return frames;
    }

    /**
     * Runs exactly the same query and source reload as getFramesSelected, so both return the
     * SELECTED frames ordered by source_id.
     */
    public List<Frame> getFramesToGenerate() {
        List<Frame> frames = new ArrayList<Frame>();
        try {
            Dao<Frame, Integer> dao = getFrameDao();
            QueryBuilder<Frame, Integer> qb = dao.queryBuilder();
            qb.where().eq("status", Frame.SELECTED);
            frames = qb.orderBy("source_id", true).query();

            for (Frame frame : frames) {

                ImageSource is = getImageSource(frame.getSource().getId());
                if (is != null) {
                    frame.setSource(is);
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return frames;

    }

    /**
     * Filters that point at the frame are deleted before the frame row, so that no FrameFilter is
     * left with a frame_id whose frame no longer exists. The returned value depends only on the id
     * being zero or more; it is true even when no row matched or an SQLException was caught.
     */
    public boolean deleteFrame(int idframe) {

        if (idframe >= 0) {
            try {

                DeleteBuilder<FrameFilter, Integer> deleteFilter = getFrameFilterDao().deleteBuilder();
                deleteFilter.where().eq("frame_id", idframe);

                deleteFilter.delete();

                DeleteBuilder<Frame, Integer> deleteFrame = getFrameDao().deleteBuilder();
                deleteFrame.where().eq("_id", idframe);

                deleteFrame.delete();

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        boolean result = idframe >= 0 ? true : false;

        return result;
    }

    /**
     * The name is first turned into an id with getFramesId, because filters are linked by
     * frame_id; the frame row itself is then deleted by name, so every frame with that name goes.
     * The result is true exactly when a frame with that name was found.
     */
    public boolean deleteFrame(String frameName) {

        int frameId = getFramesId(frameName);
        if (frameId >= 0) {
            try {

                DeleteBuilder<FrameFilter, Integer> deleteFilter = getFrameFilterDao().deleteBuilder();
                deleteFilter.where().eq("frame_id", frameId);

                deleteFilter.delete();

                DeleteBuilder<Frame, Integer> deleteFrame = getFrameDao().deleteBuilder();
                deleteFrame.where().eq("name", frameName);

                deleteFrame.delete();

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        boolean result = frameId >= 0 ? true : false;

        return result;
    }


    /**
     * As with deleteFrame, true means only that the id was zero or more. Frames pointing at this
     * source are not touched here.
     */
    public boolean deleteImageSource(int imageSourceId) {

        if (imageSourceId >= 0) {
            try {

                DeleteBuilder<ImageSource, Integer> deleteImageSource = getImageSourceDao().deleteBuilder();
                deleteImageSource.where().eq("id", imageSourceId);

                deleteImageSource.delete();


            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        boolean result = imageSourceId >= 0 ? true : false;

        return result;
    }

    /**
     * Every frame derived from the matched source is removed through deleteFrame, filters
     * included, but the source row itself is deleted, by url, only when sizeDerivedFrame is 0. For
     * example, with two derived frames and sizeDerivedFrame 2, both frames go and the image source
     * row stays.
     */
    public void deleteImageSourceByPath(List<ImageSource> listImageSource, String imageSourcepath, int sizeDerivedFrame) {

        ImageSource imageS;
        List<Frame> listFrame;
        try {

            imageS = SEM.getInstance().getImageSource(listImageSource, imageSourcepath);
            listFrame = getFrameByImageSourceId(imageS.getId());

            for (int i = 0; i < listFrame.size(); i++) {
                deleteFrame(listFrame.get(i).getId());
            }

            if (sizeDerivedFrame == 0) {
                DeleteBuilder<ImageSource, Integer> deleteImageSource = getImageSourceDao().deleteBuilder();
                deleteImageSource.where().eq("url", imageSourcepath);

                deleteImageSource.delete();

            }


        } catch (SQLException e) {
            e.printStackTrace();
        }

    }


    /**
     * createOrUpdate inserts the project when its id is not yet stored and updates it otherwise,
     * so this also works for a new project.
     */
    public boolean updateProject(Project project) {
        boolean updated = true;

        try {
            Dao<Project, Integer> dao = getProjectDao();
            dao.createOrUpdate(project);
        } catch (SQLException e) {
            e.printStackTrace();

            updated = false;
        }

        return updated;
    }


    /**
     * update only changes an existing row; a frame with no stored id affects nothing and still
     * returns true, since only an SQLException sets false.
     */
    public boolean updateFrame(Frame frame) {
        boolean updated = true;

        try {
            Dao<Frame, Integer> dao = getFrameDao();
            dao.update(frame);

        } catch (SQLException e) {
            e.printStackTrace();

            updated = false;
        }

        return updated;
    }

    public boolean updateFrameFilter(FrameFilter framefilter) {
        boolean updated = true;

        try {
            Dao<FrameFilter, Integer> dao = getFrameFilterDao();
            dao.update(framefilter);

        } catch (SQLException e) {
            e.printStackTrace();

            updated = false;
        }

        return updated;
    }

    /**
     * Unlike most helpers here, the SQLException is passed to the caller rather than printed.
     */
    public List<ImageSource> getImageSourceListSelected() throws SQLException {

        Dao<ImageSource, Integer> dao = getImageSourceDao();
        QueryBuilder<ImageSource, Integer> qb = dao.queryBuilder();
        qb.where().eq("status", ImageSource.SELECTED);

        List<ImageSource> listImageSelected = qb.query();

        return listImageSelected;
    }

    // In PRO mode only automatically captured sources are returned
    public List<ImageSource> getImageSourceListToUpdate(Project.Mode modality) throws SQLException {

        // EXPRESS and every other mode, null included, fall back to the status filter alone; only
        // PRO adds the type condition.
        Dao<ImageSource, Integer> dao = getImageSourceDao();
        QueryBuilder<ImageSource, Integer> qb = dao.queryBuilder();
        List<ImageSource> imageSourceList;
        if (modality == Project.Mode.EXPRESS) {
            qb.where().eq("status", ImageSource.SELECTED);
            imageSourceList = qb.query();
        } else if (modality == Project.Mode.PRO) {
            qb.where().eq("status", ImageSource.SELECTED).and().eq("type", "auto");
            imageSourceList = qb.query();
        } else {
            qb.where().eq("status", ImageSource.SELECTED);
            imageSourceList = qb.query();
        }

        return imageSourceList;
    }

    /**
     * The mode comes from the first stored project; if reading it fails getProjectMode gives null,
     * which takes the plain status filter.
     */
    public List<ImageSource> getImageSourceListToUpdate() throws SQLException {

        return getImageSourceListToUpdate(getProjectMode());
    }


    /**
     * Counts by loading every row and taking the list size.
     */
    public int getTotalImageSources() throws SQLException {

        List<ImageSource> images = getImageSourceDao().queryForAll();

        return images.size();
    }


    /**
     * Returns null, not an empty list, when the query fails.
     */
    public List<ImageSource> getAllImageSources() throws SQLException {
        List<ImageSource> allImages = null;
        try {
            allImages = getImageSourceDao().queryForAll();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return allImages;
    }

    /**
     * Returns null when no row has this id; query errors go to the caller. The frame readers above
     * use this to replace each frame's source.
     */
    public ImageSource getImageSource(int source_id) throws SQLException {

        ImageSource is = null;
        Dao<ImageSource, Integer> dao = getImageSourceDao();
        QueryBuilder<ImageSource, Integer> qb = dao.queryBuilder();
        qb.where().eq("id", source_id);

        List<ImageSource> imageSourceList = qb.query();
        if (imageSourceList != null && imageSourceList.size() > 0) {
            is = imageSourceList.get(0);
        }

        return is;
    }


    /**
     * The audio source, the project and the project mode are each read as the first row of their
     * table; an SQLException gives null.
     */
    public AudioSource getAudioSource() {
        AudioSource audio = null;
        try {
            audio = getAudioSourceDao().queryForAll().get(0);
        } catch (SQLException e) {

            e.printStackTrace();
        }

        return audio;
    }


    public boolean updateImageSource(ImageSource imageSource) {
        boolean updated = true;

        try {

            getImageSourceDao().update(imageSource);

        } catch (SQLException e) {
            e.printStackTrace();

            updated = false;
        }

        return updated;
    }


    public Project.Mode getProjectMode() {

        Project.Mode mode = null;

        try {
            mode = getProjectDao().queryForAll().get(0).getMode();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return mode;
    }


    public Project getProject() {

        Project project = null;

        try {
            project = getProjectDao().queryForAll().get(0);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return project;
    }

    /**
     * Uses a strict greater-than, so a frame whose order equals elem is left out; null is returned
     * on error.
     */
    public List<Frame> getListFramesGreaterOfValueOrder(int elem) {

        List<Frame> frameList = null;
        try {
            Dao<Frame, Integer> dao = getFrameDao();
            QueryBuilder<Frame, Integer> qb = dao.queryBuilder();
            qb.where().gt("order", elem);
            frameList = qb.query();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return frameList;
    }

    /**
     * Reads only the frame's id, so the frame object need not be fully loaded; null is returned on
     * error.
     */
    public List<FrameFilter> getAllFilter(Frame frame) {

        List<FrameFilter> frameFilterList = null;

        try {
            Dao<FrameFilter, Integer> dao = getFrameFilterDao();
            QueryBuilder<FrameFilter, Integer> qb = dao.queryBuilder();
            qb.where().eq("frame_id", frame.getId());
            frameFilterList = qb.query();

        } catch (SQLException e) {
            e.printStackTrace();
        }


        return frameFilterList;

    }

    /**
     * createIfNotExists returns the stored row when one with the job's id already exists and
     * inserts the job otherwise; null means the call failed.
     */
    public ScheduledJob addScheduledJob(ScheduledJob job) {
        ScheduledJob new_job = null;
        try {
            Dao<ScheduledJob, Integer> dao = getScheduledJobDao();
            new_job = dao.createIfNotExists(job);

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return new_job;
    }


    /**
     * Errors are only printed, so the caller gets no sign of a failed update.
     */
    public void updateScheduledJob(ScheduledJob job) {
        try {
            Dao<ScheduledJob, Integer> dao = getScheduledJobDao();
            dao.update(job);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * queryForFirst returns null when no job has this id, and null is also returned on error.
     */
    public ScheduledJob getScheduledJob(int id) {
        ScheduledJob job = null;
        try {
            QueryBuilder<ScheduledJob, Integer> qb = getScheduledJobDao().queryBuilder();
            qb.where().eq("id", id);
            job = qb.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return job;
    }

    /**
     * The job is read first so that an unknown id gives false without issuing a delete; true only
     * when the delete reports at least one row removed.
     */
    public boolean deleteScheduledJob(int id) {
        ScheduledJob job = getScheduledJob(id);
        boolean deleted = false;
        if (job != null) {
            try {
                int result = getScheduledJobDao().delete(job);
                if (result > 0)
                    deleted = true;
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return deleted;
    }

}
