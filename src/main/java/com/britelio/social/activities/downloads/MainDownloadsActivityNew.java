/*
 * Builds the downloads home screen: a banner slider, a search bar and a two-column grid of kit
 * categories, filled from a cached home response or from the packages API. On create, a network
 * error dialog is shown only when the device is offline and nothing is cached under
 * "phlayzonenew". Otherwise loadItemsNew reads the cache, or calls updateLoadDataNew when there is
 * none; that method fetches, filters and re-caches the data. Swipe-to-refresh always goes through
 * updateLoadDataNew. Both paths fill the shared fields listKitsCategory, listPopularPackage and
 * listLastPackages, and the grid adapter is rebuilt on the UI thread from listKitsCategory when it
 * is not null.
 */
package com.britelio.social.activities.downloads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.britelio.NavSourceBaseActivity;
import com.britelio.R;
import com.britelio.SEM;
import com.britelio.adapter.BritelioKitsCategoryAdapter;
import com.britelio.social.CacheManager;
import com.britelio.social.PrefsUtils;
import com.britelio.social.SocialUtils;
import com.britelio.social.activities.downloads.SearchKits.SearchKit;
import com.britelio.social.client.models.BannerModel;
import com.britelio.social.client.responses.DownloadPacksHomeResponseNew;
import com.britelio.utils.Runner;
import com.britelio.widget.slider.BannerSlider;

import io.swagger.client.ApiException;
import io.swagger.client.model.HomePackagesResponse;
import io.swagger.client.model.PackageItem;
import io.swagger.client.model.VideoCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

public class MainDownloadsActivityNew extends NavSourceBaseActivity {
    BannerSlider bannerSlider;

    Toolbar toolbar;
    Context mContext;

    PrefsUtils prefs;

    /**
     * These three lists stay null until a load succeeds; the load methods write them and the click
     * handlers and grid callbacks read them.
     */
    List<VideoCategory> listKitsCategory = null;
    List<PackageItem> listPopularPackage = null;
    List<PackageItem> listLastPackages = null;


    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;

    RecyclerView mRecyclerView;
    SwipeRefreshLayout refreshLayout;

    @Override
    protected void onStart() {
        super.onStart();
        super.updateCurrentSection();
    }

    /**
     * Passes the latest packages as a JSON string extra; before any load has filled the list, Gson
     * writes it as the JSON literal null.
     */
    public void onClickDiscoverWeekly(View v){
        Intent intent = new Intent(mContext, DiscoverWeeklyActivity.class);
        Gson gson = new Gson();
        intent.putExtra("listLastPackages",gson.toJson(listLastPackages));
        mContext.startActivity(intent);
    }
    /**
     * Same handoff as onClickDiscoverWeekly, under the "listPopularPackages" key that
     * WhatTrendPackActivity parses back with a TypeToken for a list of PackageItem.
     */
    public void onClickWhatTrend(View v){
        Intent intent = new Intent(mContext, WhatTrendPackActivity.class);
        Gson gson = new Gson();
        intent.putExtra("listPopularPackages",gson.toJson(listPopularPackage));
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloads_new);
        mContext = this;

        prefs = new PrefsUtils(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setTitle("");
        actionbar.setDisplayHomeAsUpEnabled(true);
        // Context.getDrawable(int) exists only from API 21, so older devices pass the resource id
        // and let the action bar resolve it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionbar.setHomeAsUpIndicator(getDrawable(R.drawable.new_close_icon));
        } else {
            actionbar.setHomeAsUpIndicator(R.drawable.new_close_icon);
        }

        super.settingActualActivity(this);
        super.initNavigationUI();

        new SearchKit(this, (RelativeLayout) findViewById(R.id.relativeLayoutSearch));

        bannerSlider = (BannerSlider) findViewById(R.id.bannerSlider);
        bannerSlider.setActualContext(this);
        bannerSlider.loadBanners();
        bannerSlider.setBannerClickListener(new BannerSlider.OnBannerClickListener() {
            @Override
            public void onBannerClickListener(BannerModel banner) {

                SEM.getInstance().createNewProject();
                createNewProject();
                Intent intent = new Intent(MainDownloadsActivityNew.this, DownloadPackDetailActivity.class);
                intent.putExtra("_cat_id_", banner.idCategory);
                // The colour is sent with a "#" added in front, so a stored "FF8800" arrives as
                // "#FF8800".
                intent.putExtra("_cat_color_","#"+banner.colorCategory);
                intent.putExtra("_cat_label_", banner.nameCategory);
                intent.putExtra("_pack_title_", banner.packageTitle);
                intent.putExtra("_id_", banner.packageId);
                // Marks this launch as coming from a banner; the search screen's launches do not
                // set this extra.
                intent.putExtra("_from_banner_", true);
                MainDownloadsActivityNew.this.startActivity(intent);

                // The click is counted against the current session only after the detail activity
                // has been started.
                SocialUtils.increaseBannerClick(banner.idBanner, prefs.getUserSessionId());

            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_grid_category);
        // Small gap between the two grid columns and above each row
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration(){
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state){
                // Even positions get 3 px on the right and odd ones 3 px on the left, so positions
                // 0 and 1 sit side by side with a 6 px gap, and every item gets 3 px on top; a
                // view with no adapter position (-1) gives -1 % 2 = -1 and takes the odd branch.
                int position = parent.getChildAdapterPosition(view);
                if(position%2!=0){
                    outRect.set(3,3,0,0);
                }else{
                    outRect.set(0,3,3,0);
                }


            }
        });

        // Two spans, matching the parity rule in the item decoration above.
        mLayoutManager = new GridLayoutManager(mContext, 2);
        mRecyclerView.setLayoutManager(mLayoutManager);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is dismissed at once, so the reload that follows runs without a
                // visible indicator.
                refreshLayout.setRefreshing(false);
                Runner.run(new Runnable() {
                    @Override
                    public void run() {
                        // Refresh skips the cache check and fetches whenever the network is
                        // available, which also overwrites the cached response.
                        updateLoadDataNew();
                    }
                }, new Runner.RunnerListener() {
                    @Override
                    public void completed() {
                        // If the fetch failed or there was no network, listKitsCategory keeps its
                        // previous value, so the grid is rebuilt from the old data or left
                        // untouched if it was never loaded.
                        if (listKitsCategory != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mAdapter = new BritelioKitsCategoryAdapter(mContext,listKitsCategory);
                                    mRecyclerView.setAdapter(mAdapter);
                                }
                            });
                        }

                    }
                });
            }
        });

        // The dialog appears only when both checks fail: offline with a cache still loads from the
        // cache, and online without a cache fetches.
        if(!SEM.getInstance().isNetworkAvailable() && !CacheManager.isCached("phlayzonenew")){
            SocialUtils.createAlertDialogNetworkError(this).show();
        }else{
            Runner.run(new Runnable() {
                @Override
                public void run() {
                    // On first open a cached response is used even when the device is online; only
                    // swipe-to-refresh forces a network fetch.
                    loadItemsNew();
                }
            }, new Runner.RunnerListener() {
                @Override
                public void completed() {
                    if (listKitsCategory != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter = new BritelioKitsCategoryAdapter(mContext,listKitsCategory);
                                mRecyclerView.setAdapter(mAdapter);
                            }
                        });
                    }

                }
            });
        }

    }

    /**
     * Does nothing when offline. Categories pass through listCategoryToVisualize before they are
     * kept and saved, so the cache already holds the filtered list and loadItemsNew needs no
     * second pass.
     */
    private void updateLoadDataNew() {
        if(SEM.isNetworkAvailable()) {
            try {
                HomePackagesResponse resp = SEM.apiInstance.getPackagesHome(prefs.getUserSessionId(),
                        Locale.getDefault().getLanguage().toLowerCase());
                listKitsCategory = resp.getCategories();
                listKitsCategory = listCategoryToVisualize(listKitsCategory);
                listPopularPackage = resp.getPopularPackages();
                listLastPackages = resp.getLastPackages();
                DownloadPacksHomeResponseNew response = new DownloadPacksHomeResponseNew();
                response.categories = listKitsCategory;
                response.popularPackages = listPopularPackage;
                response.lastPackages = listLastPackages;
                Gson gson = new GsonBuilder().create();
                CacheManager.saveResponse(gson.toJson(response), "phlayzonenew");
            } catch (TimeoutException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ApiException e) {
                e.printStackTrace();
            }
        }
    }
    // Empties the given list and keeps only the known categories, fashion and art at the front
    private List<VideoCategory> listCategoryToVisualize(List<VideoCategory> listKitsCategory) {
        // The size is read before the loop because each pass removes element 0 and shrinks the
        // list.
        int size = listKitsCategory.size();
        List<VideoCategory> list = new ArrayList<VideoCategory>();
        for(int i = 0; i < size; i++){
            VideoCategory v = listKitsCategory.remove(0);
            // Only the last path segment of the icon is compared, so "img/cat/art.png" matches
            // "art.png".
            String[] cat = v.getIcon().split("/");
            if(cat[cat.length-1].
                    equals("fashion.png")){
                // Inserting at index 0 puts whichever of fashion and art comes later in the input
                // first; input [music, fashion, art] goes [music], then [fashion, music], then
                // [art, fashion, music].
                list.add(0,v);
            }else if(cat[cat.length-1].equals("art.png")){
                list.add(0,v);
            }else if(cat[cat.length-1].equals("animals.png")||cat[cat.length-1].equals("cartoon.png") ||
                    cat[cat.length-1].equals("comedy.png")||cat[cat.length-1].equals("dance.png")||
                    cat[cat.length-1].equals("music.png")|| cat[cat.length-1].equals("sport.png")){
                // The listed categories keep their input order behind the front entries, and any
                // icon name not listed here is dropped.
                list.add(v);
            }
        }
        return list;
    }

    private void loadItemsNew() {
        // A cache entry, when present, is used as is; a null readCache result leaves the lists
        // unchanged and does not fall back to the network.
        if(CacheManager.isCached("phlayzonenew")){
            DownloadPacksHomeResponseNew response = CacheManager.readCache("phlayzonenew",DownloadPacksHomeResponseNew.class);
            if (response != null) {
                listKitsCategory = response.categories;
                listPopularPackage = response.popularPackages;
                listLastPackages = response.lastPackages;

            }
        }else{
            // Reached only when nothing is cached, which onCreate allows only while the network is
            // available.
            updateLoadDataNew();
        }

    }
}
