/*
 * Shows the audio download categories in a three-column grid, taken from an audio provider when
 * online or from a cache entry keyed "audiocats" when offline. onCreate builds the toolbar, the
 * grid and an adapter over an empty list. onStart either shows a network error dialog (offline
 * with nothing cached) or calls loadItems, which also runs again whenever the network receiver,
 * registered in onResume and unregistered in onPause, reports connectivity. A successful fetch
 * swaps the adapter's list on the UI thread and writes the list as JSON to the cache that the
 * offline branch reads back. Tapping a category or searching opens CategoryAudioDownloadsActivity,
 * and leaving through home or back first starts the activity named in the return extra.
 */
package com.britelio.social.activities.downloads.audio;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.britelio.R;
import com.britelio.SEM;
import com.britelio.audio.AudioProvider;
import com.britelio.audio.CategoryItem;
import com.britelio.audio.CategoryListener;
import com.britelio.dialog.AlertMissConnectionDialog;
import com.britelio.britelioAudio.BritelioAudioNewProvider;
import com.britelio.social.CacheManager;
import com.britelio.social.PrefsUtils;
import com.britelio.social.SocialUtils;
import com.britelio.social.client.ApiClient;
import com.britelio.social.client.api.DownloadAudioApi;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainAudioDownloadsActivity extends BaseAudioDownloadsActivity {

    /**
     * Intent extra key whose value is copied into returnActivityClassName on every resume.
     */
    public static final String EXTRA_RETURN_ACTIVITY_CLASS_NAME = "_return_activity_class_name_";
    /**
     * Intent extra key naming the activity class that returnPreviousActivity starts when this
     * screen is left.
     */
    public static final String EXTRA_RETURN_BACK_ACTIVITY_CLASS_NAME = "__return_back_activity__";

    private AudioProvider audioProvider = null;

    private DownloadAudioApi api;

    private PrefsUtils prefs;

    private TextView textViewTitle;

    private Context mContext;

    private CategoriesAdapter adapterCategories;

    private List<CategoryItem> categories;

    private GridLayoutManager layoutManager;

    private RecyclerView recycler;

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        setContentView(R.layout.activity_audio_list_home);

        super.initNavigationbar();
        super.initSearchUI();

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        textViewTitle = (TextView)findViewById(R.id.textViewTitle);

        setSupportActionBar(toolbar);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);

        // In the MusicToPlay modality the home button shows a close icon instead of a back arrow;
        // both cases go through returnPreviousActivity.
        if (SEM.getInstance().actualModality == SEM.Modality.MusicToPlay) {
            actionbar.setHomeAsUpIndicator(R.drawable.new_close_icon);
        } else {
            actionbar.setHomeAsUpIndicator(R.drawable.new_left_arrow);
        }

        actionbar.setTitle("");

        api = ApiClient.getInstance().createDownloadAudioApi();

        prefs = new PrefsUtils(this);

        audioProvider = new BritelioAudioNewProvider(this,prefs);

        // Three spans per row; getItemViewType picks the grid cell layout unless the span count is
        // 1.
        layoutManager = new GridLayoutManager(this,3);

        recycler = (RecyclerView)findViewById(R.id.recyclerview);
        recycler.setLayoutManager(layoutManager);
        recycler.setHasFixedSize(true);

        categories = new ArrayList<>();

        // The adapter starts on an empty list; loadItems later replaces its list through setItems.
        adapterCategories = new CategoriesAdapter(categories);
        recycler.setAdapter(adapterCategories);
        recycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Column is the layout position modulo 3, so position 4 gives column 1 and
                // position 5 gives column 2.
                int pos = parent.getChildLayoutPosition(view);

                int mod = pos % 3;

                // Columns 0 and 1 get a 4px right gap and column 2 none, so gaps appear only
                // between cells; every cell gets a 4px bottom gap.
                switch(mod) {
                    case 0:
                    case 1:
                        outRect.right = 4;
                }


                outRect.bottom = 4;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The error dialog appears only when there is no network and no cached category list;
        // otherwise loadItems picks network or cache itself.
        if ( !SocialUtils.checkIfHasNework(this) && !CacheManager.isCached("audiocats")) {
            SocialUtils.createAlertDialogNetworkError(this).show();
        } else {
            loadItems();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        returnActivityClassName = getIntent().getStringExtra(EXTRA_RETURN_ACTIVITY_CLASS_NAME);

        // Registered here and unregistered in onPause, so onNetworkStateChanged only fires while
        // the screen is in the foreground.
        super.registerNetworkStateBroadcastReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();

        super.unregisterNetworkStateBroadcastReceiver();
    }

    @Override
    protected void onNetworkStateChanged(boolean useNetwork) {
        super.onNetworkStateChanged(useNetwork);

        // Regaining connectivity refetches categories from the provider.
        if (useNetwork)
            loadItems();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The return target is started before this activity finishes.
                returnPreviousActivity();
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        returnPreviousActivity();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later this lets a shared-element transition run in reverse while
            // finishing.
            supportFinishAfterTransition();
        } else {
            finish();
        }
    }

    /**
     * Perform search action, if is connected to Network goto Search Activity to show results
     */
    @Override
    protected void performSearch(String query) {
        // With no network the query is dropped without feedback.
        if ( SocialUtils.checkIfHasNework(this)) {
            Intent intent = new Intent(this, CategoryAudioDownloadsActivity.class);
            intent.putExtra("_search_query_", query);
            startActivity(intent);
        }
    }

    /**
     * Binds CategoryItem entries to list or grid cells; each cell opens the category's track list
     * when tapped.
     */
    public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.ViewHolder> {

        private List<CategoryItem> items;

        public CategoriesAdapter(List<CategoryItem> items) {
            this.items = items;
        }

        /**
         * Replaces the list reference only; callers must call notifyDataSetChanged afterwards.
         */
        public void setItems(List<CategoryItem> items) {
            this.items = items;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            // viewType comes from getItemViewType: 0 for the single-column list layout, 1 for the
            // grid layout.
            if ( viewType == 0)
                view = LayoutInflater.from(MainAudioDownloadsActivity.this).inflate(R.layout.audio_category_list_item, parent, false);
            else
                view = LayoutInflater.from(MainAudioDownloadsActivity.this).inflate(R.layout.audio_category_grid_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            final CategoryItem item = this.items.get(position);

            Log.i("AUDIO", "icon: " + item.icon);

            // The category name must be non-null here; it is shown uppercased.
            holder.label.setText(item.name.toUpperCase());

            // A recycled cell drops the previous category's icon and colour first.
            Picasso.with(MainAudioDownloadsActivity.this).cancelRequest(holder.cover);
            holder.cover.setImageDrawable(null);
            holder.itemView.setBackground(SocialUtils.getDrawable(MainAudioDownloadsActivity.this, R.drawable.audio_category_background));
            // An icon takes priority over a colour. Spaces in the icon URL are encoded, so "a
            // b.png" is requested as "a%20b.png".
            if ( !TextUtils.isEmpty(item.icon)) {
                Picasso.with(MainAudioDownloadsActivity.this).load(item.icon.replace(" ", "%20")).into(holder.cover);
            } else if ( !TextUtils.isEmpty(item.color)) {
                // Expects the cell background to be a GradientDrawable, mutated so that other cells
                // keep their own colour. The colour arrives without '#', so "ff8800" becomes
                // "#ff8800". Color.parseColor throws IllegalArgumentException on a malformed value.
                GradientDrawable drawable = (GradientDrawable)holder.itemView.getBackground().mutate();
                drawable.setColor(Color.parseColor("#"+item.color));
            }

            holder.tracks.setText("Available traks");
            // Offline, a missing-connection dialog is created; online, the category id and name
            // are passed as extras to the track list screen.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!SocialUtils.checkIfHasNework(MainAudioDownloadsActivity.this)) {
                        new AlertMissConnectionDialog(mContext);
                    }
                    else {
                        Intent intent = new Intent(MainAudioDownloadsActivity.this, CategoryAudioDownloadsActivity.class);
                        intent.putExtra("_cat_id_", item.id);
                        intent.putExtra("_cat_label_", item.name);
                        startActivity(intent);
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return this.items == null ? 0 : this.items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Cells use the list layout only when the grid has a single span.
            return MainAudioDownloadsActivity.this.layoutManager.getSpanCount() == 1 ? 0 : 1;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public TextView label;
            public TextView tracks;
            public ImageView cover;

            public ViewHolder(View v) {
                super(v);

                // The three views are looked up once per holder, and both text views get the app
                // font.
                this.label = (TextView)itemView.findViewById(R.id.textViewTitle);
                this.tracks = (TextView)itemView.findViewById(R.id.textViewTracks);
                this.cover = (ImageView)itemView.findViewById(R.id.imageViewCover);

                this.label.setTypeface(SEM.appFont);
                this.tracks.setTypeface(SEM.appFont);

            }

        }

    }

    /**
     * Uses the provider when online; otherwise falls back to the cached JSON, doing nothing if no
     * cache exists.
     */
    private void loadItems() {
        if ( SEM.isNetworkAvailable()) {
            audioProvider.getCategories(new CategoryListener() {
                @Override
                public void succeeds(final List categories) {
                    runOnUiThread(()->{
                        Log.i("AUDIO", "Categories: " + categories.size());
                        adapterCategories.setItems(categories);
                        adapterCategories.notifyDataSetChanged();
                    });
                    Gson gson = new GsonBuilder().create();
                    // Stored as JSON under "audiocats", the same key that onStart checks and the
                    // offline branch reads.
                    CacheManager.saveResponse(gson.toJson(categories), "audiocats");
                }

                @Override
                public void fails(String error) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showErrorMessage();
                        }
                    });
                }
            });
        } else {
            if (CacheManager.isCached("audiocats")) {
                // The cached JSON is read back as a CategoryItem array and wrapped in a mutable
                // ArrayList.
                final List<CategoryItem> items = new ArrayList<>(Arrays.asList(CacheManager.readCache("audiocats", CategoryItem[].class)));

                if (items != null) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Builds a new adapter if none exists; otherwise swaps the existing
                            // adapter's list.
                            if (adapterCategories == null) {
                                adapterCategories = new CategoriesAdapter(items);
                                recycler.setAdapter(adapterCategories);
                            } else {
                                adapterCategories.setItems(items);
                            }
                            adapterCategories.notifyDataSetChanged();
                        }
                    });
                }

            }
        }
    }

    /**
     * Starts the activity named by EXTRA_RETURN_BACK_ACTIVITY_CLASS_NAME unless it is absent or
     * com.britelio.SocialHomeActivity. When the project has no audio path, the started activity
     * gets "__return_activity__" naming this class, and recording activities also get a
     * "previous_activity" marker. A class name that does not resolve is caught and printed.
     */
    private void returnPreviousActivity() {
        String actv = getIntent().getStringExtra(EXTRA_RETURN_BACK_ACTIVITY_CLASS_NAME);
        try {
            if (actv != null && !actv.equals("com.britelio.SocialHomeActivity")) {
                Intent intent = new Intent(this, Class.forName(actv));

                try {
                    // Any exception from reading the project's audio path is printed and the
                    // intent is still started without that extra.
                    if (SEM.getInstance().getProject().getAudioPath() == null) {
                        intent.putExtra("__return_activity__", MainAudioDownloadsActivity.class.getName());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (actv.equals("com.britelio.RecordingActivity") || actv.equals("com.britelio.portrait.RecordingActivity")) {
                    intent.putExtra("previous_activity", "MainAudioDownloadsActivity");
                }

                startActivity(intent);
            }
        }catch (ClassNotFoundException e){
            e.printStackTrace();
        }
    }
}
