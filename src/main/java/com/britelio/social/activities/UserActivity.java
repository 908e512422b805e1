/*
 * Shows one user's profile screen: header and avatar images, name, video, view and like counts, a
 * follow button and a two-column grid of that user's videos. onCreate wires the views and
 * listeners, reads the user id from the intent and calls loadData. loadData fetches the profile on
 * a worker thread, fills the shared videos list and userModel, and posts showUserProfile back to
 * the UI thread. Pull-to-refresh empties the list and runs loadData again. The follow button acts
 * on userModel, and onActivityResult patches one grid row with the counts the video detail screen
 * sends back.
 */
package com.britelio.social.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.britelio.R;
import com.britelio.SEM;
import com.britelio.VideoItemsAdapter;
import com.britelio.dialog.SignInRequiredDialog;
import com.britelio.listeners.EndlessRecyclerOnScrollListener;
import com.britelio.social.CacheManager;
import com.britelio.social.PrefsUtils;
import com.britelio.social.SocialUtils;
import com.britelio.social.client.ApiClient;
import com.britelio.social.client.api.ServiceApi;
import com.britelio.social.client.models.UserModel;
import com.britelio.social.client.models.VideoModel;
import com.britelio.social.client.responses.UserProfileResponse;
import com.britelio.utils.Utils;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import io.swagger.client.model.UserProfile;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.picasso.transformations.BlurTransformation;
import jp.wasabeef.picasso.transformations.CropCircleTransformation;

public class UserActivity extends BaseActivity {
    /**
     * Intent extra holding the profile's user id as an int; it is read with -1 as the default when
     * absent.
     */
    public static final String EXTRA_ID  = "__id__";
    /**
     * Boolean intent extra; when true the trophy cup view is made visible, otherwise it keeps its
     * layout visibility.
     */
    public static final String EXTRA_TOP = "__top__";

    private static final int ITEM_PER_PAGE = 12;
    public boolean stopped = false;
    private int id;
    private Toolbar toolbar;
    private ServiceApi api;
    private PrefsUtils prefs;
    private ImageView imageViewHeader;
    private ImageView imageViewUser;
    private TextView textViewName;
    private Button buttonFollow;
    private TextView textViewPhlays;
    private TextView textViewViews;
    private TextView textViewLikes;
    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager layoutManager;
    private EndlessRecyclerOnScrollListener endlessScrollListener;
    /**
     * The profile on screen. It is null while loadData runs, which makes follow taps do nothing.
     * It is written on the worker thread and read on the UI thread.
     */
    private UserModel userModel;
    private SwipeRefreshLayout refreshLayout;
    private AVLoadingIndicatorView indicatorView;
    private RelativeLayout indicatorLayout;
    private boolean show_indicatorView = true;
    /**
     * The adapter holds this same list instance, so it is cleared and appended to in place rather
     * than replaced, and each change is followed by an adapter notify call.
     */
    private List<VideoModel> videos;
    private VideoItemsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stopped = false;
        setContentView(R.layout.activity_user);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setHomeAsUpIndicator(SocialUtils.getDrawable(this, R.drawable.new_left_arrow_white));
        actionbar.setTitle("");

        imageViewHeader = findViewById(R.id.imageViewHeader);
        imageViewUser = findViewById(R.id.imageViewUser);
        textViewName = findViewById(R.id.textViewName);
        buttonFollow = findViewById(R.id.buttonFollow);
        textViewPhlays = findViewById(R.id.textViewPhlays);
        textViewViews = findViewById(R.id.textViewViews);
        textViewLikes = findViewById(R.id.textViewLikes);
        recyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.refreshLayout);

        if (getIntent().getBooleanExtra(EXTRA_TOP,false))
            findViewById(R.id.trophyCup).setVisibility(View.VISIBLE);

        textViewName.setTypeface(SEM.appFont);
        textViewPhlays.setTypeface(SEM.appFont);
        textViewViews.setTypeface(SEM.appFont);
        textViewLikes.setTypeface(SEM.appFont);
        buttonFollow.setTypeface(SEM.appFont);

        // Two vertical columns; GAP_HANDLING_NONE keeps the manager from moving items between
        // spans to close gaps.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Emptying the list before reloading keeps the refetched videos from being added
                // after the old ones, and lets loadData insert from position 0 again.
                if (videos != null) {
                    videos.clear();
                    adapter.notifyDataSetChanged();
                }
                show_indicatorView = false;
                loadData();
            }
        });

        indicatorView = findViewById(R.id.indicatorView);
        indicatorLayout = findViewById(R.id.indicatorLayout);

        buttonFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Anonymous users get a sign-in prompt instead of a follow request. Before the
                // profile has loaded, its follow state is unknown and the tap does nothing.
                if(prefs.isAnomymousUser()) {
                    SignInRequiredDialog dialog = new SignInRequiredDialog();
                    dialog.show(getSupportFragmentManager(), "");
                } else if (UserActivity.this.userModel != null)
                        SocialUtils.userFollow(UserActivity.this, api, prefs.getUserSessionId(), id, new SocialUtils.OnSocialOperationCompletedListener() {
                    @Override
                    public void onSocialOperationCompleted(boolean success) {
                        // The button and isFollowed change only after the server reports success.
                        // The branch reads the old state, so a user who was followed now gets the
                        // "follow" look, and the flag is flipped last.
                        // A refresh may have dropped the profile meanwhile; it then shows the new
                        // state itself.
                        if(success && UserActivity.this.userModel != null) {
                            if(UserActivity.this.userModel.isFollowed) {
                                buttonFollow.setText(R.string.follow);
                                buttonFollow.setTextColor(ContextCompat.getColor(UserActivity.this, R.color.pure_white));
                                buttonFollow.setBackgroundResource(R.drawable.background_banner_button_details);
                                buttonFollow.setCompoundDrawablesRelativeWithIntrinsicBounds(getDrawable(R.drawable.plus_white), null, null, null);
                            }
                            else {
                                buttonFollow.setText(R.string.followed);
                                buttonFollow.setCompoundDrawablesRelativeWithIntrinsicBounds(null,null,null,null);
                                buttonFollow.setBackgroundResource(R.drawable.background_red_rounded);
                            }

                            UserActivity.this.userModel.isFollowed = !UserActivity.this.userModel.isFollowed;
                        }
                    }
                });
            }
        });

        api = ApiClient.getInstance().createServiceApi();
        prefs = new PrefsUtils(this);

        // A missing extra gives -1, which is still sent to the API as the user id and used in the
        // cache key.
        id = getIntent().getIntExtra(EXTRA_ID, -1);

        // setTransitionName exists only from Lollipop, hence the version check; the name is the
        // transition string with the id appended, so id 42 gives that string followed by "42".
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            imageViewUser.setTransitionName(getString(R.string.transition_image) + id);

        // The list and adapter must exist before loadData, because its UI callback adds to videos
        // and notifies adapter.
        videos = new ArrayList<>();
        adapter = new VideoItemsAdapter(this, layoutManager, videos);
        recyclerView.setAdapter(adapter);

        loadData();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Set when the screen leaves the foreground; onCreate resets it to false.
        stopped = true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes with the reverse shared-element transition where the platform supports it; the
        // toolbar home button also comes here.
        supportFinishAfterTransition();
    }

    private void showUserProfile(){
        textViewName.setText(userModel.username);

        // Counts of 1000 or more go through the thousands string divided by 1000; for example 1500
        // is passed as 1500 / 1000 to nk_phlays, while 999 goes unchanged to n_phlays. Views and
        // likes below follow the same rule.
        if (userModel.totalVideo >= 1000)
            textViewPhlays.setText(String.format(getString(R.string.nk_phlays), userModel.totalVideo / 1000));
        else textViewPhlays.setText(String.format(getString(R.string.n_phlays), userModel.totalVideo));

        if (userModel.views >= 1000)
            textViewViews.setText(String.format(getString(R.string.nk_views), userModel.views / 1000));
        else textViewViews.setText(String.format(getString(R.string.n_views), userModel.views));

        if (userModel.likes >= 1000)
            textViewLikes.setText(String.format(getString(R.string.nk_likes), userModel.likes / 1000));
        else textViewLikes.setText(String.format(getString(R.string.n_likes), userModel.likes));


        // With no image URL only the avatar gets the default drawable; the header image is left as
        // it is.
        if(TextUtils.isEmpty(userModel.image))
            Picasso.with(this).load(R.drawable.new_user_profile_image).transform(new CropCircleTransformation()).into(imageViewUser);
        else {
            Picasso.with(this).load(userModel.image).transform(new CropCircleTransformation()).placeholder(R.drawable.new_user_profile_image).into(imageViewUser);
            // The header reuses the avatar URL, blurred with radius 8 at sampling 1, with its own
            // placeholder while loading.
            Picasso.with(this).load(userModel.image).transform(new BlurTransformation(getApplicationContext(),8,1)).placeholder(R.drawable.top_phlayers_bkg).into(imageViewHeader);
        }

        // Only the followed look is applied here, with the label lowercased; a profile that is not
        // followed leaves the button as it is.
        if(userModel.isFollowed) {
            buttonFollow.setText(getString(R.string.followed).toLowerCase());
            buttonFollow.setCompoundDrawablesRelativeWithIntrinsicBounds(null,null,null,null);
            buttonFollow.setBackgroundResource(R.drawable.background_red_rounded);
        }

        // Called once the profile is bound, so a postponed entry transition starts with the avatar
        // and text in place.
        supportStartPostponedEnterTransition();
    }

    /**
     * Fetches the profile on a worker thread. When offline, it falls back to the profile cached
     * under this user's key, "userprofile_" and the id; that path shows only the profile fields
     * and adds no videos. "userprofile" alone stays the signed-in user's own profile.
     */
    private void loadData() {
        // Cleared first so the follow button ignores taps until a fresh profile arrives.
        userModel = null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Offline with no cached entry for this id, the thread ends without touching the
                // UI.
                if (SEM.isNetworkAvailable()) {
                    try {
                        final UserProfile userProfile =
                                SEM.apiInstance.getUserProfile(id, prefs.getUserSessionId());

                        // The conversion runs on the worker thread, so only view work is posted to
                        // the UI thread.
                        userModel = Utils.toUserModel(userProfile);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The videos are added only when the response has a video list;
                                // the spinner is stopped and the profile shown in any case.
                                if(userProfile.getVideos() != null) {
                                    videos.addAll(Utils.toVideoModelList(userProfile.getVideos()));
                                    // The range 0 to size is right because the list is empty at
                                    // this point: new in onCreate, cleared in onRefresh. For
                                    // example 12 returned videos are reported as 12 items inserted
                                    // at 0.
                                    adapter.notifyItemRangeInserted(0, videos.size());
                                }
                                refreshLayout.setRefreshing(false);
                                showUserProfile();
                            }
                        });

                        // The profile is cached in the one shape that every profile reader
                        // reads back.
                        Gson gson = new GsonBuilder().create();
                        String json = gson.toJson(userProfile);
                        // This write runs after the UI post, so an exception here also reaches the
                        // catch below and shows the error message after the profile is already on
                        // screen.
                        CacheManager.saveResponse(json, "userprofile_" + id);
                    } catch (Exception ex) {
                        // Any failure in the fetch, the conversion or the cache write ends here;
                        // showErrorMessage is posted because it touches views.
                        ex.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showErrorMessage();
                            }
                        });
                    }
                }else if (CacheManager.isCached("userprofile_" + id)){
                    // The cached JSON is read back into the same UserProfile type the online path
                    // saved. This path does not stop the refresh spinner.
                    UserProfile cached = CacheManager.readCache("userprofile_" + id, UserProfile.class);
                    userModel = Utils.toUserModel(cached);

                    try {
                            UserActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showUserProfile();
                                }
                            });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The video detail screen returns the "videomodel" extra. The matching
        // item by id gets its like and comment counts updated, and the adapter redraws that one
        // row only when something changed.
        if (requestCode == VideoItemsAdapter.REQUEST_VIDEO_DETAIL && data != null) {
            VideoModel model = data.getParcelableExtra("videomodel");

            if (model == null)
                return;

            // Counts along the loop so the adapter can be told the exact row that changed.
            int position = 0;
            for (VideoModel m : videos) {
                if (m.id == model.id) {
                    // Only likes, hasLiked and the comment count trigger a redraw; shares is
                    // copied along with them, but a change in shares alone is ignored. For example
                    // the item at index 3 with 5 comments coming back with 6 is updated and row 3
                    // is redrawn.
                    if (!m.likes.equals(model.likes) || m.hasLiked != model.hasLiked || m.numberOfComments != model.numberOfComments) {
                        m.likes = model.likes;
                        m.hasLiked = model.hasLiked;
                        m.numberOfComments = model.numberOfComments;
                        m.shares = model.shares;

                        adapter.notifyItemChanged(position);
                    }
                    // Ids are taken as unique: the first match ends the search, and an id not in
                    // the list changes nothing.
                    break;
                }
                position++;
            }
        }
    }
}
