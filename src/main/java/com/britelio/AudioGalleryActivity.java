/*
 * Lists the device's external audio files newest first, with sticky album headers, lets the user
 * preview a track with a play/pause button, and opens a tapped track in CropActivity. A
 * CursorLoader delivers the rows: id 0 loads all audio and any other id filters titles by a search
 * string. The resulting cursor field is shared by the activity and the inner adapter, and every
 * read first moves it to a position, so its current row changes constantly. The adapter owns one
 * MediaPlayer and remembers which row holder is playing, so only that row shows the pause icon.
 * The player is released on up navigation, on destroy, and before opening the crop screen.
 */
package com.britelio;

import android.app.LoaderManager;
import android.content.ContentUris;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.britelio.editing.EditingActivity;
import com.britelio.recording.RecordingLandscapeActivity;
import com.britelio.recording.RecordingPortraitActivity;
import com.britelio.social.activities.downloads.audio.BaseAudioDownloadsActivity;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.io.IOException;

import net.telvilia.audiocroplib.AudioCropLib;
import net.telvilia.audiocroplib.activities.CropActivity;
import net.telvilia.audiocroplib.utilities.Utility;

public class AudioGalleryActivity extends BaseAudioDownloadsActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Projection read back by column name in the adapter; DATA holds the file path that
	 * getAudioUri turns into the playback and edit Uri.
	 */
	private static final String[] EXTERNAL_TRACK_COLUMNS = new String[] {
			MediaStore.Audio.Media._ID,
			MediaStore.Audio.AudioColumns.ALBUM_ID,
			MediaStore.Audio.AudioColumns.ALBUM,
			MediaStore.Audio.AudioColumns.TRACK,
			MediaStore.Audio.AudioColumns.TITLE,
			MediaStore.Audio.AudioColumns.DURATION,
			MediaStore.Audio.AudioColumns.DATA,
			MediaStore.Audio.AudioColumns.ARTIST
	};

	/**
	 * Created in onCreate; onDestroy still null-checks it before touching the player.
	 */
	private ItemsAdapter adapter = null;

	private Toolbar	toolbar;
	private RecyclerView recyclerview;
	private LinearLayoutManager layoutManager;

	/**
	 * Null until the first load finishes and again after a loader reset, in which case
	 * getItemCount reports zero rows.
	 */
	private Cursor cursor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_audio_gallery);
		super.initNavigationbar();
		super.initSearchUI();

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		recyclerview = (RecyclerView) findViewById(R.id.recyclerview);

		this.setSupportActionBar(toolbar);
		ActionBar actionbar = this.getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);

		// The up icon matches where up leads in onOptionsItemSelected: an arrow back to editing in
		// normal modality, otherwise a close icon back to the social home.
		if(SEM.getInstance().actualModality == SEM.Modality.BritelioNormal) {
			actionbar.setHomeAsUpIndicator(R.drawable.new_left_arrow);
		} else {
			actionbar.setHomeAsUpIndicator(R.drawable.new_close_icon);
		}

		actionbar.setTitle("");

		adapter = new ItemsAdapter();
		layoutManager = new LinearLayoutManager(this);

		recyclerview.setHasFixedSize(true);
		recyclerview.setLayoutManager(layoutManager);
		recyclerview.setAdapter(adapter);

		// The decoration asks the adapter for header ids per row, so a header is drawn wherever
		// the album id changes between neighbouring rows.
		StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(adapter);
		recyclerview.addItemDecoration(headersDecor);

		// Loader id 0 selects the unfiltered query in onCreateLoader; the null args are fine only
		// because that branch never reads them.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean retval = true;

		switch (item.getItemId()) {
		case android.R.id.home:

			// Only a playing player is stopped and released here; a paused one is left for
			// onDestroy, which follows finish().
			if (adapter.getMediaplayer() != null && adapter.getMediaplayer().isPlaying()) {
				adapter.getMediaplayer().stop();
				adapter.getMediaplayer().release();
			}

			if(SEM.getInstance().actualModality == SEM.Modality.BritelioNormal) {
				startActivity(new Intent(this, EditingActivity.class));
			}
			else {
				startActivity(new Intent(this, SocialHomeActivity.class));
			}
			// Finishing keeps this screen off the back stack once the user has left through up.
			finish();
			break;

		default:
			retval = super.onOptionsItemSelected(item);
			break;
		}
		return retval;
	}

	@Override
	protected void onDestroy() {
		// The player is released however the screen is left, playing, paused or by back.
		if (adapter != null && adapter.getMediaplayer() != null) {
			adapter.getMediaplayer().release();
		}
		super.onDestroy();
	}

	/*
		LoaderCallbacks Implementations
	*/
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		Uri queryUri;
		String selection;
		String[] arguments = null;

		// Any id other than 0 is treated as a search and reads "query" from args, so args must not
		// be null then; performSearch always supplies it with id 1.
		if (id == 0) { // default query
			selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
		}
		else { // query from search
			// LOWER on both sides makes the title match case-insensitive.
			selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "="
					+ MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO + " AND "
					+ "LOWER(" +  MediaStore.Audio.AudioColumns.TITLE + ") LIKE LOWER(?)";
			// Wrapping in % makes a substring match, e.g. query "rain" becomes "%rain%" and
			// matches the title "Purple Rain".
			arguments = new String[] { "%" + args.getString("query") + "%" };
		}

		queryUri = MediaStore.Files.getContentUri("external");

		// Sorts on the shared date_added column, newest first.
		CursorLoader cursorLoader = new CursorLoader(
				this,
				queryUri,
				EXTERNAL_TRACK_COLUMNS,
				selection,
				arguments,
				MediaStore.Video.Media.DATE_ADDED + " DESC"
		);

		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		cursor = data;
		// Positions the new cursor on its first row before the adapter is told to rebind.
		cursor.moveToFirst();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// The old cursor must not be used after a reset, so it is dropped and the list shows zero
		// rows.
		cursor = null;
		adapter.notifyDataSetChanged();
	}

	private Uri getAudioUri(int position) {

		// Saves and restores the cursor position so a caller that is reading another row keeps its
		// place.
		int old_position = cursor.getPosition();
		cursor.moveToPosition(position);

		int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
		String filename = cursor.getString(dataIndex);

		cursor.moveToPosition(old_position);

		// The DATA file path is parsed as is into a Uri.
		return Uri.parse(filename);
	}

	@Override
	protected void performSearch(String query) {
		// An empty query goes back to loader 0 and shows all audio; any other text restarts loader
		// 1 with the query added to a bundle taken from the intent extras or a new one.
		if(!query.equals("")) {
			Bundle bundle = getIntent().getExtras();
			if (bundle == null) {
				bundle = new Bundle();
			}
			bundle.putString("query", query);
			getLoaderManager().restartLoader(1, bundle, this);
		} else {
			getLoaderManager().restartLoader(0, null, this);
		}
	}

	/*
		ItemsAdapter Implementation
	*/
	class ItemsAdapter
			extends RecyclerView.Adapter<ItemsAdapter.ViewHolder>
			implements StickyRecyclerHeadersAdapter<ItemsAdapter.HeaderViewHolder> {

		/**
		 * Created lazily on the first play tap and set back to null when a row tap releases it, so
		 * the next play tap builds a new one.
		 */
		private MediaPlayer mediaPlayer;
		/**
		 * Row holder whose button shows the pause icon; null when nothing is playing or prepared.
		 */
		private ViewHolder currentPlayingViewHolder;

		public MediaPlayer getMediaplayer() {
			return this.mediaPlayer;
		}

		// Return header item id
		@Override
		public long getHeaderId(int position) {
			// Moves the shared cursor; rows with the same album id next to each other share one
			// header.
			cursor.moveToPosition(position);
			return cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID));
		}

		// Inflate header view
		@Override
		public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_music_list_header, parent, false);
			return new HeaderViewHolder(view);
		}

		// Bind header data
		@Override
		public void onBindHeaderViewHolder(HeaderViewHolder viewholder, int position) {
			// Reads the album from the cursor's current row without moving it, so it depends on
			// the last moveToPosition, such as getHeaderId's, having targeted this row.
			String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM));
			viewholder.title.setText(title);
		}

		@Override
		public int getItemViewType(int position) {
			// Each position becomes its own view type, so a holder is only reused for the same
			// position; onCreateViewHolder ignores the type.
			return position;
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(AudioGalleryActivity.this).inflate(R.layout.my_music_list_item, parent, false);
			return new ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(final ViewHolder holder, final int position) {
			cursor.moveToPosition(position);

			int album_id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
			holder.title.setText(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)));
			holder.artist.setText(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
			holder.duration.setText(Utility.formatMsInTime(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)), false));
			// Raw duration in ms kept on the holder; the play button does nothing while it is
			// zero.
			holder.audioDuration = (int) cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));

			Uri cover = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), album_id);
			if (cover != null) {
				Glide.with(AudioGalleryActivity.this)
					.load(cover)
					.fitCenter()
					.diskCacheStrategy(DiskCacheStrategy.RESULT)
					.into(holder.musicIcon);
			}

			// Every bind shows the play icon; the pause icon comes back only through the player
			// callbacks and click handlers.
			toggleHolderState(holder, false);

			holder.button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (holder.audioDuration > 0) {

						if (mediaPlayer == null) {
							// createMediaPlayer returns null when setup throws, hence the null
							// check that follows.
							mediaPlayer = createMediaPlayer();
						}

						if (mediaPlayer != null) {
							// Tapping a different row while one plays stops the old track and
							// resets its icon, so one row at most shows pause.
							if (currentPlayingViewHolder != holder && mediaPlayer.isPlaying()) {
								mediaPlayer.stop();
								toggleHolderState(currentPlayingViewHolder, false);
								currentPlayingViewHolder = null;
							}
							// Tapping the playing row pauses it and keeps it as current, so the
							// next tap resumes from the same point.
							if (mediaPlayer.isPlaying()) {
								mediaPlayer.pause();
								toggleHolderState(holder, false);
							} else {
								try {
									// A new row needs a reset and a new data source; the current,
									// paused row just resumes through start().
									if (currentPlayingViewHolder != holder) {
										mediaPlayer.reset();
										mediaPlayer.setDataSource(getApplicationContext(), getAudioUri(position));
										mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
											@Override
											public void onPrepared(MediaPlayer mp) {
												mp.start();
												toggleHolderState(holder, true);
												// The row becomes current only once preparation
												// finishes, so until then a second tap on it takes
												// the reset path again.
												currentPlayingViewHolder = holder;
											}
										});
										mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
											@Override
											public void onCompletion(MediaPlayer mp) {
												// Resets the icon of whichever row is current when
												// the track ends.
												toggleHolderState(currentPlayingViewHolder, false);
												currentPlayingViewHolder = null;
											}
										});
										// Returns at once; playback starts in onPrepared.
										mediaPlayer.prepareAsync();
									} else {
										mediaPlayer.start();
										toggleHolderState(holder, true);
									}
								} catch (IOException e) {
									// A failing data source is only logged, and the row keeps its
									// play icon.
									e.printStackTrace();
								}
							}
						}
					}
				}
			});

			holder.duration.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the duration text acts as a tap on the play button.
					holder.button.performClick();
				}
			});

			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Compares the formatted duration text, so rows shown as 00:00 are not opened.
					if(!holder.duration.getText().toString().equals("00:00")) {

						// Playback is stopped and the player released before leaving; a paused
						// player is kept.
						if (mediaPlayer != null && mediaPlayer.isPlaying()) {
							mediaPlayer.stop();
							mediaPlayer.release();
							mediaPlayer = null;
							toggleHolderState(currentPlayingViewHolder, false);
							currentPlayingViewHolder = null;
						}

						// The extras below are read at the tapped row, and the previous position
						// is restored once the track is read.
						int old_position = cursor.getPosition();
						cursor.moveToPosition(position);

						Intent intent = new Intent(Intent.ACTION_EDIT, getAudioUri(position));
						intent.setClass(AudioGalleryActivity.this, CropActivity.class);
						intent.putExtra("__duration_ms__", cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)));
						intent.putExtra("__title__", cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)));
						intent.putExtra("__artist__", cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));

						//In order to get the correct value of track ( between 1 and 999 ), we need to extract it from a value which is formatted as absindex*1000 + reltrackindex
						int track = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.TRACK));
						cursor.moveToPosition(old_position);
						// The track number is reduced to its within-disc part, e.g. 1005 gives 5
						// and 2003 gives 3.
						int trackValue = track >= 2000 ? track % 2000 : track % 1000;
						intent.putExtra("__track__", trackValue);

						// Sets the shared static return target on AudioCropLib by the project's
						// format: landscape goes to the landscape recorder, any other format to
						// the portrait one.
						if(SEM.getInstance().getProject().getFormatModality() == SEM.FormatModality.LANDSCAPE)
							AudioCropLib.returnActivityClassName = RecordingLandscapeActivity.class.getName();
						else
							AudioCropLib.returnActivityClassName = RecordingPortraitActivity.class.getName();

						// This screen is not finished, so it stays on the back stack under the
						// crop screen.
						AudioGalleryActivity.this.startActivity(intent);
					}
				}
			});
		}

		@Override
		public int getItemCount() {
			return cursor == null ? 0 : cursor.getCount();
		}

		@Override
		public void onViewRecycled(ViewHolder holder) {
			// When the playing row's view is recycled, playback stops so no audio runs without a
			// visible row showing pause; the next tap then goes through the reset path.
			if (mediaPlayer != null && holder == currentPlayingViewHolder) {
				mediaPlayer.stop();
				toggleHolderState(holder, false);
				currentPlayingViewHolder = null;
			}
		}


		/**
		 * Returns null if building the player or setting its stream type throws, and callers check
		 * for that.
		 */
		protected MediaPlayer createMediaPlayer() {
			MediaPlayer result = null;
			try {
				result = new MediaPlayer();
				result.setAudioStreamType(AudioManager.STREAM_MUSIC);
			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}
			return result;
		}

		/**
		 * Shows the pause icon while playing and the play icon otherwise; the holder must not be
		 * null.
		 */
		protected void toggleHolderState(ViewHolder holder, boolean isPlaying) {
			if (isPlaying) {
				holder.button.setImageResource(R.drawable.new_pause_crop_music_icon);
			} else {
				holder.button.setImageResource(R.drawable.new_play_crop_music_icon);
			}
		}

		/*
			Classes ViewHolder
		*/
		class ViewHolder extends RecyclerView.ViewHolder {

			public TextView title, artist, duration;
			public ImageView musicIcon;
			public ImageButton button;
			/**
			 * Track length in ms from MediaStore, set on each bind and zero before that.
			 */
			int audioDuration = 0;

			public ViewHolder(View itemView) {
				super(itemView);

					title = (TextView) itemView.findViewById(R.id.textViewTitle);
					artist = (TextView) itemView.findViewById(R.id.textViewArtist);
					duration = (TextView) itemView.findViewById(R.id.textViewDuration);

				button = (ImageButton) itemView.findViewById(R.id.buttonPlayPause);
				musicIcon = (ImageView) itemView.findViewById(R.id.imageViewMusicIcon);
			}
		}

		class HeaderViewHolder extends RecyclerView.ViewHolder {

			public TextView title;

			public HeaderViewHolder(View itemView) {
				super(itemView);
				title = (TextView) itemView.findViewById(R.id.textViewTitle);
			}
		}
	}
}
