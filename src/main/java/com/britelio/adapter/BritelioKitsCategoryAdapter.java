/*
 * Shows video categories as tiles, each with the category name and an icon loaded by Glide.
 * Tapping a tile's image opens DownloadsCategoryActivityNew for that category, but only when
 * SocialUtils reports a network connection; otherwise a network-error dialog is shown.
 */
package com.britelio.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.britelio.R;
import com.britelio.social.SocialUtils;
import com.britelio.social.activities.downloads.DownloadsCategoryActivityNew;

import io.swagger.client.model.VideoCategory;

import java.util.List;

public class BritelioKitsCategoryAdapter extends RecyclerView.Adapter<BritelioKitsCategoryAdapter.ViewHolder>{

    Context mContext;
    List<VideoCategory> listBritelioKitCategory;


    /**
     * Keeps a reference to the caller's list. Item count and bindings read it live, so the owner
     * has to call a notify method before changes to it show up.
     */
    public BritelioKitsCategoryAdapter(Context ctx, List<VideoCategory> listBritelioKitCategory){
        mContext = ctx;
        this.listBritelioKitCategory = listBritelioKitCategory;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView titleCategory;
        public ImageView imageCategory;
        public ViewHolder(View v) {
            super(v);
            titleCategory = (TextView) v.findViewById(R.id.textViewLabelBritelioKitCategory);
            imageCategory = (ImageView) v.findViewById(R.id.imageBackgroundBritelioKitCategory);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(mContext)
                .inflate(R.layout.britelio_kits_category_item, parent, false);
        // create ViewHolder

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.titleCategory.setText(listBritelioKitCategory.get(position).getName());

        // Glide loads the icon asynchronously; if the load fails, the black rounded rectangle
        // drawable is shown instead.
        Glide.with(mContext).load(listBritelioKitCategory.get(position).getIcon())
                .error(R.drawable.drawable_black_rounded_rectangle)
                .into(holder.imageCategory);

        // Only the image reacts to taps, not the whole row. The listener is replaced on every
        // bind, so a recycled holder never keeps an older category's action.
        holder.imageCategory.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if(!SocialUtils.checkIfHasNework(mContext)){
                    SocialUtils.createAlertDialogNetworkError(mContext).show();
                }else {
                    Intent intent = new Intent(mContext, DownloadsCategoryActivityNew.class);
                    // Both extras are read through the position captured when this holder was
                    // bound, so they describe the category that was on the tile at that moment.
                    intent.putExtra("_cat_id_", listBritelioKitCategory.get(position).getId());
                    intent.putExtra("_cat_label_", listBritelioKitCategory.get(position).getName());
                    mContext.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return listBritelioKitCategory.size();
    }
}
