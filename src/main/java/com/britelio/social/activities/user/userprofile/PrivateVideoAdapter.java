/*
 * Shows locally stored private videos, marked with id -1, as image tiles in a grid, and opens
 * VideoDetailActivity when a tile is tapped. When an item has no baop yet, onBindViewHolder shows
 * a placeholder, runs CreatePrivateImage through Runner, and passes the item to setItemInHolder on
 * the UI thread. Items that already have baop are bound at once. setItemInHolder either hides the
 * tile or applies its ratio, loads baop's bytes with Glide and sets the click handler. The adapter
 * uses the caller's list directly, so the owning tab adds the items and sends the notify calls.
 */
package com.britelio.social.activities.user.userprofile;

import android.app.Activity;
import android.content.Intent;
import android.os.StrictMode;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.britelio.R;
import com.britelio.searchengine.googleimages.ui.views.HeightImageView;
import com.britelio.social.activities.VideoDetailActivity;
import com.britelio.social.activities.user.PrivateView;
import com.britelio.social.client.models.VideoModel;
import com.britelio.utils.Runner;

import java.util.List;

public class PrivateVideoAdapter extends RecyclerView.Adapter<PrivateVideoAdapter.ViewHolder> {
    /**
     * Request code for VideoDetailActivity. The result goes to the hosting activity's
     * onActivityResult, because _context starts the activity.
     */
    public static final int REQUEST_VIDEO_DETAIL = 5000;

    private List<VideoModel> _videos;

    private Activity _context;
    private final String TAG = "PrivateVideoAdapter";



    public PrivateVideoAdapter(Activity context, List<VideoModel> videos) {
        // Lifts StrictMode restrictions on the calling thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        this._videos = videos;
        this._context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(_context).inflate(R.layout.user_profiler_list_item_new, null);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Only items with id -1, the marker PrivateVideoTab gives local files, are bound here;
        // this method does not touch any other item.
        final VideoModel item = _videos.get(position);
        Log.d(TAG, "item POSITION: " + position+" on " + _videos.size()+" videos");
        if(item.id == -1) {
            if (item.baop == null) {
                // The placeholder shows while CreatePrivateImage runs for this item.
                Glide.with(_context).load(R.drawable.image_placeholder).fitCenter().diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder.image);
                Runner.run(new Runnable() {
                    @Override
                    public void run() {
                        item.CreatePrivateImage();
                    }
                }, new Runner.RunnerListener() {
                    @Override
                    public void completed() {
                        Log.d(TAG, "completed " + item.filePath);
                        // Glide and view changes are posted to the UI thread, and only while the
                        // holder still shows this item; a recycled one shows its own on its bind.
                        _context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (holder.getAdapterPosition() == position) {
                                    setItemInHolder(item, holder);
                                }
                            }
                        });
                    }
                });
            }
            else {
                setItemInHolder(item, holder);
            }
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (_videos == null) ? 0 : _videos.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public HeightImageView image;
        public PrivateView privateView;

        public ViewHolder(View v) {
            super(v);
            image = (HeightImageView) v.findViewById(R.id.imageView);
            privateView = (PrivateView) v.findViewById(R.id.privateView);
        }
    }

    private void setItemInHolder(final VideoModel item, final ViewHolder holder) {
        try {
            // A zero ratio or a missing baop hides both the image and its RelativeLayout parent,
            // so the tile takes no space in the staggered grid.
            if(item.ratio == 0 || item.baop == null)
            {
                Log.d(TAG, "RATIO ZERO");
                holder.image.setVisibility(View.GONE);
                ((RelativeLayout)holder.image.getParent()).setVisibility(View.GONE);
                holder.image.requestLayout();
            }
            else {
                // The ratio is applied and a layout requested before the image loads. A recycled
                // holder hidden for an earlier item is shown again.
                holder.image.setVisibility(View.VISIBLE);
                ((RelativeLayout)holder.image.getParent()).setVisibility(View.VISIBLE);
                // The ratio is set before the image loads. A recycled holder that was hidden for
                // an earlier item is made visible again just above.
                holder.image.setRatio(item.ratio);
                holder.image.requestLayout();
                // The image is decoded from baop's bytes in memory, not read from filePath.
                Glide.with(_context).load(item.baop.toByteArray()).fitCenter().diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder.image);
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(_context, VideoDetailActivity.class);
                        // The whole VideoModel goes into the extra, which the putExtra overload
                        // requires to be Parcelable or Serializable.
                        intent.putExtra("_video_model_", item);
                        _context.startActivityForResult(intent, REQUEST_VIDEO_DETAIL);
                    }
                });
            }
        }
        catch (Exception ex)
        {
            // Any exception in binding, including a ClassCastException when the parent is not a
            // RelativeLayout, is printed, and the holder stays as far as binding had reached.
            ex.printStackTrace();
        }

    }
}
