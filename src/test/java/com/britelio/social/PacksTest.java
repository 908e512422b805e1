/*
 * Tests the pack store screens, both the New variants and the older ones, and downloading a pack
 * into a project. Tests move between screens by reading the intent each tap starts and building
 * the next activity from it, so extras such as _cat_id_ and _id_ pass from screen to screen as
 * they would in the app. The download tests create a fresh project in the SEM singleton and press
 * download on a pack's detail. They then inspect the project, the screen opened next and the
 * server's counters.
 */
package com.britelio.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.britelio.BritelioProject;
import com.britelio.R;
import com.britelio.SEM;
import com.britelio.ServerTestBase;
import com.britelio.camera.views.CameraBaseActivity;
import com.britelio.editing.EditingActivity;
import com.britelio.recording.RecordingLandscapeActivity;
import com.britelio.social.activities.downloads.DiscoverWeeklyActivity;
import com.britelio.social.activities.downloads.DownloadPackDetailActivity;
import com.britelio.social.activities.downloads.DownloadsCategoryActivity;
import com.britelio.social.activities.downloads.DownloadsCategoryActivityNew;
import com.britelio.social.activities.downloads.MainDownloadsActivity;
import com.britelio.social.activities.downloads.MainDownloadsActivityNew;
import com.britelio.social.activities.downloads.SearchDownloadPacksActivity;
import com.britelio.social.activities.downloads.SearchDownloadPacksActivityNew;
import com.britelio.social.activities.downloads.WhatTrendPackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PacksTest extends ServerTestBase {

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void kitHomeShowsCategoriesAndLeadsToWeeklyAndTrendingPacks() throws Exception {
        MainDownloadsActivityNew home = Robolectric.buildActivity(MainDownloadsActivityNew.class).setup().get();
        // Taps the first of three category cells; the intent it starts is kept to open that
        // category below.
        row(filled(home, R.id.recycler_grid_category, 3), 0).findViewById(R.id.imageBackgroundBritelioKitCategory).performClick();
        Intent category = next(home, DownloadsCategoryActivityNew.class);
        // Loading the home also cached it under phlayzonenew.
        assertTrue(CacheManager.isCached("phlayzonenew"));
        home.findViewById(R.id.buttonDiscoverWeekly).performClick();
        Intent weekly = next(home, DiscoverWeeklyActivity.class);
        home.findViewById(R.id.buttonWhatTrend).performClick();
        next(home, WhatTrendPackActivity.class);

        // Built from the intent the home started, so it carries the same extras.
        DiscoverWeeklyActivity latest = Robolectric.buildActivity(DiscoverWeeklyActivity.class, weekly).setup().get();
        filled(latest, R.id.recycler, 3);
        DownloadsCategoryActivityNew packs = Robolectric.buildActivity(DownloadsCategoryActivityNew.class, category).setup().get();
        row(filled(packs, R.id.recycler, 1), 0).performClick();
        // Tapping the category's single pack must pass on the category id that the home gave.
        assertEquals(category.getIntExtra("_cat_id_", 0), next(packs, DownloadPackDetailActivity.class).getIntExtra("_cat_id_", -1));
    }

    @Test
    public void theCameraHubsKitPageShowsTheCategories() throws Exception {
        // start_fragment_at 1 makes the hub open its pager on page 1.
        Intent intent = new Intent(context(), CameraBaseActivity.class).putExtra("start_fragment_at", 1);
        CameraBaseActivity hub = Robolectric.buildActivity(CameraBaseActivity.class, intent).setup().get();
        ViewPager pages = hub.findViewById(R.id.container);
        assertEquals(1, pages.getCurrentItem());
        // The page's list exists only once its fragment view is created, so this waits before
        // filling it.
        waitFor(() -> hub.findViewById(R.id.recycler_grid_category) != null);
        row(filled(hub, R.id.recycler_grid_category, 3), 2).findViewById(R.id.imageBackgroundBritelioKitCategory).performClick();
        // The third category cell leads to category id 3.
        assertEquals(3, next(hub, DownloadsCategoryActivityNew.class).getIntExtra("_cat_id_", 0));
    }

    @Test
    public void theOlderKitHomeAndItsListsShowThePacks() throws Exception {
        MainDownloadsActivity home = Robolectric.buildActivity(MainDownloadsActivity.class).setup().get();
        filled(home, R.id.recyclerCategories, 3);
        filled(home, R.id.recyclerTopDownloads, 3);
        // The older home caches under phlayzone, a different key from the one the newer home uses.
        assertTrue(CacheManager.isCached("phlayzone"));
        Intent sport = new Intent(context(), DownloadsCategoryActivity.class).putExtra("_cat_id_", 3).putExtra("_cat_label_", "Sport");
        filled(Robolectric.buildActivity(DownloadsCategoryActivity.class, sport).setup().get(), R.id.recycler, 1);
        Intent search = new Intent(context(), SearchDownloadPacksActivity.class).putExtra("_query_", "birthday");
        filled(Robolectric.buildActivity(SearchDownloadPacksActivity.class, search).setup().get(), R.id.recycler, 1);
    }

    @Test
    public void aCategorysPacksThatFailToLoadAreSaidSo() throws Exception {
        // With no packages on the server, each category screen must show an error dialog.
        server.data.packages = null;
        Intent sport = new Intent(context(), DownloadsCategoryActivityNew.class).putExtra("_cat_id_", 3).putExtra("_cat_label_", "Sport");
        Robolectric.buildActivity(DownloadsCategoryActivityNew.class, sport).setup();
        waitFor(() -> ShadowDialog.getShownDialogs().size() == 1);
        // setClass reuses the same extras for the older screen; the dialog count includes the
        // first dialog, so it goes to 2.
        Robolectric.buildActivity(DownloadsCategoryActivity.class, sport.setClass(context(), DownloadsCategoryActivity.class)).setup();
        waitFor(() -> ShadowDialog.getShownDialogs().size() == 2);
    }

    @Test
    public void kitSearchFindsPacks() throws Exception {
        MainDownloadsActivityNew home = Robolectric.buildActivity(MainDownloadsActivityNew.class).setup().get();
        ((EditText) home.findViewById(R.id.editTextSearch)).setText("city");
        home.findViewById(R.id.buttonSearch).performClick();
        Intent search = next(home, SearchDownloadPacksActivityNew.class);
        // The typed query travels in the _query_ extra.
        assertEquals("city", search.getStringExtra("_query_"));
        filled(Robolectric.buildActivity(SearchDownloadPacksActivityNew.class, search).setup().get(), R.id.recycler, 1);
    }

    /** A new project, and the pack of the id downloaded from its detail, once its pictures show. */
    private static DownloadPackDetailActivity download(int id, String title, int pictures) throws Exception {
        // Creates a new project first, so the downloaded pictures and audio are the only content
        // checked afterwards.
        SEM.getInstance().createNewProject();
        Intent intent = new Intent(context(), DownloadPackDetailActivity.class).putExtra("_id_", id).putExtra("_cat_id_", 1)
                .putExtra("_cat_color_", "#FF9800").putExtra("_cat_label_", "Travel").putExtra("_pack_title_", title);
        DownloadPackDetailActivity detail = Robolectric.buildActivity(DownloadPackDetailActivity.class, intent).setup().get();
        // Download is pressed only after the detail lists the expected number of pictures.
        filled(detail, R.id.recycler, pictures);
        detail.findViewById(R.id.buttonDownload).performClick();
        // The detail finishes once the download is done and the next screen has been started.
        waitFor(detail::isFinishing);
        return detail;
    }

    @Test
    public void downloadingAPackFillsTheProjectAndOpensTheRecorder() throws Exception {
        DownloadPackDetailActivity detail = download(1, "City lights", 4);
        // the length of the music that the pack brings
        assertEquals("00:03 of music", ((TextView) detail.findViewById(R.id.textViewAudioDuration)).getText().toString());
        Intent recorder = next(detail, RecordingLandscapeActivity.class);
        BritelioProject project = SEM.getInstance().getProject();
        // The project holds one image for each of the four pictures shown on the detail.
        assertEquals(4, project.imageList.size());
        assertEquals(SEM.FormatModality.LANDSCAPE, project.getFormatModality());
        // The project's hashtags must contain citylights for the pack titled City lights.
        assertTrue(project.getHashTag().contains("citylights"));
        // The pack's audio was written, non-empty, to the project's audio path.
        assertTrue(new File(project.getAudioPath()).length() > 0);
        assertEquals(project.getAudioPath(), recorder.getStringExtra("__audio_result__"));
        // The server counts one download of the first pack.
        assertEquals(1, server.data.packages.get(0).download);
    }

    @Test
    public void aPackWithoutMusicOpensTheEditorInItsFormat() throws Exception {
        // its category has no colour: the details keep their own
        server.data.categories.get(server.data.packages.get(1).categoryId - 1).color = "";
        // Without music the detail opens EditingActivity instead of the recorder, and the project
        // takes the portrait format.
        next(download(2, "Birthday kit", 3), EditingActivity.class);
        assertEquals(SEM.FormatModality.PORTRAIT, SEM.getInstance().getProject().getFormatModality());
    }

    @Test
    public void aBannerTapOpensItsPackAndIsCounted() throws Exception {
        MainDownloadsActivityNew home = Robolectric.buildActivity(MainDownloadsActivityNew.class).setup().get();
        android.support.v4.view.ViewPager banners = home.findViewById(R.id.viewPagerBanners);
        // The banner pager must show two banners.
        waitFor(() -> banners.getAdapter() != null && banners.getAdapter().getCount() == 2);
        banners.getChildAt(0).findViewById(R.id.buttonBannerDetail).performClick();
        Intent pack = next(home, DownloadPackDetailActivity.class);
        // Packages are indexed by id minus one; the tap must raise that pack's click count to 1.
        waitFor(() -> server.data.packages.get(pack.getIntExtra("_id_", 0) - 1).clicks == 1);
    }
}
