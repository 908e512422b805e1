/*
 * Fills a list of track titles either from a search, when "_search_query_" is given, or from a
 * category id, and keeps the AudioItem objects in a parallel list so a row position finds its
 * track. Both sources report to the same listener, which replaces the whole list on the UI thread.
 * A long press toggles a single MediaPlayer preview, which onPause releases; a tap downloads the
 * track into app storage through Runner and starts the return screen with the file path.
 */
package com.britelio.social.activities.downloads.audio;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.britelio.R;
import com.britelio.audio.AudioItem;
import com.britelio.audio.AudioListener;
import com.britelio.britelioAudio.BritelioAudioNewProvider;
import com.britelio.social.PrefsUtils;
import com.britelio.utils.Runner;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The tracks of one category of the online library, or of a search in it. A long press plays a
 * track's preview; a chosen track is downloaded and handed to the screen that asked for music, as
 * "__audio_result__".
 */
public class CategoryAudioDownloadsActivity extends BaseAudioDownloadsActivity {
    /**
     * Same order as the adapter's titles; the listener replaces both together.
     */
    private final List<AudioItem> audios = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    /**
     * The one preview player; null when nothing is playing.
     */
    private MediaPlayer preview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_audio_downloads);
        initNavigationbar();
        initSearchUI();
        audioProvider = new BritelioAudioNewProvider(this, new PrefsUtils(this));
        String label = getIntent().getStringExtra("_cat_label_");
        String query = getIntent().getStringExtra("_search_query_");
        ((TextView) findViewById(R.id.textViewHeaderLabel)).setText(query != null ? query : label);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = (ListView) findViewById(R.id.listAudios);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chooseAudio(audios.get(position));
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                playPreview(audios.get(position));
                return true;
            }
        });
        if (query != null) {
            performSearch(query);
        } else {
            // String.valueOf over the raw extra accepts the id whether it was put as a number or
            // as a string.
            audioProvider.getAudiosForCategory(String.valueOf(getIntent().getExtras().get("_cat_id_")), 0, 100, listener);
        }
    }

    @Override
    protected void performSearch(String query) {
        audioProvider.searchAudios(query, listener);
    }

    private final AudioListener listener = new AudioListener() {
        @Override
        public void succeeds(final List<AudioItem> items) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Clearing both lists first means a new result replaces the old one rather
                    // than being appended.
                    audios.clear();
                    audios.addAll(items);
                    adapter.clear();
                    for (AudioItem item : items) {
                        adapter.add(item.title);
                    }
                }
            });
        }

        @Override
        public void fails(String reason) {
            showErrorMessage(reason);
        }
    };

    /** A long press plays a track's preview; another stops it. */
    private void playPreview(AudioItem item) {
        // Any running preview is stopped by the next long press, even on another row, and that
        // press starts nothing.
        if (preview != null) {
            preview.release();
            preview = null;
            return;
        }
        try {
            preview = new MediaPlayer();
            preview.setDataSource(item.preview);
            // prepare() blocks until the source is ready.
            preview.prepare();
            preview.start();
        } catch (IOException e) {
            // A failed source leaves no player behind, so the next long press starts fresh.
            preview = null;
            showErrorMessage();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops and frees the preview.
        if (preview != null) {
            preview.release();
            preview = null;
        }
    }

    private void chooseAudio(final AudioItem item) {
        showLoading();
        Runner.run(new Runnable() {
            @Override
            public void run() {
                try {
                    // The file name comes from the track id, e.g. id 42 gives audio_42.mp3, so
                    // choosing the same track again writes over the same file.
                    File file = new File(getFilesDir(), "audio_" + item.id + ".mp3");
                    FileUtils.copyURLToFile(new URL(item.preview), file);
                    Intent intent = new Intent();
                    intent.setClassName(CategoryAudioDownloadsActivity.this, returnActivityClassName);
                    intent.putExtra("__audio_result__", file.getAbsolutePath());
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    showErrorMessage();
                } finally {
                    // Runs on success and on failure alike, so the loading indicator is hidden
                    // whether the download worked or not.
                    hideLoading();
                }
            }
        });
    }
}
