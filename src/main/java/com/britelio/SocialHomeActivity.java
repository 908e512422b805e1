/*
 * Shows highlighted videos in a two-column staggered grid, 30 per page, with a banner slider above
 * it and two draggable floating buttons. loadData runs on a background runner and locks the shared
 * videos list. It then either reads a page from the "videopopularnow" cache or downloads the page
 * at pageIndex, and posts the new items to the UI thread, which appends them and notifies the
 * adapter. Scrolling near the end raises isLoading, increments pageIndex and loads the next page.
 * Pull-to-refresh clears the list and switches isFromCache off so later loads go to the server.
 * isLastPage stops paging after a short cached page or a failed request.
 */
package com.britelio;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;
import com.britelio.social.CacheManager;
import com.britelio.social.PrefsUtils;
import com.britelio.social.SocialUtils;
import com.britelio.social.activities.downloads.DownloadPackDetailActivity;
import com.britelio.social.client.models.BannerModel;
import com.britelio.social.client.models.VideoModel;
import com.britelio.social.fragments.VideoDetailFragment;
import com.britelio.utils.Runner;
import com.britelio.utils.Utils;
import com.britelio.view.FloatingButtonView;
import com.britelio.widget.slider.BannerSlider;
import com.wang.avi.AVLoadingIndicatorView;

import io.swagger.client.model.VideoItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SocialHomeActivity extends NavBaseActivity implements NavBaseActivity.indicatorLayoutListner {

    private Activity getMe = this;
    /**
     * Restored from the saved state under "_firstStart_", so the value survives recreation of the
     * activity.
     */
    private boolean firstStart; //control if activity was CREATED BUT JUST ONCE.
    /**
     * Serves as the page size for both the server request and the cache slicing, and as the
     * minimum list size before scrolling may request more.
     */
    private static final int ITEM_PER_PAGE = 30;
    private RecyclerView recyclerView;
    private VideoItemsAdapter adapter;
    private BannerSlider bannerSlider;
    private TextView textViewVersionName;

    /**
     * Backs the adapter directly and is appended to on the UI thread. Background loads synchronize
     * on this same object.
     */
    private List<VideoModel> videos;
    private PrefsUtils prefs;
    private AVLoadingIndicatorView indicatorView;
    private RelativeLayout indicatorLayout;
    /**
     * Zero-based page number read by downloadLastVideos and loadVideosFromCache. Page 2 covers
     * items 60 to 89.
     */
    private int pageIndex = 0;
    /**
     * Set by a short cached page or a failed download. Refresh and network reconnection reset it
     * so paging can resume.
     */
    private boolean isLastPage = false;
    /**
     * Starts true so the first load tries the cache. loadData overwrites it with whether the cache
     * exists, and refresh sets it to false.
     */
    private boolean isFromCache = true;
    private VideoDetailFragment currentFragment;
    private GestureDetector mGestureDetector;
    private FloatingButtonView mfab;
    private FloatingButtonView mfab_britelio_kits;
    private int counter;
    private StaggeredGridLayoutManager layoutManager;
    private static final int REQUEST_PERMISSIONS = 5001;
    private SwipeRefreshLayout refreshLayout;

    private static final String[] permissionsToCheck = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WAKE_LOCK,//dont help when phone is on sleep
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.RECEIVE_BOOT_COMPLETED};



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_home_new); //new version of homepage with recycler view
        super.initNavigationUI();
        mContext = this;
        firstStart = true;
        // With no saved state the flag stays true. Otherwise the saved value wins, defaulting to
        // true if the key is absent.
        if (savedInstanceState != null) {
            firstStart = savedInstanceState.getBoolean("_firstStart_",
                    true);
        }

        // Hands this activity to the inherited listener field, so handleLayoutIndicator can be
        // reached through it.
        listnerIndicator = this;

        bannerSlider = (BannerSlider) findViewById(R.id.bannerSlider);
        bannerSlider.setActualContext(this);
        bannerSlider.loadBanners();//populate the banner images - view pager
        recyclerView = (RecyclerView) findViewById(R.id.viewPager);
        textViewVersionName = (TextView) findViewById(R.id.textViewVersionName);
        // The layout may lack this view, so the text is set only when it is found.
        if (textViewVersionName != null){
            textViewVersionName.setText("v0.9.135");
        }
        indicatorView = (AVLoadingIndicatorView) findViewById(R.id.indicatorView);
        indicatorLayout = (RelativeLayout)findViewById(R.id.indicatorLayout);
        prefs = new PrefsUtils(this);

        recyclerView.setHasFixedSize(true);
        // Two columns stacked vertically. GAP_HANDLING_NONE keeps the layout manager from moving
        // items between columns to close gaps.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);

        videos = new ArrayList<>();
        // The adapter receives the same list instance, so appending to videos and notifying is
        // enough to update the grid.
        adapter = new VideoItemsAdapter(this,layoutManager,videos);
        recyclerView.setAdapter(adapter);

        //listen when there is scrolling activity in our recyclerview
        RecyclerView.OnScrollListener recyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Paging check worked through: with 30 items loaded, 6 children attached and first
                // visible position 24, 6 + 24 >= 30 and 30 >= ITEM_PER_PAGE, so page 1 is
                // requested. Only the first column's position is used. A first page under 30 items
                // never triggers more loads.
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                //StaggeredGridLayoutManager reports the first visible position per span
                int[] firstVisibleItem = new int[layoutManager.getSpanCount()];
                firstVisibleItem = layoutManager.findFirstVisibleItemPositions(firstVisibleItem);
                int firstVisibleItemPosition = firstVisibleItem[0];
                if (!isLoading && !isLastPage) {
                    if ( (visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                            && firstVisibleItemPosition >=0
                            && totalItemCount >= ITEM_PER_PAGE ) {
                        // pageIndex must be increased before loadData, because the background load
                        // reads it to choose the page. The flag is raised here, before the load
                        // starts, so further scroll callbacks do not queue the same page again.
                        isLoading = true;
                        pageIndex++;
                        // While still in cache mode this passes false, so the next cache page is
                        // sliced. After a refresh it passes true and goes to the server.
                        loadData(!isFromCache);
                    }
                }
            }
        };
        //set it on recyclerview
        recyclerView.addOnScrollListener(recyclerViewOnScrollListener);

        counter = 0;
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull spinner is stopped at once, and the activity's own indicator overlay
                // shows progress instead.
                refreshLayout.setRefreshing(false);
                // A visible overlay means a load is running, so the pull is ignored rather than
                // started twice.
                if(indicatorLayout.getVisibility() == View.VISIBLE){
                    return;
                }
                // isFromCache is cleared before loadData so the server branch runs. The list is
                // emptied and announced first so the adapter never holds positions of removed
                // items.
                isFromCache = false;
                videos.clear();
                adapter.notifyDataSetChanged();
                isLastPage = false;
                pageIndex = 0;
                handleLayoutIndicator(true);
                loadData(!isFromCache);
            }
        });

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the grid hides the banner slider. The event is then passed to the
                // grid's own handling, and its result is returned.
                if(bannerSlider != null && bannerSlider.getVisibility() == View.VISIBLE){bannerSlider.setVisibility(View.GONE);}
                    return recyclerView.onTouchEvent(event);
            }
        });

        //Now we handle the banner slider action (have to work with callbacks!)
        bannerSlider.setBannerClickListener(new BannerSlider.OnBannerClickListener() {
            @Override
            public void onBannerClickListener(BannerModel banner) {
                //this is where we handle our actions
                //create new project and load package
                SEM.getInstance().createNewProject();
                // Both the singleton's and this activity's project setup run before the download
                // screen opens.
                createNewProject(); // we are making sure everything is okay for creating new project
                //pass the data inside intent
                Intent intent = new Intent(SocialHomeActivity.this, DownloadPackDetailActivity.class);
                intent.putExtra("_cat_id_", banner.idCategory);
                // The category colour gets a leading "#" to form a colour string.
                intent.putExtra("_cat_color_", "#" + banner.colorCategory);
                intent.putExtra("_cat_label_", banner.nameCategory);
                intent.putExtra("_pack_title_", banner.packageTitle);
                intent.putExtra("_id_", banner.packageId);
                intent.putExtra("_from_banner_", true);
                startActivity(intent);
                adapter.cancelDownload = true; //we should force this attribute, so we don't end load all the xml resources for our cells. (we may try to find better way for handling this)
                //send ints to server (tracking banner click)
                SocialUtils.increaseBannerClick(banner.idBanner, prefs.getUserSessionId());
            }
        });

        //new functionality to manage floating button
        try {
            //get pointer to button
            mfab = (FloatingButtonView) findViewById(R.id.fab_last_project);
            //lets try to get last project and show button
            mfab_britelio_kits = (FloatingButtonView) findViewById(R.id.fab_britelio_kits);
            // Any exception while finding the buttons or reading the project is printed, and the
            // button's visibility is then left as it was.
            BritelioProject project = SEM.getInstance().getProject();
            // The last-project button is hidden when there is no project or the project has no
            // images.
            if( project == null || project.imageList.size() == 0){
                //if there is no project, let's hide button
                mfab.setVisibility(View.GONE);
            }
        }catch ( Exception error  ){
            error.printStackTrace();
        }

        //this is for manage the gesture detection over button
        mfab.mGestureDetector = new GestureDetector( this, new MyGestureDetector() );
        mfab_britelio_kits.mGestureDetector = new GestureDetector( this, new MyGestureDetector(){
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                //here we call britelio kits action
                goTo(R.id.fab_britelio_kits);
                return false;
            }
        } );

        // With isFromCache still true, passing false starts from cache page 0. If nothing is
        // cached, the same call falls through to the server.
        loadData(false); //this will check state for our loading interface and get data
    }


    /**
     * Counts back presses for the press-twice-to-exit rule.
     */
    private int backCount = 0;
    @Override
    public void onBackPressed() {
        // The first press shows the toast and schedules a reset after 3000 ms on a Timer thread. A
        // second press within that window reaches super and closes. Each first press creates a new
        // Timer.
        if (backCount < 1){
            backCount++;
            Toast.makeText(this, "Click again to close the app", Toast.LENGTH_SHORT).show();
            Timer timerHideBack = new Timer();
            timerHideBack.schedule(new TimerTask() {
                @Override
                public void run() {
                    backCount = 0;
                }
            }, 3 * 1000); //delay to reset count-back;
        }else {
            super.onBackPressed();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged( hasFocus );
        // Records the button's laid-out position as its origin. The capture is repeated on later
        // focus changes while either coordinate is still zero.
        if( mfab.getoriginStartX() == 0 || mfab.getoriginStartY() == 0 ){
            //lets get button X and Y origin points
            mfab.setoriginStartX( mfab.getLeft() );
            mfab.setoriginStartY( mfab.getTop() );
        }
    }

    @Override
    public void handleLayoutIndicator(boolean visibility) {
        if(visibility){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    indicatorLayout.setVisibility(View.VISIBLE);
                    indicatorView.setVisibility(View.VISIBLE);
                    indicatorView.show();
                }
            });
        }else{
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    indicatorLayout.setVisibility(View.INVISIBLE);
                    indicatorView.setVisibility(View.INVISIBLE);
                    indicatorView.hide();
                }
            });
        }
    }

    public void onClickIndicatorLayout(View v) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written here so the recreated activity reads it back in onCreate.
        outState.putBoolean("_firstStart_", firstStart);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The network receiver is registered on start and unregistered in onPause.
        super.registerNetworkStateBroadcastReceiver();
    }

    @Override
    protected void onDestroy() {
        // Set before super so the adapter stops loading cell resources once the activity goes
        // away.
        adapter.cancelDownload = true;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //Check for internet Connection
        if (SEM.isNetworkAvailable() == false) {
            SocialUtils.createAlertDialogNetworkError(this).show();
        }
        // Visibility is rechecked on each resume because a project may have been created or
        // emptied while another screen was open.
        if(mfab != null){
            //lets get sure if exist any project
            BritelioProject project = SEM.getInstance().getProject();
            if (project == null || project.imageList.size() == 0) {
                //hide button
                mfab.setVisibility(View.GONE);
            } else {
                mfab.setVisibility(View.VISIBLE);
            }
        }

        updateCurrentSection();
    }

    @Override
    protected void onPause() {
        super.onPause();
        super.unregisterNetworkStateBroadcastReceiver();
        //here we must stop slider
        indicatorLayout.setVisibility(View.GONE);
        indicatorView.hide();
        bannerSlider.stopSliderTimer();
    }

    @Override
    protected void onNetworkStateChanged(boolean isConnected) {
        super.onNetworkStateChanged(isConnected);
        if(isConnected){
            // After reconnection, scrolling may request pages again even if an earlier failure had
            // ended paging.
            isLastPage = false;
            //update the banners
            bannerSlider.loadBanners();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The button returns to its origin, and the grid rebinds its cells for the new size. The
        // banner slider is shown only in portrait.
        mfab.resetPosition();
        if(adapter != null){adapter.notifyDataSetChanged();}
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            bannerSlider.setVisibility(View.GONE);
        }else{
            bannerSlider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finds the item with the returned id and copies likes, hasLiked, numberOfComments and
        // shares onto it. It then notifies only that position.
        if( requestCode == VideoItemsAdapter.REQUEST_VIDEO_DETAIL && data != null ){
            //out callback
            VideoModel modal = data.getParcelableExtra("videomodel");
            if(videos != null && modal != null){
                int i = 0;
                for(VideoModel v:videos){
                    // Ids are compared with ==, while likes is compared with equals. shares is
                    // copied but not part of the unchanged check.
                    if( v.id == modal.id ){
                        if(v.likes.equals(modal.likes) &&
                                v.hasLiked == modal.hasLiked &&
                                v.numberOfComments == modal.numberOfComments){
                            return;
                        }
                        v.likes = modal. likes;
                        v.hasLiked = modal.hasLiked;
                        v.numberOfComments = modal.numberOfComments;
                        v.shares = modal.shares;
                        //update that element
                        adapter.notifyItemChanged(i);
                        return;
                    }
                    i++;
                }
            }
        }
    }

    /**
     * Tapping the overlay hides it and its spinner without stopping the load.
     */
    public void indicatorLayoutDisableOnClick(View v){
        indicatorLayout.setVisibility(View.GONE);
        indicatorView.setVisibility(View.GONE);
        indicatorView.hide();
    }

    /**
     * Raised by the scroll listener and by loadData, and cleared when the background work ends.
     * The scroll listener checks it before paging.
     */
    boolean isLoading = false;
    private void loadData(final boolean refresh){
        Runner.run(new Runnable() {
            @Override
            public void run() {
                // Locking on videos makes background loads run one at a time, so two pages never
                // interleave. The UI-thread updates they post run later, outside this lock.
                synchronized (videos){
                    isLoading = true;
                    if (!refresh && isFromCache) {//handle cache
                        handleLayoutIndicator(true);
                        // The assignment makes isFromCache record whether a cache exists. When
                        // none exists it becomes false, and the server block below runs in this
                        // same call.
                        if( isFromCache = CacheManager.isCached("videopopularnow") ){
                            final List<VideoModel> newVideos = loadVideosFromCache();
                            //render our videos
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    videos.addAll(newVideos);//load cache to our context model
                                    adapter.notifyDataSetChanged();
                                    handleLayoutIndicator(false);
                                }
                            });
                        }

                    }

                    if ( !isFromCache ){//This is for get data from server
                        try {
                            if (SEM.isNetworkAvailable()) { // this is for preventing load data from server when there isn't connection
                                //getting fresh data
                                handleLayoutIndicator(true);
                                final List<VideoModel> newVideos = downloadLastVideos();
                                // An empty download onto an empty list falls back to the cached
                                // page at the current pageIndex.
                                if (newVideos.size() == 0) {
                                    if (videos.size() == 0) {
                                        newVideos.addAll(loadVideosFromCache());
                                    }
                                }
                                // The shown list changes on the UI thread only, together with its
                                // notification, so the grid never lays out an unannounced change.
                                List<VideoModel> allVideos = new ArrayList<>(videos);
                                // The whole list, old and new items, is written back, so cache
                                // slices by pageIndex line up with grid positions.
                                allVideos.addAll(newVideos);
                                //save new data to cache
                                Gson gson = new GsonBuilder().create();
                                CacheManager.saveResponse(gson.toJson(allVideos), "videopopularnow");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Newly added items go at the end of the list. With 30
                                        // old and 30 new items, positions 30 to 59 are announced
                                        // as inserted.
                                        int lastIndex = videos.size();
                                        videos.addAll(newVideos);
                                        adapter.notifyItemRangeInserted(lastIndex,newVideos.size());
                                        // Emptied after the insert is announced, once the items
                                        // have been copied into videos.
                                        newVideos.clear();
                                    }
                                });
                            } else if ( CacheManager.isCached("videopopularnow") ) { //if no connection to server load the cache (if available) at least show something
                                // When offline, the cached page for pageIndex is shown so the grid
                                // is not empty.
                                final List<VideoModel> newVideos = loadVideosFromCache();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        videos.addAll(newVideos);
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        }catch (Exception ex){
                            // Any failure here ends paging until a refresh or reconnection.
                            ex.printStackTrace();
                            //server exception, so we can disable more request
                            isLastPage = true;
                        }
                        //hide indicator anyway
                        indicatorView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                indicatorView.hide();
                                indicatorLayout.setVisibility(View.GONE);
                                indicatorView.setVisibility(View.GONE);
                            }
                        }, 1000);
                    }
                    // Cleared when the background work returns, which may come before the posted
                    // UI updates have run.
                    isLoading = false;
                }
            }
        });
    }

    private List<VideoModel> downloadLastVideos(){
        List<VideoModel> temp;
        try{
            // Calls on the shared API instance are serialized across threads.
            synchronized (SEM.apiInstance) {
                // Requests page pageIndex with 30 items for the current session.
                List<VideoItem> items = SEM.apiInstance.getVideoHighlights(pageIndex, ITEM_PER_PAGE, prefs.getUserSessionId());
                temp = Utils.toVideoModelList(items);
            }
        }catch (Exception ex){
            // A failed request yields an empty list and ends paging.
            temp = new ArrayList<>();
            isLastPage = true;
        }
        return temp;
    }

    private List<VideoModel> loadVideosFromCache(){
        // The cache holds the whole list as JSON. Gson reads each entry back as a LinkedTreeMap,
        // which Utils converts into models.
        List<LinkedTreeMap> videoArray = (List) CacheManager.readCache("videopopularnow", ArrayList.class);
        List<LinkedTreeMap> subVideoArray;
        // With 75 cached and pageIndex 1, 75 - 60 = 15 > 0, so items 30 to 59 are taken. At
        // pageIndex 2, 75 - 90 = -15, so items 60 to 74 are taken and isLastPage is set. With
        // exactly 60 cached at pageIndex 1, the count is 0: items 30 to 59 are taken and paging
        // ends.
        int videoCount = videoArray.size() - (pageIndex * ITEM_PER_PAGE + ITEM_PER_PAGE);

        if (videoCount > 0) {
            subVideoArray = videoArray.subList(pageIndex * ITEM_PER_PAGE, pageIndex * ITEM_PER_PAGE + ITEM_PER_PAGE);
        } else {
            subVideoArray = videoArray.subList(pageIndex * ITEM_PER_PAGE, pageIndex * ITEM_PER_PAGE + ITEM_PER_PAGE + videoCount);
            isLastPage = true;
        }

        List<VideoModel> temp = Utils.cacheToVideoModelList(subVideoArray);
        return temp;
    }

    /**
     * This class is for manage the drag and drop function
     */

    private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        /**
         * A tap hides the button and reopens the previous project. Returning false leaves the tap
         * unconsumed.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            //here we check actual layer we are using and get the matching project to load
            mfab.setVisibility(View.GONE);
            getPreviousProject();
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onDoubleTap( MotionEvent e ) {
            return false;
        }

        @Override
        public boolean onDoubleTapEvent( MotionEvent e ) {
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed( MotionEvent e ) {
            return false;
        }

        @Override
        public void onShowPress( MotionEvent e ) {
        }

        /**
         * Returning true reports the down event as handled.
         */
        @Override
        public boolean onDown( MotionEvent e ) {
            return true;
        }

        @Override
        public boolean onScroll( MotionEvent e1, MotionEvent e2,
                                 float distanceX, float distanceY ) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onFling( MotionEvent e1, MotionEvent e2, float velocityX,
                                float velocityY ) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }

    }

}
