/*
 * Lists top-ranked users. loadData fetches profiles on a new background thread through
 * SEM.apiInstance and converts them into the shared items field. It then posts to the UI thread to
 * attach or refresh a single adapter. The inner adapter shows each row's rank, name, view count
 * and circular avatar. Tapping a row opens UserActivity, with a shared-element image transition on
 * Lollipop and later. Failures on either thread are only printed.
 */
package com.britelio.social.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelio.R;
import com.britelio.SEM;
import com.britelio.social.PrefsUtils;
import com.britelio.social.SocialUtils;
import com.britelio.social.activities.UserActivity;
import com.britelio.social.client.models.TopPhlayerModel;
import com.britelio.utils.Utils;
import com.squareup.picasso.Picasso;

import io.swagger.client.model.UserProfile;

import java.util.List;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

public class TopPhlayersFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores the type; onCreate reads it back, so the value
     * survives when the fragment is rebuilt from its arguments.
     */
    private static final String ARG_TYPE = "_type_";

    private String type;
    private PrefsUtils prefs;

    public static TopPhlayersFragment newInstance(String type) {
        TopPhlayersFragment fragment = new TopPhlayersFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getArguments().getString(ARG_TYPE);
        prefs = new PrefsUtils(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.top_phlayers_fragment, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);

        // Each new view starts a fresh fetch; an adapter from an earlier load is reused.
        loadData(1);

        return view;
    }

    private void loadData(int page) {

        // The network call runs on a plain thread off the UI thread, and nothing cancels it. The
        // isAdded check below covers the fragment being detached before the call finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<UserProfile> userProfiles = SEM.apiInstance.getTopPhlayers();

                    // items is written on this worker thread and read by the adapter on the UI
                    // thread once the posted runnable runs.
                    items = Utils.toTopPhlayerModelList(userProfiles);
                    // If the fragment is detached, the new list stays in items but nothing is
                    // redrawn.
                    if (isAdded()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The adapter is created on the first successful load. Later
                                    // loads only notify it, once a recreated view's list has it.
                                    if (adapter == null) {
                                        adapter = new ItemsAdapter();

                                    }
                                    if (recyclerView.getAdapter() != adapter) {
                                        recyclerView.setAdapter(adapter);
                                    }

                                    adapter.notifyDataSetChanged();
                                } catch (Throwable t) {
                                    t.printStackTrace();
                                }
                            }
                        });
                    }


                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }).start();

    }

    private RecyclerView recyclerView;
    /**
     * Replaced by the worker thread and read by the adapter. It is null until the first load
     * succeeds, and getItemCount treats null as an empty list.
     */
    private List<TopPhlayerModel> items;

    /**
     * Created lazily on the UI thread and kept when the view is recreated.
     */
    public ItemsAdapter adapter;

    public class ItemsAdapter extends RecyclerView.Adapter<ItemsAdapter.ViewHolder> {

        public class ViewHolder extends RecyclerView.ViewHolder {
            protected TextView user;
            protected TextView views;
            protected ImageView image;
            protected TextView count;

            public ViewHolder(View v) {
                super(v);
                user = (TextView) v.findViewById(R.id.textViewName);
                views = (TextView) v.findViewById(R.id.textViewViews);
                image = (ImageView) v.findViewById(R.id.imageViewProfile);
                count = (TextView) v.findViewById(R.id.textViewCount);
                // Each holder sets the app font once; per-row styling happens in onBindViewHolder.
                count.setTypeface(SEM.appFont);
                user.setTypeface(SEM.appFont);
                views.setTypeface(SEM.appFont);

            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            return new ViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.top_phalyer_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            final TopPhlayerModel item = items.get(position);

            holder.user.setText(item.name);
            // Rank is the 1-based position, so the order of the server's list decides it: position
            // 0 shows 1.
            holder.count.setText("" + (position + 1));

            // Positions 0 to 2 (ranks 1 to 3) get red bold numbers, and the rest black normal.
            // Both branches set color and style because recycled holders keep the previous row's
            // look.
            if (position > 2) {
                holder.count.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                holder.count.setTypeface(holder.count.getTypeface(), Typeface.NORMAL);
            } else {
                holder.count.setTextColor(ContextCompat.getColor(getContext(), R.color.custom_red));
                holder.count.setTypeface(holder.count.getTypeface(), Typeface.BOLD);
            }

            // Counts above 1000 are divided by 1000 for the nk_views string; for example, 2500
            // passes 2500 / 1000. Exactly 1000 is not above the limit, so it uses n_views
            // unchanged.
            if (item.numViews > 1000) {
                holder.views.setText(String.format(getString(R.string.nk_views), item.numViews / 1000));
            } else {
                holder.views.setText(String.format(getString(R.string.n_views), item.numViews));
            }

            // A null or empty image URL falls back to the bundled account icon; both paths are
            // cropped to a circle.
            if (TextUtils.isEmpty(item.image)) {
                Picasso.with(getActivity()).load(R.drawable.account_icon).transform(new CropCircleTransformation()).into(holder.image);
            } else {
                Picasso.with(getActivity()).load(item.image).transform(new CropCircleTransformation()).into(holder.image);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Cleared on every bind so a recycled avatar does not keep the transition name set
                // when an earlier row was tapped.
                holder.image.setTransitionName(null);
            }


            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing happens on tap when the network check returns false.
                    if (SocialUtils.checkIfHasNework(getActivity())) {
                        Intent intent = new Intent(getActivity(), UserActivity.class);
                        // UserActivity receives the user id under "__id__" and a true "__top__"
                        // flag.
                        intent.putExtra("__id__", item.id);
                        intent.putExtra("__top__", true);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // The appended id makes the name unique per user, and the avatar is
                            // passed under that name as the transition's shared element.
                            holder.image.setTransitionName(getString(R.string.transition_image) + item.id);
                            startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), new Pair<View, String>(holder.image, getString(R.string.transition_image) + item.id)).toBundle());
                        } else
                            startActivity(intent);
                    }

                }
            });

        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }
    }
}
