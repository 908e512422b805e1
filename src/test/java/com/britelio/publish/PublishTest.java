/*
 * Covers turning a recorded performance into an MP4 and sharing it. Setup reports a connected
 * Wi-Fi network and calls signedInPerformance from the base class. SendVideoActivity is expected
 * to write the video under DCIM/Britelio, upload it with a chosen category and open
 * ShareVideoActivity. The share tests drive that activity with intents from shareIntent: a missing
 * app, an Instagram feed copy, a failed download and a link share whose count rises. Two tests run
 * the host's ffmpeg and ffprobe, so both must be on the path.
 */
package com.britelio.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.util.Pair;
import android.view.View;

import com.britelio.R;
import com.britelio.SEM;
import com.britelio.SendVideoActivity;
import com.britelio.ServerTestBase;
import com.britelio.ShareVideoActivity;
import com.britelio.framemanager.ImageInfo;
import com.britelio.social.client.models.VideoModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishTest extends ServerTestBase {

    /** maria, signed in on a fast network, with a recorded performance. */
    @Before
    public void performanceToPublish() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // newInstance takes the detailed state, network type, subtype, availability and state,
        // which here describe an available, connected Wi-Fi network.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        signedInPerformance(2, 1.2f);
    }

    @Test
    public void thePerformanceIsMadeAnMp4AndPublished() throws Exception {
        SendVideoActivity send = Robolectric.buildActivity(SendVideoActivity.class).setup().get();
        // The remote-save button shows only once the video is made, so the file is looked for
        // after this wait.
        waitFor(() -> send.findViewById(R.id.buttonSaveRemote).getVisibility() == View.VISIBLE);
        // Matches britelio*.mp4 in DCIM/Britelio; exactly one must exist, so the folder has to
        // hold none from earlier.
        File[] made = new File(Environment.getExternalStorageDirectory(), "DCIM/Britelio")
                .listFiles((dir, name) -> name.startsWith("britelio") && name.endsWith(".mp4"));
        assertEquals(1, made.length);
        send.findViewById(R.id.buttonSaveRemote).performClick();
        // Three category rows; the one at index 2 is the category the server records as 3.
        row(filled(send, R.id.recyclerViewCats, 3), 2).performClick();
        waitFor(() -> shadowOf(send).peekNextStartedActivity() != null);
        // ShareVideoActivity receives the local file path and the server's id for the upload.
        Intent share = shadowOf(send).getNextStartedActivity();
        assertEquals(ShareVideoActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(made[0].getAbsolutePath(), share.getStringExtra("__share_video_url__"));
        // The newest upload is the last entry in the server's video list.
        StandInServer.Video published = server.data.videos.get(server.data.videos.size() - 1);
        // Equal byte counts tie the uploaded file to the one on disk.
        assertEquals(made[0].length(), published.file.length);
        assertEquals(3, published.category);
        assertEquals(String.valueOf(published.id), share.getStringExtra("__video_id__"));
        // the feed and the profile show it
        assertEquals(published.id, SEM.apiInstance.getVideoHighlights(0, 30, "").get(0).getId().intValue());
        assertEquals(3, SEM.apiInstance.getUserProfile(1, "").getVideos().size());
    }

    @Test
    public void aOneFramePerformanceIsPreviewedAndMade() throws Exception {
        List<Pair<ImageInfo, Long>> frames = SEM.getInstance().getProject().recorderInfo;
        // Clearing the sublist from index 1 removes every frame after the first from the project's
        // own list.
        frames.subList(1, frames.size()).clear();
        SendVideoActivity send = Robolectric.buildActivity(SendVideoActivity.class).setup().get();
        // the preview passes its only frame's 400 ms while the video is made
        waitFor(() -> send.findViewById(R.id.buttonSaveRemote).getVisibility() == View.VISIBLE);
    }

    @Test
    public void anAppMissingForTheShareIsSaidSo() {
        // No app is marked installed in this test, so tapping WhatsApp should bring up a dialog;
        // only the dialog's existence is checked.
        ShareVideoActivity share = Robolectric.buildActivity(ShareVideoActivity.class, shareIntent(null)).setup().get();
        share.findViewById(R.id.buttonShareWhatsapp).performClick();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertNotNull(alert);
    }

    private static Intent shareIntent(VideoModel model) {
        // A file exists at this path only where a test writes one; another test replaces the path
        // with a URL.
        File video = new File(Environment.getExternalStorageDirectory(), "DCIM/Britelio/britelio_1.mp4");
        // Carries the message, video path, share link, video id and an optional VideoModel; a null
        // model is put in as is.
        return new Intent(RuntimeEnvironment.getApplication(), ShareVideoActivity.class)
                .putExtra("__share_message__", "My video").putExtra("__share_video_url__", video.getAbsolutePath())
                .putExtra("__share_url__", "http://share.example/v/2").putExtra("__video_id__", "2")
                .putExtra("__video_model__", model);
    }

    /** The shared video, which the device reads as 640x360, sent to Instagram's feed. */
    private static ShareVideoActivity sentToTheFeed(File video) throws Exception {
        // Instagram is marked installed so that the feed choice is offered.
        installed("com.instagram.android");
        DataSource source = DataSource.toDataSource(video.getAbsolutePath());
        // Metadata is registered for the path, so the retriever reports 640x360 whatever the file
        // holds; the unreadable file in aFeedCopyThatCannotBeMadeIsSaidSo still gets past the size
        // read.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        ShareVideoActivity share = Robolectric.buildActivity(ShareVideoActivity.class, shareIntent(null)).setup().get();
        share.findViewById(R.id.buttonShareInstagram).performClick();
        // The choice dialog is a fragment shown by tag, so it is waited for before its feed button
        // is pressed.
        waitFor(() -> share.getFragmentManager().findFragmentByTag("dialog_video_instagram") != null);
        ((android.app.DialogFragment) share.getFragmentManager().findFragmentByTag("dialog_video_instagram")).getDialog().findViewById(R.id.button_feed).performClick();
        return share;
    }

    @Test
    public void aVideoGoesToTheInstagramFeedAsAFeedCopy() throws Exception {
        File video = new File(shareIntent(null).getStringExtra("__share_video_url__"));
        video.getParentFile().mkdirs();
        // ffmpeg writes a one-second red 640x360 H.264 clip at the share path, overwriting any
        // earlier file because of -y; exit code 0 is required.
        assertEquals(0, new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=red:s=640x360:d=1",
                "-c:v", "libx264", video.getAbsolutePath()).start().waitFor());
        ShareVideoActivity share = sentToTheFeed(video);
        // The feed copy is made before the chooser starts, hence the wait.
        waitFor(() -> shadowOf(share).peekNextStartedActivityForResult() != null);
        // The started intent is a chooser, and the intent to Instagram sits in its EXTRA_INTENT.
        Intent sent = shadowOf(share).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.instagram.share.ADD_TO_FEED", sent.getAction());
        // The copy's file path comes from the stream Uri.
        File feed = new File(((android.net.Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // ffprobe prints each stream's width and height as CSV with no prefix, e.g. 640,360.
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=width,height", "-of", "csv=p=0", feed.getAbsolutePath()).start();
        // a landscape video keeps 16:9 in the feed copy
        assertEquals("640,360", new String(probe.getInputStream().readAllBytes()).trim());
    }

    @Test
    public void aVideoThatFailsToDownloadIsNotShared() throws Exception {
        installed("com.whatsapp");
        // A URL the server has no file for, so the video download fails.
        Intent intent = shareIntent(null).putExtra("__share_video_url__", server.url() + "/missing/britelio_9.mp4");
        ShareVideoActivity share = Robolectric.buildActivity(ShareVideoActivity.class, intent).setup().get();
        share.findViewById(R.id.buttonShareWhatsapp).performClick();
        // Runs posted work so the link-or-video dialog fragment is attached before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        ((android.app.DialogFragment) share.getFragmentManager().findFragmentByTag("dialog_link")).getDialog().findViewById(R.id.button_Video).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(share.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
        // Queued work is run after the toast so that any share it would start becomes visible;
        // none may start.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(share).getNextStartedActivityForResult());
    }

    @Test
    public void aFeedCopyThatCannotBeMadeIsSaidSo() throws Exception {
        File video = new File(shareIntent(null).getStringExtra("__share_video_url__"));
        video.getParentFile().mkdirs();
        // Bytes that are not a video, while the registered metadata still claims 640x360.
        java.nio.file.Files.write(video.toPath(), "not a video".getBytes());
        ShareVideoActivity share = sentToTheFeed(video);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(share.getString(R.string.video_gen_error), ShadowToast.getTextOfLatestToast());
        // The share flow's dialog must be dismissed, not left showing, when the copy fails.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aVideoIsSharedAsALinkAndItsSharesCount() throws Exception {
        installed("com.whatsapp");
        VideoModel model = new VideoModel();
        model.id = 2;
        // The model keeps shares as a string, here one earlier share.
        model.shares = "1";
        ShareVideoActivity share = Robolectric.buildActivity(ShareVideoActivity.class, shareIntent(model)).setup().get();
        share.findViewById(R.id.buttonShareWhatsapp).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((android.app.DialogFragment) share.getFragmentManager().findFragmentByTag("dialog_link")).getDialog().findViewById(R.id.button_Link).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivityForResult().intent;
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share goes straight to WhatsApp's package, with text ending in the link for id 2.
        assertEquals("com.whatsapp", sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("video?id=2"));
        // A RESULT_OK from the chooser counts as a share; the activity is then expected to report
        // it to the server and finish.
        shadowOf(share).receiveResult(chooser, Activity.RESULT_OK, null);
        // Waits for both the finish and the server's count of 2 for the video stored at index 1.
        waitFor(() -> share.isFinishing() && server.data.videos.get(1).shares == 2);
        // The returned result holds the model with its count raised from 1 to 2.
        assertEquals("2", ((VideoModel) shadowOf(share).getResultIntent().getParcelableExtra("videomodel")).shares);
        // the choice keeps both its buttons when the screen is rebuilt, as on a rotation
        ActivityController<ShareVideoActivity> controller = Robolectric.buildActivity(ShareVideoActivity.class, shareIntent(model)).setup();
        controller.get().findViewById(R.id.buttonShareWhatsapp).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate rebuilds the activity; the dialog fragment comes back under the same tag, and
        // its dialog must show both choices.
        Dialog rebuilt = ((android.app.DialogFragment) controller.recreate().get().getFragmentManager().findFragmentByTag("dialog_link")).getDialog();
        assertEquals(View.VISIBLE, rebuilt.findViewById(R.id.button_Link).getVisibility());
        assertEquals(View.VISIBLE, rebuilt.findViewById(R.id.button_Video).getVisibility());
    }
}
