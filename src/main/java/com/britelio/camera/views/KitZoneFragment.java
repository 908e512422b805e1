/*
 * Builds the kit home screen: a search box, a banner slider, two shortcut buttons and a two-column
 * grid of kit categories. The home data fills three list fields: when a cached copy exists it
 * comes from the cache, otherwise from the server, which then writes the cache. Either path then
 * calls updateKits, which sets a new adapter on the UI thread. Pull-to-refresh always asks the
 * server and rewrites the cache. The two shortcut buttons pass the popular and latest package
 * lists on to their activities as JSON extras.
 */
package com.britelio.camera.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.britelio.R;
import com.britelio.SEM;
import com.britelio.adapter.BritelioKitsCategoryAdapter;
import com.britelio.social.CacheManager;
import com.britelio.social.PrefsUtils;
import com.britelio.social.SocialUtils;
import com.britelio.social.activities.downloads.DiscoverWeeklyActivity;
import com.britelio.social.activities.downloads.DownloadPackDetailActivity;
import com.britelio.social.activities.downloads.SearchKits.SearchKit;
import com.britelio.social.activities.downloads.WhatTrendPackActivity;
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

public class KitZoneFragment extends Fragment {

    private View root;
    private Context mContext;
    private SwipeRefreshLayout refreshLayout;
    // List of kits
    private List<VideoCategory> listKitsCategory = null;
    private List<PackageItem> listPopularPackage = null;
    private List<PackageItem> listLastPackages = null;

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView.Adapter mAdapter;

    private PrefsUtils prefs;

    private FragmentInteractionListener listener;

    public static KitZoneFragment newInstance(){
        KitZoneFragment fragment =  new KitZoneFragment();
        return fragment;
    }

    public KitZoneFragment(){

    }
    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.activity_downloads_new,container,false);
        // the hub has its own tabs and Close: the layout's navigation bar is the activity's
        root.findViewById(R.id.include).setVisibility(View.GONE);
        // Built after attach, since it needs the context stored there.
        prefs = new PrefsUtils(mContext);
        Toolbar toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        View discoverWeekly = root.findViewById(R.id.buttonDiscoverWeekly);
        View discoverTrend = root.findViewById(R.id.buttonWhatTrend);
        discoverTrend.setOnClickListener(v -> {
            onClickWhatTrend(discoverTrend);
        } );
        discoverWeekly.setOnClickListener(v -> {
            onClickDiscoverWeekly(discoverWeekly);
        });
        if (listener!= null){
            listener.setToolbar(toolbar);
        }
        // Kit search
        new SearchKit(mContext,(ViewGroup) root.findViewById(R.id.relativeLayoutSearch));
        // Banner slider
        BannerSlider bannerSlider = (BannerSlider)root.findViewById(R.id.bannerSlider);
        bannerSlider.setActualContext(mContext);
        bannerSlider.loadBanners();
        bannerSlider.setBannerClickListener(new BannerSlider.OnBannerClickListener() {
            // A fresh project is created before the pack detail opens. The category colour is sent
            // with a leading '#', and the click is then reported under the user's session id.
            @Override
            public void onBannerClickListener(BannerModel banner) {
                // Create new project
                SEM.getInstance().createNewProject();
                Intent intent = new Intent(mContext, DownloadPackDetailActivity.class);
                // Extras / informations about banner category and package
                intent.putExtra("_cat_id_", banner.idCategory);
                intent.putExtra("_cat_color_","#" +banner.colorCategory);
                intent.putExtra("_cat_label_", banner.nameCategory);
                intent.putExtra("_pack_title_", banner.packageTitle);
                intent.putExtra("_id_", banner.packageId);
                intent.putExtra("_from_banner_", true);
                startActivity(intent);
                SocialUtils.increaseBannerClick(banner.idBanner, prefs.getUserSessionId());
            }
        });
        mRecyclerView = (RecyclerView) root.findViewById(R.id.recycler_grid_category);
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Assumes two columns. Even positions (left column) get 3 px of space on the right
                // and odd ones get 3 px on the left, giving a 6 px gap, plus 3 px above every
                // cell.
                int position = parent.getChildAdapterPosition(view);

                if ((position % 2) != 0) {
                    outRect.set(3, 3, 0,0);
                } else {
                    outRect.set(0, 3, 3,0);
                }
            }
        });
        mLayoutManager = new GridLayoutManager(mContext, 2);
        mRecyclerView.setLayoutManager(mLayoutManager);
        refreshLayout = (SwipeRefreshLayout)root.findViewById(R.id.refreshLayout);
        // The spinner is hidden at once rather than when the request ends. The refresh skips the
        // cache and goes to the server.
        refreshLayout.setOnRefreshListener(() -> {
            refreshLayout.setRefreshing(false);
            Runner.run(()->{
                updateLoadDataNew();
            }, new Runner.RunnerListener() {
                @Override
                public void completed() {
                    // Refresh as soon as received response from server
                    updateKits();
                }
            });
        });

        // With no network and no cached copy, only an error dialog is shown and nothing is loaded.
        // Otherwise the cache or the server fills the grid.
        if((SEM.isNetworkAvailable() == false) && (CacheManager.isCached("phlayzonenew") == false)){
            SocialUtils.createAlertDialogNetworkError(mContext).show();
        }else{
            Runner.run(new Runnable() {
                @Override
                public void run() {
                    loadItemsNew();
                }
            }, new Runner.RunnerListener() {
                @Override
                public void completed() {
                    updateKits();
                }
            });
        }
        return root;
    }

    /**
     * If no data has loaded yet, Gson serialises the null list to the string "null".
     */
    public void onClickDiscoverWeekly(View v){
        Intent intent = new Intent(mContext, DiscoverWeeklyActivity.class);
        Gson gson = new Gson();
        intent.putExtra("listLastPackages", gson.toJson(listLastPackages));
        mContext.startActivity(intent);
    }
    public void onClickWhatTrend(View v){
        Intent intent = new Intent(mContext, WhatTrendPackActivity.class);
        Gson gson = new Gson();
        intent.putExtra("listPopularPackages", gson.toJson(listPopularPackage));
        mContext.startActivity(intent);
    }

    /**
     * Update Kits
     */
    private void updateKits(){
        // Nothing happens while no categories are loaded or once the fragment has detached. Each
        // call replaces the adapter rather than updating the old one.
        if ((listKitsCategory != null) && (getActivity() != null)){
            getActivity().runOnUiThread(()->{
                mAdapter = new BritelioKitsCategoryAdapter(mContext, listKitsCategory);
                mRecyclerView.setAdapter(mAdapter);
            });
        }
    }

    /**
     * Loads the home kits from the server and caches the response
     */
    private void updateLoadDataNew(){
        // Offline, this returns without touching the lists. Any listed exception is printed and
        // the earlier lists and cache are kept, so the cache is only rewritten after a full
        // success.
        if (SEM.isNetworkAvailable()){
            try {
                HomePackagesResponse resp = SEM.apiInstance.getPackagesHome(prefs.getUserSessionId(), Locale.getDefault().getLanguage().toLowerCase());
                listKitsCategory = resp.getCategories();
                // Filtering happens before caching, so the cache holds the reduced list and
                // readers of the cache need not filter again.
                listKitsCategory = listCategoryToVisualize(listKitsCategory);
                listPopularPackage = resp.getPopularPackages();
                listLastPackages = resp.getLastPackages();

                // AFter completing successfully I will save the response in cache
                DownloadPacksHomeResponseNew response = new DownloadPacksHomeResponseNew();
                response.categories = listKitsCategory;
                response.popularPackages = listPopularPackage;
                response.lastPackages = listLastPackages;
                Gson gson = new GsonBuilder().create();
                CacheManager.saveResponse(gson.toJson(response),"phlayzonenew");
            } catch (TimeoutException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (io.swagger.client.ApiException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * List filter of category
     * Fashion and art are moved to the front, animals, cartoon, comedy,
     * dance, music and sport are appended, all other categories are dropped.
     * The given list is emptied.
     *
     * @param listKitsCategory
     * @return
     */
    private List<VideoCategory> listCategoryToVisualize(List<VideoCategory> listKitsCategory) {
        // The loop empties the source list by taking from its front and sorts each item by the
        // file name at the end of its icon path. For example, [music, fashion, art, news] gives
        // [music], then [fashion, music], then [art, fashion, music], and news is dropped. The
        // later of fashion and art therefore ends up first.
        int size = listKitsCategory.size();
        List<VideoCategory> listCategory = new ArrayList<>();
        for(int i=0; i<size; i++){
            VideoCategory v = listKitsCategory.remove(0);
            String cat[] = v.getIcon().split("/");
            if(cat[cat.length -1].equals("fashion.png")){
                listCategory.add(0,v);
            }
            else if(cat[cat.length -1].equals("art.png")){
                listCategory.add(0,v);
            }
            else if(  (cat[cat.length -1].equals("animals.png")) ||
                        (cat[cat.length -1].equals("cartoon.png")) ||
                        (cat[cat.length -1].equals("comedy.png")) ||
                        (cat[cat.length -1].equals("dance.png")) ||
                        (cat[cat.length -1].equals("music.png")) ||
                        (cat[cat.length -1].equals("sport.png")) )
            {
                listCategory.add(v);
            }
        }
        return listCategory;
    }

    /**
     * Load items
     */
    private void loadItemsNew(){
        // This will check whether its already cached or not
        if (CacheManager.isCached("phlayzonenew")){
            // If it is already present it will get cached copy and display it without loading from server
            DownloadPacksHomeResponseNew response = CacheManager.readCache("phlayzonenew",DownloadPacksHomeResponseNew.class);
            // A cache entry that can't be read leaves the lists as they were. A cached copy is
            // used without contacting the server; only a refresh replaces it.
            if (response!=null){
                listKitsCategory = response.categories;
                listPopularPackage = response.popularPackages;
                listLastPackages = response.lastPackages;
            }
        }else{
            // Not cached: load from server
            updateLoadDataNew();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Unlike the gallery, a host that is not a FragmentInteractionListener is accepted. The
        // toolbar is then just not handed over.
        if( context instanceof FragmentInteractionListener){
            listener = (FragmentInteractionListener)context;
        }
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
