/*
 * Loads a paged list of videos into a two-column staggered grid, choosing the request from the
 * intent: popular videos first, then a tag, else a category. onCreate reads the query, loads page
 * 0 and lets the scroll listener ask for further pages. Each page request runs through Runner and
 * appends its results to the shared videos list on the UI thread.
 */
package com.britelio.social.activities;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.widget.TextView;

import com.britelio.NavBaseActivity;
import com.britelio.R;
import com.britelio.SEM;
import com.britelio.VideoItemsAdapter;
import com.britelio.listeners.EndlessRecyclerOnScrollListener;
import com.britelio.social.PrefsUtils;
import com.britelio.social.client.ApiClient;
import com.britelio.social.client.api.ServiceApi;
import com.britelio.social.client.models.VideoModel;
import com.britelio.social.client.requests.VideoByCategoryRequest;
import com.britelio.social.client.requests.VideoByTagRequest;
import com.britelio.social.client.requests.VideoPopularRequest;
import com.britelio.social.client.responses.VideosResponse;
import com.britelio.utils.Runner;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * The videos of a tag, of a category, or popular now, a page at a time.
 */
public class VideoSearchActivity extends NavBaseActivity {
    /**
     * Page size, and also the multiplier that turns a page number into the start offset.
     */
    private static final int ITEM_PER_PAGE = 30;

    /**
     * Backing list of the adapter; it only grows, and only on the UI thread, so positions already
     * shown stay valid.
     */
    private final List<VideoModel> videos = new ArrayList<>();
    private VideoItemsAdapter adapter;
    private ServiceApi api;
    private PrefsUtils prefs;
    private int queryId;
    private boolean isTag;
    private boolean isPopular;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_search);
        initNavigationUI();
        // 0 when absent; only the tag and category requests use it.
        queryId = getIntent().getIntExtra("_query_id_", 0);
        isTag = getIntent().getBooleanExtra("_query_tag_", false);
        isPopular = getIntent().getBooleanExtra("_video_popular_", false);
        String label = getIntent().getStringExtra("_query_label_");
        String message = getIntent().getStringExtra("_msg_tag_");
        ((TextView) findViewById(R.id.textViewTitle)).setText(isTag ? "#" + label : label);
        ((TextView) findViewById(R.id.textViewMessage)).setText(message);
        prefs = new PrefsUtils(this);
        api = ApiClient.getInstance().createServiceApi();

        RecyclerView recycler = (RecyclerView) findViewById(R.id.recycler);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recycler.setLayoutManager(layoutManager);
        adapter = new VideoItemsAdapter(this, layoutManager, videos);
        recycler.setAdapter(adapter);
        recycler.addOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager, 0, 10) {
            @Override
            public void onLoadMore(int page) {
                loadPage(page);
            }
        });
        loadPage(0);
    }

    private void loadPage(final int page) {
        // The start goes to the server as a string offset: page 2 gives 2 * 30 = "60".
        final String startFrom = String.valueOf(page * ITEM_PER_PAGE);
        final String sessionId = prefs.getUserSessionId();
        Runner.run(new Runnable() {
            @Override
            public void run() {
                Call<VideosResponse> call;
                // The popular flag wins over the tag flag, so a tag id is ignored for popular
                // lists.
                if (isPopular) {
                    call = api.videoPopularNow(new VideoPopularRequest(startFrom, ITEM_PER_PAGE, sessionId));
                } else if (isTag) {
                    call = api.videoByTag(new VideoByTagRequest(startFrom, ITEM_PER_PAGE, queryId, sessionId));
                } else {
                    call = api.videoByCategory(new VideoByCategoryRequest(startFrom, ITEM_PER_PAGE, queryId, sessionId));
                }
                try {
                    final VideosResponse response = call.execute().body();
                    // An answer without a body or list adds nothing and shows no error.
                    if (response == null || response.list == null) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Insertion starts at the old end: with 30 videos shown and 30 new
                            // ones, rows 30 to 59 are announced.
                            int start = videos.size();
                            videos.addAll(response.list);
                            adapter.notifyItemRangeInserted(start, response.list.size());
                        }
                    });
                } catch (Exception e) {
                    // Errors are shown only when the network is up; offline failures stay silent.
                    if (SEM.isNetworkAvailable()) {
                        showErrorMessage();
                    }
                }
            }
        });
    }
}
