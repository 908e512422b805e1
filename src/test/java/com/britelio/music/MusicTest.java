/*
 * Robolectric tests of the online music library, served by ServerTestBase's fake server.
 * MainAudioDownloadsActivity loads and caches categories, then opens a category or a search in
 * CategoryAudioDownloadsActivity. That screen downloads a chosen track and passes its file to the
 * recorder named in the return extra. The tests also cover the category cell's colour, the
 * NapsterAudioProvider callbacks, and the bar buttons for device music and the microphone.
 */
package com.britelio.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;

import com.britelio.AudioGalleryActivity;
import com.britelio.R;
import com.britelio.audio.AudioItem;
import com.britelio.audio.AudioListener;
import com.britelio.audio.CategoryItem;
import com.britelio.audio.CategoryListener;
import com.britelio.napster.NapsterAudioProvider;
import com.britelio.ServerTestBase;
import com.britelio.recording.RecordingLandscapeActivity;
import com.britelio.social.CacheManager;
import com.britelio.social.activities.downloads.audio.CategoryAudioDownloadsActivity;
import com.britelio.social.activities.downloads.audio.MainAudioDownloadsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicTest extends ServerTestBase {

    private static MainAudioDownloadsActivity library() throws Exception {
        // The return extra names the landscape recorder, which is the screen a downloaded track is
        // handed to.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainAudioDownloadsActivity.class)
                .putExtra("_return_activity_class_name_", RecordingLandscapeActivity.class.getName());
        MainAudioDownloadsActivity library = Robolectric.buildActivity(MainAudioDownloadsActivity.class, intent).setup().get();
        // Waits until the category list shows two rows.
        filled(library, R.id.recyclerview, 2);
        return library;
    }

    @Test
    public void theLibrarySaysSoWhenItsCategoriesFailToLoad() throws Exception {
        // With no category data on the server, the library must report the failure in a dialog.
        server.data.audioCategories = null;
        Robolectric.buildActivity(MainAudioDownloadsActivity.class).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
    }

    @Test
    public void theOnlineLibraryOpensACategoryOrASearch() throws Exception {
        MainAudioDownloadsActivity library = library();
        // A successful load is cached under "audiocats".
        assertTrue(CacheManager.isCached("audiocats"));
        row(library.findViewById(R.id.recyclerview), 1).performClick();
        Intent category = shadowOf(library).getNextStartedActivity();
        assertEquals(CategoryAudioDownloadsActivity.class.getName(), category.getComponent().getClassName());
        // String.valueOf compares the id whatever type the extra was stored as. Row 1 carries id
        // "2".
        assertEquals("2", String.valueOf(category.getExtras().get("_cat_id_")));

        ((EditText) library.findViewById(R.id.editTextSearch)).setText("waves");
        ((EditText) library.findViewById(R.id.editTextSearch)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        assertEquals("waves", shadowOf(library).getNextStartedActivity().getStringExtra("_search_query_"));
    }

    @Test
    public void aRecycledCategoryCellDropsThePreviousCategorysColour() throws Exception {
        RecyclerView list = library().findViewById(R.id.recyclerview);
        MainAudioDownloadsActivity.CategoriesAdapter adapter = (MainAudioDownloadsActivity.CategoriesAdapter) list.getAdapter();
        CategoryItem coloured = new CategoryItem();
        coloured.name = "Pop";
        // One category has a colour, given as hex without "#", and one has none.
        coloured.color = "E91E63";
        CategoryItem plain = new CategoryItem();
        plain.name = "Chill";
        adapter.setItems(Arrays.asList(coloured, plain));
        MainAudioDownloadsActivity.CategoriesAdapter.ViewHolder cell = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(cell, 0);
        assertEquals(Color.parseColor("#E91E63"), ((GradientDrawable) cell.itemView.getBackground()).getColor().getDefaultColor());
        // The same cell is bound again to the colourless category. It must come out transparent,
        // so binding has to reset the background, not only set it.
        adapter.bindViewHolder(cell, 1);
        assertEquals(Color.TRANSPARENT, ((GradientDrawable) cell.itemView.getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void aChosenTrackIsDownloadedForTheRecorder() throws Exception {
        library();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryAudioDownloadsActivity.class)
                .putExtra("_cat_id_", "1").putExtra("_cat_label_", "Pop");
        CategoryAudioDownloadsActivity tracks = Robolectric.buildActivity(CategoryAudioDownloadsActivity.class, intent).setup().get();
        ListView list = tracks.findViewById(R.id.listAudios);
        // The category's two tracks appear asynchronously, and the adapter's items are titles.
        waitFor(() -> list.getCount() == 2);
        assertEquals("Dance floor", list.getItemAtPosition(1));
        // Clicking position 1 downloads "Dance floor". The screen finishes once the file is ready
        // and starts the recorder with its path.
        list.performItemClick(null, 1, 1);
        waitFor(tracks::isFinishing);
        Intent recorder = shadowOf(tracks).getNextStartedActivity();
        assertEquals(RecordingLandscapeActivity.class.getName(), recorder.getComponent().getClassName());
        File track = new File(recorder.getStringExtra("__audio_result__"));
        // a 3 s tone, 16-bit mono at 8 kHz, with its 44-byte header
        assertEquals(44 + 2 * 8000 * 3, track.length());
    }

    @Test
    public void theNapsterProviderListsPlaylistsTracksAndSearches() throws Exception {
        NapsterAudioProvider napster = new NapsterAudioProvider();
        List<CategoryItem> lists = new ArrayList<>();
        // fails does nothing, so a failure shows only as a waitFor condition that is never met.
        napster.getCategories(new CategoryListener() {
            @Override
            public void succeeds(List items) {
                lists.addAll(items);
            }

            @Override
            public void fails(String reason) {
            }
        });
        // The server offers two playlists, and the first has id "pp.1".
        waitFor(() -> lists.size() == 2);
        assertEquals("pp.1", lists.get(0).id);
        List<AudioItem> tracks = new ArrayList<>();
        AudioListener collect = new AudioListener() {
            @Override
            public void succeeds(List<AudioItem> audios) {
                tracks.addAll(audios);
            }

            @Override
            public void fails(String reason) {
            }
        };
        napster.getAudiosForCategory("pp.1", 10, 0, collect);
        waitFor(() -> tracks.size() == 2);
        // Track previews point at the server's media files.
        assertTrue(tracks.get(0).preview.endsWith("/media/track_1.wav"));
        // Cleared so that the search result is counted on its own.
        tracks.clear();
        napster.searchAudios("waves", collect);
        waitFor(() -> tracks.size() == 1);
        assertEquals("Slow waves", tracks.get(0).title);
    }

    @Test
    public void theMusicBarLeadsToTheDevicesMusicAndTheMicrophone() throws Exception {
        MainAudioDownloadsActivity library = library();
        // My Music opens the device gallery, and Record asks for microphone audio.
        library.findViewById(R.id.buttonMyMusic).performClick();
        assertEquals(AudioGalleryActivity.class.getName(), shadowOf(library).getNextStartedActivity().getComponent().getClassName());
        library.findViewById(R.id.buttonRecord).performClick();
        Intent record = shadowOf(library).getNextStartedActivity();
        assertEquals("microphone", record.getStringExtra("type_audio"));
    }

    @Test
    public void aSearchListsTheMatchingTracks() throws Exception {
        library();
        // Query "s" matches two tracks.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryAudioDownloadsActivity.class).putExtra("_search_query_", "s");
        CategoryAudioDownloadsActivity found = Robolectric.buildActivity(CategoryAudioDownloadsActivity.class, intent).setup().get();
        ListView list = found.findViewById(R.id.listAudios);
        waitFor(() -> list.getCount() == 2);
    }
}
