package com.britelio;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.britelio.framemanager.ImageInfo;

import org.junit.Before;
import org.junit.BeforeClass;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Starts the stand-in server and points the app at it, as SEM reads it; each test begins with its seed data. */
public abstract class ServerTestBase {
    protected static StandInServer server;

    /** One server for the whole run, as the app's clients keep the address they were made with. */
    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = StandInServer.start(0);
            System.setProperty(SEM.SERVER_PROPERTY, server.url());
        }
    }

    @Before
    public void resetServer() throws Exception {
        server.reset();
    }

    /** A landscape project of three pictures, red, green and blue, as the camera leaves one. */
    protected static BritelioProject threePictureProject() throws IOException {
        SEM.getInstance().createNewProject();
        BritelioProject project = SEM.getInstance().getProject();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < colors.length; i++) {
            Bitmap picture = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
            picture.eraseColor(colors[i]);
            File file = new File(SEM.getSEMFilesDir(), "Picture_" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            ImageInfo info = new ImageInfo();
            info.sourceFileName = file.getAbsolutePath();
            info.fullImage = picture;
            project.imageList.add(info);
        }
        project.setFormatModality(SEM.FormatModality.LANDSCAPE);
        SEM.getInstance().saveProject(project);
        return project;
    }

    /** Runs the main looper, its clock moving on, until the condition holds, for at most 15 s. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
