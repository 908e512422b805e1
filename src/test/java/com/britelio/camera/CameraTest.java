/*
 * Robolectric tests of the app's picture sources: the dialog that chooses camera or music first,
 * and the three camera screens, each of which must leave its shots in the project and open the
 * editor. Each test starts with a back and a front camera and camera permission granted. Cameras
 * are served through PictureCamera as a shadow, and surfaces through its DeviceSurfaceView shadow
 * where a test declares it. The shots are counted by scanning the project files folder for
 * Picture_*.jpg. Because shooting and saving run off the main thread, each step waits on files,
 * button states or started intents before moving on.
 */
package com.britelio.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.britelio.BritelioProject;
import com.britelio.CameraActivityAlternative;
import com.britelio.CameraActivityAlternativeExtends;
import com.britelio.R;
import com.britelio.SEM;
import com.britelio.ServerTestBase;
import com.britelio.SocialHomeActivity;
import com.britelio.dialog.SelectSourceDialog;
import com.britelio.social.activities.downloads.audio.MainAudioDownloadsActivity;
import com.britelio.camera.views.CameraBaseActivity;
import com.britelio.editing.EditingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PictureCamera.class)
public class CameraTest extends ServerTestBase {

    /** The device has a back and a front camera. */
    @Before
    public void backCamera() {
        // Camera id 0 faces back and id 1 faces front; the ids are the indices the app passes when
        // opening a camera.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        // Granted here so most screens start their cameras at once; the last test denies it again
        // to exercise the request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    private static File[] pictures() {
        // listFiles returns null when the folder does not exist, which is turned into an empty
        // array so counts start at zero.
        File[] files = new File(SEM.getSEMFilesDir()).listFiles((dir, name) -> name.startsWith("Picture_") && name.endsWith(".jpg"));
        return files == null ? new File[0] : files;
    }

    @Test
    public void theSourceDialogLeadsToTheCameraOrToTheMusicFirst() throws Exception {
        SocialHomeActivity home = Robolectric.buildActivity(SocialHomeActivity.class).setup().get();
        // The dialog is shown as a fragment under the tag source, and idling the looper attaches
        // its view before it is looked up.
        new SelectSourceDialog(home).show(home.getFragmentManager(), "source");
        shadowOf(Looper.getMainLooper()).idle();
        SelectSourceDialog dialog = (SelectSourceDialog) home.getFragmentManager().findFragmentByTag("source");
        dialog.getView().findViewById(R.id.buttonViewImages).performClick();
        // Choosing images starts the tap-to-shoot camera and sets the normal modality.
        assertEquals(CameraActivityAlternative.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(SEM.Modality.BritelioNormal, SEM.getInstance().actualModality);
        dialog.getView().findViewById(R.id.buttonViewMusic).performClick();
        Intent music = shadowOf(home).getNextStartedActivity();
        assertEquals(MainAudioDownloadsActivity.class.getName(), music.getComponent().getClassName());
        // Choosing music opens the track library first, naming the continuous camera as the screen
        // to return to with the chosen track.
        assertEquals(CameraActivityAlternativeExtends.class.getName(), music.getStringExtra("_return_activity_class_name_"));
        assertEquals(SEM.Modality.MusicToPlay, SEM.getInstance().actualModality);
        // rebuilt by the system, as on a rotation, it still leads on
        ActivityController<SocialHomeActivity> controller = Robolectric.buildActivity(SocialHomeActivity.class).setup();
        new SelectSourceDialog(controller.get()).show(controller.get().getFragmentManager(), "source");
        shadowOf(Looper.getMainLooper()).idle();
        // recreate rebuilds the activity, and the fragment manager restores the dialog under its
        // tag; the restored copy must still start the camera.
        SocialHomeActivity rebuilt = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((SelectSourceDialog) rebuilt.getFragmentManager().findFragmentByTag("source")).getView().findViewById(R.id.buttonViewImages).performClick();
        assertEquals(CameraActivityAlternative.class.getName(), shadowOf(rebuilt).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(shadows = PictureCamera.DeviceSurfaceView.class)
    public void theTapToShootCameraSavesTaggedShotsIntoTheProject() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SEM.getInstance().createNewProject();
        CameraActivityAlternative camera = Robolectric.buildActivity(CameraActivityAlternative.class).setup().get();
        ViewGroup preview = camera.findViewById(R.id.camera_preview);
        // The surface is the first child of the preview container.
        PictureCamera.showSurface((SurfaceView) preview.getChildAt(0));
        for (int shot = 0; shot < 6; shot++) {
            camera.findViewById(R.id.imageShootButton).performClick();
            waitFor(() -> true);
        }
        // Six taps must leave six picture files.
        waitFor(() -> pictures().length == 6);
        ExifInterface exif = new ExifInterface(pictures()[0].getAbsolutePath());
        // the front camera, held upright
        assertEquals(ExifInterface.ORIENTATION_ROTATE_270, exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
        // Leaving for the editor must carry all six shots into the project.
        camera.findViewById(R.id.nextToEditing).performClick();
        waitFor(() -> shadowOf(camera).peekNextStartedActivity() != null);
        assertEquals(EditingActivity.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
        assertEquals(6, SEM.getInstance().getProject().imageList.size());
        // The project's pictures point at files inside the project files folder.
        assertTrue(SEM.getInstance().getProject().imageList.get(0).sourceFileName.startsWith(SEM.getSEMFilesDir()));
    }

    @Test
    @Config(shadows = PictureCamera.DeviceSurfaceView.class)
    public void theContinuousCameraShootsToTheChosenTrackUntilPaused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SEM.getInstance().createNewProject();
        File track = new File(app.getFilesDir(), "track.wav");
        // Only the four header bytes are written; the duration comes from the media info
        // registered next, 60000 ms.
        Files.write(track.toPath(), new byte[]{'R', 'I', 'F', 'F'});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Intent intent = new Intent(app, CameraActivityAlternativeExtends.class).putExtra("__audio_result__", track.getAbsolutePath());
        CameraActivityAlternativeExtends camera = Robolectric.buildActivity(CameraActivityAlternativeExtends.class, intent).setup().get();
        // The track path from the __audio_result__ extra becomes the project's audio.
        assertEquals(track.getAbsolutePath(), SEM.getInstance().getProject().getAudioPath());
        PictureCamera.showSurface((SurfaceView) ((ViewGroup) camera.findViewById(R.id.camera_preview)).getChildAt(0));
        // The first tap starts continuous shooting; the second, once six pictures exist, stops it.
        camera.findViewById(R.id.imageShootButton).performClick();
        waitFor(() -> pictures().length >= 6);
        camera.findViewById(R.id.imageShootButton).performClick();
        camera.findViewById(R.id.nextToEditing).performClick();
        waitFor(() -> shadowOf(camera).peekNextStartedActivity() != null);
        assertEquals(EditingActivity.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
        // At least six, as more may be taken before the stop is handled.
        assertTrue(SEM.getInstance().getProject().imageList.size() >= 6);
    }

    @Test
    public void shotsOnTheCameraPageGoIntoTheProjectAndTheEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SEM.getInstance().createNewProject();
        // a first run: the camera page asks for the camera, and starts it once allowed
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        CameraBaseActivity hub = Robolectric.buildActivity(CameraBaseActivity.class, new Intent(app, CameraBaseActivity.class)).setup().get();
        waitFor(() -> hub.findViewById(R.id.preview) != null && shadowOf(hub).getLastRequestedPermission() != null);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Passing the request code that the screen used delivers the grant as the system would
        // after the user allows it.
        hub.onRequestPermissionsResult(shadowOf(hub).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing the queue drops any starts made during set-up, so the peek below sees only the
        // editor.
        shadowOf(hub).clearNextStartedActivities();
        PictureCamera.showSurface((SurfaceView) ((ViewGroup) hub.findViewById(R.id.preview)).getChildAt(0));
        for (int shot = 0; shot < 6; shot++) {
            // The capture button is disabled while a shot is in progress, so each tap waits until
            // it is enabled again.
            waitFor(() -> hub.findViewById(R.id.btnCapture).isEnabled());
            hub.findViewById(R.id.btnCapture).performClick();
        }
        // The next button shows only once six shots exist.
        waitFor(() -> pictures().length == 6 && hub.findViewById(R.id.button_next).getVisibility() == View.VISIBLE);
        hub.findViewById(R.id.button_next).performClick();
        waitFor(() -> shadowOf(hub).peekNextStartedActivity() != null);
        assertEquals(EditingActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        BritelioProject project = SEM.getInstance().getProject();
        assertEquals(6, project.imageList.size());
        // The project is set to landscape.
        assertEquals(SEM.FormatModality.LANDSCAPE, project.getFormatModality());
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        // With inJustDecodeBounds only the size is read, no pixels; the saved picture must be 640
        // pixels wide.
        BitmapFactory.decodeFile(pictures()[0].getAbsolutePath(), size);
        assertEquals(640, size.outWidth);
    }
}
