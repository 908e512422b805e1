/*
 * RecyclerView adapter that shows filter thumbnails and allows at most one selected item, marked
 * by a border. A tap selects an item, or clears the selection if that item was already selected.
 * Either way, the tapped position goes to the optional click listener.
 */
package com.britelio.camera.adapters;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.britelio.R;

import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ImageViewHolder> {

    private List<Bitmap> thumbs;
    /**
     * NO_POSITION means nothing is selected.
     */
    private int selectedPos = RecyclerView.NO_POSITION;
    private ItemClickListener clickListener;

    public interface ItemClickListener {
        void onItemClickListener(int position);
    }

    public FilterAdapter(List<Bitmap> thumbs) {
        this.thumbs = thumbs;
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_filter_thumbnail, null, false);
        return new ImageViewHolder(v);
    }

    /**
     * Rebinds only the given position, so pass the one that was selected to hide its border.
     */
    public void deselect(int position) {
        selectedPos = RecyclerView.NO_POSITION;
        notifyItemChanged(position);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder imageViewHolder, int pos) {
        imageViewHolder.imageView.setImageBitmap(thumbs.get(pos));
        imageViewHolder.imageView.setOnClickListener(view -> {
            int oldPos = selectedPos;
            // Read at click time, since the pos bound earlier can be stale after items move.
            selectedPos = imageViewHolder.getAdapterPosition();
            int notifyPos = selectedPos;
            // Example: item 5 selected and tapped again gives oldPos 5, so its border hides and
            // the selection clears. Tapping 5 while 2 is selected shows the border on 5 instead.
            if (oldPos == selectedPos) {
                imageViewHolder.selectionBorder.setVisibility(View.GONE);
                selectedPos = RecyclerView.NO_POSITION;

            } else {
                imageViewHolder.selectionBorder.setVisibility(View.VISIBLE);
            }

            // Rebinds the previously selected item so its border matches selectedPos; the tapped
            // item's border was set directly above.
            notifyItemChanged(oldPos);
            if (clickListener != null) {
                clickListener.onItemClickListener(notifyPos);
            }
        });

        // Holders are recycled, so every bind resets the border from selectedPos.
        if (pos == selectedPos) {
            imageViewHolder.selectionBorder.setVisibility(View.VISIBLE);
        } else {
            imageViewHolder.selectionBorder.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return thumbs.size();
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public View selectionBorder;

        public ImageViewHolder(@NonNull View v) {
            super(v);
            imageView = v.findViewById(R.id.thumbnail);
            selectionBorder = v.findViewById(R.id.selection_border);
        }

    }

}
