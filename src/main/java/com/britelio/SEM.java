/*
 * Application object holding the app-wide state: the current project, the API client, fonts,
 * folders, job queue and analytics tracker, reached through the static instance. onCreate sets
 * that instance first, because the static folder and network helpers read it, and applies any
 * server override before the Parse client is set up from Constants.SERVER_URL. It then schedules
 * the hourly refresh alarm and restores the last project from PrefsUtils, or saves a fresh one, so
 * getProject is not null after start-up. saveProject both replaces the project in memory and
 * writes it back.
 */
package com.britelio;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.StatFs;
import android.os.SystemClock;
import android.util.Log;
import android.util.Size;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;
import com.birbit.android.jobqueue.scheduling.FrameworkJobSchedulerService;
import com.britelio.database.data.ImageSource;
import com.britelio.framemanager.FramesGenerator;
import com.britelio.framemanager.ImageInfo;
import com.britelio.napster.NapsterService;
import com.britelio.scheduler.services.MyJobService;
import com.britelio.service.SEMAlarmReceiver;
import com.britelio.social.PrefsUtils;
import com.britelio.utils.ImageManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.parse.Parse;
import com.parse.ParseInstallation;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import io.swagger.client.api.DefaultApi;

/**
 * The application: the shared state of the app (the project, the API client, the fonts and the
 * folders) and the start-up work.
 */
public class SEM extends Application {
    private static final String TAG = "SEM";

    public enum FormatModality {LANDSCAPE, PORTRAIT, UNKNOWN}

    public enum Modality {BritelioNormal, MusicToPlay}

    private static SEM instance;
    public static Typeface appFont;
    public static DefaultApi apiInstance = new DefaultApi();
    public static boolean userProfileNeedsRefresh = false;
    /** The system property that points the app at another server: its base URL. */
    public static final String SERVER_PROPERTY = "britelio.server";
    /** The Parse application id; the Parse server sits under Constants.SERVER_URL. */
    public static String parseApplicationId = "britelio";

    public Modality actualModality = Modality.BritelioNormal;
    public FramesGenerator pt_frameGenerator;
    public Picasso pt_picasso;
    /**
     * A synchronized list: single calls are locked, but iterating over it still needs a lock on
     * the list itself.
     */
    public final List<ImageInfo> imageToAddList = Collections.synchronizedList(new ArrayList<ImageInfo>());
    public String hashTagOfProject = "";
    public String installationId;
    public String serverAddress;
    public String linkCodeUrl;
    public String lastUploadId;

    private BritelioProject project;
    private Tracker tracker;
    private JobManager jobManager;
    /**
     * Counts frame names within this process, so names made in the same millisecond still differ.
     */
    private final AtomicInteger frameCounter = new AtomicInteger();

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before anything below, since getSEMDBDir, getCacheDirForOkHttpClient and
        // isNetworkAvailable read instance.
        instance = this;
        appFont = Typeface.DEFAULT;
        pt_picasso = Picasso.with(this);
        installCrashHandler();
        // When the property is set, all four endpoints move to that base URL; for example a base S
        // gives S/api/v3/ and S/napster.
        String server = System.getProperty(SERVER_PROPERTY);
        if (server != null) {
            Constants.SERVER_URL = server;
            Constants.BASE_DOMAIN_URL = server + "/api/v3/";
            Constants.IMAGE_SEARCH_URL = server + "/images/search?q=%s&pq=%s";
            NapsterService.ENDPOINT = server + "/napster";
        }
        // Creates the database and HTTP cache folders up front; mkdirs changes nothing when they
        // already exist.
        new File(getSEMDBDir()).mkdirs();
        getCacheDirForOkHttpClient().mkdirs();

        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(parseApplicationId)
                .server(Constants.SERVER_URL + "/parse/")
                .enableLocalDataStore()
                .build());
        // Read only after Parse.initialize, which the installation lookup needs.
        installationId = ParseInstallation.getCurrentInstallation().getInstallationId();

        tracker = GoogleAnalytics.getInstance(this).newTracker(getPackageName());
        jobManager = new JobManager(new Configuration.Builder(this)
                .scheduler(FrameworkJobSchedulerService.createSchedulerFor(this, MyJobService.class), true)
                .build());
        scheduleBackgroundRefresh();

        // A stored project is reused; otherwise createNewProject stores an empty one, so later
        // screens always find a project.
        project = new PrefsUtils(this).getLastProject();
        if (project == null) {
            createNewProject();
        }
    }

    private void installCrashHandler() {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                // The stack trace is turned into text so it fits in the intent extra for the crash
                // screen.
                StringWriter report = new StringWriter();
                error.printStackTrace(new PrintWriter(report));
                Intent intent = new Intent(SEM.this, CrashActivity.class);
                intent.putExtra("exception", report.toString());
                // NEW_TASK is needed to start an activity from the application context, and
                // CLEAR_TASK drops the screens of the crashed task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                // The earlier handler still runs afterwards, so the usual crash handling is kept.
                if (previous != null) {
                    previous.uncaughtException(thread, error);
                }
            }
        });
    }

    /** SEMAlarmReceiver starts SEMService, which refreshes the caches, every hour. */
    private void scheduleBackgroundRefresh() {
        Intent intent = new Intent(this, SEMAlarmReceiver.class);
        // The same request code with FLAG_UPDATE_CURRENT yields the same PendingIntent on every
        // start, so scheduling again replaces the alarm instead of adding another.
        PendingIntent pending = PendingIntent.getBroadcast(this, SEMAlarmReceiver.REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // First run one hour from now, then about hourly; ELAPSED_REALTIME does not wake a
        // sleeping device, and the inexact timing lets the system batch it.
        alarms.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR,
                AlarmManager.INTERVAL_HOUR, pending);
    }

    public static SEM getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null, which counts as offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The folder of the project's pictures, with a trailing separator. */
    public static String getSEMFilesDir() {
        return ImageManager.getAlbumStorageDir(instance).getAbsolutePath() + File.separator;
    }

    public static String getSEMDBDir() {
        return new File(instance.getFilesDir(), "db").getAbsolutePath() + File.separator;
    }

    public static File getCacheDirForOkHttpClient() {
        return new File(instance.getCacheDir(), "http");
    }

    public static Size getImageMaxSize() {
        return new Size(Constants.WIDTH_CAMERA_BASE, Constants.HEIGHT_CAMERA_BASE);
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public BritelioProject getProject() {
        return project;
    }

    public void saveProject(BritelioProject project) {
        // Replaces the in-memory project and writes it to preferences, so the stored copy follows
        // every save.
        this.project = project;
        new PrefsUtils(this).setLastProject(project);
    }

    public void createNewProject() {
        saveProject(new BritelioProject());
    }

    public Typeface getFont() {
        return appFont;
    }

    public Tracker getDefaultTracker() {
        return tracker;
    }

    public JobManager getJobManager() {
        return jobManager;
    }

    public long getAvailableSpaceOnSDinBytes() {
        return new StatFs(getExternalFilesDir(null).getAbsolutePath()).getAvailableBytes();
    }

    public ImageSource getImageSource(List<ImageSource> list, String url) {
        // Linear search by exact URL; sources whose URL is null never match, and null is returned
        // when none does.
        for (ImageSource source : list) {
            if (url.equals(source.getUrl())) {
                return source;
            }
        }
        Log.d(TAG, "no image source for " + url);
        return null;
    }

    /** A frame name that no other frame of this run has. */
    public String getFramePrefix() {
        // For example two calls in the same millisecond T give frame_T_1 and frame_T_2.
        return "frame_" + System.currentTimeMillis() + "_" + frameCounter.incrementAndGet();
    }
}
