/*
 * Robolectric tests of the frame editor over the three-picture project that ServerTestBase builds
 * fresh before each test. Most tests start EditingActivity through editor(), which waits until the
 * grid shows every frame. They then drive it with clicks or direct listener calls and check the
 * project's imageList or the next started intent. Work the activity posts to the main looper only
 * runs when a test idles that looper explicitly. The last tests cover frame rendering in
 * FramesGenerator and the full-screen PreviewLandscapeActivity.
 */
package com.britelio.editing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.util.Size;
import android.widget.GridView;

import com.britelio.BritelioProject;
import com.britelio.R;
import com.britelio.SEM;
import com.britelio.ServerTestBase;
import com.britelio.camera.views.CameraBaseActivity;
import com.britelio.database.data.FrameFilter;
import com.britelio.dialog.MomentsSourceDialog;
import com.britelio.framemanager.FramesGenerator;
import com.britelio.framemanager.ImageInfo;
import com.britelio.recording.RecordingLandscapeActivity;
import com.britelio.social.activities.downloads.audio.MainAudioDownloadsActivity;
import com.britelio.widget.TouchImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class EditorTest extends ServerTestBase {
    private BritelioProject project;

    @Before
    public void threePictures() throws Exception {
        project = threePictureProject();
    }

    /**
     * setup() takes the activity through create, start and resume. waitFor then polls until the
     * grid's adapter count matches the current project's image count, so tests never act on a grid
     * that is still filling.
     */
    private static EditingActivity editor() throws Exception {
        EditingActivity editor = Robolectric.buildActivity(EditingActivity.class).setup().get();
        GridView grid = editor.findViewById(R.id.grid);
        waitFor(() -> grid.getAdapter().getCount() == SEM.getInstance().getProject().imageList.size());
        return editor;
    }

    private static void bottomBar(EditingActivity editor, int item) {
        // Passes the menu item straight to the activity's listener, which is the same call a tap
        // on the bottom bar makes, without needing a laid-out navigation view.
        editor.onNavigationItemSelected(((android.support.design.widget.BottomNavigationView) editor.findViewById(R.id.bottomBar)).getMenu().findItem(item));
    }

    @Test
    public void framesAreZoomedRotatedDuplicatedAndDeleted() throws Exception {
        EditingActivity editor = editor();
        // a frame dropped on its own place stays there
        GridView grid = editor.findViewById(R.id.grid);
        String first = project.imageList.get(0).sourceFileName;
        // A long press starts a drag on frame 0, and dropping it on position 0 must leave the
        // order unchanged.
        editor.onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        editor.onDropFrame(0, "left");
        assertEquals(first, project.imageList.get(0).sourceFileName);
        TouchImageView preview = editor.findViewById(R.id.imagePreview);
        // Crops to the middle half of the preview. callUpdateFrame then stores that crop as a zoom
        // filter, with 0.25 and 0.75 expected in params 1 and 3.
        preview.setCrop(0.25f, 0.25f, 0.75f, 0.75f);
        editor.callUpdateFrame();
        // The zoom filter is written asynchronously, so the test polls for it before reading its
        // params.
        waitFor(() -> project.imageList.get(0).getFilter("zoom") != null);
        FrameFilter zoom = project.imageList.get(0).getFilter("zoom");
        assertEquals(0.25f, zoom.getParam(1), 0.01f);
        assertEquals(0.75f, zoom.getParam(3), 0.01f);

        // One press of rotate gives 90 in param 1 of the frame's rotate filter.
        editor.findViewById(R.id.button_rotate).performClick();
        assertEquals(90f, project.imageList.get(0).getFilter("rotate").getParam(1), 0.01f);

        // Duplicating takes 3 frames to 4. Deleting only shows after the main looper is idled,
        // which brings the count back to 3.
        bottomBar(editor, R.id.action_editing_duplicate);
        assertEquals(4, project.imageList.size());
        bottomBar(editor, R.id.action_editing_delete);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, project.imageList.size());
        // with every frame gone, delete and sort do nothing
        for (int i = 0; i < 4; i++) {
            // Four presses on three frames mean at least one delete runs against an empty list,
            // and it must not throw.
            bottomBar(editor, R.id.action_editing_delete);
        }
        editor.findViewById(R.id.sortUp).performClick();
        assertEquals(0, project.imageList.size());
    }

    @Test
    public void framesAreSortedByPicture() throws Exception {
        EditingActivity editor = editor();
        // Sort shows the sort buttons. Descending puts Picture_2 first and ascending puts
        // Picture_0 first.
        bottomBar(editor, R.id.action_editing_sort);
        editor.findViewById(R.id.sortDown).performClick();
        assertTrue(project.imageList.get(0).sourceFileName.endsWith("Picture_2.jpg"));
        editor.findViewById(R.id.sortUp).performClick();
        assertTrue(project.imageList.get(0).sourceFileName.endsWith("Picture_0.jpg"));
    }

    @Test
    public void theRandomSortShufflesEvenLongProjects() throws Exception {
        for (int i = 0; i < 40; i++) {
            // Appends frames 0, 1, 2, 0, … so 40 entries reuse the same three ImageInfo objects,
            // giving 43 in all. The shuffle must keep every entry.
            project.imageList.add(project.imageList.get(i % 3));
        }
        EditingActivity editor = editor();
        bottomBar(editor, R.id.action_editing_sort);
        editor.findViewById(R.id.sortRandom).performClick();
        assertEquals(43, project.imageList.size());
    }

    @Test
    public void theFiltersRenderAVideoFrame() throws Exception {
        ImageInfo frame = project.imageList.get(0);
        // Stacks three filters on the first frame, each with a single non-zero parameter, so the
        // render goes through all of them.
        frame.addFrameFilter(new FrameFilter(null, "blur", 1, 10, 0, 0, 0));
        frame.addFrameFilter(new FrameFilter(null, "exposure", 1, 1.5f, 0, 0, 0));
        frame.addFrameFilter(new FrameFilter(null, "shutter", 1, 0.5f, 0, 0, 0));
        Bitmap rendered = FramesGenerator.creatFrameForVideo(RuntimeEnvironment.getApplication(), frame, new Size(640, 360));
        // a picture smaller than the video keeps its size
        assertEquals(320, rendered.getWidth());
        assertEquals(180, rendered.getHeight());
    }

    @Test
    public void nextChoosesMusicFirstThenTheRecorder() throws Exception {
        EditingActivity editor = editor();
        // With no audio chosen, Next opens the music library and names the landscape recorder as
        // the screen to come back to.
        editor.findViewById(R.id.buttonNext).performClick();
        Intent music = shadowOf(editor).getNextStartedActivity();
        assertEquals(MainAudioDownloadsActivity.class.getName(), music.getComponent().getClassName());
        assertEquals(RecordingLandscapeActivity.class.getName(), music.getStringExtra("_return_activity_class_name_"));

        project.setAudioPath("/sdcard/track.mp3");
        // Once the project has an audio path, Next skips the library. The earlier intent was
        // already taken off the queue, so this call returns the new one.
        editor.findViewById(R.id.buttonNext).performClick();
        assertEquals(RecordingLandscapeActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theFormatChangeRestartsTheEditorInPortrait() throws Exception {
        EditingActivity editor = editor();
        // Choosing portrait changes the project's format and restarts the editor. A freshly built
        // editor must then inflate the portrait layout.
        editor.onClickChooseFormat(editor.findViewById(R.id.formatPortrait));
        assertEquals(SEM.FormatModality.PORTRAIT, SEM.getInstance().getProject().getFormatModality());
        assertEquals(EditingActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(EditingActivity.class).setup().get().findViewById(R.id.RelativeLayoutEditingPortrait));
    }

    @Test
    public void theSpeedDialAddsPicturesFromAnySource() throws Exception {
        EditingActivity editor = editor();
        android.view.ViewGroup dial = editor.findViewById(R.id.fabDial);
        // Clicking the dial's second child reveals its actions. The gallery action opens the
        // camera screen at fragment 3.
        dial.getChildAt(1).performClick();
        editor.findViewById(R.id.action_gallery).performClick();
        Intent more = shadowOf(editor).getNextStartedActivity();
        assertEquals(CameraBaseActivity.class.getName(), more.getComponent().getClassName());
        assertEquals(3, more.getIntExtra("start_fragment_at", -1));
    }

    @Test
    public void theMomentsDialogOpensASourceOrJustCloses() throws Exception {
        EditingActivity editor = editor();
        MomentsSourceDialog dialog = new MomentsSourceDialog(editor);
        dialog.show(editor.getFragmentManager(), "moments");
        // Idling commits the show transaction, so getDialog() returns a built dialog.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getDialog().findViewById(R.id.imageButtonClose).performClick();
        // Closing the dialog starts nothing, while web search opens its source at fragment 2.
        assertEquals(null, shadowOf(editor).getNextStartedActivity());
        dialog = new MomentsSourceDialog(editor);
        dialog.show(editor.getFragmentManager(), "moments");
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getDialog().findViewById(R.id.buttonWebSearch).performClick();
        assertEquals(2, shadowOf(editor).getNextStartedActivity().getIntExtra("start_fragment_at", -1));
        // a dialog that the system rebuilt, as on a rotation, opens its source too
        ActivityController<EditingActivity> controller = Robolectric.buildActivity(EditingActivity.class).setup();
        new MomentsSourceDialog(controller.get()).show(controller.get().getFragmentManager(), "moments");
        shadowOf(Looper.getMainLooper()).idle();
        // recreate() destroys the activity and builds it again. The fragment manager restores the
        // dialog under its tag, and that restored copy must still start the gallery at fragment 3
        // from the new activity.
        EditingActivity rebuilt = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((MomentsSourceDialog) rebuilt.getFragmentManager().findFragmentByTag("moments")).getDialog().findViewById(R.id.buttonGallery).performClick();
        assertEquals(3, shadowOf(rebuilt).getNextStartedActivity().getIntExtra("start_fragment_at", -1));
    }

    @Test
    public void aFrameIsPreviewedFullScreenAndDeletedThere() throws Exception {
        // Opens the preview on frame 1, moves one frame right and trashes it. With the frames in
        // picture order, only removing Picture_2 leaves Picture_1 second among the two that
        // remain.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewLandscapeActivity.class).putExtra("FRAME_ID", 1);
        PreviewLandscapeActivity preview = Robolectric.buildActivity(PreviewLandscapeActivity.class, intent).setup().get();
        preview.findViewById(R.id.preview_rightArrow).performClick();
        preview.findViewById(R.id.preview_trash).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, SEM.getInstance().getProject().imageList.size());
        assertTrue(SEM.getInstance().getProject().imageList.get(1).sourceFileName.endsWith("Picture_1.jpg"));
        preview.findViewById(R.id.imageButtonBack).performClick();
        // Leaving through the back button reports RESULT_OK to the caller.
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
    }
}
