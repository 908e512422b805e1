/*
 * Binds each ImageInfo to a list row that shows its thumbnail, or the full image when there is no
 * thumbnail, and marks the selected row with a border. selectedPos decides which row gets the
 * border. A click moves selectedPos, rebinds the previously selected row, and reports the new
 * position through ItemClickListener.
 */
package com.britelio.interactivevideo.views;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.britelio.R;
import com.britelio.framemanager.ImageInfo;

import java.util.List;

public class CoverItemAdapter extends RecyclerView.Adapter<CoverItemAdapter.CoverViewHolder> {

    private static final String TAG = "CoverItemAdapter";

    private List<ImageInfo> images;
    private ItemClickListener clickListener;
    /**
     * Adapter position of the highlighted row. It is not range-checked, so a value past the end
     * simply highlights nothing.
     */
    private int selectedPos;


    public interface ItemClickListener {
        void onItemClickListener(int pos);
    }

    public static class CoverViewHolder extends RecyclerView.ViewHolder {

        public ImageView coverImageView;
        public View root;
        public View selectionBorder;

        public CoverViewHolder(View v) {
            super(v);
            root = v;
            coverImageView = (ImageView) v.findViewById(R.id.imageViewCover);
            selectionBorder = v.findViewById(R.id.selection_border);
        }
    }

    /**
     * Starts with the first item selected.
     */
    public CoverItemAdapter(List<ImageInfo> images, ItemClickListener clickListener) {
        this.images = images;
        this.clickListener = clickListener;
        this.selectedPos = 0;
    }

    public CoverItemAdapter(List<ImageInfo> images, ItemClickListener clickListener, int selection) {
        this.images = images;
        this.clickListener = clickListener;
        this.selectedPos = selection;
    }

    @Override
    public CoverViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cover_list_item, parent, false);
        return new CoverViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final CoverViewHolder holder, int position) {
        Log.d(TAG, "Binding viewholder at pos:" + position);
        ImageInfo imageInfo = images.get(position);
        // The thumbnail is preferred for the small row view; the full bitmap is only a fallback.
        boolean thumbnail = imageInfo.thumbnailImage != null;

        if (thumbnail) {
            holder.coverImageView.setImageBitmap(imageInfo.thumbnailImage);
        } else {
            holder.coverImageView.setImageBitmap(imageInfo.fullImage);

        }

        // Both branches are needed because a recycled holder keeps the border state of whatever
        // row it showed before.
        if (position == selectedPos) {
            holder.selectionBorder.setVisibility(View.VISIBLE);
        } else {
            holder.selectionBorder.setVisibility(View.GONE);
        }
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int oldPos = selectedPos;
                // The position is read at click time because the position captured at bind time
                // can be stale if items have moved.
                selectedPos = holder.getAdapterPosition(); // get the current position from holder
                // Example: the border is on row 2 and the user taps row 5. oldPos becomes 2 and
                // selectedPos becomes 5. Row 2 rebinds with its border GONE, row 5's border is
                // shown directly without a rebind, and 5 is sent to the listener. Tapping the
                // already selected row rebinds it, and its border stays visible.
                notifyItemChanged(oldPos);
                holder.selectionBorder.setVisibility(View.VISIBLE);
                clickListener.onItemClickListener(selectedPos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return images.size();
    }
}
