/*
 * Keeps FrameAdapter's grid behaviour but inflates the portrait cell layout, by overriding the
 * newView hook that FrameAdapter.getView calls for every row.
 */
package com.britelio.adapter;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.britelio.R;
import com.britelio.framemanager.ImageInfo;

import java.util.List;

public class PortraitFrameAdapter extends FrameAdapter
{
	private LayoutInflater mInflater2;
	private String Tag = "PortraitFrameAdapter";

	public PortraitFrameAdapter(Context context, List<ImageInfo> imageList, SparseArray<Integer> selected) {
		super(context, imageList, selected);
	}

	public PortraitFrameAdapter(Context context, List<ImageInfo> imageList, SparseArray<Integer> selected, boolean selectMultipleImage) {
		super(context, imageList, selected, selectMultipleImage);
	}

	/**
	 * Wires the same image, check and border views into a ViewHolder as the parent does. If the
	 * inherited inflater is null, it only logs an error and returns null.
	 */
	public View newView(Context context, ViewGroup parent) {
		// The inflater comes from the parent through getInflater because FrameAdapter keeps it
		// private.
		mInflater2 = getInflater();
		View view = null;
		if(mInflater2 != null) {
			view  = mInflater2.inflate(R.layout.grid_item_portrait, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.image = (ImageView) view.findViewById(R.id.image);
			holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.check = (ImageView) view.findViewById(R.id.image_check);
			holder.border = (ImageView) view.findViewById(R.id.image_border);
			view.setTag(holder);
		} else
			Log.e(Tag, "LayoutInflater null");

		return view;
	}
}
