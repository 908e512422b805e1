/*
 * Lists device photos grouped by day, with a header row before each day's images. Two cursors
 * drive it: one of images, whose column 0 holds the day key, and one of day headers in the same
 * day order. createPositionMap turns the image cursor into a flat list that maps each adapter
 * position to a header or an item and to its cursor row. onBindViewHolder then moves the cursors
 * to that row and caches the built ImageListItem in rows. Selection state lives in the caller's
 * selectedImages map and changes only through OnImageSelectionEventListener, on image taps and on
 * each header's button.
 */
package com.britelio.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.britelio.R;
import com.britelio.SEM;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class CursorLoaderGalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Equals 86,400,000 ms, which fits in an int before widening to long, so the product does not
	 * overflow.
	 */
	private final static long DAY_IN_MS = 1000 * 60 * 60 * 24;
	private final static SimpleDateFormat DATE_FORMAT_HEADER = new SimpleDateFormat("d MMM yyyy");
	public final static int TYPE_NONE = -1;
	public final static int TYPE_HEADER = 0;
	public final static int TYPE_ITEM = 1;

	private Cursor cursorImages;
	private Cursor cursorHeaders;
	private Context mContext;

	private String currentHeaderDate = null;
	private int headerIndex = 0;
	private ArrayList<PositionMap> positionMap = new ArrayList<>();
	private ViewHolderHeader previousholder = null;
	private ImageListItem rowHeaderPrevious = null;
	private int countImagesForDate = 0;

	// Photo fullsize pahts pattern used to prevent duplicate selection on multiple edition
	private Map<Integer,String> selectedImages;

	/**
	 * Cache of built rows keyed by adapter position, so cursor reads happen once per position. It
	 * is cleared by setCursors.
	 */
	private ArrayMap<Integer, ImageListItem> rows;

	private OnImageSelectionEventListener selectionListener;

	public CursorLoaderGalleryAdapter(Map<Integer,String> selectedImages) {
		this.selectedImages = selectedImages;
	}

	public void setOnImageSelectionEventListener(OnImageSelectionEventListener listener) {
		selectionListener = listener;
	}

	/**
	 * Rewinds both cursors and empties the row cache but leaves positionMap alone.
	 * createPositionMap must be run on the same image cursor, or positions will point at rows of
	 * the old data.
	 */
	public void setCursors(Cursor cursorImages, Cursor cursorHeaders) {
		this.cursorImages = cursorImages;
		this.cursorHeaders = cursorHeaders;
		this.cursorImages.moveToFirst();
		this.cursorHeaders.moveToFirst();

		currentHeaderDate = null;
		headerIndex = 0;
		if ( rows == null) {
			rows = new ArrayMap<>(30);
		} else {
			rows.clear();
		}
	}

	public void setContext(Context context) {
		mContext = context;
	}

	/**
	 * Builds the position list in one pass over the image cursor. Whenever column 0 differs from
	 * the previous row's value, a header entry is added that carries the running header count as
	 * its index into the header cursor. Every image then gets an item entry with its cursor row
	 * and its header's adapter position. Example: days A, A, B give header 0, item 0, item 1,
	 * header 1, item 2; the first two items point at position 0 and the last at position 3.
	 */
	public void createPositionMap(Cursor cursorImages) {
		positionMap.clear();
		headerIndex = 0;
		int headerPosition = 0;
		cursorImages.moveToFirst();

		String currDate = "";
		if(cursorImages.getCount() > 0 ) {

			do {
				if (!currDate.equals(cursorImages.getString(0))) {
					PositionMap pMap = new PositionMap();
					pMap.type = TYPE_HEADER;
					pMap.imageIndex = headerIndex++;
					headerPosition = positionMap.size();
					positionMap.add(pMap);
				}
				PositionMap pMap = new PositionMap();
				pMap.type = TYPE_ITEM;
				pMap.imageIndex = cursorImages.getPosition();
				pMap.headerIndex = headerPosition;
				positionMap.add(pMap);
				currDate = cursorImages.getString(0);

			} while (cursorImages.moveToNext());
			cursorImages.moveToFirst();
		}
	}


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder;
		if(viewType == TYPE_HEADER) {
			View headerView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.gallery_header_list, parent, false);
			holder = new ViewHolderHeader(headerView);
		} else {
			View v = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.gallery_list_item, parent, false);
			holder = new ViewHolderItem(v);
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		long nowts = Calendar.getInstance().getTimeInMillis();
		int type = getItemViewType(position);
		ImageListItem row;

		if (type == TYPE_ITEM) {
			// Items are read from the cursors only the first time a position is bound. Later binds
			// reuse the cached row until setCursors clears it.
			if(!rows.containsKey(position)) {
				cursorImages.moveToPosition(positionMap.get(position).imageIndex);
				rows.put(position, new ImageListItem(false,
						positionMap.get(position).headerIndex,
						cursorHeaders.getString(0),
						cursorImages.getLong(cursorImages.getColumnIndex("datetaken")),
						cursorImages.getString(cursorImages.getColumnIndex(MediaStore.Images.Media.DATA)),
						cursorImages.getString(cursorImages.getColumnIndex(MediaStore.Images.Media.DATA)),
						false, 0, 0));
			}

			// Get row info
			row = rows.get(position);
			final ViewHolderItem item_holder = (ViewHolderItem) holder;

			Glide.with(mContext).load("file:///" + row.thumbnailPath)
					.centerCrop()
					.placeholder(R.drawable.drawable_black_rounded_rectangle)
					.error(R.drawable.drawable_black_rounded_rectangle)
					.into(item_holder.image);

			// An image counts as selected when its full path appears among the map's values,
			// whatever key it is stored under.
			final boolean already_selected = selectedImages.values().contains(row.fullsizePath);
			item_holder.selectedView.setVisibility(already_selected ? View.VISIBLE : View.GONE);

			item_holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The flag captured at bind time is passed on, so the listener decides whether
					// this tap selects or deselects. The listener must already be set.
					selectionListener.onImageSelected(item_holder.getAdapterPosition(), row.headerPosition, row.fullsizePath, already_selected);
				}
			});
		} else if (type == TYPE_HEADER) {
			final ViewHolderHeader header_holder = (ViewHolderHeader) holder;
			// In positionMap every header is followed by at least one item, so position + 1 is in
			// range.
			int counter = position + 1;
			PositionMap pMap = positionMap.get(counter++);
			header_holder.selectAll = false;
			// Walks this day's items until the next header or the end of the map and stops at the
			// first item whose column 1 path is selected. One selected image is enough to make the
			// button offer deselect. Example: in a day of three images with only the second
			// selected, the scan ends at the second and the button shows the deselect label.
			while( pMap.type != TYPE_HEADER) {
				cursorImages.moveToPosition(pMap.imageIndex);
				if(selectedImages.values().contains(cursorImages.getString(1))) {
					header_holder.selectAll = true;
					break;
				}
				if( counter >= positionMap.size()){
					break;
				}
				pMap = positionMap.get(counter++);
			}

			if(!header_holder.selectAll){
				header_holder.button.setText(R.string.efp__action_select_all);
			} else {
				header_holder.button.setText(R.string.efp__action_deselect);
			}

			// The header cursor is moved to the header's ordinal, not to its adapter position.
			// Column 1 of that row becomes albumSize, which the counter shows.
			if(!rows.containsKey(position)) {
				cursorHeaders.moveToPosition(positionMap.get(position).imageIndex);
				rows.put(position, new ImageListItem(
						true,
						TYPE_HEADER,
						cursorHeaders.getString(0),
						cursorHeaders.getLong(cursorHeaders.getColumnIndex("datetaken")),
						null,
						null,
						false,
						0,
						cursorHeaders.getInt(1)));
			}
			// Get row info
			row = rows.get(position);
			rowHeaderPrevious = row;
			currentHeaderDate = row.headerDate;

            // Deal with gap to today
            long diff = nowts - row.dateTakenTimestamp;

            // The labels count elapsed 24-hour spans, not calendar days. A photo taken 30 hours
            // ago gives a diff of 108,000,000 ms, which is above one day and within two, so it
            // shows as yesterday.
            if(diff <= DAY_IN_MS) {
                header_holder.date.setText(R.string.today);
            } else if(diff > DAY_IN_MS && diff <= 2 * DAY_IN_MS) {
                header_holder.date.setText(R.string.yesterday);
            } else {
                header_holder.date.setText(DATE_FORMAT_HEADER.format(new Date(row.dateTakenTimestamp)));
            }

			header_holder.counter.setText(String.format(holder.itemView.getContext().getString(R.string.n_moments),
					row.albumSize, 0));

			// Set headerDate pattern to recognize images from/not from the same headerDate
			header_holder.buttonDate = currentHeaderDate;

			// Selecting walks the whole image cursor and passes each image whose DayTaken matches
			// this header's day to the listener as not yet selected. Deselecting passes each match
			// as already selected. In both cases the cursor is rewound, the label and selectAll
			// flip, and the whole list rebinds so item overlays and other headers show the new
			// selection.
			header_holder.button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    String dateObject = header_holder.buttonDate;
					if(!header_holder.selectAll) {
						if (cursorImages.moveToFirst()) {
							do {
								String date = cursorImages.getString(cursorImages.getColumnIndex("DayTaken"));
								if (date.equals(dateObject)) {
									boolean result = selectionListener.onImageSelected(cursorImages.getPosition(),
											row.headerPosition,
											cursorImages.getString(cursorImages.getColumnIndex(MediaStore.Images.Media.DATA)),
											false);
									// A false return ends the select-all loop and leaves the day's
									// later images unselected, but the label still flips to
									// deselect.
									if (!result) break;
								}
							} while (cursorImages.moveToNext() && !cursorImages.isAfterLast());
						}
						cursorImages.moveToFirst();
						header_holder.button.setText(R.string.efp__action_deselect);
						header_holder.selectAll = true;
					} else {
						if (cursorImages.moveToFirst()) {
							do {
								String date = cursorImages.getString(cursorImages.getColumnIndex("DayTaken"));
								if (date.equals(dateObject)) {
									selectionListener.onImageSelected(cursorImages.getPosition(),
											row.headerPosition,
											cursorImages.getString(cursorImages.getColumnIndex(MediaStore.Images.Media.DATA)),
											true);
								}
							} while (cursorImages.moveToNext() && !cursorImages.isAfterLast());
						}
						header_holder.button.setText(R.string.efp__action_select_all);
						cursorImages.moveToFirst();
						header_holder.selectAll = false;
					}
					CursorLoaderGalleryAdapter.this.notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	public int getItemViewType(int position) {
		int type = TYPE_NONE;
		if(position < positionMap.size()) {
			PositionMap pMap = positionMap.get(position);
			if(pMap != null){
				type = pMap.type;
			}
		}
		return type;
	}

	@Override
	public int getItemCount() {
		// This equals positionMap's size only when the header cursor has exactly one row per
		// distinct day in the image cursor.
		return (cursorImages != null ? cursorImages.getCount() : 0) + (cursorHeaders != null ? cursorHeaders.getCount() : 0);
	}

	public interface OnImageSelectionEventListener {
		boolean onImageSelected(int position, int headerPosition, String path, boolean already_selected);
        void onImageSelectAll();
	}

	public class ImageListItem {
		public boolean isHeader;
		public String headerDate;
		public long dateTakenTimestamp;
		public String thumbnailPath;
		public String fullsizePath;
		public boolean isSelected;
		public int selectedSize;
		public int albumSize;
		public int headerPosition;

		public ImageListItem(boolean isHeader, int headerPosition, String headerDate,
							 long dateTakenTimestamp, String thumbnailPath, String fullsizePath,
							 boolean isSelected, int selectedSize, int albumSize) {
			this.isHeader = isHeader;
			this.headerDate = headerDate;
			this.dateTakenTimestamp = dateTakenTimestamp;

            this.thumbnailPath = thumbnailPath;
			this.fullsizePath = fullsizePath;
			this.isSelected = isSelected;
			this.selectedSize = selectedSize;
			this.albumSize = albumSize;
			this.headerPosition = headerPosition;
		}

		@Override
		public String toString() {
			return "isHeader: " + isHeader + " headerDate: " + DATE_FORMAT_HEADER.format(new Date(dateTakenTimestamp)) + " albumSize: " + albumSize;
		}
	}

	class ViewHolderItem extends RecyclerView.ViewHolder {
		protected ImageView image;
		protected View selectedView;

		public ViewHolderItem(View itemView) {
			super(itemView);
			image = (ImageView)itemView.findViewById(R.id.image);
			selectedView = itemView.findViewById(R.id.selectedView);
		}
	}

	class ViewHolderHeader extends RecyclerView.ViewHolder {
		protected TextView date;
		protected TextView counter;
		protected Button button;
		/**
		 * Day key of the header this holder was last bound to. The button listener reads it from
		 * here because recycled holders move between days.
		 */
		protected String buttonDate;
		protected boolean selectAll;

		public ViewHolderHeader(View itemView) {
			super(itemView);
			date = (TextView)itemView.findViewById(R.id.textViewDate);
			counter = (TextView)itemView.findViewById(R.id.textViewCounter);
			button = (Button)itemView.findViewById(R.id.buttonSelect);
			((TextView)itemView.findViewById(R.id.textViewCounter)).setTypeface(SEM.appFont);
		}
	}

	/**
	 * For items, imageIndex is the image cursor row and headerIndex is the adapter position of the
	 * item's header. For headers, imageIndex is the header ordinal and headerIndex is not set.
	 */
	private class PositionMap {
		public int headerIndex;
		public int imageIndex;
		public int type;
	}
}
