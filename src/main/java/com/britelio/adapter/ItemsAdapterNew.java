/*
 * Shows download packages as rows with a name and a preview image loaded by Glide. Tapping a row
 * opens DownloadPackDetailActivity with details of the package and its category, or shows a
 * network-error dialog when SocialUtils finds no connection.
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
import com.britelio.social.activities.downloads.DownloadPackDetailActivity;

import io.swagger.client.model.PackageItem;

import java.util.List;

public class ItemsAdapterNew extends RecyclerView.Adapter<ItemsAdapterNew.ViewHolder> {
    Context mContext;
    private List<PackageItem> items = null;

    public ItemsAdapterNew(Context ctx, List<PackageItem> items){
        this.mContext = ctx;
        this.items = items;
    }

    /**
     * Swaps the list without notifying RecyclerView, so the caller has to call a notify method
     * before the new items appear.
     */
    public void setItems(List<PackageItem> items) {
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.download_pack_list_item_new, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // The item is captured as final so that the click listener, which runs later, uses the
        // package bound to this holder.
        final PackageItem item = items.get(position);
        holder.title.setText(item.getName());
        Glide.with(mContext).load(item.getPreview())
                .error(R.drawable.drawable_black_rounded_rectangle)
                .into(holder.icon);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(!SocialUtils.checkIfHasNework(mContext)){
                    SocialUtils.createAlertDialogNetworkError(mContext).show();
                }else {
                    Intent intent = new Intent(mContext, DownloadPackDetailActivity.class);
                    intent.putExtra("_cat_id_", item.getCategoryId());
                    // The category color gets a leading #, so a color of ff0000 is passed as
                    // #ff0000.
                    intent.putExtra("_cat_color_", "#" + item.getCategoryColor());
                    intent.putExtra("_cat_label_", item.getCategoryName());
                    intent.putExtra("_cat_format_", item.getAspectRatio());
                    intent.putExtra("_pack_title_", item.getName());
                    intent.putExtra("_id_", item.getId());
                    // The previous-activity extra is always the fixed DownloadsCategoryActivity
                    // label, whichever screen hosts this adapter.
                    intent.putExtra("previousActivity", "DownloadsCategoryActivity");
                    mContext.startActivity(intent);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list, as after setItems(null), counts as empty.
        return items == null ? 0 : items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        protected TextView title, subtitle;
        protected ImageView icon;

        public ViewHolder(View v) {
            super(v);
            icon = (ImageView) v.findViewById(R.id.imagePackage);
            title = (TextView) v.findViewById(R.id.titlePackage);
            subtitle = (TextView) v.findViewById(R.id.subTitlePackage);
        }
    }
}
