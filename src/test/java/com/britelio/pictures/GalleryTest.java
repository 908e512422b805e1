/*
 * Tests picking device pictures into the project, both in GalleryActivity and in the gallery page
 * that CameraBaseActivity opens at index 3. Setup fills the media provider with seven pictures in
 * two albums over two days. It then starts a new project on the SEM singleton, which the tests
 * later read back. selectAll lays the grid out and taps every picture row, and
 * nextOpensTheEditorWith presses Next and checks that the editor starts with the picked pictures.
 * The album tests hand an album result to the paused gallery and expect the grid to narrow to that
 * album.
 */
package com.britelio.pictures;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.britelio.GalleryActivity;
import com.britelio.GalleryAlbumsActivity;
import com.britelio.framemanager.ImageInfo;
import com.britelio.DeviceMediaStore;
import com.britelio.R;
import com.britelio.SEM;
import com.britelio.ServerTestBase;
import com.britelio.camera.views.CameraBaseActivity;
import com.britelio.editing.EditingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest extends ServerTestBase {
    private static final long MAY_1 = 1714550400000L;
    /**
     * One day later (86,400,000 ms is 24 hours), so the Trip pictures fall on a second day and get
     * their own header.
     */
    private static final long MAY_2 = MAY_1 + 86400000L;

    @Before
    public void picturesOnTheDevice() throws Exception {
        DeviceMediaStore media = Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
        // one is over the pixel limit but shorter than its long side
        media.addPicture("Camera", 1, MAY_1, 1600, 1500);
        // Three more 640x480 landscapes a minute apart, which makes four Camera pictures on the
        // first day.
        for (int i = 1; i < 4; i++) {
            media.addPicture("Camera", 1, MAY_1 + i * 60000, 640, 480);
        }
        for (int i = 0; i < 3; i++) {
            // Three 480x640 portraits in album 2 on the second day; with the four Camera pictures
            // this makes seven pictures and two day headers, nine grid rows.
            media.addPicture("Trip", 2, MAY_2 + i * 60000, 480, 640);
        }
        // Started after the pictures are added, so every test begins with an empty image list in
        // the shared project.
        SEM.getInstance().createNewProject();
    }

    /** Waits for the grid (day headers and pictures) and taps every picture. */
    private static void selectAll(Activity host, int rows) throws Exception {
        RecyclerView grid = host.findViewById(R.id.recyclerView);
        // rows counts headers as well as pictures: 9 for the whole device (2 days + 7 pictures) or
        // 4 for the Trip album (1 day + 3).
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == rows);
        // A fixed 480x8000 size, tall enough that every row gets a bound view holder; without this
        // layout findViewHolderForAdapterPosition has no holder to return.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 8000);
        for (int i = 0; i < rows; i++) {
            View row = grid.findViewHolderForAdapterPosition(i).itemView;
            // Day header rows hold no image view and are skipped, so only pictures are selected.
            if (row.findViewById(R.id.image) != null) {
                row.performClick();
            }
        }
    }

    private static void nextOpensTheEditorWith(Activity host, int pictures) throws Exception {
        host.findViewById(R.id.buttonNext).performClick();
        // Peeking leaves the intent queued for the getNextStartedActivity call below, which takes
        // it.
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        assertEquals(EditingActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertEquals(pictures, SEM.getInstance().getProject().imageList.size());
        // Finds the widest full image in the project; the 1600x1500 picture should keep its 1600
        // px, while the others are 640 or 480 wide.
        int widest = 0;
        for (ImageInfo picture : SEM.getInstance().getProject().imageList) {
            widest = Math.max(widest, picture.fullImage.getWidth());
        }
        // scaling down never enlarges a picture
        assertEquals(1600, widest);
    }

    @Test
    public void theDevicesPicturesGoIntoTheProject() throws Exception {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        selectAll(gallery, 9);
        // 7 of the 9 rows are pictures, so all seven should reach the project.
        nextOpensTheEditorWith(gallery, 7);
        // 3 portraits of 7 reach the threshold of 7 / 2
        assertEquals(SEM.FormatModality.PORTRAIT, SEM.getInstance().getProject().getFormatModality());
    }

    @Test
    public void anAlbumNarrowsTheGallery() throws Exception {
        GalleryAlbumsActivity albums = Robolectric.buildActivity(GalleryAlbumsActivity.class).setup().get();
        // albums by name, descending: Trip first
        row(filled(albums, R.id.recyclerView, 2), 0).performClick();
        // The albums screen returns its pick as a result intent carrying the album id (the 2 given
        // to the Trip pictures in setup) and the album title.
        Intent album = shadowOf(albums).getResultIntent();
        assertEquals(2L, album.getLongExtra("_id_album_", -1));
        assertEquals("Trip", album.getStringExtra("_title_album_"));

        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class).setup();
        GalleryActivity gallery = controller.get();
        // Tapping Albums starts the albums screen for a result, and its request intent is needed
        // to route the reply back.
        gallery.findViewById(R.id.buttonAlbums).performClick();
        Intent request = shadowOf(gallery).getNextStartedActivityForResult().intent;
        // Pausing before receiveResult and resuming after it keeps the platform order, in which a
        // result arrives before onResume.
        controller.pause();
        shadowOf(gallery).receiveResult(request, Activity.RESULT_OK, album);
        controller.resume();
        // Four rows: the Trip day header and its three pictures.
        selectAll(gallery, 4);
    }

    @Test
    public void anAlbumNarrowsTheCameraHubsGalleryPage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraBaseActivity.class).putExtra("start_fragment_at", 3);
        ActivityController<CameraBaseActivity> controller = Robolectric.buildActivity(CameraBaseActivity.class, intent).setup();
        // The hub's page at index 3 appears after setup, so its views are waited for.
        waitFor(() -> controller.get().findViewById(R.id.buttonAlbums) != null);
        // rebuilt, as on a rotation: the pages shown are the restored ones
        CameraBaseActivity hub = controller.recreate().get();
        waitFor(() -> hub.findViewById(R.id.buttonAlbums) != null);
        // Nine rows before narrowing, the same as for the whole device.
        RecyclerView grid = filled(hub, R.id.recyclerView, 9);
        hub.findViewById(R.id.buttonAlbums).performClick();
        Intent request = shadowOf(hub).getNextStartedActivityForResult().intent;
        controller.pause();
        shadowOf(hub).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("_id_album_", 2L).putExtra("_title_album_", "Trip"));
        controller.resume();
        // the album's pictures reach the grid only with their notify, on the main thread
        Thread.sleep(1000);
        // The grid view found before the album pick still reports nine rows here; selectAll below
        // looks the grid up again and waits for four.
        assertEquals(9, grid.getAdapter().getItemCount());
        selectAll(hub, 4);
        hub.findViewById(R.id.buttonNext).performClick();
        // fewer than six pictures: "No" takes them as they are
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The project is filled after the dialog answer rather than during the click, so its size
        // is waited for.
        waitFor(() -> SEM.getInstance().getProject().imageList.size() == 3);
        assertEquals(3, SEM.getInstance().getProject().imageList.size());
        // All three Trip pictures are portraits.
        assertEquals(SEM.FormatModality.PORTRAIT, SEM.getInstance().getProject().getFormatModality());
    }

    @Test
    public void theCameraHubsGalleryPageDoesTheSame() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraBaseActivity.class).putExtra("start_fragment_at", 3);
        CameraBaseActivity hub = Robolectric.buildActivity(CameraBaseActivity.class, intent).setup().get();
        waitFor(() -> hub.findViewById(R.id.buttonNext) != null);
        // The same nine rows and seven pictures as in theDevicesPicturesGoIntoTheProject, this
        // time through the hub's page.
        selectAll(hub, 9);
        nextOpensTheEditorWith(hub, 7);
    }
}
