/*
 * Exercises the video detail screen against the test server: viewing, liking, commenting,
 * reporting, deleting, and publishing a video kept on the device. Server videos are fetched
 * through SEM.apiInstance and handed to the screen as a VideoModel extra. Server-side effects are
 * checked by looking up the video by id in the server's data. What the screen returns to its list
 * is read from its result intent.
 */
package com.britelio.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.britelio.R;
import com.britelio.SEM;
import com.britelio.ServerTestBase;
import com.britelio.dialog.SignInRequiredDialog;
import com.britelio.social.activities.VideoDetailActivity;
import com.britelio.social.client.ApiClient;
import com.britelio.social.client.models.VideoModel;
import com.britelio.social.client.requests.LoginRequest;
import com.britelio.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class VideoScreenTest extends ServerTestBase {

    private static PrefsUtils prefs() {
        return new PrefsUtils(RuntimeEnvironment.getApplication());
    }

    /**
     * Writes both the login's session and user id 1, the id this class treats as the signed-in
     * account.
     */
    private static void signInMaria() throws Exception {
        prefs().setUserSessionId(ApiClient.getInstance().createServiceApi()
                .login(new LoginRequest("maria@example.com", SocialUtils.encryptPassword("secret"))).execute().body().sessionId);
        prefs().setUserId(1);
    }

    /**
     * Searches the server's videos by id and returns null when none matches, which the delete test
     * uses as proof of removal.
     */
    private static StandInServer.Video onServer(int id) {
        for (StandInServer.Video video : server.data.videos) {
            if (video.id == id) {
                return video;
            }
        }
        return null;
    }

    private static VideoDetailActivity open(VideoModel model) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class).putExtra("_video_model_", model);
        return Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
    }

    private static VideoModel fromServer(int id) throws Exception {
        // Fetches the details of one video with the current session, converts them to models and
        // keeps the first.
        return Utils.toVideoModelList(SEM.apiInstance.getVideoDetails(id, prefs().getUserSessionId())).get(0);
    }

    @Test
    public void aVideoIsViewedLikedAndCommentedAndTheListGetsTheChange() throws Exception {
        signInMaria();
        VideoDetailActivity activity = open(fromServer(3));
        // Opening the screen must count one view on the server, bringing it to 301.
        waitFor(() -> onServer(3).views == 301);
        activity.findViewById(R.id.buttonLike).performClick();
        waitFor(() -> activity.findViewById(R.id.buttonLike).isSelected());
        // One like raises the count to 21.
        assertEquals(21, onServer(3).likes);
        ((EditText) activity.findViewById(R.id.editTextComment)).setText("Nice view");
        activity.findViewById(R.id.buttonSendComment).performClick();
        ListView comments = activity.findViewById(R.id.listComments);
        waitFor(() -> comments.getCount() == 1);
        // Comments are listed as the user name, a colon and the text.
        assertEquals("maria: Nice view", comments.getItemAtPosition(0));
        activity.findViewById(R.id.buttonBack).performClick();
        // Going back returns the updated model under videomodel, with its counts as strings.
        VideoModel returned = shadowOf(activity).getResultIntent().getParcelableExtra("videomodel");
        assertTrue(returned.hasLiked);
        assertEquals("21", returned.likes);
        assertEquals("1", returned.numberOfComments);
    }

    @Test
    public void anAnonymousLikeAsksToSignIn() throws Exception {
        VideoDetailActivity activity = open(fromServer(2));
        activity.findViewById(R.id.buttonLike).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Without a session the like opens SignInRequiredDialog, and the server's count stays at
        // 8.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("") instanceof SignInRequiredDialog);
        assertEquals(8, onServer(2).likes);
    }

    @Test
    public void aVideoCanBeReportedAndItsOwnerDeletesIt() throws Exception {
        signInMaria();
        VideoDetailActivity other = open(fromServer(2));
        other.findViewById(R.id.buttonReport).performClick();
        // The report reaches the server as one report.
        waitFor(() -> onServer(2).reports == 1);
        VideoDetailActivity own = open(fromServer(4));
        own.findViewById(R.id.buttonDelete).performClick();
        waitFor(own::isFinishing);
        // The owner's delete removes the video from the server and finishes with
        // updateListPublicPrivate set.
        assertEquals(null, onServer(4));
        assertTrue(shadowOf(own).getResultIntent().getBooleanExtra("updateListPublicPrivate", false));
    }

    @Test
    public void aLocalVideoIsMadePublicForTheProfileList() throws Exception {
        VideoModel local = new VideoModel();
        // A local model with id -1 and a file path; no sign-in is needed for it.
        local.id = -1;
        local.local = true;
        local.filePath = "/sdcard/DCIM/Britelio/britelio_2.mp4";
        VideoDetailActivity activity = open(local);
        activity.findViewById(R.id.buttonPublic).performClick();
        // Publishing stores true under the file path, the same key scheme AccountsTest uses to
        // mark device videos as published.
        assertTrue(prefs().getBoolean(local.filePath, false));
        activity.findViewById(R.id.buttonBack).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("updateListPublicPrivate", false));
        // The report button is hidden for a local video.
        assertFalse(activity.findViewById(R.id.buttonReport).isShown());
    }
}
