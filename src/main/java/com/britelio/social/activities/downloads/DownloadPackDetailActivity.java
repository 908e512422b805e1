/*
 * Shows one downloadable picture pack, then downloads it, unpacks it into the project and opens
 * recording or editing. onStart loads the pack details on a worker thread and fills the thumbnail
 * grid and the info texts. The download button runs startMode, which asks the server for the
 * pack's URLs; the archive, its extraction and the optional audio file then each run on a new
 * thread, passing the progress dialog through 0–70, 90 and 100. When the files are in place,
 * packListener.onCompleted updates and saves the shared project and chooses the next screen.
 * actualDetail, isPortrait and the static download folder are set by earlier steps and read by
 * later ones.
 */
package com.britelio.social.activities.downloads;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelio.Analytics;
import com.britelio.NavSourceBaseActivity;
import com.britelio.BritelioProject;
import com.britelio.R;
import com.britelio.SEM;
import com.britelio.editing.EditingActivity;
import com.britelio.framemanager.ImageInfo;
import com.britelio.recording.RecordingLandscapeActivity;
import com.britelio.recording.RecordingPortraitActivity;
import com.britelio.social.PrefsUtils;
import com.britelio.social.SocialUtils;
import com.britelio.social.client.ApiClient;
import com.britelio.social.client.api.DownloadPacksApi;
import com.britelio.social.client.models.DownloadPackModel;
import com.britelio.social.client.models.ThumbModel;
import com.britelio.utils.ImageManager;
import com.britelio.utils.Runner;
import com.britelio.utils.Utils;
import com.squareup.picasso.Picasso;

import io.swagger.client.model.DownloadPackageResponse;
import io.swagger.client.model.PackageItem;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.comparator.NameFileComparator;

public class DownloadPackDetailActivity extends NavSourceBaseActivity {
	/**
	 * Set in onCreate to the running instance; the grid layout managers and the thumbnail copy in
	 * downloadFile read it instead of this.
	 */
	static DownloadPackDetailActivity mContext;
	/**
	 * Set in onCreate and read by the static createDownloadPackFolder, so a pack folder can only
	 * be built after an instance has been created.
	 */
	public static File downloadFolderSE = null;
	private DownloadPacksApi api;
	private PrefsUtils prefs;
	private RecyclerView recycler;
	private ItemsAdapter adapter;
	private String packTitle;
	private TextView textViewPackTitle;
	private ImageButton buttonDownload;
	private TextView textViewImagesNumber, textViewPackSize, textViewDetailTitle, textViewDetailText,
			textViewMusicIncluded, textViewAudioDuration;
	private Toolbar toolbar;
	private ProgressDialog progressDialog, frameGenerationProgressDialog;
	/**
	 * Details from the last successful loadItems; onCompleted appends its hashtag to the project.
	 */
	PackageItem actualDetail;
	Thread downloadPack;
	/**
	 * Written on the details thread in loadItems and read later by goToRecording and the grid
	 * setup; true picks the portrait recording screen and a five-column grid.
	 */
	boolean isPortrait;
	private int id;
	private String categoryLabel;
	private String categoryColor;
	private int categoryId;
	private String formatImages;
	protected DownloadPackListener packListener;
	BritelioProject project;

	/**
	 * Stays false, so createDownloadPackFolder gets no "." prefix and the pack folder is visible.
	 */
	private boolean useHiddenFolder = false;

	public static final String EXTRA_CATEGORY_ID = "_cat_id_";
	public static final String EXTRA_CATEGORY_COLOR = "_cat_color_";
	public static final String EXTRA_PACK_TITLE = "_pack_title_";
	/**
	 * Carries the name of the calling screen; onCompleted compares it to "EditingActivity" to
	 * decide whether to return to editing.
	 */
	public static final String EXTRA_RETURN_TO_EDITING = "previousActivity";
	public static final String EXTRA_CATEGORY_LABEL = "_cat_label_";
	public static final String EXTRA_ID = "_id_";
	public static final String EXTRA_FORMAT_LABEL = "_cat_format_";
	public static final String EXTRA_FROM_BANNER = "_from_banner_";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both static fields must be set before anything else runs, because
		// createDownloadPackFolder and the grid setup read them.
		mContext = this;
		downloadFolderSE = ImageManager
				.getAlbumStorageDir(mContext);
		setContentView(R.layout.activity_download_pack_detail);
		this.textViewPackTitle = (TextView) findViewById(R.id.textViewPackTitle);
		this.textViewImagesNumber = (TextView) findViewById(R.id.textViewImagesNumber);
		this.textViewPackSize = (TextView) findViewById(R.id.textViewPackSize);
		this.buttonDownload = (ImageButton) findViewById(R.id.buttonDownload);
		this.textViewMusicIncluded = (TextView) findViewById(R.id.textViewMusicIncluded);
		this.textViewAudioDuration = (TextView) findViewById(R.id.textViewAudioDuration);
		this.toolbar = (Toolbar) findViewById(R.id.toolbar);
		
		this.textViewDetailTitle = (TextView) findViewById(R.id.textViewDetailTitle);
		this.textViewDetailText = (TextView) findViewById(R.id.textViewDetailText);
		setSupportActionBar(this.toolbar);
		
		this.textViewImagesNumber.setTypeface(SEM.appFont);
		this.textViewPackSize.setTypeface(SEM.appFont);
		this.textViewMusicIncluded.setTypeface(SEM.appFont);
		this.textViewAudioDuration.setTypeface(SEM.appFont);
		this.textViewPackTitle.setTypeface(SEM.appFont);
		
		super.settingActualActivity(this);
		super.settingPreviousActivity(getIntent().getStringExtra(
				EXTRA_RETURN_TO_EDITING));
		super.initToolBar();

		item = new DownloadPackModel();

		super.settingsIdCategory(getIntent().getIntExtra(EXTRA_CATEGORY_ID, 0));
		super.settingsCategoryColor(getIntent().getStringExtra(
				EXTRA_CATEGORY_COLOR));
		super.settingsCategoryLabel(getIntent().getStringExtra(
				EXTRA_CATEGORY_LABEL));

		this.api = ApiClient.getInstance().createDownloadPacksApi();
		this.prefs = new PrefsUtils(this);
		this.recycler = (RecyclerView) findViewById(R.id.recycler);
		this.buttonDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

                startMode();
			}
		});
		this.packTitle = getIntent().getStringExtra(EXTRA_PACK_TITLE);
		// -1 when the extra is absent; loadItems and sendDownloadRequest both send this id to the
		// server.
		this.id = getIntent().getIntExtra(EXTRA_ID, -1);
		this.categoryLabel = getIntent().getStringExtra(EXTRA_CATEGORY_LABEL);
		this.categoryColor = getIntent().getStringExtra(EXTRA_CATEGORY_COLOR);
		this.categoryId = getIntent().getIntExtra(EXTRA_CATEGORY_ID, -1);
		this.project = SEM.getInstance().getProject();
		// Runs once the pack, and its audio if any, is on disk. The second argument is the
		// downloaded audio file, or null when the pack has none.
		this.packListener = new DownloadPackListener(){

			@Override
			public void onCompleted(File dest_folder, File audio_folder) {
				if (audio_folder != null) {
					project.setAudioPath(audio_folder.getAbsolutePath());
				}
				// The pack hashtag is appended to the existing one with nothing in between.
				project.setHashTag(project.getHashTag() + actualDetail.getHashtag());
				// The orientation is fixed from the pack only when the project has none yet, for
				// recording and editing alike. An existing modality is kept.
				if (project.getFormatModality() == SEM.FormatModality.UNKNOWN){
					if (!isPortrait)
						project.setFormatModality(SEM.FormatModality.LANDSCAPE);
					else
						project.setFormatModality(SEM.FormatModality.PORTRAIT);
				}
				SEM.getInstance().saveProject(project);
				// Recording is opened only with an audio file and when the caller was not the
				// editing screen; every other case, including a pack without audio, goes to
				// editing.
				if (audio_folder != null && (getIntent().getStringExtra(EXTRA_RETURN_TO_EDITING) == null 
						|| !getIntent().getStringExtra(EXTRA_RETURN_TO_EDITING).equals("EditingActivity"))) {
					goToRecording();
				}else {
					goToEditing();
				}
				
			}
			
		};
		Analytics.sendScreenHit("Pictures packs download '%1$s' Screen", packTitle);
	}

	/**
	 * Password popup whose confirm handler runs startMode only when the text matches the expected
	 * literal.
	 */
	private void checkPassword() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.britelio_kit_password);
		builder.setMessage(R.string.kit_password_required);
		final AlertDialog pswPopup;

		View popupLayout = getLayoutInflater().inflate(
				R.layout.popup_kit_password, null);

		final TextInputLayout til = (TextInputLayout) popupLayout
				.findViewById(R.id.til_password);
		final EditText pswEditText = (EditText) popupLayout
				.findViewById(R.id.editText_password);
		pswEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Typing clears the wrong-password message shown under the field.
				til.setError(null);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		builder.setView(popupLayout);
		builder.setNegativeButton(R.string.cancel, null);
		// The buttons get null listeners here and real ones in onShow, because a builder listener
		// would close the dialog even on a wrong password.
		builder.setPositiveButton(R.string.confirm, null);
		pswPopup = builder.create();
		// Not cancelable, so the popup closes only through its two buttons.
		pswPopup.setCancelable(false);

		pswPopup.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialogInterface) {

				// Buttons exist only once the dialog is shown, which is why they are looked up
				// inside onShow.
				final Button confirm = pswPopup
						.getButton(android.support.v7.app.AlertDialog.BUTTON_POSITIVE);
				final Button cancel = pswPopup
						.getButton(android.support.v7.app.AlertDialog.BUTTON_NEGATIVE);

				cancel.setTextColor(R.color.color_hint);

				confirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (pswEditText.getText().toString()
								.equals("password")) {
							hideKeyboard(pswEditText);
							pswPopup.dismiss();
							startMode();
						} else {
							til.setError(getString(R.string.wrong_password));
						}
					}
				});

				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						hideKeyboard(pswEditText);
						pswPopup.dismiss();

					}
				});
			}
		});
		pswPopup.show();
	}

	/**
	 * Hides the soft keyboard for the given view's window; nothing happens when the input service
	 * is unavailable.
	 */
	private void hideKeyboard(View currentFocus) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
	}
	@Override
	protected void goToRecording() {
		Intent myIntent;
		if (!this.isPortrait)
			 myIntent = new Intent(this,
					RecordingLandscapeActivity.class);
		else
			 myIntent = new Intent(this,
					RecordingPortraitActivity.class);
		
		myIntent.putExtra("__audio_result__", project.getAudioPath());
		myIntent.putExtra("from", "DownloadPack");
		myIntent.putExtra("comes_from", "remote");
		myIntent.putExtra("category", 0);
		// NEW_TASK with CLEAR_TASK makes the recording screen the only activity in a new task, so
		// Back cannot return here.
		myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(myIntent);
		finish();
	}
	@Override
	protected void goToEditing() {
		Intent myIntent = new Intent(this,
				EditingActivity.class);
		startActivity(myIntent);
		finish();
	}

	/**
	 * Adds every .jpg or .jpeg in the folder to the project image list, sorted by file name,
	 * scaling down pictures that are too large.
	 */
	private void loadImages(File imageFolder) {
		File[] imageFiles = imageFolder.listFiles(new FileFilter() {

			@Override
			public boolean accept(File file) {
				// The test runs on the lowercased full path, so "IMG.JPG" and "a.jpeg" both pass.
				return (file.getAbsolutePath().toLowerCase()
						.endsWith("jpg") ||
						file.getAbsolutePath().toLowerCase()
								.endsWith("jpeg"));
			}
		});
		// Name order fixes the frame order: "img_02.jpg" comes before "img_10.jpg", but
		// "img_2.jpg" would come after "img_10.jpg".
		Arrays.sort( imageFiles, NameFileComparator.NAME_COMPARATOR );

        for (File f : imageFiles) {

            ImageInfo myImageInfo = new ImageInfo();
            myImageInfo.sourceFileName = f.getAbsolutePath();
            myImageInfo.fromCamera = false;
            Bitmap bmp = BitmapFactory.decodeFile(f.getAbsolutePath());
            Size size = SEM.getImageMaxSize();
            // Scaling is chosen by total pixel count, not by either side. With a maximum of 1200
            // by 800, a 1600 by 1200 picture (1,920,000 pixels) is scaled, while 1200 by 800
            // exactly is kept.
            if (bmp.getWidth() * bmp.getHeight() > size.getHeight() * size.getWidth()) {
                // r is width over height, for example 1600 / 1200 = 1.333.
                double r = (double) bmp.getWidth() / bmp.getHeight();
                Bitmap scaled;
                Log.d("DownloadPack", "picture info r:" + r + " w:" + bmp.getWidth() + " h:" + bmp.getHeight());

                if (bmp.getWidth() > bmp.getHeight()) {

                    // Landscape: width becomes the maximum width and height follows the ratio.
                    // With a maximum width of 1200 and r = 1.333 the result is 1200 by 900.
                    scaled = Bitmap.createScaledBitmap(bmp, size
                            .getWidth(), (int) (size.getWidth() / r), false);
                } else {
                    // Portrait or square: the maximum width becomes the height and the width
                    // follows the ratio. For 1200 by 1600 (r = 0.75) and a maximum width of 1200
                    // the result is 900 by 1200.
                    scaled = Bitmap.createScaledBitmap(bmp,
                            (int) (size.getWidth() * r), size.getWidth(),
                            false);
                }
                Log.d("DownloadPack", "picture scaled w:" + scaled.getWidth() + " h:" + scaled.getHeight());

                // The full-size bitmap is released once the scaled copy exists; only the copy is
                // kept.
                bmp.recycle();
                myImageInfo.fullImage = scaled;
            } else {
                myImageInfo.fullImage = bmp;
            }


            project.imageList.add(myImageInfo);
            // The project is saved after every image, not once at the end.
            SEM.getInstance().saveProject(project);
        }
	}

	/**
	 * Shows the network error dialog when offline; otherwise starts the download request.
	 */
	private void startMode() {

		if (!SocialUtils.checkIfHasNework(this)) {
			SocialUtils.createAlertDialogNetworkError(this).show();
		} else {
			sendDownloadRequest();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Callers send the colour with its "#". An unparsable value leaves the default text colour.
		if (!TextUtils.isEmpty(categoryLabel) && !TextUtils.isEmpty(categoryColor)) {
			try {
				int color = Color.parseColor(categoryColor);

				this.textViewPackTitle.setTextColor(color);
			} catch (NumberFormatException e) {
			}
		}
		this.textViewPackTitle.setText(packTitle);
		// Runs on every onStart, so the details are fetched again each time the screen returns to
		// the foreground.
		if (SocialUtils.checkIfHasNework(this))
			loadItems();
		else {
			SocialUtils.createAlertDialogNetworkError(this).show();
		}
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret;
		switch (item.getItemId()) {
		case android.R.id.home:
			// The Up button closes the screen, running any shared-element return transition.
			supportFinishAfterTransition();
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	@Override
	public void onBackPressed() {
		// Always reports RESULT_OK to the caller, even when nothing was downloaded.
		setResult(Activity.RESULT_OK, null);
		super.onBackPressed();
	}

	/**
	 * Grid adapter for the pack thumbnails; the list item layout depends on the orientation given
	 * at construction.
	 */
	public class ItemsAdapter extends
			RecyclerView.Adapter<ItemsAdapter.ViewHolder> {
		private List<ThumbModel> items;
		/**
		 * Fixed when the adapter is created; setItems changes only the list, so later orientation
		 * changes do not change the layouts.
		 */
		boolean isPortrait;

		public ItemsAdapter(List<ThumbModel> items, boolean isPortrait) {
			this.items = items;
			this.isPortrait = isPortrait;
		}

		/**
		 * Only swaps the list; the caller must notify the adapter afterwards, as loadItems does.
		 */
		public void setItems(List<ThumbModel> items) {
			this.items = items;
		}

		// Create new views (invoked by the layout manager)
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			ViewHolder viewHolder;
			if (isPortrait) {
				viewHolder = new ViewHolder(LayoutInflater.from(
						DownloadPackDetailActivity.this).inflate(
						R.layout.download_pack_image_list_item_portrait, parent, false));
			} else {
				viewHolder = new ViewHolder(LayoutInflater.from(
						DownloadPackDetailActivity.this).inflate(
						R.layout.download_pack_image_list_item, parent, false));
			}

			return viewHolder;
		}

		// Replace the contents of a view (invoked by the layout manager)
		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {

			// Get element from your dataset at this position and replace the
			// contents of the view with that element
			ThumbModel item = items.get(position);
			// Spaces in the thumbnail URL are encoded as %20 before loading; fit() scales the
			// picture to the ImageView size.
			Picasso.with(DownloadPackDetailActivity.this)
					.load(item.thumbPath.replace(" ", "%20")).fit()
					.into(holder.preview);

		}

		// Return the size of your dataset (invoked by the layout manager)
		@Override
		public int getItemCount() {
			// A null list counts as empty.
			return items == null ? 0 : items.size();
		}

		// Provide a reference to the views for each data item
		public class ViewHolder extends RecyclerView.ViewHolder {

			protected ImageView preview;

			public ViewHolder(View v) {
				super(v);
				preview = (ImageView) v
						.findViewById(R.id.imageViewPackPreview);
			}
		}
	}

	/**
	 * Fetches the pack details off the main thread, then sets up the grid and the info texts on
	 * the UI thread. The music and duration texts stay hidden until details arrive.
	 */
	protected void loadItems() {
		this.textViewAudioDuration.setVisibility(View.GONE);
		this.textViewMusicIncluded.setVisibility(View.GONE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Asks for the details of pack id with the session of the signed-in user.
					PackageItem item = SEM.apiInstance.getPackageDetails(prefs
							.getUserSessionId(), id, 12);

					if (item != null) {

						String formatImages = getIntent().getStringExtra(
								EXTRA_FORMAT_LABEL);
						// An orientation passed by the caller takes precedence over the aspect
						// ratio the server reports; either is compared case-insensitively to
						// "portrait".
						if (formatImages != null)
							isPortrait = formatImages.toLowerCase().equals(
									"portrait");
						else
							isPortrait = item.getAspectRatio().toLowerCase()
									.equals("portrait");

						List<String> itemList = item.getPictureThumbs();
						if (isPortrait) {
							// in portrait mode the last two thumbnails are dropped
							itemList.remove(itemList.size() - 1);
							itemList.remove(itemList.size() - 1);
						}

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (isPortrait) {
									// Portrait thumbnails are narrower, so the grid uses five
									// columns instead of three.
									recycler.setLayoutManager(new GridLayoutManager(
											mContext, 5));
								} else {
									recycler.setLayoutManager(new GridLayoutManager(
											mContext, 3));
								}

								recycler.setHasFixedSize(true);
							}
						});

						// The adapter is created once and kept across later onStart reloads.
						if (adapter == null) {
							adapter = new ItemsAdapter(
									Utils.toThumbModelList(item
											.getPictureThumbs()),
									DownloadPackDetailActivity.this.isPortrait);
						} else {
							adapter.setItems(Utils.toThumbModelList(item
									.getPictureThumbs()));
						}
					}
					// Runs even when no details came back: the download button is shown and the
					// adapter, possibly still null, is set.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							recycler.setAdapter(adapter);
							// Without details there is no adapter yet.
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
							buttonDownload.setVisibility(View.VISIBLE);
							if (item != null) {
								actualDetail = item;
								// Without a usable category colour the counts keep the text's own.
								int color = textViewImagesNumber.getCurrentTextColor();
								if (!TextUtils.isEmpty(item.getCategoryColor())) {
									try {
										color = Color.parseColor("#" + item.getCategoryColor());
										GradientDrawable myGrad = (GradientDrawable)textViewMusicIncluded.getBackground();
										myGrad.setColor(color);
										textViewPackTitle.setTextColor(color);

										textViewDetailTitle.setTextColor(color);

									}catch(NumberFormatException e) {}
								}

								// Only the leading count is coloured: in "24 images" the span
								// covers "24", up to the first space.
								String text = item.getPictureCount()+" images";
								Spannable span = new SpannableString(text);
								span.setSpan(new ForegroundColorSpan(color), 0, text.indexOf(' '), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								textViewImagesNumber.setText(span);

								// The size is cut, not rounded, to two decimals: 12.3478 becomes
								// "12.34 mb".
								text = String.valueOf(item.getSize().setScale(2, RoundingMode.DOWN).floatValue())+" mb";
								span = new SpannableString(text);
								span.setSpan(new ForegroundColorSpan(color), 0, text.indexOf(' '), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								textViewPackSize.setText(span);
								textViewMusicIncluded
										.setVisibility(View.VISIBLE);

								// The duration is shown as mm:ss in the music_duration text; the
								// span colours that text up to its first space.
								text = String.format(getString(R.string.music_duration), formatSecondsInMinutesAndSeconds(item.getDuration().intValue()));
								span = new SpannableString(text);
								span.setSpan(new ForegroundColorSpan(color), 0, text.indexOf(' '), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								textViewAudioDuration.setText(span);
								textViewAudioDuration
										.setVisibility(View.VISIBLE);
								textViewDetailText.setText(item.getDescription());
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Minutes and seconds within the hour; hours are dropped. 3725 seconds: 62 minutes less 60
	 * gives 02, 3725 less 3720 gives 05, so "02:05".
	 */
	public String formatSecondsInMinutesAndSeconds(int seconds) {
		return String.format(
				"%02d:%02d",
				TimeUnit.SECONDS.toMinutes(seconds)
						- TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS
								.toHours(seconds)),
				TimeUnit.SECONDS.toSeconds(seconds)
						- TimeUnit.MINUTES
								.toSeconds(TimeUnit.SECONDS.toMinutes(seconds)));
	}

	/**
	 * Returns the folder stopEmotion/title under the album directory, creating it when missing. A
	 * title that resolves outside that stopEmotion folder, such as "../x", throws
	 * IllegalArgumentException.
	 */
	public static File createDownloadPackFolder(String title,
			boolean isHiddenFolder) {

		if (isHiddenFolder) {
			title = "." + title;
		}

		File result = new File(downloadFolderSE,
				"stopEmotion" + File.separatorChar + title);
		if (!isInsideFolder(new File(downloadFolderSE, "stopEmotion"), result)) {
			throw new IllegalArgumentException("Invalid pack folder name: " + title);
		}
		if (!result.exists()) {
			result.mkdirs();
		}
		return result;
	}

	/**
	 * Compares canonical paths, so ".." and symbolic links are resolved first. The appended
	 * separator stops a sibling such as "/a/stopEmotionX/f" from matching the folder
	 * "/a/stopEmotion". An IOException counts as outside.
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			String folderPath = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(folderPath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Shows the progress dialog and asks the server for the pack's archive URL, name and audio URL
	 * in a Runnable handed to Runner.run.
	 */
	private void sendDownloadRequest() {
		// The dialog is created once and reused by later downloads.
		if (this.progressDialog == null) {
			this.progressDialog = new ProgressDialog(this);
		}
		this.progressDialog.setCancelable(false);
		this.progressDialog.setIndeterminate(false);
		// Null formats hide the "n/max" and percent texts, leaving only the bar.
		this.progressDialog.setProgressNumberFormat(null);
		this.progressDialog.setProgressPercentFormat(null);
		this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		this.progressDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		this.progressDialog.show();
		Runner.run(new Runnable() {
			@Override
			public void run() {
				try {
					DownloadPackageResponse downloadPackageResponse = SEM.apiInstance
							.downloadPackage(prefs.getUserSessionId(), id,
									Locale.getDefault().getLanguage()
											.toLowerCase());
					downloadPack(downloadPackageResponse.getDownloadPath(),
							downloadPackageResponse.getName(),
							downloadPackageResponse.getAudioPath());
				} catch (Exception e) {
					e.printStackTrace();
					// Both calls post to the UI thread, so they can be made from this worker.
					dismissProgressDialog();
					showErrorMessage();
				}
			}
		});
	}

	/**
	 * Runs the archive GET on its own thread with OkHttp's blocking execute. On success the open
	 * body stream, its length and the file name after the last '/' of the URL go to downloadFile.
	 */
	private void downloadPack(final String url, final String albumname, final String audioPath) {
		downloadPack =  new Thread(new Runnable() {
			@Override
			public void run() {

				OkHttpClient client = new OkHttpClient.Builder()
						.build();
				try {
					final Response response = client.newCall(new Request.Builder().url(url).get().build()).execute();
					if (response.isSuccessful()) {
						// downloadFile only starts another thread, so hopping to the UI thread
						// here does not move the reading onto it.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								downloadFile(response.body().byteStream(), response.body().contentLength(),
										url.substring(url.lastIndexOf('/') + 1), albumname, audioPath);
							}
						});
					}else {
						dismissProgressDialog();
						showErrorMessage();
					}
				} catch (IOException e) {
					e.printStackTrace();
					dismissProgressDialog();
					showErrorMessage();
				}
			}
		});
		downloadPack.start();

	}

	/**
	 * Copies the archive stream into a temporary file, unpacks it into the pack folder, loads the
	 * images, then either finishes or fetches the audio.
	 */
	private void downloadFile(final InputStream is, final long contentLength,
			final String filename, final String albumname, final String audioPath) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				File temp;
				try {
					// The temp file suffix is the name's extension including the dot: "pack.zip"
					// gives ".zip".
					temp = File.createTempFile("SEM",
							filename.substring(filename.lastIndexOf('.')));

					FileOutputStream out = new FileOutputStream(temp);
					byte[] buffer = new byte[1024 * 4];

					long downloaded = 0;
					for (int read; (read = is.read(buffer, 0, buffer.length)) > 0;) {
						out.write(buffer, 0, read);
						downloaded += read;
						// The archive download fills the bar up to 70: with 1000 bytes expected
						// and 500 read, progress is 70 * 500 / 1000 = 35.
						publishProgress((int) (70 * downloaded / contentLength));
					}
					out.close();
					is.close();

					long l1 = System.currentTimeMillis();

					// Throws IllegalArgumentException for a pack name that leaves the stopEmotion
					// folder; the outer catch then only dismisses the dialog.
					final File dest_folder = DownloadPackDetailActivity.createDownloadPackFolder(
							albumname, useHiddenFolder);
					ZipInputStream zis = null;
					try {
						zis = new ZipInputStream(new BufferedInputStream(
								new FileInputStream(temp)));
						ZipEntry ze;

						buffer = new byte[8 * 1024];
						while ((ze = zis.getNextEntry()) != null) {
							if (!ze.isDirectory()) {
								// Only the part after the last '/' is kept, so "pack/img_01.jpg"
								// is written straight into the pack folder as "img_01.jpg" and
								// folder structure is flattened.
								File file = new File(dest_folder, ze
										.getName().substring(ze.getName().lastIndexOf('/') + 1));
								file.createNewFile();
								FileOutputStream output = new FileOutputStream(
										file, false);
								BufferedOutputStream fout = new BufferedOutputStream(
										output, buffer.length);
								try {
									for (int c; (c = zis.read(buffer, 0,
											buffer.length)) != -1;) {
										// Bytes are written to output directly; closing fout in
										// the finally block flushes nothing extra and closes
										// output beneath it.
										output.write(buffer, 0, c);
									}
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									fout.flush();
									fout.close();
								}
								String subStringName = ze.getName().substring(ze.getName().lastIndexOf('/') + 1);
								// Drops the last four characters, the extension of a name such as
								// "img_01.jpg", leaving "img_01".
								subStringName = subStringName.substring(0, subStringName.length() - 4);
								File albumStorageDir = ImageManager.getAlbumStorageDir(mContext);
								// The copy is named albumname_img_01_thumb.jpg in the album
								// directory, and is made only when that path stays inside the
								// directory.
								File thumbFile = new File(albumStorageDir.getPath()+"/"+albumname+"_"+subStringName+"_thumb.jpg");
								if (isInsideFolder(albumStorageDir, thumbFile)) {
									FileUtils.copyFile(file, thumbFile);
								}
								// Every extracted file sets the bar to a fixed 90.
								publishZipProgress(null);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (zis != null) {
							zis.close();
						}
					}
					long l2 = System.currentTimeMillis();
					Log.d("timeDecompress", "" + (l2 - l1));
					Log.d("timeDecompress", "" + temp.length());
					// The archive is extracted, so its temporary copy goes.
					temp.delete();

					loadImages(dest_folder);

					if (TextUtils.isEmpty(audioPath)) {
						progressDialog.dismiss();
						packListener.onCompleted(dest_folder, null);
					} else {
						// With an audio URL the listener is called by downloadAudioFile instead,
						// after the audio is saved.
						downloadAudioFile(audioPath, dest_folder);
					}
				} catch (IOException e) {
					// Failures here only close the dialog; no error message is shown.
					dismissProgressDialog();
				} catch (IllegalArgumentException e) {
					dismissProgressDialog();
				}
			}
		}).start();
	}

	/**
	 * Downloads the audio into the pack folder under the last segment of its URL, then calls the
	 * listener with that file as the audio argument.
	 */
	private void downloadAudioFile(final String url, final File destPackFolder) {
		new Thread(new Runnable() {
			@Override
			public void run() {

				OkHttpClient client = new OkHttpClient.Builder()
						.build();
				try {
					Response response = client.newCall(new Request.Builder().url(url).get().build()).execute();
					if (response.isSuccessful()) {
						InputStream is = response.body().byteStream();
						long contentLength = response.body().contentLength();
						String filename = url.substring(url.lastIndexOf('/') + 1);
						File temp = new File(destPackFolder, filename);
						// The file must resolve inside the pack folder; otherwise the IOException
						// path closes the dialog.
						if (!isInsideFolder(destPackFolder, temp)) {
							throw new IOException("Invalid audio file name: " + filename);
						}

						FileOutputStream output = new FileOutputStream(temp);
						byte[] buffer = new byte[1024 * 4];

						long downloaded = 0;
						// Audio progress is added on top of the current value: starting at 90 with
						// half the audio read gives 90 + 10 * 0.5 = 95.
						final int progressBefore = progressDialog.getProgress();
						for (int read; (read = is.read(buffer, 0, buffer.length)) > 0;) {
							output.write(buffer, 0, read);
							downloaded += read;
							publishProgress(progressBefore
									+ (int) (10 * downloaded / contentLength));
						}
						// The bar is set to 100 once the whole audio file is read.
						publishProgress(100);

						progressDialog.dismiss();
						packListener.onCompleted(destPackFolder, temp);
						return;
					} else {
						dismissProgressDialog();
					}
				} catch (IOException e) {
					dismissProgressDialog();
				}
			}
		}).start();
	}

	/**
	 * Sets the bar to 90 on the UI thread, whatever the argument.
	 */
	private void publishZipProgress(String file) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressDialog.setProgress(90);
			}
		});
	}

	/**
	 * Posts the value to the UI thread so the download threads can report progress.
	 */
	private void publishProgress(final int progress) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressDialog.setProgress(progress);
			}
		});
	}

	/**
	 * Does nothing when the dialog was never created or is already hidden, so the several error
	 * paths can each call it.
	 */
	private void dismissProgressDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});
	}
	@Override
	protected void showErrorMessage() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DownloadPackDetailActivity.super.showErrorMessage();
			}
		});
	}

	/**
	 * Builds and shows a non-cancelable horizontal dialog starting at initVal out of maxVal, with
	 * the percent text hidden.
	 */
	private void frameGenerationProgressDialogCreation(int initVal, int maxVal) {

		this.frameGenerationProgressDialog = new ProgressDialog(this);
		this.frameGenerationProgressDialog
				.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

		this.frameGenerationProgressDialog.setMax(maxVal);
		this.frameGenerationProgressDialog.setProgress(initVal);
		this.frameGenerationProgressDialog.setCancelable(false);
		this.frameGenerationProgressDialog.setMessage("Processing image...");
		this.frameGenerationProgressDialog.setProgressPercentFormat(null);
		this.frameGenerationProgressDialog.show();
	}
	
	/**
	 * Single callback given the pack folder and the downloaded audio file, or null when the pack
	 * has no audio.
	 */
	public interface DownloadPackListener {
		public void onCompleted(File dest_folder, File audio_folder);
	}
}
