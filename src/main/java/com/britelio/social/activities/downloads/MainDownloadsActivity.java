/*
 * Shows a downloads home screen with three lists: categories in a vertical list, and popular packs
 * and latest packs in two horizontal rows. On start, loadItems fills the adapters from a cached
 * JSON response when one exists. Otherwise updateLoadData fetches the home data on a background
 * thread, converts it to model lists, writes it to the cache as JSON and swaps the lists in on the
 * UI thread. updateUI then attaches the three adapters to their RecyclerViews and hides the
 * loading indicator. Pull-to-refresh always goes through updateLoadData, and tapping a category or
 * a pack opens a further screen with its ids passed as intent extras.
 */
package com.britelio.social.activities.downloads;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.britelio.NavSourceBaseActivity;
import com.britelio.R;
import com.britelio.SEM;
import com.britelio.social.CacheManager;
import com.britelio.social.PrefsUtils;
import com.britelio.social.SocialUtils;
import com.britelio.social.client.ApiClient;
import com.britelio.social.client.api.DownloadPacksApi;
import com.britelio.social.client.models.CategoryModel;
import com.britelio.social.client.models.DownloadPackModel;
import com.britelio.social.client.responses.DownloadPacksHomeResponse;
import com.britelio.utils.Utils;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import io.swagger.client.model.HomePackagesResponse;

import java.util.List;
import java.util.Locale;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

/**
 * Registers itself with the base class as the HandleSource in onCreate, so the base class can call
 * handleClose on it.
 */
public class MainDownloadsActivity extends BaseDownloadPackActivity implements NavSourceBaseActivity.HandleSource{

    /**
     * The two pack rows scroll horizontally and share one ItemsDecoration; the categories list
     * scrolls vertically and has no decoration.
     */
    private RecyclerView recyclerTopDownloads, recyclerLastUpdates, recyclerCategories;

    private ImageButton buttonSearch;

    private Toolbar toolbar;

    /**
     * These stay null until the first load. loadItems checks adapterCategories for null to decide
     * whether loading is still needed, so once it is set, later starts and network changes load
     * nothing and only pull-to-refresh fetches new data.
     */
    private CategoriesAdapter adapterCategories;
    private ItemsAdapter adapterTopDownloads, adapterLastUpdates;

    private DownloadPacksApi api;

    private AVLoadingIndicatorView indicatorView;
    private RelativeLayout indicatorLayout;

    /**
     * Supplies the user session id sent with each home request in updateLoadData.
     */
    private PrefsUtils prefs;

    private SwipeRefreshLayout refreshLayout;

    /**
     * OVERRIDE SOME METHODS
     *
     */
    @Override
    public void handleClose() {
        // Hands the close request to createAlertDialog instead of finishing the activity here.
        createAlertDialog();
    }

    /***
     * LIFECYCLE METHODS
     *
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initNavigationUI and the findViewById calls below, because
        // they look up views in it.
        setContentView(R.layout.activity_downloads);

        super.initNavigationUI();

        buttonSearch = (ImageButton) findViewById(R.id.buttonSearch);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        // Context.getDrawable(int) exists only from API 21, so older versions pass the resource id
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionbar.setHomeAsUpIndicator(getDrawable(R.drawable.new_close_icon));
        } else {
            actionbar.setHomeAsUpIndicator(R.drawable.new_close_icon);
        }
        findViewById(R.id.navBarSource).setVisibility(View.VISIBLE);

        // Records the caller; a non-null previousActivity extra also makes both item click
        // handlers pass previousActivity on to the next screen.
        super.settingPreviousActivity(getIntent().getStringExtra("previousActivity"));
        super.settingActualActivity(this);
        super.initToolBar();

        ((TextView) findViewById(R.id.textViewHeaderLabel)).setTypeface(SEM.appFont);

        ((TextView) findViewById(R.id.textViewLabel2)).setTypeface(SEM.appFont);

        api = ApiClient.getInstance().createDownloadPacksApi();
        prefs = new PrefsUtils(this);

        // The decoration keeps no state, so one instance serves both horizontal rows.
        ItemsDecoration decoration = new ItemsDecoration();

        recyclerTopDownloads = (RecyclerView) findViewById(R.id.recyclerTopDownloads);
        recyclerTopDownloads.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerTopDownloads.setHasFixedSize(true);
        recyclerTopDownloads.addItemDecoration(decoration);

        recyclerLastUpdates = (RecyclerView) findViewById(R.id.recyclerLastUpdates);
        recyclerLastUpdates.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerLastUpdates.setHasFixedSize(true);
        recyclerLastUpdates.addItemDecoration(decoration);

        recyclerCategories = (RecyclerView) findViewById(R.id.recyclerCategories);
        recyclerCategories.setLayoutManager(new LinearLayoutManager(this));
        recyclerCategories.setHasFixedSize(true);

        indicatorView = (AVLoadingIndicatorView) findViewById(R.id.indicatorView);
        indicatorLayout = (RelativeLayout) findViewById(R.id.indicatorLayout);

        // The click handlers use mContext to build the network error dialog.
        mContext = this;

        super.setHandleSource(this);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once and the loading indicator is not shown; new
                // data arrives later through updateLoadData's background thread.
                refreshLayout.setRefreshing(false);
                updateLoadData();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        SEM.getInstance();
        // The error dialog appears only when there is neither a connection nor a cached response;
        // with a cache but no network, loadItems still fills the screen from the cache.
        if (!SEM.isNetworkAvailable() && !CacheManager.isCached("phlayzone")) {
            SocialUtils.createAlertDialogNetworkError(this).show();
        } else {
            loadItems();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        super.updateCurrentSection();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean res = false;

        switch (item.getItemId()){

            // The home/up button, drawn with the close icon, ends the screen and plays any
            // shared-element return transition.
            case android.R.id.home:
                supportFinishAfterTransition();
                res = true;
                break;

            default:
                res = super.onOptionsItemSelected(item);
                break;
        }

        return res;
    }

    @Override
    protected void onNetworkStateChanged(boolean networkAvailable) {
        super.onNetworkStateChanged(networkAvailable);

        // Regaining the connection retries the load, which does nothing once the adapters exist.
        if (networkAvailable) {
            loadItems();
        }
    }

    /***
     * OWN METHODS
     *
     */

    private void updateLoadData() {
        // Runs the request off the main thread. Without a network the thread ends and changes
        // nothing, and any exception is printed and swallowed, so the lists already shown stay in
        // place.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean networkAvailable = SEM.isNetworkAvailable();
                try {
                    if (networkAvailable) {
                        // The language code is lower-cased before it is sent, e.g. "en" for an
                        // English locale.
                        HomePackagesResponse resp = SEM.apiInstance.getPackagesHome(
                                prefs.getUserSessionId(), Locale.getDefault().getLanguage().toLowerCase());

                        final List<CategoryModel> categories = Utils.toCategoryModelList(resp.getCategories());
                        final List<DownloadPackModel> popularPackages = Utils.toPackModelList(resp.getPopularPackages());
                        final List<DownloadPackModel> lastPackages = Utils.toPackModelList(resp.getLastPackages());

                        // The converted lists are wrapped in the same response type that loadItems
                        // reads back, so the cached and live data have one shape.
                        DownloadPacksHomeResponse response = new DownloadPacksHomeResponse();
                        response.categories = categories;
                        response.popularPackages = popularPackages;
                        response.lastPackages = lastPackages;

                        Gson gson = new GsonBuilder().create();
                        // The cache is written before the UI changes, so a later start without
                        // network can show this data.
                        com.britelio.social.CacheManager.saveResponse(
                                gson.toJson(response), "phlayzone");

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The first load builds the adapters and later loads swap their
                                // lists, on the UI thread that shows them. In both cases updateUI
                                // attaches and refreshes them.
                                if (adapterCategories == null) {
                                    adapterCategories = new CategoriesAdapter(categories);
                                } else {
                                    adapterCategories.setItems(categories);
                                }

                                if (adapterTopDownloads == null) {
                                    adapterTopDownloads = new ItemsAdapter(popularPackages);
                                } else {
                                    adapterTopDownloads.setItems(popularPackages);
                                }

                                if (adapterLastUpdates == null) {
                                    adapterLastUpdates = new ItemsAdapter(lastPackages);
                                } else {
                                    adapterLastUpdates.setItems(lastPackages);
                                }
                                updateUI();
                            }
                        });
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }).start();
    }

    @Override
    protected void loadItems() {

        // A non-null categories adapter means data has already been loaded, so repeat calls from
        // onStart and onNetworkStateChanged do no work.
        if (adapterCategories == null) {

            // Showing the indicator is posted to the UI thread because touching views off it is
            // not allowed.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    indicatorLayout.setVisibility(View.VISIBLE);
                    indicatorView.setVisibility(View.VISIBLE);
                    indicatorView.show();
                }
            });

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The cache key is the same one onStart checks and updateLoadData writes.
                    if (com.britelio.social.CacheManager.isCached("phlayzone")) {

                        DownloadPacksHomeResponse response = (DownloadPacksHomeResponse) com.britelio.social.CacheManager
                                .readCache("phlayzone", DownloadPacksHomeResponse.class);


                        // When readCache yields null, this branch neither fills the lists nor
                        // starts a network fetch; the indicator still hides after the delay below.
                        if (response != null) {
                            if (adapterCategories == null) {
                                adapterCategories = new CategoriesAdapter(response.categories);
                            } else {
                                adapterCategories.setItems(response.categories);
                            }

                            if (adapterTopDownloads == null) {
                                adapterTopDownloads = new ItemsAdapter(response.popularPackages);
                            } else {
                                adapterTopDownloads.setItems(response.popularPackages);
                            }

                            if (adapterLastUpdates == null) {
                                adapterLastUpdates = new ItemsAdapter(response.lastPackages);
                            } else {
                                adapterLastUpdates.setItems(response.lastPackages);
                            }
                            // updateUI touches views, so it runs on the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateUI();
                                }
                            });
                        }

                    } else {
                        // Without a cache, the fetch runs on its own thread, and this thread goes
                        // straight on to schedule the indicator hide.
                        updateLoadData();
                    }

                    // Hides the indicator 1000 ms after this point in every case, so it does not
                    // stay up when the cache read yields nothing. A fetch that takes longer than a
                    // second completes after the indicator is already gone. postDelayed runs the
                    // block on the view's UI thread.
                    indicatorView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            indicatorView.hide();
                            indicatorLayout.setVisibility(View.GONE);
                            indicatorView.setVisibility(View.GONE);
                        }
                    }, 1000);
                }
            }).start();
        }
    }

    /**
     * Must run on the UI thread. setAdapter with a null adapter leaves that list empty, and the
     * null checks only guard notifyDataSetChanged. Setting the adapter again on each call rebinds
     * each list with its current items.
     */
    private void updateUI() {
        recyclerCategories.setAdapter(adapterCategories);
        if (adapterCategories != null) {
            adapterCategories.notifyDataSetChanged();
        }

        recyclerTopDownloads.setAdapter(adapterTopDownloads);
        if (adapterTopDownloads != null) {
            adapterTopDownloads.notifyDataSetChanged();
        }

        recyclerLastUpdates.setAdapter(adapterLastUpdates);
        if (adapterLastUpdates != null) {
            adapterLastUpdates.notifyDataSetChanged();
        }

        // updateUI also hides the indicator, so after a successful fetch it goes away even if the
        // delayed hide has not run yet.
        indicatorView.hide();
        indicatorLayout.setVisibility(View.GONE);
        indicatorView.setVisibility(View.GONE);
    }

    /**
     *
     * ADAPTERS
     *
     */

    public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.ViewHolder> {

        private List<CategoryModel> items;

        public CategoriesAdapter(List<CategoryModel> items) {
            this.items = items;
        }

        /**
         * Swaps the backing list without notifying; the caller must call notifyDataSetChanged, as
         * updateUI does.
         */
        public void setItems(List<CategoryModel> items) {
            this.items = items;
        }

        public CategoryModel search(int id) {
            CategoryModel res = null;
            return res;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(MainDownloadsActivity.this)
                    .inflate(R.layout.category_colored_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Each category row is tinted with its own color and opens that category when tapped.
            final CategoryModel item = items.get(position);
            holder.label.setText(item.name);
            // The color is stored without its leading "#", e.g. "FF8800" becomes "#FF8800"; an
            // empty or null color keeps the layout's background, and Color.parseColor throws
            // IllegalArgumentException on text it cannot parse.
            if (!TextUtils.isEmpty(item.color)) {
                holder.itemView.setBackgroundColor(Color.parseColor("#" + item.color));
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening a category needs a connection; without one, only the error dialog is
                    // shown.
                    if (!SocialUtils.checkIfHasNework(MainDownloadsActivity.this)) {
                        SocialUtils.createAlertDialogNetworkError(mContext).show();
                    } else {
                        Intent intent = new Intent(MainDownloadsActivity.this, DownloadsCategoryActivity.class);
                        intent.putExtra("_cat_id_", item.id);
                        intent.putExtra("_cat_color_", "#" + item.color);
                        intent.putExtra("_cat_label_", item.name);
                        // Passes on this screen's getFromSources flag, which defaults to false
                        // when absent.
                        intent.putExtra("getFromSources", getIntent().getBooleanExtra("getFromSources", false));
                        // Any non-null previousActivity is forwarded as the fixed value
                        // "EditingActivity", not as the value received.
                        if (getIntent().getStringExtra("previousActivity") != null) {
                            intent.putExtra("previousActivity", "EditingActivity");
                        }
                        startActivity(intent);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so an adapter built from a cache entry that lacks a
            // list shows nothing instead of failing.
            return items == null ? 0 : items.size();
        }

        /**
         * Looks up the label once per holder and applies the app font, so binding only sets text,
         * color and the click listener.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            protected TextView label;

            public ViewHolder(View v) {
                super(v);
                label = (TextView) v.findViewById(R.id.textViewHeaderLabel);

                label.setTypeface(SEM.appFont);
            }
        }
    }

    public class ItemsAdapter extends RecyclerView.Adapter<ItemsAdapter.ViewHolder> {

        private List<DownloadPackModel> items;

        public ItemsAdapter(List<DownloadPackModel> items) {
            this.items = items;
        }

        /**
         * As with categories, the caller must call notifyDataSetChanged after swapping the list.
         */
        public void setItems(List<DownloadPackModel> items) {
            this.items = items;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(MainDownloadsActivity.this)
                    .inflate(R.layout.download_pack_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final DownloadPackModel item = items.get(position);

            // toUpperCase uses the device's default locale.
            holder.title.setText(item.title.toUpperCase());

            // Reset to GONE first because holders are recycled; otherwise a row reused from a
            // multimedia pack would keep showing the icon.
            holder.multimediaPackIcon.setVisibility(View.GONE);
            if (item.isMultimediaPack()) {
                holder.multimediaPackIcon.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(item.preview)) {
                // Spaces in the preview URL are escaped before loading, e.g. "my pack.png" becomes
                // "my%20pack.png", and the image is cropped into a circle.
                Picasso.with(MainDownloadsActivity.this)
                        .load(item.preview.replace(" ","%20"))
                        .transform(new CropCircleTransformation())
                        .into(holder.icon);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening a pack also needs a connection, checked at the moment of the tap.
                    if (!SocialUtils.checkIfHasNework(MainDownloadsActivity.this)) {
                        SocialUtils.createAlertDialogNetworkError(mContext).show();
                    } else {
                        Intent intent = new Intent(MainDownloadsActivity.this, DownloadPackDetailActivity.class);
                        // The pack's category id, color and name are sent under the same keys the
                        // category screen uses, with "#" prepended to the color as above.
                        intent.putExtra("_cat_id_", item.idCategory);
                        intent.putExtra("_cat_color_", "#" + item.colorCategory);
                        intent.putExtra("_cat_label_", item.nameCategory);
                        intent.putExtra("_pack_title_", item.title);
                        // The pack's aspect ratio travels under the "_cat_format_" key.
                        intent.putExtra("_cat_format_", item.aspectRatio);
                        intent.putExtra("_id_", item.id);
                        if (getIntent().getStringExtra("previousActivity") != null) {
                            intent.putExtra("previousActivity", "EditingActivity");
                        }
                        startActivity(intent);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        /**
         * Holds the pack icon, the title and the multimedia marker, looked up once per inflated
         * row.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            protected ImageView icon, multimediaPackIcon;
            protected TextView title;

            public ViewHolder(View v) {
                super(v);
                icon = (ImageView) v.findViewById(R.id.imageViewPackIcon);
                title = (TextView) v.findViewById(R.id.textViewPackTitle);
                multimediaPackIcon = (ImageView) v.findViewById(R.id.imageViewMultimediaPack);

                title.setTypeface(SEM.appFont);
            }
        }
    }



    public class ItemsDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Adds 12 pixels after each item to space out the horizontal rows; outRect values are
            // raw pixels, not dp.
            outRect.right = 12;
        }
    }
}
