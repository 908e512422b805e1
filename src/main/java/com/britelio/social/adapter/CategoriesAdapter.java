/*
 * Binds a list of category models to RecyclerView rows, each showing the category name in upper
 * case above an icon button. The icon is loaded from the model's URL by Picasso, and the first
 * layer of the button background is tinted with the model's hex color when one is given. Tapping
 * the button starts VideoSearchActivity with the category id and name as the query, but only when
 * SocialUtils.checkIfHasNework reports a connection. A null list counts as empty.
 */
package com.britelio.social.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.britelio.R;
import com.britelio.SEM;
import com.britelio.social.SocialUtils;
import com.britelio.social.activities.VideoSearchActivity;
import com.britelio.social.client.models.CategoryModel;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.ViewHolder> {
    private Context mContext;
    /**
     * May be null; getItemCount then reports zero rows, so onBindViewHolder is never asked to
     * index into it.
     */
    private List<CategoryModel> categoryList;

    public CategoriesAdapter(Context context, List<CategoryModel> categoryList) {
        this.categoryList = categoryList;
        mContext = context;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        protected ImageButton button;
        protected TextView label;

        public ViewHolder(View v) {
            super(v);
            button = (ImageButton) v.findViewById(R.id.imageButton);
            label = (TextView) v.findViewById(R.id.textViewLabel);
            // The font is set once per holder, so recycled rows keep it without resetting it in
            // onBindViewHolder.
            label.setTypeface(SEM.appFont);
        }
    }

    @Override
    public CategoriesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoriesAdapter.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.video_category_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(CategoriesAdapter.ViewHolder holder, int position) {
        final CategoryModel item = categoryList.get(position);
        // item.name must be non-null, and toUpperCase uses the device's default locale.
        holder.label.setText(item.name.toUpperCase());
        // The color is stored without a leading '#', so "FF8800" becomes "#FF8800".
        // Color.parseColor throws IllegalArgumentException on a malformed value. The cast below
        // assumes the background is a LayerDrawable whose layer 0 is a GradientDrawable, or it
        // throws ClassCastException.
        if (!TextUtils.isEmpty(item.color)) {
            // the first layer of the button background carries the category color
            GradientDrawable color_drawable = (GradientDrawable) ((LayerDrawable) holder.button.getBackground()).getDrawable(0);
            color_drawable.setColor(Color.parseColor("#" + item.color));
        }
        // icon URLs may contain unescaped spaces
        String _url = item.icon.replace(" ", "%20");

        // Picasso loads asynchronously and sets the image on the button when the download
        // finishes.
        Picasso.with(mContext)
                .load(_url)
                .into(holder.button);

        // item is final so the listener keeps the model of the row it was bound to.
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Without a connection the tap does nothing.
                if (SocialUtils.checkIfHasNework(mContext)) {
                    Intent intent = new Intent(mContext, VideoSearchActivity.class);
                    intent.putExtra("_query_id_", item.id);
                    intent.putExtra("_query_label_", item.name);
                    // The tag flag is false here, so the category id and label are the query sent
                    // to the search screen.
                    intent.putExtra("_query_tag_", false);
                    mContext.startActivity(intent);
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return (null != categoryList ? categoryList.size() : 0);
    }


}
