package com.britelio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;

import com.britelio.framemanager.ImageInfo;
import com.britelio.social.PrefsUtils;
import com.britelio.social.SocialUtils;
import com.britelio.social.client.ApiClient;
import com.britelio.social.client.requests.LoginRequest;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Starts the stand-in server and points the app at it, as SEM reads it; each test begins with its seed data. */
public abstract class ServerTestBase {
    protected static StandInServer server;

    /**
     * One server for each Robolectric sandbox, as the app's clients keep the address they were made
     * with; the app is pointed at this sandbox's server before its tests start.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = StandInServer.start(0);
        }
        System.setProperty(SEM.SERVER_PROPERTY, server.url());
    }

    @Before
    public void resetServer() throws Exception {
        server.reset();
    }

    /** Lays the list out, so that its rows exist, and gives the row at position. */
    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static RecyclerView filled(Activity activity, int id, int count) throws InterruptedException {
        RecyclerView list = activity.findViewById(id);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        return list;
    }

    protected static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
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

    /** The device has the app of the package. */
    protected static void installed(String packageName) throws Exception {
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    /** maria, signed in as the sign-in screen leaves her. */
    protected static void signIn() throws Exception {
        new PrefsUtils(RuntimeEnvironment.getApplication()).setUserSessionId(ApiClient.getInstance().createServiceApi()
                .login(new LoginRequest("maria@example.com", SocialUtils.encryptPassword("secret"))).execute().body().sessionId);
    }

    /** maria signed in, and the three pictures recorded 400 ms each over a tone of the given seconds, cut at audioEnd. */
    protected static void signedInPerformance(int seconds, float audioEnd) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        signIn();
        BritelioProject project = threePictureProject();
        for (ImageInfo frame : project.imageList) {
            project.recorderInfo.add(new Pair<>(frame, 400L));
        }
        File track = new File(app.getFilesDir(), "track.wav");
        Files.write(track.toPath(), StandInServer.tone(seconds));
        project.setAudioPath(track.getAbsolutePath());
        project.audioEnd = audioEnd;
        SEM.getInstance().saveProject(project);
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
