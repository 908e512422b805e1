/*
 * Lists the device's image albums so one can be picked for the gallery. A CursorLoader runs a
 * MediaStore query grouped by bucket, and the resulting cursor is kept in a field that the inner
 * adapter reads row by row. Tapping a row or the all button sets a result with the bucket id and
 * title, then finishes. showLoading and hideLoading swap the progress bar and list while the query
 * runs.
 */
package com.britelio;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.britelio.social.activities.BaseActivity;
import com.britelio.social.client.models.CommentModel;

public class GalleryAlbumsActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {


    public static final String EXTRA_ALBUM_ID = "_id_album_";
    public static final String EXTRA_ALBUM_TITLE = "_title_album_";
    /**
     * The adapter reads these columns by index: 0 is the bucket id, 1 the album name and 3 the
     * file path used for the thumbnail.
     */
    private static final String[] PROJECTION_ALBUMS = new String[]{
            MediaStore.Images.ImageColumns.BUCKET_ID,
            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Images.ImageColumns.DATE_TAKEN,
            MediaStore.Images.ImageColumns.DATA
    };
    private Cursor cursor;
    private ItemsAdapter adapter;
    private View buttonAll;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private Toolbar toolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_albums);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        buttonAll = findViewById(R.id.buttonAll);


        setSupportActionBar(toolbar);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            actionbar.setHomeAsUpIndicator(getDrawable(R.drawable.new_close_icon));
        else
            actionbar.setHomeAsUpIndicator(R.drawable.new_close_icon);
        actionbar.setTitle("");

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        adapter = new ItemsAdapter();
        recyclerView.setAdapter(adapter);


        buttonAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnBackToGallery(-1, getString(R.string.all_moments));
            }
        });

        // Loader id 0 with no arguments leads to onCreateLoader below, and results arrive in
        // onLoadFinished.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                supportFinishAfterTransition();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            finishAfterTransition();
        else
            finish();
    }


    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        showLoading();
        // the ")" / "(" in the selection turn it into a GROUP BY bucket query
        return new CursorLoader(
                this,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                PROJECTION_ALBUMS,
                MediaStore.Images.ImageColumns.MIME_TYPE + " = ?) GROUP BY 1,(2",
                new String[]{GalleryActivity.CONTENT_TYPE},
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " DESC"
        );
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
        // The loader owns this cursor, and the field only references it for the adapter.
        cursor = data;
        adapter.notifyDataSetChanged();
        hideLoading();
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
        // Clearing the field makes getItemCount return 0, so the list empties instead of reading a
        // released cursor.
        cursor = null;
        adapter.notifyDataSetChanged();
        hideLoading();
    }

    @Override
    protected void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void hideLoading() {
        progressBar.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * An albumId of -1 tells GalleryActivity to drop the bucket filter.
     */
    protected void returnBackToGallery(long albumId, String title) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_ALBUM_ID, albumId);
        intent.putExtra(EXTRA_ALBUM_TITLE, title);
        setResult(RESULT_OK, intent);
        finish();
    }

    public class ItemsAdapter extends RecyclerView.Adapter<ItemsAdapter.ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(GalleryAlbumsActivity.this).inflate(R.layout.gallery_album_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // Adapter positions map one-to-one onto cursor rows.
            cursor.moveToPosition(position);
            final String title = cursor.getString(1);
            final long _id = cursor.getLong(0);

            holder.title.setText(title);

            String url = cursor.getString(3);
            // The stored path is loaded as a file URI. DiskCacheStrategy.RESULT caches the cropped
            // result, and a placeholder is shown on failure.
            Glide.with(getApplicationContext())
                    .load("file:///" + url)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .error(R.drawable.image_placeholder)
                    .into(holder.image);

            // The listener captures this row's id and title, so a recycled holder gets fresh
            // values on each bind.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnBackToGallery(_id, title);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Before the load finishes, or after a reset, the list shows zero rows.
            return cursor == null ? 0 : cursor.getCount();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            protected TextView title;
            protected TextView labelCount;
            protected ImageView image;
            public CommentModel model;

            public ViewHolder(View v) {
                super(v);
                title = (TextView) v.findViewById(R.id.textViewName);
                labelCount = (TextView) v.findViewById(R.id.textViewCount);
                image = (ImageView) v.findViewById(R.id.imageView);
            }
        }
    }
}
