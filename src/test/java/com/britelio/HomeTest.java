/*
 * Robolectric tests of the home screen, run against the local test server that ServerTestBase
 * starts and reseeds before each test. Launching MainActivity forwards to SocialHomeActivity,
 * whose feed and banner pager fill from server data and the feed cache. The floating last-project
 * button reloads a picture of the current project. With no active network an alert is shown, and a
 * video link opens VideoDetailActivity. The app loads on its own threads, so each check polls with
 * waitFor, which runs the main looper until the condition holds or 15 s pass.
 */
package com.britelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.britelio.framemanager.ImageInfo;
import com.britelio.social.CacheManager;
import com.britelio.social.activities.MainActivity;
import com.britelio.social.activities.VideoDetailActivity;
import com.britelio.social.client.models.VideoModel;
import com.britelio.utils.LoadBackgroundManager;
import com.britelio.widget.slider.BannerSlider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends ServerTestBase {

    /**
     * Runs the launched activity through its whole start-up with the given intent and returns the
     * first intent it started, or null if it started none. Reading the intent removes it from the
     * shadow's queue, so a second call would not see it.
     */
    private static Intent startedBy(Class<? extends Activity> launched, Intent intent) {
        Activity activity = Robolectric.buildActivity(launched, intent).setup().get();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launcherOpensHomeFeedFilledFromServer() throws Exception {
        // MainActivity must forward during setup; if it started nothing, home is null and the next
        // line fails with a NullPointerException.
        Intent home = startedBy(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertEquals(SocialHomeActivity.class.getName(), home.getComponent().getClassName());

        // Building the home screen from the forwarded intent gives it whatever extras MainActivity
        // put there.
        SocialHomeActivity activity = Robolectric.buildActivity(SocialHomeActivity.class, home).setup().get();
        RecyclerView feed = activity.findViewById(R.id.viewPager);
        // The feed is the RecyclerView with id viewPager; six rows is the number of highlights in
        // the server's seed data.
        waitFor(() -> feed.getAdapter().getItemCount() == 6);
        // newest first, as the server orders its highlights, and kept as the feed's cache
        VideoModel[] cached = CacheManager.readCache("videopopularnow", VideoModel[].class);
        assertEquals("Team #party", cached[0].title);
        ViewPager banners = activity.findViewById(R.id.viewPagerBanners);
        // The banner adapter is null until the first load completes, so it is checked before its
        // count is read.
        waitFor(() -> banners.getAdapter() != null && banners.getAdapter().getCount() == 2);
        // a third banner, cached by the hourly refresh, shows on the next network change
        server.data.packages.get(2).banner = "socialhome";
        // Calling loadBanners directly runs that refresh now, so the third banner is cached before
        // the broadcast asks the screen to show it.
        LoadBackgroundManager.loadBanners(activity);
        // The local broadcast, action intent-event with the network-state extra set to true, plays
        // the network change; without it the pager keeps its two banners.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("intent-event").putExtra("_network_state_change_", true));
        waitFor(() -> banners.getAdapter().getCount() == 3);
        // with no banners left, the running slider just stops
        ((BannerSlider) activity.findViewById(R.id.bannerSlider)).setBanners(new ArrayList<>());
        // Ten seconds of looper time let the slider's scheduled page changes run against the empty
        // list; the test passes if nothing throws.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theLastProjectComesBackUprightFromItsButton() throws Exception {
        // The new project has no pictures yet, so the button is expected to be hidden when the
        // screen first resumes.
        SEM.getInstance().createNewProject();
        ActivityController<SocialHomeActivity> controller = Robolectric.buildActivity(SocialHomeActivity.class).setup();
        View button = controller.get().findViewById(R.id.fab_last_project);
        assertEquals(View.GONE, button.getVisibility());
        // a photo in normal orientation, red on its left half
        Bitmap photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        // The rectangle covers x 0 to 19 of the 40-pixel width, the left half, over the full
        // height of 20.
        new Canvas(photo).drawRect(0, 0, 20, 20, red);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // At quality 100 the colours survive compression closely enough for the loose
            // thresholds checked at the end.
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        // With normal orientation a correct load leaves red on the left; a rotation or flip would
        // move blue into the sampled spot.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
        exif.saveAttributes();
        // Only the source path is set; fullImage stays null until the app loads it, which is what
        // the wait below polls for.
        ImageInfo picture = new ImageInfo();
        picture.sourceFileName = file.getAbsolutePath();
        SEM.getInstance().getProject().imageList.add(picture);
        // made elsewhere, the project's button shows on coming back
        controller.pause().resume();
        assertEquals(View.VISIBLE, button.getVisibility());
        // The load runs off the main thread, so the result is awaited rather than read straight
        // after the call.
        controller.get().getPreviousProject();
        waitFor(() -> picture.fullImage != null);
        // Point (5, 10) lies inside the red half as drawn; red above 200 and blue below 60 allow
        // for JPEG error.
        int left = picture.fullImage.getPixel(5, 10);
        assertTrue(Color.red(left) > 200 && Color.blue(left) < 60);
    }

    @Test
    public void homeShowsOfflineAlertWithoutNetwork() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means the device reports no connection at all.
        shadowOf(manager).setActiveNetworkInfo(null);
        Robolectric.buildActivity(SocialHomeActivity.class).setup();
        // getLatestDialog returns the dialog shown most recently, here the one raised while the
        // home screen started.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_connection_error), message.getText().toString());
    }

    @Test
    public void videoDeepLinkOpensVideoDetail() throws Exception {
        Intent link = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // The id=3 query names the video the link should open.
        link.setData(Uri.parse("http://www.deeplink.example/video?id=3"));
        Robolectric.buildActivity(MainActivity.class, link).setup();
        android.app.Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the lambda store the intent it finds while staying effectively
        // final.
        Intent[] detail = new Intent[1];
        waitFor(() -> {
            Intent next;
            // Reading starts from the application, not one activity, catches a start made by any
            // screen. The loop drains every queued intent, such as a home screen started first,
            // and keeps the video detail one.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent().getClassName().equals(VideoDetailActivity.class.getName())) {
                    detail[0] = next;
                }
            }
            return detail[0] != null;
        });
        // The model travels as a parcelable under _video_model_; its id must match the link and
        // its title comes from the server's data.
        VideoModel model = detail[0].getParcelableExtra("_video_model_");
        assertEquals(3, model.id);
        assertEquals("Hiking #mountains", model.title);
    }
}
