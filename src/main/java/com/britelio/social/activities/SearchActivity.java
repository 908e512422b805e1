/*
 * A home search screen that shows a banner slider, a list of popular tags and buttons that open
 * other screens. Banners and tags are loaded off the UI thread: a cached JSON copy is used when
 * present, otherwise the API is called and its result is saved to the cache. Results are handed
 * back with runOnUiThread, and tags go through the shared tags field that the adapter reads. Both
 * loads run again when the network comes back, and leaving with back needs two presses within
 * three seconds.
 */
package com.britelio.social.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.britelio.NavBaseActivity;
import com.britelio.R;
import com.britelio.SEM;
import com.britelio.social.CacheManager;
import com.britelio.social.PrefsUtils;
import com.britelio.social.SocialUtils;
import com.britelio.social.activities.downloads.DownloadPackDetailActivity;
import com.britelio.social.client.models.BannerModel;
import com.britelio.social.client.models.CategoryModel;
import com.britelio.social.client.models.TagModel;
import com.britelio.social.client.responses.BannerListResponse;
import com.britelio.social.client.responses.TagsResponse;
import com.britelio.utils.Runner;
import com.britelio.utils.Utils;
import com.britelio.view.FloatingButtonView;
import com.britelio.widget.slider.BannerSlider;
import com.wang.avi.AVLoadingIndicatorView;

import io.swagger.client.model.PackageItem;
import io.swagger.client.model.TagItem;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SearchActivity extends NavBaseActivity {
    private RecyclerView recyclerViewCategories, recyclerViewTags;
    private AVLoadingIndicatorView indicatorView;
    private RelativeLayout indicatorLayout;
    /**
     * Written by the loader in loadData and read by TagsAdapter on the UI thread; stays null until
     * a load succeeds.
     */
    private List<TagModel> tags;
    private List<CategoryModel> cats;
    /**
     * Number of back presses inside the current three-second window; only the values 0 and 1 are
     * used before the app exits.
     */
    private int backCount = 0;
    /**
     * Created lazily by the first updateTagsUI call, so reloads only refresh the existing adapter.
     */
    private TagsAdapter tagsAdapter;
    private BannerSlider bannerSlider;
    private PrefsUtils prefs;
    private FloatingButtonView mfab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_new);
        super.initNavigationUI();
        super.initCombinedSearchUI();

        mContext = this;
        bannerSlider = (BannerSlider) findViewById(R.id.bannerSlider);

        TextView tv = (TextView) findViewById(R.id.textView6);
        tv.setTypeface(SEM.appFont);

        mfab = (FloatingButtonView) findViewById(R.id.fab_last_project);
        mfab.setVisibility(View.GONE);
        mfab.setVisibility(View.GONE);
        // The gesture listener below decides what a tap on the floating button does; it starts
        // hidden here.
        mfab.mGestureDetector = new GestureDetector(this, new MyGestureDetector());

        findViewById(R.id.buttonPopular).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchActivity.this, VideoSearchActivity.class);
                // The popular flag tells the search screen what to list, while the label gives it
                // a title.
                intent.putExtra("_query_label_", getString(R.string.popular));

                intent.putExtra("_video_popular_", true);
                startActivity(intent);
            }
        });

        findViewById(R.id.buttonTopPhalyers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchActivity.this, TopPhlayersActivity.class);
                startActivity(intent);
            }
        });


        findViewById(R.id.buttonCategory).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchActivity.this, CategoryActivity.class);
                startActivity(intent);
            }
        });

        recyclerViewTags = (RecyclerView) findViewById(R.id.recyclerViewTags);
        recyclerViewTags.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Tags appear as a vertical list with fixed-size items, so changing the data does not
        // remeasure the RecyclerView itself.
        recyclerViewTags.setHasFixedSize(true);

        prefs = new PrefsUtils(this);

        indicatorView = (AVLoadingIndicatorView) findViewById(R.id.indicatorView);
        indicatorLayout = (RelativeLayout) findViewById(R.id.indicatorLayout);


        bannerSlider.setBannerClickListener(new BannerSlider.OnBannerClickListener() {
            @Override
            public void onBannerClickListener(BannerModel banner) {
                // A banner click does nothing beyond showing the network error dialog when there
                // is no connection, so no detail screen opens offline.
                if (!SocialUtils.checkIfHasNework(SearchActivity.this)) {
                    SocialUtils.createAlertDialogNetworkError(SearchActivity.this).show();
                    return;
                }

                createNewProject();

                Intent intent = new Intent(SearchActivity.this, DownloadPackDetailActivity.class);
                intent.putExtra("_cat_id_", banner.idCategory);
                // The category color is stored without the hash sign, so it is prefixed here; for
                // example FF8800 becomes #FF8800.
                intent.putExtra("_cat_color_", "#" + banner.colorCategory);
                intent.putExtra("_cat_label_", banner.nameCategory);
                intent.putExtra("_pack_title_", banner.packageTitle);
                intent.putExtra("_id_", banner.packageId);
                intent.putExtra("_from_banner_", true);
                intent.putExtra("previousActivity", "BannerActivity");
                startActivity(intent);
                // The click is reported with the session id only after the detail screen has been
                // started.
                SocialUtils.increaseBannerClick(banner.idBanner, prefs.getUserSessionId());
            }
        });


        // Both loads start here and run again from onNetworkStateChanged on reconnect.
        loadBanners();
        loadData();
    }

    @Override
    public void onBackPressed() {

        // First press: the count goes to 1, a toast appears and a timer resets the count after
        // 3000 ms. A second press at 2 s exits, but one at 4 s finds the count back at 0 and shows
        // the toast again.
        if(backCount <1) {

            backCount++;

            Toast t = Toast.makeText(this, "Click again to close the app", Toast.LENGTH_SHORT);
            t.show();

            Timer timer = new Timer();

            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own thread, not the UI thread.
                    backCount = 0;
                }
            }, 3000);

        }else{
            super.onBackPressed(); //Final exit application

        }

    }

    public void onClickBritelioZone(View view) {

        // Clears the shared hashtag before goTo, so the target opens with no hashtag left from an
        // earlier project.
        SEM.getInstance().hashTagOfProject = "";
        goTo(R.id.buttonBritelioZone);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only warns; the data already shown stays, and reloading waits for onNetworkStateChanged.
        if (!SEM.isNetworkAvailable()) {
            SocialUtils.createAlertDialogNetworkError(this).show();
        }

        super.updateCurrentSection();
        // Registered here and unregistered in onPause, so network callbacks arrive only while the
        // screen is in front.
        super.registerNetworkStateBroadcastReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        bannerSlider.stopSliderTimer();
        super.unregisterNetworkStateBroadcastReceiver();
    }

    @Override
    protected void onNetworkStateChanged(boolean isConnected) {
        super.onNetworkStateChanged(isConnected);
        // Losing the connection changes nothing here; only a reconnect triggers the reloads, which
        // still use the cache first.
        if (isConnected) {
            loadBanners();
            loadData();
        }
    }

    private void loadBanners() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Once banners are cached, this code always uses the cache and never calls the API
                // again.
                if (CacheManager.isCached("searchactivity_banners")) {
                    final BannerListResponse response = CacheManager.readCache("searchactivity_banners", BannerListResponse.class);
                    if (response != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bannerSlider.setBanners(response.list);
                            }
                        });
                    }
                } else {
                    if (SEM.isNetworkAvailable()) {
                        try {
                            // Runs on the worker thread started above; the call blocks until the
                            // API answers or throws.
                            List<PackageItem> packageItemList = SEM.apiInstance.getBannerList(prefs.getUserSessionId(), "socialhome");

                            final List<BannerModel> list = Utils.toBannerModelList(packageItemList);
                            BannerListResponse resp = new BannerListResponse();
                            resp.list = list;


                            GsonBuilder builder = new GsonBuilder();
                            Gson gson = builder.create();
                            // The list is wrapped in BannerListResponse before it is saved, so a
                            // later readCache with that class gets the same shape back.
                            CacheManager.saveResponse(gson.toJson(resp), "searchactivity_banners");


                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    bannerSlider.setBanners(list);
                                }
                            });

                        } catch (Exception ex) {
                            // If the fetch or the save fails, any cached copy is shown instead.
                            // With no cache and no network, the slider is left unchanged.
                            if (CacheManager.isCached("searchactivity_banners")) {
                                final BannerListResponse response = CacheManager.readCache("searchactivity_banners", BannerListResponse.class);
                                if (response != null) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            bannerSlider.setBanners(response.list);
                                        }
                                    });
                                }
                            }
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    private void loadData() {
        // The indicator shows here and is hidden by updateTagsUI, which is posted on every path,
        // including failure, so it never stays on.
        showLoading();
        Runner.run(new Runnable() {

            @Override
            public void run() {
                GsonBuilder builder = new GsonBuilder();
                Gson gson = builder.create();

                if (CacheManager.isCached("searchactivity_tags")) {
                    TagsResponse response = CacheManager.readCache("searchactivity_tags", TagsResponse.class);
                    if (response != null) {
                        // If the cache cannot be read as TagsResponse, tags keeps its previous
                        // value and the list shows whatever it had.
                        tags = response.list;
                    }
                } else {
                    List<TagItem> tagItemList = null;

                    if (SEM.isNetworkAvailable()) {
                        try {
                            tagItemList = SEM.apiInstance.getPopularTags();
                            tags = Utils.toTagModelList(tagItemList);
                            TagsResponse tagsResponse = new TagsResponse();
                            tagsResponse.list = tags;
                            // The converted list is assigned to tags before the save, so a failed
                            // save still leaves the fresh tags on screen.
                            CacheManager.saveResponse(gson.toJson(tagsResponse), "searchactivity_tags");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                // Posted whether or not any tags were loaded, so the adapter always refreshes and
                // the indicator is hidden.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateTagsUI();
                    }
                });
            }

        });
    }

    private void updateTagsUI() {
        if (tagsAdapter == null) {
            tagsAdapter = new TagsAdapter();
            recyclerViewTags.setAdapter(tagsAdapter);
        }
        tagsAdapter.notifyDataSetChanged();

        hideLoading();
    }

    @Override
    protected void hideLoading() {
        // INVISIBLE rather than GONE keeps the layout's space, so the views around it do not
        // shift.
        indicatorLayout.setVisibility(View.INVISIBLE);
        indicatorView.hide();
    }

    @Override
    protected void showLoading() {
        indicatorLayout.setVisibility(View.VISIBLE);
        indicatorView.show();
    }

    public class TagsAdapter extends RecyclerView.Adapter<TagsAdapter.ViewHolderTag> {

        @Override
        public ViewHolderTag onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolderTag(LayoutInflater.from(SearchActivity.this).inflate(R.layout.tranding_tags_list_item_search, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolderTag holder, int position) {
            // Reads the shared field at bind time, so the rows always reflect the latest list
            // given to notifyDataSetChanged.
            final TagModel item = tags.get(position);
            holder.label.setText(item.name);

            // Rows with no color keep their layout background. The cast below needs the item
            // layout's background to be a GradientDrawable.
            if (!TextUtils.isEmpty(item.color)) {
                GradientDrawable drawable = (GradientDrawable) holder.itemView.getBackground();
                // A stored value such as 3A7BD5 is parsed as #3A7BD5.
                drawable.setColor(Color.parseColor("#" + item.color));
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Without a network the tap is ignored silently; unlike the banner click, no
                    // dialog is shown.
                    if (SocialUtils.checkIfHasNework(SearchActivity.this)) {
                        Intent intent = new Intent(SearchActivity.this, VideoSearchActivity.class);
                        intent.putExtra("_query_id_", item.id);
                        // Adding an empty string turns a null name into the text null rather than
                        // passing null.
                        intent.putExtra("_query_label_", item.name + "");
                        intent.putExtra("_query_tag_", true);
                        intent.putExtra("_msg_tag_", item.msg);
                        startActivity(intent);
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            // Returns zero before the first load and whenever tags is still null, so an empty list
            // is drawn instead of a crash.
            return tags == null ? 0 : tags.size();
        }


        public class ViewHolderTag extends RecyclerView.ViewHolder {

            protected TextView label;

            public ViewHolderTag(View v) {
                super(v);
                label = (TextView) v.findViewById(R.id.textViewTag);
                // The shared app font is applied once per holder, not on each bind.
                label.setTypeface(SEM.appFont);

            }
        }

    }


    private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {


        @Override

        public boolean onSingleTapUp(MotionEvent e) {
            // A single tap hides the floating button and then asks for the previous project;
            // returning false leaves the event unconsumed.
            mfab.setVisibility(View.GONE);
            getPreviousProject();
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }


        @Override

        public boolean onDown(MotionEvent e) {

            // Only onDown reports the down event as consumed; the other callbacks return false or
            // pass through to the base class.
            return true;

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }


}
