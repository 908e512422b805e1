/*
 * Builds a two-column staggered grid of private local videos, backed by PrivateVideoAdapter over
 * this fragment's videos list. loadVideos stores the user and starts the current page through
 * Runner, and scrolling to the end raises pageIndex and loads the next page. Each loadLocalVideo
 * call lists and sorts the directory again, takes the slice for pageIndex, and builds VideoModel
 * items with their previews. It then appends them and updates isLastPage and isLoading on the UI
 * thread. clearVideos resets the list and the paging state so that the next loadVideos starts
 * again at page 0.
 */
package com.britelio.social.activities.user.userprofile;

import android.os.Bundle;
import android.os.Environment;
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
import com.britelio.social.PrefsUtils;
import com.britelio.social.client.models.UserModel;
import com.britelio.social.client.models.VideoModel;
import com.britelio.utils.Runner;
import com.britelio.utils.Utils;

import io.swagger.client.model.UserProfile;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Lists local britelio*.mp4 files under DCIM/Britelio that prefs do not mark public, newest first. Files
 * are scanned 10 per page, and the next page loads on scroll.
 */
public class PrivateVideoTab extends Fragment {
    /**
     * Replaced in onCreateView by the list the adapter is built on; getVideos returns whichever
     * list is current.
     */
    private List<VideoModel> videos;

    private RecyclerView recyclerView;
    private PrivateVideoAdapter adapter;
    private StaggeredGridLayoutManager layoutManager;
    private FragmentActivity main_activity;
    private final String TAG = "PrivateVideoTab";
    private static final int ITEM_PER_PAGE = 10;
    /**
     * The page the next loadLocalVideo reads. The scroll listener raises it before each
     * scroll-started load, and clearVideos sets it back to 0.
     */
    private int pageIndex = 0;
    /**
     * Set from each load's result on the UI thread; once it is true, scrolling starts no more
     * loads.
     */
    private boolean isLastPage = false;
    // Raised while a scroll-started page is loading, so further scroll events wait for it.
    private boolean isLoading = false;

    /**
     * Filled by loadVideos and copied into each new item's username, userId and userImage. When it
     * is null, items get an empty name, userId -1 and an empty image.
     */
    public UserModel userModel;

    public PrivateVideoTab() {
        videos = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_user_video_tab, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        // Two vertical columns; GAP_HANDLING_NONE stops the layout from moving items to close
        // gaps.
        layoutManager = new StaggeredGridLayoutManager(2 , StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);

        videos = new ArrayList<>();
        main_activity = getActivity();
        adapter = new PrivateVideoAdapter(main_activity, videos);
        recyclerView.setAdapter(adapter);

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
                // findFirstVisibleItemPositions fills one entry per span, so the array needs at
                // least 2 entries; only the first column's position is read.
                int[] pos = new int[totalItemCount + ITEM_PER_PAGE];
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPositions(pos)[0];
                if (!isLastPage && !isLoading) {
                    // Loads more when the view reaches the end and a valid first position exists
                    // (not -1). A page may add fewer items than it reads files, since public
                    // videos are left out. Example: 10 items, first 6, 4 visible gives 10 >= 10,
                    // so page 1 loads.
                    if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                            && (firstVisibleItemPosition >= 0)) {
                        isLoading = true;
                        // pageIndex is raised before the load starts, because loadLocalVideo reads
                        // it to choose its slice.
                        pageIndex++;
                        Runner.run(new Runnable() {
                            @Override
                            public void run() {
                                loadLocalVideo();
                            }
                        });
                    }
                }
            }
        };
        recyclerView.addOnScrollListener(recyclerViewOnScrollListener);
        return view;
    }

    public List<VideoModel> getVideos() {
        return videos;
    }

    public PrivateVideoAdapter getAdapter() {
        return adapter;
    }

    private void loadLocalVideo() {
        Log.d(TAG, "loadLocalVideo");

        // The path is built from external storage and DCIM, and the directory is created when
        // missing before it is listed.
        String PhotoDir = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM + "/Britelio/";

        Log.d(TAG, "PhotoDir " + PhotoDir);
        File f = new File(PhotoDir);
        if (!f.exists())
            f.mkdirs();

        File[] phlays = f.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.startsWith("britelio") && name.endsWith(".mp4");
            }
        });
        // listFiles returns null when the directory cannot be read
        if (phlays == null)
            phlays = new File[0];

        Arrays.sort(phlays, new Comparator<File>(){
            public int compare(File f1, File f2)
            {
                // The negated comparison puts the most recently modified file first; pages are
                // sliced in this order.
                return -Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
            } });
        PrefsUtils prefs = new PrefsUtils(getContext());
        // The items of this call are gathered here and added to the list on the UI thread with
        // their notify, so no layout pass sees them before the adapter is told.
        final List<VideoModel> page = new ArrayList<>();
        for (int i=0; i<ITEM_PER_PAGE; i++)
        {
            // The bounds check ends the last, short page. Example: with 23 files, pageIndex 2
            // reads indices 20 to 22 and skips i from 3 to 9. The directory is listed again on
            // every call, so each slice comes from the listing at that moment.
            if(pageIndex*ITEM_PER_PAGE+i < phlays.length) {
                File britelio = phlays[pageIndex*ITEM_PER_PAGE +i];
                String britelioPath = britelio.getAbsolutePath();
                boolean isPublic = false;
                try {
                    // Prefs hold one boolean per absolute path. A missing key or a failed read
                    // leaves the file counted as private.
                    isPublic = (boolean) prefs.getBoolean(britelioPath, false);

                }
                catch (Exception ex ){
                    ex.printStackTrace();;
                }
                Log.d(TAG, "Private video:" + britelioPath + " isPublic: " + isPublic);
                if (!isPublic)
                {
                    VideoModel vm = new VideoModel();
                    vm.filePath = britelioPath;
                    // id -1 is the value PrivateVideoAdapter binds on; the like, share and comment
                    // counters start as the string "0".
                    vm.id = -1;
                    vm.title = "britelio";
                    vm.local = true;
                    vm.timestamp = new File(vm.filePath).lastModified();
                    vm.likes = "0";
                    vm.hasLiked = false;
                    vm.shares = "0";
                    vm.numberOfComments = "0";
                    if(userModel != null)
                    {
                        vm.username = userModel.username;
                        vm.userId = userModel.id;
                        vm.userImage = userModel.image;
                    }
                    else
                    {
                        vm.username = "";
                        vm.userId = -1;
                        vm.userImage = "";
                    }
                    // The adapter also runs CreatePrivateImage for any item whose baop is still
                    // null when it is bound.
                    vm.CreatePrivateImage();
                    page.add(vm);
                }
            }

        }

        // The page that reads the last file is the last one.
        final boolean lastPage = (pageIndex + 1) * ITEM_PER_PAGE >= phlays.length;
        // When detached, nothing is posted and the page is dropped.
        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // start is read on the UI thread just before addAll, so the inserted range
                        // matches the list the adapter sees.
                        final int start = videos.size();
                        final int end = start + page.size();
                        videos.addAll(page);
                        Log.d(TAG, "notifyItemRangeInserted(" + start + "," + end +  ") - videos count:" + videos.size());
                        if (end - start != 0)
                            adapter.notifyItemRangeInserted(start, end - start);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // The paging flags change only here, after the items are added, so the next
                    // scroll check sees the new item count.
                    isLastPage = lastPage;
                    isLoading = false;


                }
            });

        }
    }

    public void loadVideos(UserProfile userProfile, Runner.RunnerListener listener) {
        if(userProfile != null) {
            // A null profile keeps any user set by an earlier call.
            userModel = Utils.toUserModel(userProfile);
        }
        Runner.run(new Runnable() {
            @Override
            public void run() {
                // Loads the page for the current pageIndex, which is 0 after construction or
                // clearVideos, and passes the listener to Runner.
                synchronized(videos) {

                    loadLocalVideo();
                }
            }
        }, listener);
    }

    public void clearVideos()
    {
        // The list and paging state reset at once, while the recycled-pool clear and the notify
        // wait for the UI thread; getActivity must be non-null when this is called.
        if(videos != null){
            videos.clear();
            pageIndex=0;
            isLastPage = false;
            isLoading = false;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                            recyclerView.getRecycledViewPool().clear();
                            adapter.notifyDataSetChanged();
                }
            });

        }

    }

}
