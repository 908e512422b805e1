/*
 * Fills a grid of image cells from a list of ImageInfo and marks the positions present in a shared
 * SparseArray of selections with a border. getView asks newView for a fresh row each time and
 * fills the ViewHolder stored in that row's tag. Subclasses therefore change the row layout by
 * overriding newView.
 */
package com.britelio.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.britelio.R;
import com.britelio.SEM;
import com.britelio.framemanager.ImageInfo;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FrameAdapter extends BaseAdapter {
	/**
	 * Keyed by list position; a non-null entry means that cell is selected. It may be null, in
	 * which case the check and border views stay as inflated.
	 */
	private final SparseArray<Integer> mSelected;
	private LayoutInflater mInflater;
	private Context context;
	private List<ImageInfo> imageList;
	private boolean selectMultipleImage;
	public boolean reload;
	public boolean reloadAllGrid;
	private int positionToReload;
	public boolean updateListViews;
	public Picasso picasso;

	public FrameAdapter(Context context, List<ImageInfo> imageList, SparseArray<Integer> selected) {
		super();
		this.imageList = imageList;
		this.mSelected = selected;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		reload=false;
		// The Picasso instance is taken from the SEM singleton rather than built per adapter.
		picasso = SEM.getInstance().pt_picasso;
	}

	public FrameAdapter(Context context, List<ImageInfo> imageList, SparseArray<Integer> selected, boolean selectMultipleImage) {
		super();
		this.imageList = imageList;
		this.mSelected = selected;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.selectMultipleImage = selectMultipleImage;
		reload=false;
		reloadAllGrid = false;
		picasso = SEM.getInstance().pt_picasso;
	}

	public void setReload(boolean reload) {
		this.reload = reload;
	}

	public void setAllReload(boolean reload){
		this.reloadAllGrid = reload;
	}

	public void setPositionToReload(int pos){
		this.positionToReload = pos;
	}

	public int getCount() {
		return imageList.size();
	}

	public Object getItem(int position) {
		return imageList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = newView(this.context, parent);
		ViewHolder holder = (ViewHolder) view.getTag();
		// The check mark is set invisible in both branches, so selection is shown only by the
		// border.
		if(mSelected!=null) {
            if (mSelected.get(position) != null) {
                holder.check.setVisibility(View.INVISIBLE);
                holder.border.setVisibility(View.VISIBLE);
            } else {
                holder.check.setVisibility(View.INVISIBLE);
                holder.border.setVisibility(View.INVISIBLE);
            }
        }
		ImageInfo ii = imageList.get(position);
		// The image tag holds the position as a String and the check tag holds it as an Integer,
		// so code that reads either tag must use the matching type.
		holder.image.setTag(Integer.toString(position));
		holder.check.setTag(position);
		// The thumbnail is preferred; the full bitmap is used only when no thumbnail is set.
		holder.image.setImageBitmap((ii.thumbnailImage != null)?ii.thumbnailImage: ii.fullImage);

		return view;
	}

	public View newView(Context context, ViewGroup parent) {
		View view = mInflater.inflate(R.layout.grid_item, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.image = (ImageView) view.findViewById(R.id.image);
		holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		holder.check = (ImageView) view.findViewById(R.id.image_check);
		holder.border = (ImageView) view.findViewById(R.id.image_border);
		view.setTag(holder);
		return view;
	}

	public class ViewHolder
	{
		public ImageView image;
		public ImageView check;
		public ImageView border;
	}

	/**
	 * Gives subclasses the inflater created in the constructor, since mInflater is private.
	 */
	protected LayoutInflater getInflater(){
		return mInflater;
	}
}
