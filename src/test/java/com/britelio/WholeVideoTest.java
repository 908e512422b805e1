/*
 * Walks the whole path a user takes, screen by screen, from the app's start to a shared video.
 * Each step clicks a view on the current screen, then open takes the intent that screen started
 * and builds the next activity from it, so the order of screens is checked as it goes. Device
 * state is prepared first: gallery pictures in a MediaStore provider, a signed-in session, Wi-Fi,
 * camera and microphone permissions, and free storage. The made MP4 is then compared with what the
 * test server received and with what the share intent carries.
 */
package com.britelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.britelio.camera.PictureCamera;
import com.britelio.camera.views.CameraBaseActivity;
import com.britelio.editing.EditingActivity;
import com.britelio.interactivevideo.views.ChooseVideoFormatActivity;
import com.britelio.recording.RecordingLandscapeActivity;
import com.britelio.recording.VideoLandscapePreviewActivity;
import com.britelio.social.activities.MainActivity;
import com.britelio.social.activities.downloads.audio.CategoryAudioDownloadsActivity;
import com.britelio.social.activities.downloads.audio.MainAudioDownloadsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import standin.StandInServer;

/** The whole path, as a user walks it from the app's start: pictures, music, performance, MP4, publish, share. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PictureCamera.class)
public class WholeVideoTest extends ServerTestBase {

    /** The activity that the screen started last, running. */
    private static <T extends Activity> T open(Activity from, Class<T> expected) {
        // next asserts that the most recently started activity is of the expected class and
        // removes its intent from the queue; the activity is then built from that intent.
        return Robolectric.buildActivity(expected, next(from, expected)).setup().get();
    }

    @Test
    public void aVideoIsMadeFromThePicturesPublishedAndShared() throws Exception {
        // Registering the provider under MediaStore's authority makes the app's gallery queries
        // read the pictures added below.
        DeviceMediaStore media = Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
        for (int i = 0; i < 3; i++) {
            // Three pictures of 640 by 480 in the Camera album, each taken 60000 ms, one minute,
            // after the one before.
            media.addPicture("Camera", 1, 1714550400000L + i * 60000, 640, 480);
        }
        signIn();
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network lets the app's connection checks pass before it uploads.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        // 2 GB free
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getExternalFilesDir(null), 1000000, 500000, 500000);
        // MainActivity forwards to the home screen, which open builds from the forwarded intent.
        Activity home = open(Robolectric.buildActivity(MainActivity.class).setup().get(), SocialHomeActivity.class);

        // New, then the camera hub's gallery page: every picture, Next
        home.findViewById(R.id.buttonNavNew).performClick();
        CameraBaseActivity hub = open(home, CameraBaseActivity.class);
        ((ViewPager) hub.findViewById(R.id.container)).setCurrentItem(3);
        // The page's views are created only once the pager shows it, so the gallery list is
        // awaited rather than found at once.
        waitFor(() -> hub.findViewById(R.id.recyclerView) != null);
        // Four rows for three pictures; the loop below clicks rows 1 to 3 and leaves row 0 alone.
        RecyclerView gallery = filled(hub, R.id.recyclerView, 4);
        for (int picture = 1; picture <= 3; picture++) {
            row(gallery, picture).performClick();
        }
        hub.findViewById(R.id.buttonNext).performClick();
        // fewer than six: the app asks for more, and goes on without
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The next screen starts only after the dialog's answer has been handled on the looper.
        waitFor(() -> shadowOf(hub).peekNextStartedActivity() != null);

        // the editor, then a track of the online library
        EditingActivity editor = open(hub, EditingActivity.class);
        // Exactly the three selected pictures reached the project.
        assertEquals(3, SEM.getInstance().getProject().imageList.size());
        editor.findViewById(R.id.buttonNext).performClick();
        MainAudioDownloadsActivity library = open(editor, MainAudioDownloadsActivity.class);
        // The library lists two categories; the first is opened.
        row(filled(library, R.id.recyclerview, 2), 0).performClick();
        CategoryAudioDownloadsActivity tracks = open(library, CategoryAudioDownloadsActivity.class);
        ListView list = tracks.findViewById(R.id.listAudios);
        waitFor(() -> list.getCount() == 2);
        // Position 0 chooses the first of the category's two tracks.
        list.performItemClick(null, 0, 0);
        // The track screen finishes after a choice; its started intent carries the chosen track's
        // path under __audio_result__.
        waitFor(tracks::isFinishing);
        Intent record = shadowOf(tracks).peekNextStartedActivity();
        String track = record.getStringExtra("__audio_result__");
        // ShadowMediaPlayer needs a duration for every data source it is given, here 3000 ms with
        // no preparation delay. The track is registered both as a path and as a file URI, so
        // either form the player receives is known.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(new File(track))),
                new ShadowMediaPlayer.MediaInfo(3000, 0));

        // the performance: a tap a frame, its preview, save as MP4
        RecordingLandscapeActivity recorder = open(tracks, RecordingLandscapeActivity.class);
        // Each tap on the frame view records a picture; 500 ms of looper time between taps gives
        // each frame a duration.
        recorder.findViewById(R.id.buttonStartRecording).performClick();
        for (int frame = 0; frame < 3; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            recorder.findViewById(R.id.imageViewFrame).performClick();
        }
        // Three taps give three entries in the performance.
        assertEquals(3, SEM.getInstance().getProject().recorderInfo.size());
        VideoLandscapePreviewActivity preview = open(recorder, VideoLandscapePreviewActivity.class);
        preview.findViewById(R.id.buttonKeep).performClick();
        ChooseVideoFormatActivity format = open(preview, ChooseVideoFormatActivity.class);
        format.findViewById(R.id.button_save_mp4).performClick();
        SendVideoActivity send = open(format, SendVideoActivity.class);
        waitFor(() -> send.findViewById(R.id.buttonSaveRemote).getVisibility() == View.VISIBLE);
        // Exactly one MP4 must be in DCIM/Britelio; if the folder were missing, listFiles would
        // return null and made.length would throw.
        File[] made = new File(Environment.getExternalStorageDirectory(), "DCIM/Britelio").listFiles((dir, name) -> name.endsWith(".mp4"));
        assertEquals(1, made.length);

        // publish: the video is then in the feed and on maria's profile
        send.findViewById(R.id.buttonSaveRemote).performClick();
        // Sending opens a list of three categories; choosing the first starts the upload, and the
        // screen starts another activity once it is done.
        row(filled(send, R.id.recyclerViewCats, 3), 0).performClick();
        waitFor(() -> shadowOf(send).peekNextStartedActivity() != null);
        // The last video in the server's list is the one just received; its byte length must equal
        // the MP4 on disk.
        StandInServer.Video published = server.data.videos.get(server.data.videos.size() - 1);
        assertEquals(made[0].length(), published.file.length);
        // The published video is first among the highlights read back through the app's API
        // client.
        assertEquals(published.id, SEM.apiInstance.getVideoHighlights(0, 30, "").get(0).getId().intValue());
        // It also appears among the videos of user 1's profile.
        assertTrue(SEM.apiInstance.getUserProfile(1, "").getVideos().stream().anyMatch(video -> video.getId() == published.id));

        // share the video file
        installed("com.whatsapp");
        ShareVideoActivity share = open(send, ShareVideoActivity.class);
        // Robolectric lists every started screen among those started for a result, this one too
        shadowOf(share).clearNextStartedActivities();
        share.findViewById(R.id.buttonShareWhatsapp).performClick();
        // Idling shows the link dialog fragment that the share button posted.
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) share.getFragmentManager().findFragmentByTag("dialog_link")).getDialog().findViewById(R.id.button_Video).performClick();
        // the video is readied for the share on its own thread
        waitFor(() -> shadowOf(share).peekNextStartedActivityForResult() != null);
        // The activity started for a result wraps the real share intent under EXTRA_INTENT; that
        // inner intent's stream must be the MP4's file URI.
        Intent sent = shadowOf(share).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(made[0]), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
