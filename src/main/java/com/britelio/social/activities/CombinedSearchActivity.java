/*
 * Shows the results of one search query as a single list: up to five users, then up to five tags,
 * each section led by a header whose button opens the full results for that section. Each time the
 * screen starts with a network connection, loadData runs the search on a background thread and
 * converts the response into app models. Back on the UI thread it replaces items, sets the
 * hasUsers, hasTags and hasVideos flags, and builds viewTypes, the per-position type array the
 * adapter reads. The adapter's item count, view types and row index arithmetic all assume that
 * items, the flags and viewTypes agree, so they must change together. Rows open a user profile or
 * a tag-filtered video search, or follow a user.
 */
package com.britelio.social.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britelio.R;
import com.britelio.SEM;
import com.britelio.dialog.SignInRequiredDialog;
import com.britelio.social.PrefsUtils;
import com.britelio.social.SocialUtils;
import com.britelio.social.client.models.TagModel;
import com.britelio.social.client.models.UserModel;
import com.britelio.social.client.responses.CombinedSearchResponse;
import com.britelio.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

/**
 * Relies on the inherited showLoading, hideLoading and showErrorMessage around each load.
 */
public class CombinedSearchActivity extends BaseActivity {


    /**
     * Cap on rows per section. With 8 users returned, only the first 5 rows are listed, while the
     * header button still passes all 8 on.
     */
    private static final int MAX_ITEMS_COUNT = 5;

    /**
     * Returns the user list size clamped to MAX_ITEMS_COUNT, or 0 when the list is null: 3 gives
     * 3, 12 gives 5. It dereferences items, so it may only run after a load has set items.
     */
    public int getUsersCount() {
        int count = items.users == null ? 0 : items.users.size();
        return count > MAX_ITEMS_COUNT ? MAX_ITEMS_COUNT : count;
    }

    /**
     * Same clamp for tags: 4 gives 4, 9 gives 5.
     */
    public int getTagsCount() {
        int count = items.tags == null ? 0 : items.tags.size();
        return count > MAX_ITEMS_COUNT ? MAX_ITEMS_COUNT : count;
    }

    /**
     * Same clamp for videos. Its result only counts when hasVideos is true, and loadData always
     * sets hasVideos to false.
     */
    public int getVideosCount() {
        int count = items.videos == null ? 0 : items.videos.size();
        return count > MAX_ITEMS_COUNT ? MAX_ITEMS_COUNT : count;
    }

    /**
     * Intent extra key under which the query arrives here and is passed on to the user and tag
     * search screens.
     */
    public static final String EXTRA_QUERY_STRING = "_query_";
    /**
     * Maps flat list positions to rows: the users header at 0 and user rows after it, then the
     * tags header and tag rows. The type at each position comes from viewTypes.
     */
    public class ItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


        /**
         * Header row of a section. Its button's listener is set on each bind, not here.
         */
        public class ViewHolderHeader extends RecyclerView.ViewHolder {
            protected TextView label;
            protected Button button;

            public ViewHolderHeader(View v) {
                super(v);
                label = (TextView) v.findViewById(R.id.textViewLabel);
                button = (Button) v.findViewById(R.id.buttonAll);
                label.setTypeface(SEM.appFont);
            }

        }

        /**
         * Row for one tag. infoWindowPopup is the container that takes the tap.
         */
        public class ViewHolderTag extends RecyclerView.ViewHolder{
            protected TextView label;
            protected LinearLayout infoWindowPopup;
            public ViewHolderTag(View v) {
                super(v);
                label = (TextView) v.findViewById(R.id.textViewTag);
                infoWindowPopup = (LinearLayout) v.findViewById(R.id.linear_tag_item);

            }

        }

        /**
         * Holds the views of one user row. The click handling that is used is attached in
         * bindUserViewHolder.
         */
        public class ViewHolderUser extends RecyclerView.ViewHolder implements View.OnClickListener {


            protected ImageButton buttonAdd;
            protected TextView name;
            protected TextView location;
            protected ImageView profile;

            public ViewHolderUser(final View v) {
                super(v);
                buttonAdd = (ImageButton) v.findViewById(R.id.imageButtonAdd);
                name = (TextView) v.findViewById(R.id.textViewName);
                location = (TextView) v.findViewById(R.id.textViewLocation);
                profile = (ImageView) v.findViewById(R.id.imageViewProfile);
            }


            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.imageViewProfile) {

                } else if (view.getId() == R.id.textViewName) {

                }
            }
        }

        /**
         * These ids are written into viewTypes by loadData and switched on below. The video ids
         * never reach viewTypes while hasVideos stays false.
         */
        public static final int VIEW_TYPE_USERS_HEADER = 0;
        public static final int VIEW_TYPE_USERS = 1;
        public static final int VIEW_TYPE_TAGS_HEADER = 2;
        public static final int VIEW_TYPE_TAGS = 3;
        public static final int VIEW_TYPE_VIDEOS_HEADER = 4;
        public static final int VIEW_TYPE_VIDEOS = 5;

        @Override
        public int getItemViewType(int position) {
            // Position must be below viewTypes.length, which matches getItemCount because both use
            // the same counts and flags.
            final int viewType = viewTypes[position];
            return viewType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            // Only the four user and tag types have a case here. Video types do not occur in
            // viewTypes.
            RecyclerView.ViewHolder viewHolder = null;

            switch (viewType){
                case VIEW_TYPE_USERS_HEADER:
                    viewHolder = new ViewHolderHeader(LayoutInflater.from(CombinedSearchActivity.this).inflate(R.layout.combined_search_users_header, parent, false));
                    break;
                case VIEW_TYPE_USERS:
                    viewHolder = new ViewHolderUser(LayoutInflater.from(CombinedSearchActivity.this).inflate(R.layout.friends_list_item, parent, false));
                    break;
                case VIEW_TYPE_TAGS_HEADER:
                    viewHolder = new ViewHolderHeader(LayoutInflater.from(CombinedSearchActivity.this).inflate(R.layout.combined_search_tag_header, parent, false));
                    break;
                case VIEW_TYPE_TAGS:
                    viewHolder = new ViewHolderTag(LayoutInflater.from(CombinedSearchActivity.this).inflate(R.layout.tranding_tags_list_item, parent, false));
                    break;
            }

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final int viewType = getItemViewType(position);
            switch (viewType){
                case VIEW_TYPE_USERS_HEADER:
                    final ViewHolderHeader uheader = (ViewHolderHeader) holder;
                    // The listener is set on every bind and reads _query and items.users when
                    // tapped, so it sees the latest result.
                    uheader.button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {

                            Intent intent = new Intent(CombinedSearchActivity.this, UserSearchActivity.class);

                            intent.putExtra(EXTRA_QUERY_STRING, CombinedSearchActivity.this._query);
                            // Passes the whole user list, not just the five rows shown here.
                            intent.putParcelableArrayListExtra("_user_list_", (ArrayList) items.users);

                            // With FLAG_ACTIVITY_NO_HISTORY, the opened screen is not kept in the
                            // back stack once the user leaves it.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                            startActivity(intent);
                        }

                    });
                    break;
                case VIEW_TYPE_USERS:
                    bindUserViewHolder((ViewHolderUser)holder, position);
                    break;
                case VIEW_TYPE_TAGS_HEADER:
                    final ViewHolderHeader theader = (ViewHolderHeader) holder;
                    theader.button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {

                            Intent intent = new Intent(CombinedSearchActivity.this, TagSearchActivity.class);

                            intent.putExtra(EXTRA_QUERY_STRING, CombinedSearchActivity.this._query);
                            // Passes the whole tag list, as the users header does for users.
                            intent.putParcelableArrayListExtra("_tag_list_", (ArrayList) items.tags);

                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                            startActivity(intent);
                        }
                    });
                    break;
                case VIEW_TYPE_TAGS:
                    bindTagViewHolder((ViewHolderTag)holder, position);
                    break;
                case VIEW_TYPE_VIDEOS_HEADER:
                    break;
                case VIEW_TYPE_VIDEOS:
                    break;
            }

        }

        @Override
        public int getItemCount() {

            // Each shown section adds one header plus its clamped rows. With 7 users and 2 tags
            // this gives (5+1)+(2+1)=9. It uses the same formula as the viewTypes length in
            // loadData.
            return (hasUsers ? getUsersCount() + 1 : 0) + (hasTags ? getTagsCount() + 1 : 0) + (hasVideos ? getVideosCount() + 1 : 0);
        }

        private void bindTagViewHolder(final ViewHolderTag holder, final int position) {


            // Subtracts the users section (its header plus rows) when present, then the tags
            // header. With 5 users, position 7 gives 7-6-1=0, the first tag. With no users,
            // position 1 also gives 0.
            final TagModel item = items.tags.get(position - (hasUsers ? getUsersCount() + 1 : 0) - 1);
            holder.label.setText(item.name);
            // The color is stored without '#', and Color.parseColor needs it, e.g. "#RRGGBB". A
            // string it cannot parse makes it throw IllegalArgumentException.
            if (!TextUtils.isEmpty(item.color)) {
                 holder.itemView.setBackgroundColor(Color.parseColor("#" + item.color));
            }


            holder.infoWindowPopup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a video search filtered by this tag, passing the tag id, its name as
                    // the label, a flag marking a tag query, and the tag's msg.
                    Intent intent = new Intent(CombinedSearchActivity.this, VideoSearchActivity.class);
                    intent.putExtra("_query_id_", item.id);
                    intent.putExtra("_query_label_", "" + item.name);
                    intent.putExtra("_query_tag_", true);
                    intent.putExtra("_msg_tag_", item.msg);
                    startActivity(intent);

                }
            });

        }

        private void bindUserViewHolder(final ViewHolderUser holder, final int position) {
            // Users come right after their header at position 0, so position 1 maps to index 0.
            final UserModel item = items.users.get(position - 1);


            holder.name.setText(item.username);
            holder.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // The name and the profile image both open the same user screen, keyed by the
                    // user id.
                    Intent _userInfo = new Intent(getApplicationContext(), UserActivity.class);
                    _userInfo.putExtra("__id__", item.id);

                    startActivity(_userInfo);
                }
            });

            holder.profile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    Intent _userInfo = new Intent(getApplicationContext(), UserActivity.class);
                    _userInfo.putExtra("__id__", item.id);

                    startActivity(_userInfo);
                }
            });

            // Without an image URL the default account icon is shown. Otherwise the URL loads with
            // that icon as a placeholder. Both images are cropped to a circle.
            if (TextUtils.isEmpty(item.image)) {
                Picasso.with(CombinedSearchActivity.this).load(R.drawable.account_icon).transform(new CropCircleTransformation()).into(holder.profile);
            } else {

                Picasso.with(CombinedSearchActivity.this).load(item.image).transform(new CropCircleTransformation()).placeholder(R.drawable.account_icon).into(holder.profile);
            }


            // The followed icon, with no follow action, is set first so that a recycled row starts
            // from the followed state. It is then replaced only for users who are not followed yet.
            holder.buttonAdd.setImageResource(R.drawable.social_add_friend_check);
            holder.buttonAdd.setOnClickListener(null);
            if (!item.isFollowed) {
                holder.buttonAdd.setImageResource(R.drawable.social_add_friend_icon);
                holder.buttonAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {

                        // Anonymous users get the sign-in dialog, and no follow request is sent.
                        boolean anon = prefs.isAnomymousUser();
                        if (anon) {
                            SignInRequiredDialog dlg = new SignInRequiredDialog();
                            dlg.show(getSupportFragmentManager(), "");
                            return;
                        }
                        // Sends the follow with the session id. The callback sets the followed
                        // icon again if the request succeeds.
                        SocialUtils.userFollow(CombinedSearchActivity.this, null, prefs.getUserSessionId(), item.id, new SocialUtils.OnSocialOperationCompletedListener() {
                            @Override
                            public void onSocialOperationCompleted(boolean success) {
                                if (success) {
                                    holder.buttonAdd.setImageResource(R.drawable.social_add_friend_check);
                                }
                            }
                        });
                        // The model and icon change right away, before the request completes. A
                        // later bind of this row then takes the followed branch and attaches no
                        // listener.
                        item.isFollowed = true;
                        holder.buttonAdd.setImageResource(R.drawable.social_add_friend_check);
                    }
                });
            }
        }
    }

    /**
     * Gives each item it decorates a right offset of 12 raw pixels, not dp.
     */
    public class CategoryVideosItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state){
            outRect.right = 12;
        }
    }

    /**
     * Supplies the anonymous flag and session id used by the search and by follow.
     */
    private PrefsUtils prefs;

    private RecyclerView recyclerView;
    private CategoryVideosItemDecoration catVideosDecoration;

    private Toolbar toolbar;

    /**
     * Latest search result. It is null until the first load completes, and it is replaced whole on
     * each load.
     */
    private CombinedSearchResponse items;
    /**
     * One view type per list position, rebuilt on each successful load.
     */
    private int[] viewTypes;
    private ItemsAdapter adapter;
    /**
     * The flags are true only when a section has at least one item. loadData clears them at the
     * start of each load, so the list counts 0 rows while loading.
     */
    private boolean hasTags;
    private boolean hasUsers;
    private boolean hasVideos;
    private int playPosition;

    /**
     * Query from the launching intent. It serves as the toolbar title and the search text, and is
     * passed to the section screens.
     */
    private String _query;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_combined);
        prefs = new PrefsUtils(this);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        // Context.getDrawable(int) exists from Lollipop on. Older versions use the overload that
        // takes the resource id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionbar.setHomeAsUpIndicator(getDrawable(R.drawable.new_left_arrow));
        } else {
            actionbar.setHomeAsUpIndicator(R.drawable.new_left_arrow);
        }



        final LinearLayoutManager layout = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layout);
        // Declares that the RecyclerView's own size does not depend on the adapter's content.
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        catVideosDecoration = new CategoryVideosItemDecoration();
        // Read once here. Every load started from onStart reuses it.
        _query = getIntent().getStringExtra(EXTRA_QUERY_STRING);
        actionbar.setTitle(_query);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs whenever the screen becomes visible again, so coming back from another
        // screen repeats the search. Without a network, only the error dialog is shown.
        if (SEM.getInstance().isNetworkAvailable()){
            loadData();
        } else {
            SocialUtils.createAlertDialogNetworkError(this).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The toolbar's up arrow ends the screen the same way as the back key.
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // On Lollipop and later, supportFinishAfterTransition plays the exit transition before
        // finishing. Older versions just finish.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            supportFinishAfterTransition();
        } else {
            finish();
        }
    }

    private void loadData() {
        // Clearing the flags and notifying first makes getItemCount return 0, so the old rows
        // disappear during the request.
        showLoading();
        hasUsers = false;
        hasVideos = false;
        hasTags = false;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // The network call runs off the UI thread. Every change to views and adapter state is
        // posted back with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Sends the query and session id. Utils then converts each returned list into
                    // the app's model types.
                    io.swagger.client.model.CombinedSearchResponse response = SEM.apiInstance.combinedSearch(_query, prefs.getUserSessionId());
                    // items is replaced, not updated in place. The counts and viewTypes below are
                    // all derived from this new response, on the UI thread that binds them.
                    final com.britelio.social.client.responses.CombinedSearchResponse found = new com.britelio.social.client.responses.CombinedSearchResponse();
                    found.tags = Utils.toTagModelList(response.getTags());
                    found.videos = Utils.toVideoModelList(response.getVideos());
                    found.users = Utils.toUserModelList(response.getUsers());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                    CombinedSearchActivity.this.items = found;

                    // Each section shows only when its list is non-null and non-empty, so an empty
                    // section gets no header either.
                    hasUsers = items.users != null && items.users.size() > 0;
                    // videos are not shown in the combined results
                    hasVideos = false;
                    hasTags = items.tags != null && items.tags.size() > 0;

                    // With 2 users and 7 tags the length is (2+1)+(5+1)=9, equal to what
                    // getItemCount returns.
                    viewTypes = new int[(hasUsers ? getUsersCount() + 1 : 0) + (hasTags ? getTagsCount() + 1 : 0) + (hasVideos ? getVideosCount() + 1 : 0)];

                    final int usersCount = getUsersCount();
                    final int tagsCount = getTagsCount();
                    final int videosCount = getVideosCount();

                    // index walks through the sections in order. With 2 users and 3 tags the array
                    // becomes 0,1,1,2,3,3,3.
                    int index = 0;
                    if (hasUsers) {
                        viewTypes[index] = ItemsAdapter.VIEW_TYPE_USERS_HEADER;
                        index++;
                        // Arrays.fill's end index is exclusive, so it fills exactly usersCount
                        // entries after the header.
                        Arrays.fill(viewTypes, index, index + usersCount, ItemsAdapter.VIEW_TYPE_USERS);
                        index += usersCount;
                    }

                    if (hasTags) {
                        viewTypes[index] = ItemsAdapter.VIEW_TYPE_TAGS_HEADER;
                        index++;
                        Arrays.fill(viewTypes, index, index + tagsCount, ItemsAdapter.VIEW_TYPE_TAGS);
                        index += tagsCount;
                    }

                    if (hasVideos) {
                        viewTypes[index] = ItemsAdapter.VIEW_TYPE_VIDEOS_HEADER;
                        index++;
                        Arrays.fill(viewTypes, index, index + videosCount, ItemsAdapter.VIEW_TYPE_VIDEOS);
                    }

                            hideLoading();

                            // The adapter is created only after the first result, so it is never
                            // asked for rows before items exists.
                            if (adapter == null) {
                                adapter = new ItemsAdapter();
                                recyclerView.setAdapter(adapter);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });

                } catch (Exception ex) {
                    ex.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            showErrorMessage();
                        }
                    });
                }
            }
        }).start();
    }
}
