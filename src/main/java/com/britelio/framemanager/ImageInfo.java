/*
 * Holds one project frame: the source file path, an optional sticker JSON path, an extra rotation
 * in degrees, and an ordered list of named filters that is created on first add. The bitmaps are
 * transient, so Java and Gson serialisation skip them; creatFrame fills filteredImage and
 * thumbnailImage from fullImage.
 */
package com.britelio.framemanager;

import android.graphics.Bitmap;

import com.britelio.database.data.FrameFilter;

import java.util.ArrayList;
import java.util.List;

public class ImageInfo
{
	public String sourceFileName;

	public String filterFileName;
	public boolean fromCamera;
	public int rotation;

	transient public Bitmap fullImage;
	transient public Bitmap filteredImage;
	transient public Bitmap thumbnailImage;

	public boolean selected=false;

	public List<FrameFilter> frameFilterList;


	public void addFrameFilter(FrameFilter frameFilter) {
		if (null == frameFilterList)
			frameFilterList = new ArrayList<FrameFilter>();
		frameFilterList.add(frameFilter);
	}

	public List<FrameFilter> getFrameFilterList() {
		return frameFilterList;
	}

	public int getFrameFilterSize() {
		return frameFilterList == null ? 0 : frameFilterList.size();
	}

	/**
	 * Returns the first filter with the given name, or null when there is none or no list yet.
	 */
	public FrameFilter getFilter(String filteName){
		if(frameFilterList != null) {
			for (FrameFilter f : frameFilterList) {
				if (f.getName().equals(filteName)) return f;
			}
		}
		return null;
	}

	/**
	 * Removes only the first filter with that name; nothing happens if there is none.
	 */
	public void removeFilter(String filterName)
	{
		FrameFilter f = getFilter(filterName);
		if (f != null)
			frameFilterList.remove(f);
	}
}
