/*
 * Shows the download packs of one category in a four-column grid. onCreate reads the category
 * label and id from the launching intent, sets up the header, API client and grid, and finds the
 * loading overlay. onStart shows the overlay and calls loadItems. loadItems fetches the package
 * list for the category on a new thread, converts it to pack models, and hands them to
 * ItemsAdapter on the UI thread. Tapping a pack opens DownloadPackDetailActivity with that pack's
 * category and identity in the intent extras, but only when SocialUtils.checkIfHasNework returns
 * true.
 */
package com.britelio.social.activities.downloads;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britelio.Analytics;
import com.britelio.R;
import com.britelio.SEM;
import com.britelio.social.PrefsUtils;
import com.britelio.social.SocialUtils;
import com.britelio.social.client.ApiClient;
import com.britelio.social.client.api.DownloadPacksApi;
import com.britelio.social.client.models.DownloadPackModel;
import com.britelio.social.client.requests.PicturePacksRequest;
import com.britelio.social.client.responses.PicturesPacksResponse;
import com.britelio.utils.Utils;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import io.swagger.client.model.PackageItem;

import java.io.IOException;
import java.util.List;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The three EXTRA_ keys are read from this screen's own intent and reused when the click handler
 * builds the intent for the detail screen, so both screens must agree on them.
 */
public class DownloadsCategoryActivity extends BaseDownloadPackActivity {
    public static final String EXTRA_CATEGORY_ID = "_cat_id_";
    public static final String EXTRA_CATEGORY_LABEL = "_cat_label_";
    public static final String EXTRA_CATEGORY_COLOR = "_cat_color_";

    private  PrefsUtils prefs;
    private TextView textViewLabel;
    private Toolbar toolbar;
    private RecyclerView recycler;
    private ItemsAdapter adapter;
    private String categoryLabel;
    private String categoryColor;
    /**
     * Holds -1 when the intent carries no category id, and that value is still passed to
     * getPackageList unchanged.
     */
    private int categoryId;
    private DownloadPacksApi api;
    private ImageButton buttonSearch;

    private AVLoadingIndicatorView indicatorView;
    private RelativeLayout indicatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloads_category);

        super.settingActualActivity(this);
        // The click handler sets this same "previousActivity" extra to "DownloadsCategoryActivity"
        // for the screen it opens.
        super.settingPreviousActivity(getIntent().getStringExtra("previousActivity"));
        super.initToolBar();
        textViewLabel = (TextView) findViewById(R.id.textViewHeaderLabel);
        textViewLabel.setTypeface(SEM.appFont);
        // The action bar title is blanked, so the category name appears only in textViewLabel.
        getSupportActionBar().setTitle("");

        api = ApiClient.getInstance().createDownloadPacksApi();
        prefs = new PrefsUtils(this);

        recycler = (RecyclerView) findViewById(R.id.recycler);
        // Four columns: a list of 10 packs fills two full rows and a third row with two items.
        recycler.setLayoutManager(new GridLayoutManager(this, 4));
        // Tells RecyclerView that adapter changes never resize the grid itself, so it can skip a
        // layout pass on updates.
        recycler.setHasFixedSize(true);

        categoryLabel = getIntent().getStringExtra(EXTRA_CATEGORY_LABEL);
        categoryColor = getIntent().getStringExtra(EXTRA_CATEGORY_COLOR);
        categoryId = getIntent().getIntExtra(EXTRA_CATEGORY_ID, -1);

        // A null or empty label hides the header with GONE, which removes it from the layout
        // instead of leaving a blank gap.
        if (!TextUtils.isEmpty(categoryLabel)) {
            textViewLabel.setText(categoryLabel);
            textViewLabel.setVisibility(View.VISIBLE);
        } else {
            textViewLabel.setVisibility(View.GONE);
        }

        Analytics.sendScreenHit("Pictures packs category '%1$s' Screen", categoryLabel);
        // These views are found here because onStart, which runs after onCreate, calls
        // updateShowLoading straight away and needs them.
        indicatorView = (AVLoadingIndicatorView) findViewById(R.id.indicatorView);
        indicatorLayout = (RelativeLayout)findViewById(R.id.indicatorLayout);
    }

    /**
     * Toggles the overlay and the animated indicator together. Every call site wraps it in
     * runOnUiThread because it touches views.
     */
    private void updateShowLoading(boolean showLoading){
        if(showLoading){
            indicatorLayout.setVisibility(View.VISIBLE);
            indicatorView.setVisibility(View.VISIBLE);
            indicatorView.show();
        } else{
            indicatorView.hide();
            indicatorLayout.setVisibility(View.GONE);
            indicatorView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart already runs on the UI thread, so runOnUiThread runs this at once and the
        // overlay is visible before loadItems starts its thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateShowLoading(true);
            }
        });
        // onStart runs each time the screen becomes visible, so returning from a detail screen
        // reloads the list behind a fresh overlay.
        loadItems();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        // Only the toolbar home button is handled here; any other id leaves result false and goes
        // to super.
        switch (item.getItemId()) {
            default:
                result = false;
                break;
            case android.R.id.home:
                supportFinishAfterTransition();
                result = true;
                break;
        }
        // A true result short-circuits, so super is not asked about the home button.
        return result || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            supportFinishAfterTransition();
        } else {
            finish();
        }
    }


    @Override
    protected void loadItems() {
        // The blocking network call runs on a new thread because Android forbids network access on
        // the main thread.
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<PackageItem> packageList = SEM.apiInstance.getPackageList(prefs.getUserSessionId(), 0, 1000,
                            categoryId);
                    // The API items are converted to DownloadPackModel, the type ItemsAdapter
                    // binds.
                    final List<DownloadPackModel> packModels = Utils.toPackModelList(packageList);
                    // The adapter is built once. Later loads only swap its list, and
                    // notifyDataSetChanged below makes the grid redraw.
                    if (adapter == null) {
                        adapter = new ItemsAdapter(packModels);
                    } else {
                        adapter.setItems(packModels);
                    }
                    // Attaching the adapter and hiding the overlay both touch views, so they are
                    // posted back to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            recycler.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            updateShowLoading(false);
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // A failed load also hides the overlay, and says so.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateShowLoading(false);
                            showErrorMessage();
                        }
                    });
                }
            }
        });
        th.start();
    }
    private void loadLastPicturePacks() {
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                PicturePacksRequest request = new PicturePacksRequest("last", 1000, categoryId,
                        prefs.getUserSessionId());

                final Call<PicturesPacksResponse> picturePacksCall = api.picturePackList(request);
                try {
                    Response<PicturesPacksResponse> response = picturePacksCall.execute();

                    if (response.isSuccessful() && response.body().list != null) {
                        if (adapter == null) {
                            adapter = new ItemsAdapter(response.body().list);
                        } else {
                            adapter.setItems(response.body().list);
                        }
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            recycler.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        th.start();
    }

    /**
     * Binds DownloadPackModel items to grid cells. setItems only replaces the list, so callers
     * must call notifyDataSetChanged afterwards.
     */
    public class ItemsAdapter extends RecyclerView.Adapter<ItemsAdapter.ViewHolder> {
        private List<DownloadPackModel> items;

        public ItemsAdapter(List<DownloadPackModel> items) {
            this.items = items;
        }

        public void setItems(List<DownloadPackModel> items) {
            this.items = items;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(DownloadsCategoryActivity.this)
                    .inflate(R.layout.download_pack_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // position comes from RecyclerView and is within 0..getItemCount()-1.
            final DownloadPackModel item = items.get(position);
            holder.title.setText(item.title.toUpperCase());
            // Holders are recycled, so the icon is reset to GONE first. Otherwise a cell reused
            // after a multimedia pack would keep its icon.
            holder.multimediaPackIcon.setVisibility(View.GONE);
            if(item.isMultimediaPack()) {
                holder.multimediaPackIcon.setVisibility(View.VISIBLE);
            }
            // Spaces in the preview URL are escaped before loading, so "my pack.png" becomes
            // "my%20pack.png". The image is then cropped to a circle.
            Picasso.with(DownloadsCategoryActivity.this).load(item.preview.replace(" ", "%20"))
                    .transform(new CropCircleTransformation()).into(holder.icon);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When the check returns false, the tap does nothing and shows no message.
                    if(SocialUtils.checkIfHasNework(DownloadsCategoryActivity.this)) {
                        Intent intent = new Intent(DownloadsCategoryActivity.this,
                                DownloadPackDetailActivity.class);
                        intent.putExtra(EXTRA_CATEGORY_ID, item.idCategory);
                        // The stored colour has no leading "#", so one is added: "FF8800" is sent
                        // as "#FF8800".
                        intent.putExtra(EXTRA_CATEGORY_COLOR, "#" + item.colorCategory);
                        intent.putExtra(EXTRA_CATEGORY_LABEL, item.nameCategory);
                        intent.putExtra("_cat_format_", item.aspectRatio);
                        intent.putExtra("_pack_title_", item.title);
                        intent.putExtra("_id_", item.id);
                        intent.putExtra("previousActivity", "DownloadsCategoryActivity");

                        startActivity(intent);
                    }
                }
            });


        }

        @Override
        public int getItemCount() {
            // Returns 0 while items is null, so the grid shows no cells instead of failing.
            return items == null ? 0 : items.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            protected ImageView icon;
            protected TextView title;
            protected ImageView multimediaPackIcon;


            /**
             * Views are looked up and the font is set once per holder, not on every bind.
             */
            public ViewHolder(View v) {
                super(v);

                icon = (ImageView) v.findViewById(R.id.imageViewPackIcon);
                title = (TextView) v.findViewById(R.id.textViewPackTitle);
                multimediaPackIcon = (ImageView)v.findViewById(R.id.imageViewMultimediaPack);

                title.setTypeface(SEM.appFont);
            }
        }
    }

    public class ItemsDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.right = 12;
        }
    }
}
