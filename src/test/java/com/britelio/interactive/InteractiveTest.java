/*
 * Robolectric tests of the end of the interactive-video flow, run against ServerTestBase's fake
 * server after signedInPerformance has prepared a recording. The title and cover screen stores its
 * choices on the current project. VideoLinkActivity starts SendVideoInfoService, which Robolectric
 * only records, so each test runs the recorded intent itself. The server keeps each upload's parts
 * in performances, keyed by id. Native graphics mode gives real bitmap drawing, which the cover
 * and frame images rely on.
 */
package com.britelio.interactive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.britelio.R;
import com.britelio.SEM;
import com.britelio.ServerTestBase;
import com.britelio.interactivevideo.uploading.SendVideoInfoService;
import com.britelio.interactivevideo.views.TitleCoverActivity;
import com.britelio.interactivevideo.views.VideoLinkActivity;
import com.britelio.social.PrefsUtils;
import com.britelio.social.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.ZipInputStream;


@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InteractiveTest extends ServerTestBase {

    /** maria, signed in, with a recorded performance over a track. */
    @Before
    public void performance() throws Exception {
        signedInPerformance(5, 4f);
    }

    @Test
    public void aTitleAndACoverAreChosen() throws Exception {
        TitleCoverActivity activity = Robolectric.buildActivity(TitleCoverActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.cover_title_EditText)).setText("Our trip");
        // The cover chooser shows asynchronously. filled waits until the recycler holds three
        // rows, and picking row 2 must set coverIndex to 2.
        activity.findViewById(R.id.button_change_cover).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        row(filled(activity, R.id.cover_recycler, 3), 2).performClick();
        activity.findViewById(R.id.button_confirm_cover).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.button_done).performClick();
        assertEquals(VideoLinkActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Our trip", SEM.getInstance().getProject().title);
        assertEquals(2, SEM.getInstance().getProject().coverIndex);
    }

    @Test
    public void theProjectIsPackedAndSentAndItsLinkShown() throws Exception {
        VideoLinkActivity link = Robolectric.buildActivity(VideoLinkActivity.class).setup().get();
        // Creating VideoLinkActivity queued the packing service. handleIntent runs it on the test
        // thread, so the upload happens here.
        Intent pack = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SendVideoInfoService.ACTION_SEND_PROJECT, pack.getAction());
        Robolectric.buildIntentService(SendVideoInfoService.class, pack).create().handleIntent();
        waitFor(() -> server.performances.size() == 1);
        // Exactly one performance arrived, so its only key is the id that the link must end with.
        String id = server.performances.keySet().iterator().next();
        TextView shown = link.findViewById(R.id.videoLink);
        waitFor(() -> shown.getText().toString().endsWith("id=" + id));
        Map<String, byte[]> parts = server.performances.get(id);
        // Three frames of 400 ms each, numbered 1 to 3. Spaces are stripped so JSON formatting
        // does not matter.
        assertEquals("[{\"frameIndex\":1,\"duration\":400},{\"frameIndex\":2,\"duration\":400},{\"frameIndex\":3,\"duration\":400}]",
                new String(parts.get("performance"), StandardCharsets.UTF_8).replace(" ", ""));
        int frames = 0;
        // Counts the entries in the uploaded archive, which should be one per frame.
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(parts.get("file")))) {
            while (zip.getNextEntry() != null) {
                frames++;
            }
        }
        assertEquals(3, frames);
        assertTrue(parts.get("audio").length > 0 && parts.get("cover").length > 0);
        // done, confirmed: back to the start
        link.findViewById(R.id.fabDone).performClick();
        // Done asks for confirmation, and the positive button returns to MainActivity once the
        // main looper has run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(link).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRefusedUploadOffersToTryAgainWithTheFilesAlreadyMade() throws Exception {
        // An invalid session makes the server refuse the upload, so nothing is stored and an error
        // dialog appears.
        new PrefsUtils(RuntimeEnvironment.getApplication()).setUserSessionId("expired");
        Robolectric.buildActivity(VideoLinkActivity.class).setup();
        Intent pack = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(SendVideoInfoService.class, pack).create().handleIntent();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(server.performances.isEmpty());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Accepting the dialog queues the service again with ARG_TRY_AGAIN set.
        Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertTrue(again.getBooleanExtra(SendVideoInfoService.ARG_TRY_AGAIN, false));
    }
}
