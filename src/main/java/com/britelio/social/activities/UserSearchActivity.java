/*
 * Lists users handed over in the intent as the result of a search, with the query as the toolbar
 * title. onCreate reads the query and the parcelable user list, and onStart attaches ItemsAdapter
 * only when that list exists, so the screen stays empty otherwise. Each row shows the user's name
 * and avatar, opens UserActivity for that user when the avatar is tapped, and offers a follow
 * button while the user is not yet followed.
 */
package com.britelio.social.activities;

import android.content.Intent;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelio.R;
import com.britelio.dialog.SignInRequiredDialog;
import com.britelio.social.PrefsUtils;
import com.britelio.social.SocialUtils;
import com.britelio.social.client.ApiClient;
import com.britelio.social.client.api.ServiceApi;
import com.britelio.social.client.models.UserModel;
import com.squareup.picasso.Picasso;

import java.util.List;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

public class UserSearchActivity extends BaseActivity {
    /**
     * Text shown as the toolbar title; no search is run with it here.
     */
    public static final String EXTRA_QUERY     = "_query_";
    /**
     * Parcelable list of UserModel; without it items stays null and no adapter is set.
     */
    public static final String EXTRA_USER_LIST = "_user_list_";

    private Toolbar toolbar;
    private String _query;
    private ServiceApi api;
    private PrefsUtils prefs;
    private RecyclerView recyclerView;
    private ItemsAdapter adapter;
    private List<UserModel> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_user_results);

        api = ApiClient.getInstance().createServiceApi();
        prefs = new PrefsUtils(this);
        recyclerView = findViewById(R.id.recyclerView);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        // The activity's getDrawable(int) exists from Lollipop; older versions pass the resource
        // id instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            actionbar.setHomeAsUpIndicator(getDrawable(R.drawable.new_left_arrow));
        else actionbar.setHomeAsUpIndicator(R.drawable.new_left_arrow);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        _query = getIntent().getStringExtra(EXTRA_QUERY);
        if (getIntent().hasExtra(EXTRA_USER_LIST)) {
            items = getIntent().getParcelableArrayListExtra(UserSearchActivity.EXTRA_USER_LIST);
        }

        actionbar.setTitle(_query);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, so coming back from a profile builds a fresh adapter over the same
        // items and rebinds rows with any isFollowed changes made in place.
        if (items != null) {
            adapter = new ItemsAdapter();
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                supportFinishAfterTransition();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // finishAfterTransition exists only from Lollipop, so older versions finish plainly; the
        // home button uses the support variant instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
             finishAfterTransition();
        else finish();
    }

    /**
     * An inner class, so it reads the activity's items and prefs directly and uses the activity as
     * the context for inflating and image loading.
     */
    public class ItemsAdapter extends RecyclerView.Adapter<ItemsAdapter.ViewHolderUser> {

        @Override
        public ViewHolderUser onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolderUser(LayoutInflater.from(UserSearchActivity.this).inflate(R.layout.friends_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolderUser holder, int position) {
            bindUserViewHolder(holder, position);
        }

        @Override
        public int getItemCount() {
            // Guarded against null, although onStart only creates the adapter when items is set.
            return items == null ? 0 : items.size();
        }

        private void bindUserViewHolder(final ViewHolderUser holder, int position) {
            final UserModel item = items.get(position);
            holder.name.setText(item.username);

            // The listener captures this row's item, so a recycled holder opens the user it
            // currently shows, not an earlier one.
            holder.profile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Intent intent = new Intent(getApplicationContext(), UserActivity.class);
                    // Only the id is passed, with no top flag, so the profile screen shows no
                    // trophy.
                    intent.putExtra(UserActivity.EXTRA_ID, item.id);
                    startActivity(intent);
                }
            });

            if (TextUtils.isEmpty(item.image))
                Picasso.with(UserSearchActivity.this).load(R.drawable.account_icon).transform(new CropCircleTransformation()).into(holder.profile);
            else {
                Picasso.with(UserSearchActivity.this).load(item.image).transform(new CropCircleTransformation()).placeholder(R.drawable.account_icon).into(holder.profile);
            }

            // Holders are reused, so the "followed" background, with no follow action, is reset on
            // every bind before the not-followed case replaces it.
            holder.buttonAdd.setBackgroundResource(R.drawable.social_add_friend_check);
            holder.buttonAdd.setOnClickListener(null);

            if(!item.isFollowed) {
                holder.buttonAdd.setBackgroundResource(R.drawable.social_add_friend_icon);

                holder.buttonAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if(prefs.isAnomymousUser()) {
                            SignInRequiredDialog dialog = new SignInRequiredDialog();
                            dialog.show(getSupportFragmentManager(), "");
                        } else {
                            SocialUtils.userFollow(UserSearchActivity.this, null, prefs.getUserSessionId(), item.id, new SocialUtils.OnSocialOperationCompletedListener() {
                                @Override
                                public void onSocialOperationCompleted(boolean success) {
                                    if(success) holder.buttonAdd.setBackgroundResource(R.drawable.social_add_friend_check);
                                }
                            });
                            // The model and icon switch to followed right away, before the server
                            // answers; the callback only sets the same background again on
                            // success. With isFollowed now true, the next bind of this row
                            // attaches no click listener.
                            item.isFollowed = true;
                            holder.buttonAdd.setBackgroundResource(R.drawable.social_add_friend_check);
                        }
                    }
                });
            }
        }

        /**
         * Holds the row views, looked up once when the holder is created so each bind reuses them.
         */
        public class ViewHolderUser extends RecyclerView.ViewHolder {
            protected ImageButton buttonAdd;
            protected TextView name;
            protected TextView location;
            protected ImageView profile;

            public ViewHolderUser(View v) {
                super(v);
                buttonAdd = v.findViewById(R.id.imageButtonAdd);
                name = v.findViewById(R.id.textViewName);
                location = v.findViewById(R.id.textViewLocation);
                profile = v.findViewById(R.id.imageViewProfile);
            }
        }
    }
}
