/*
 * RecyclerView adapter that shows a list of bitmaps as circular thumbnails. Tapping a whole item
 * reports its current adapter position to an optional OnItemClicked listener.
 */
package com.britelio.camera.adapters;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.britelio.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ImagePreviewAdapter extends RecyclerView.Adapter<ImagePreviewAdapter.ImageViewHolder> {

    private List<Bitmap> images;

    /**
     * The caller's list itself is kept, so changes to it show only after a notify call.
     */
    public ImagePreviewAdapter(List<Bitmap> images) {
        this.images = images;
    }

    private OnItemClicked onItemClicked;

    public interface OnItemClicked {
        void onItemClick(int position);
    }

    public void setOnItemClicked(OnItemClicked onItemClicked) {
        this.onItemClicked = onItemClicked;
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_image_thumbnail, null, false);
        return new ImageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder imageViewHolder, int pos) {
        imageViewHolder.circleImageView.setImageBitmap(images.get(pos));
        // Position is read at click time, not bind time. Clicks before setOnItemClicked are
        // dropped.
        imageViewHolder.item.setOnClickListener(view -> {
            if (onItemClicked != null) {
                onItemClicked.onItemClick(imageViewHolder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {

        public View item;
        public CircleImageView circleImageView;

        public ImageViewHolder(@NonNull View v) {
            super(v);
            // The root view is the click target, not just the image.
            item = v;
            circleImageView = v.findViewById(R.id.thumbnail);
        }

    }

}
