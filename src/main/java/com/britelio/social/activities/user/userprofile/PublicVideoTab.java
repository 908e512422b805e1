/*
 * Shows a user profile's published videos in a two-column staggered grid through
 * VideoItemsAdapter, paging in memory over the video list the profile already holds.
 * loadWithUserProfile stores the profile and clears the list on page 0. It then converts the slice
 * for pageIndex with Utils.toVideoModelList, appends it, and posts the range insert to the UI
 * thread. The scroll listener raises pageIndex and calls loadWithUserProfile again with the stored
 * profile. clearVideos resets paging and gives the adapter an empty list until the next load binds
 * it to this list again.
 */
package com.britelio.social.activities.user.userprofile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.britelio.R;
import com.britelio.VideoItemsAdapter;
import com.britelio.social.client.models.VideoModel;
import com.britelio.utils.Runner;
import com.britelio.utils.Utils;

import io.swagger.client.model.UserProfile;
import io.swagger.client.model.VideoItem;

import java.util.ArrayList;
import java.util.List;

public class PublicVideoTab extends Fragment {
    private List<VideoModel> videos;

    private RecyclerView recyclerView;
    private VideoItemsAdapter adapter;
    private MyLayoutManagerWrapper layoutManager;
    private FragmentActivity main_activity;
    private final String TAG = "PublicVideoTab";

    public PublicVideoTab() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_user_video_tab, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        layoutManager = new MyLayoutManagerWrapper(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);

        videos = new ArrayList<>();
        main_activity = getActivity();
        adapter = new VideoItemsAdapter(main_activity, layoutManager, videos);
        recyclerView.setAdapter(adapter);
        // With no item animator, and predictive animations turned off in the wrapper, inserted
        // items appear without animation.
        recyclerView.setItemAnimator(null);

        RecyclerView.OnScrollListener recyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                // One entry is filled per span; only the first column's first visible position is
                // used.
                int[] pos = new int[totalItemCount + ITEM_PER_PAGE];
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPositions(pos)[0];
                if(!isLastPage) {
                    // A next page is asked for only once every page asked so far is in the list,
                    // so scroll events before the load lands do not skip pages.
                    if ((visibleItemCount + firstVisibleItemPosition >= totalItemCount)
                            && (firstVisibleItemPosition >= 0)
                            && (totalItemCount >= (pageIndex + 1) * ITEM_PER_PAGE)) {
                        pageIndex++;
                        Runner.run(new Runnable() {
                            @Override
                            public void run() {
                                // Reuses the profile stored by the last load, so no new data is
                                // fetched; only the next slice of its list is taken.
                                loadWithUserProfile(mUserProfile);
                            }
                        });
                    }
                }
            }
        };
        recyclerView.addOnScrollListener(recyclerViewOnScrollListener);

        return view;
    }

    public VideoItemsAdapter getAdapter() {
        return adapter;
    }

    public List<VideoModel> getVideos() {
        return videos;
    }

    private UserProfile mUserProfile;
    private int pageIndex = 0;
    private boolean isLastPage = false;
    private static final int ITEM_PER_PAGE = 30;
    public void loadWithUserProfile(UserProfile userProfile) {
        if(userProfile != null && videos != null) {
            mUserProfile = userProfile;
            synchronized(videos) {
                // Binds the adapter to this list on every load, replacing the empty list that
                // clearVideos gives it.
                adapter.setVideoList(videos);
                if(pageIndex == 0) {
                    videos.clear();
                }
                List<VideoItem> videoArray = userProfile.getVideos();
                List<VideoItem> pagedVideoArray;
                // videoCount is the number of videos left after the end of this page. Example:
                // with 75 videos, page 2 gives 75 - 90 = -15, so the slice is 60 to 75 and
                // isLastPage is set. With exactly 60 videos, page 1 gives 0 and is also the last
                // page.
                int videoCount = videoArray.size() - (pageIndex *ITEM_PER_PAGE + ITEM_PER_PAGE);
                if (videoCount > 0) {
                    pagedVideoArray =  videoArray.subList(pageIndex * ITEM_PER_PAGE, pageIndex *ITEM_PER_PAGE+ITEM_PER_PAGE);
                }
                else {
                    pagedVideoArray = videoArray.subList(pageIndex * ITEM_PER_PAGE, pageIndex *ITEM_PER_PAGE + ITEM_PER_PAGE + videoCount);
                    isLastPage = true;
                }
                // startIndex and endIndex are taken around addAll on the calling thread and
                // captured for the notify posted to the UI thread.
                final int startIndex = videos.size();
                videos.addAll(Utils.toVideoModelList(pagedVideoArray));
                final int endIndex = videos.size();
                main_activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "number of video : "+videos.size());
                        try {
                            adapter.notifyItemRangeInserted(startIndex, endIndex - startIndex);
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();;
                        }

                    }
                });

            }
        }
    }

    public void clearVideos()
    {
        if(videos != null) {
            videos.clear();
            pageIndex = 0;
            isLastPage = false;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recyclerView.getRecycledViewPool().clear();
                    // The adapter gets a fresh empty list until loadWithUserProfile hands it this
                    // fragment's list again.
                    adapter.setVideoList(new ArrayList<VideoModel>());
                    adapter.notifyDataSetChanged();
                }
            });

        }

    }

    /**
     * Turns off predictive item animations and catches an IndexOutOfBoundsException thrown by
     * onLayoutChildren, logging it under the tag probe so the exception does not propagate out of
     * that layout pass.
     */
    public class MyLayoutManagerWrapper extends StaggeredGridLayoutManager {
        public MyLayoutManagerWrapper(int spanCount, int orientation) {
            super(spanCount, orientation);
        }

        @Override
        public boolean supportsPredictiveItemAnimations() {
            return false;
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                Log.e("probe", "meet a IOOBE in RecyclerView");
            }
        }
    }

}
