/*
 * Lets the user pick JPEG images from the media store, optionally narrowed to one album, and
 * imports them into the current project. loadData runs two MediaStore queries off the UI thread,
 * one grouped per day and one per image, and hands both cursors to the grid adapter on the UI
 * thread. Taps come back through onImageSelected, which records paths in a static
 * insertion-ordered map shared with the adapter and shows the next button while it is non-empty.
 * handleNext decodes, rotates and shrinks each selected file on a Runner thread, adds it to the
 * project, saves it, then opens editing or finishes.
 */
package com.britelio;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.britelio.adapter.CursorLoaderGalleryAdapter;
import com.britelio.database.data.ImageSource;
import com.britelio.dialog.SelectMoreImagesDialog;
import com.britelio.editing.EditingActivity;
import com.britelio.framemanager.ImageInfo;
import com.britelio.utils.Runner;
import com.britelio.utils.Utils;
import com.britelio.view.ImageSurfaceCameraNewView;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GalleryActivity extends NavSourceBaseActivity implements
        CursorLoaderGalleryAdapter.OnImageSelectionEventListener,
        View.OnClickListener, NavSourceBaseActivity.HandleSource, SelectMoreImagesDialog.HandleSelectMoreImagesInteface {


    public static final String CONTENT_TYPE = "image/jpeg";
    /**
     * Rows are grouped by DayTaken: DATE_TAKEN in epoch milliseconds is divided by 1000 into
     * seconds and formatted as an eight-digit year-month-day string. DayTakenCount is the number
     * of images sharing that day.
     */
    private static final String[] PROJECTION_GROUPBY = new String[]{
            "strftime('%Y%m%d', datetime(datetaken/1000, 'unixepoch')) as DayTaken",                //date
            "count(strftime('%Y%m%d', datetime(datetaken/1000, 'unixepoch'))) as DayTakenCount",    //count
            MediaStore.Images.ImageColumns.DATA,                                                   //path
            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Images.ImageColumns.DATE_TAKEN,
            MediaStore.Images.ImageColumns.DATA,
    };
    /**
     * Uses the same day key but gives one row per image. Both queries use the same filter and
     * sort, so these rows run in the same day order as the grouped cursor.
     */
    private static final String[] PROJECTION = new String[]{
            "strftime('%Y%m%d', datetime(datetaken/1000, 'unixepoch')) as DayTaken",                //date
            MediaStore.Images.ImageColumns.DATA,                                                   //path
            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Images.ImageColumns.DATE_TAKEN,
            MediaStore.Images.ImageColumns.DATA,
    };
    /**
     * Request code matched in onActivityResult for the album picker.
     */
    private static final int REQUEST_CODE_PICK_ALBUM = 3001;
    /**
     * Selected paths keyed by an ever-increasing counter. LinkedHashMap keeps them in the order
     * they were picked, which is the order handleNext imports them. Both static fields are reset
     * in onCreate.
     */
    private static Map<Integer, String> mSelected;
    private static int mapSelectionCounter = 0;
    /**
     * Sent to EditingActivity as the updateEditing extra in goToEditing.
     */
    public int ImagesToErase;
    private CursorLoaderGalleryAdapter adapter;
    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView textViewTitle;
    private ImageButton buttonNext;
    private View buttonAlbums;
    private Map<Integer, String> mCheckSelected;
    private DialogFragment dialog = null;
    private ProgressDialog mProgressDialogWaitingEraseImage = null;
    /**
     * Bucket id of the chosen album, or -1 for all images. loadData adds a BUCKET_ID condition
     * only when it is not -1.
     */
    private long albumId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        super.initNavigationUI();
        super.settingActualActivity(this);
        super.initToolBar();
        super.setHandleSource(this);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        buttonNext = (ImageButton) findViewById(R.id.buttonNext);
        buttonAlbums = findViewById(R.id.buttonAlbums);
        textViewTitle = (TextView) findViewById(R.id.textViewTitle);

        // The same map instance is given to the adapter below, so the adapter and this activity
        // work on one set of selections.
        mSelected = new LinkedHashMap<>();
        mapSelectionCounter = 0;
        mCheckSelected = new LinkedHashMap<>();

        layoutManager = new GridLayoutManager(this, 3);
        adapter = new CursorLoaderGalleryAdapter(mSelected);
        adapter.setOnImageSelectionEventListener(this);
        adapter.setContext(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // headers span the whole row
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Returning the full span count puts each header alone on its row, while each
                // image takes one of the three columns.
                return adapter.getItemViewType(position) == CursorLoaderGalleryAdapter.TYPE_HEADER ? layoutManager.getSpanCount() : 1;
            }
        });

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Offsets are in pixels: 2 on each side and 5 below every cell.
                outRect.left = 2;
                outRect.right = 2;
                outRect.bottom = 5;
            }
        });

        buttonNext.setOnClickListener(this);
        buttonAlbums.setOnClickListener(this);
        findImagesAlreadySelectedInAlbum();
    }

    @Override
    protected void onStart() {
        super.onStart();
        super.updateCurrentSection();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When returning from the album picker, onActivityResult runs before onResume. Reloading
        // here therefore applies the new albumId filter.
        loadData();
    }

    @Override
    public void handleClose() {
        // lastDrawable comes from the base class. When the close icon is shown, a confirmation
        // dialog is raised instead of finishing directly.
        if (lastDrawable == R.drawable.new_close_icon) {
            createAlertDialog();
        } else {
            finish();
        }
    }

    /**
     * goToEditing chooses what happens once the import ends: open editing, or just finish.
     */
    public void handleNext(boolean goToEditing) {

        //showProgress
        //generate and start thread
        //hide progress in the end;
        ProgressDialog dialogWaitingSaveImages = new ProgressDialog(this);
        dialogWaitingSaveImages.setMessage("Importing...");
        dialogWaitingSaveImages.setCancelable(false);
        dialogWaitingSaveImages.setCanceledOnTouchOutside(false);
        dialogWaitingSaveImages.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialogWaitingSaveImages.setIndeterminate(false);
        dialogWaitingSaveImages.show();
        dialogWaitingSaveImages.setProgress(0);
        // The bar's maximum is the number of selected paths, set once before the worker starts.
        dialogWaitingSaveImages.setMax(mSelected.values().size());

        Runner.run(new Runnable() {
            @Override
            public void run() {
                // Every image is appended to this one project object, which is saved after the
                // loop.
                final BritelioProject project = SEM.getInstance().getProject();

                int i = 1;
                for (final String imageUrl : mSelected.values()) {

                    ImageInfo imageInfo = new ImageInfo();
                    imageInfo.sourceFileName = imageUrl;
                    imageInfo.fromCamera = false;

                    File f = new File(imageUrl);
                    // Paths whose file is gone are logged and skipped without advancing the
                    // progress count.
                    if(!f.exists()){
                        Log.d("GalleryActivity", String.format("%s not exists",f.getAbsolutePath()));
                        continue;
                    }

                    int rotate = 0;
                    //rotate
                    try {
                        ExifInterface exif = new ExifInterface(imageUrl);
                        // A missing tag yields 1000, which matches no case, so such images keep
                        // rotation 0. An unreadable header is likewise left at 0 by the empty
                        // catch.
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1000);
                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                rotate = 90;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                rotate = 180;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                rotate = 270;
                                break;
                            default:
                                break;
                        }
                    } catch (IOException e) {

                    }

                    // decodeFile yields null for undecodable files, and those are dropped without
                    // being added or counted.
                    Bitmap bmp = BitmapFactory.decodeFile(imageUrl);
                    if (bmp != null) {
                        if (rotate != 0) {
                            // The rotated copy replaces the original, whose pixels are released
                            // right away to limit memory while many images load.
                            Bitmap b = ImageSurfaceCameraNewView.rotate(bmp, rotate);
                            bmp.recycle();
                            bmp = b;
                        }

                        Size maxImageSize = SEM.getImageMaxSize();

                        // This compares pixel counts, not sides. With a 1920x1080 limit, a
                        // 3000x500 image has 1,500,000 pixels, below 2,073,600, so it is kept at
                        // full size.
                        if (bmp.getWidth() * bmp.getHeight() > maxImageSize.getHeight() * maxImageSize.getWidth()) {
                            Bitmap resized;
                            double ratio = (double) bmp.getWidth() / bmp.getHeight();
                            Log.d("DownloadPack", "picture info r:" + ratio + " w:" + bmp.getWidth() + " h:" + bmp.getHeight());
                            // The long side becomes maxImageSize.getWidth() in both branches, or stays
                            // if already shorter, so no image is enlarged. For example, 4000x3000
                            // (ratio 1.333) with width 1920 gives 1920x1440.
                            int longSide = Math.min(maxImageSize.getWidth(), Math.max(bmp.getWidth(), bmp.getHeight()));
                            if (bmp.getWidth() > bmp.getHeight()) {
                                resized = Bitmap.createScaledBitmap(bmp, longSide, (int) (longSide / ratio), false);
                            } else {
                                resized = Bitmap.createScaledBitmap(bmp, (int) (longSide * ratio), longSide, false);
                            }
                            Log.d("DownloadPack", "picture scaled w:" + resized.getWidth() + " h:" + resized.getHeight());
                            bmp.recycle();

                            imageInfo.fullImage = resized;
                        } else {
                            imageInfo.fullImage = bmp;
                        }

                        project.imageList.add(imageInfo);

                        // count is a final copy for the posted runnable. i advances only for added
                        // images, so skipped files leave the bar short of its max when it is
                        // dismissed.
                        final int count = i;
                        i++;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialogWaitingSaveImages.setProgress(count);
                            }
                        });
                    }
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialogWaitingSaveImages.dismiss();
                    }
                });
                // Saving happens on the worker after the dismiss is posted, before Runner reports
                // completion to the listener below.
                SEM.getInstance().saveProject(project);

            }
        }, new Runner.RunnerListener() {
            @Override
            public void completed() {
                // goToEditing here is the handleNext parameter, not the method of the same name.
                if (goToEditing) {
                    goToEditing();
                } else {
                    finish();
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PICK_ALBUM) {
            if (resultCode == RESULT_OK) {
                super.settingPreviousActivity("GalleryActivity");
                super.initToolBar();
                // The album screen sends -1 with its all-images choice, which clears the bucket
                // filter in loadData.
                albumId = data.getLongExtra(GalleryAlbumsActivity.EXTRA_ALBUM_ID, -1);
                String title = data.getStringExtra(GalleryAlbumsActivity.EXTRA_ALBUM_TITLE);
                textViewTitle.setText(title.toLowerCase());
            }
        }
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonNext:
                handleNext(true);
                break;
            case R.id.buttonAlbums:
                Intent intent = new Intent(this, GalleryAlbumsActivity.class);
                // NO_HISTORY keeps the album screen out of the back stack once it returns its
                // result. On Lollipop and later it opens with a scene transition.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    startActivityForResult(intent,REQUEST_CODE_PICK_ALBUM, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
                else
                    startActivityForResult(intent, REQUEST_CODE_PICK_ALBUM);
                break;
            default:
                // Ids not handled here fall through to the base class handler.
                super.onClick(view);
        }
    }

    @Override
    public void onBackPressed() {
        Intent i = getIntent();
        // Back acts only when the launching intent names a previous activity. It then imports the
        // selection and opens editing, like the next button.
        if (i != null && i.getStringExtra("previousActivity") != null) {
            this.handleNext(true);
        }
    }

    @Override
    public void goToEditing() {
        final BritelioProject project = SEM.getInstance().getProject();

        // The format is derived from the imported images only when the project has none yet, so an
        // existing format is kept.
        if (project.getFormatModality() == SEM.FormatModality.UNKNOWN)
            project.setFormatModality(Utils.checkFormatImages(project.imageList));

        Intent editingActivityIntent = new Intent(this, EditingActivity.class);
        editingActivityIntent.putExtra("updateEditing", ImagesToErase);
        startActivity(editingActivityIntent);
        this.overridePendingTransition(R.anim.enter, R.anim.exit);
        Log.d("timeEnd-1", "" + System.currentTimeMillis());
        // Finishing after starting editing removes the gallery from the back stack.
        finish();

    }

    private void loadData() {
        progressBar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Cursor cursor_groupby =
                        getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                PROJECTION_GROUPBY,
                                albumId != -1 ? MediaStore.Images.ImageColumns.MIME_TYPE + " = ? AND (width < ? AND height < ?) AND " + MediaStore.Images.ImageColumns.BUCKET_ID + " = ?) GROUP BY (DayTaken"
                                        : MediaStore.Images.ImageColumns.MIME_TYPE + " = ? AND (width < ? AND height < ?)) GROUP BY (DayTaken",
                                albumId != -1 ? new String[]{CONTENT_TYPE, "6000", "6000", String.valueOf(albumId)} : new String[]{CONTENT_TYPE, "6000", "6000"},
                                "(DayTaken) DESC");

                // Uses the same filter and sort without grouping, giving one row per image.
                Cursor cursor_images =
                        getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                PROJECTION,
                                albumId != -1 ? MediaStore.Images.ImageColumns.MIME_TYPE + " = ? AND (width < ? AND height < ?) AND " + MediaStore.Images.ImageColumns.BUCKET_ID + " = ?"
                                        : MediaStore.Images.ImageColumns.MIME_TYPE + " = ? AND (width < ? AND height < ?)",
                                albumId != -1 ? new String[]{CONTENT_TYPE, "6000", "6000", String.valueOf(albumId)} : new String[]{CONTENT_TYPE, "6000", "6000"},
                                "(DayTaken) DESC");


                // The position map is built before the cursors are set, both on the UI thread
                // with the notify, so no layout pass sees the new cursors before it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.createPositionMap(cursor_images);
                        adapter.setCursors(cursor_images, cursor_groupby);
                        adapter.notifyDataSetChanged();
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                });

            }
        }).start();

    }

    @Override
    public boolean onImageSelected(int imagePosition, int headerPosition, String path, boolean removed) {
        boolean selected = true;

        if (removed) {
            if (mSelected.values().contains(path)) {
                mSelected.values().remove(path);
            }

            // Once nothing is selected, navigation is re-enabled and the close icon is set.
            if (mSelected.size() <= 0) {
                enableNavigationUI();
                setCloseNavigationIcon(true);
            }

        } else {
            // Any selection locks navigation, and a path already in the map is not added twice.
            disableNavigationUI();
            if (!mSelected.values().contains(path)) {
                mSelected.put(mapSelectionCounter++, path);
            }
        }

        // Both the tapped cell and its day header are refreshed.
        adapter.notifyItemChanged(imagePosition);
        adapter.notifyItemChanged(headerPosition);

        updateUI(mSelected != null ? mSelected.size() : 0);

        return selected;
    }

    @Override
    public void onImageSelectAll() {

    }

    /**
     * Next is shown only while at least one image is selected, while the close icon is set in
     * every case.
     */
    protected void updateUI(int size) {
        super.setCloseNavigationIcon(true);
        if (size > 0) {
            this.buttonNext.setVisibility(View.VISIBLE);
        } else {
            this.buttonNext.setVisibility(View.INVISIBLE);
        }
    }

    private void findImagesAlreadySelectedInAlbum() {
        mapSelectionCounter = 0;
        List<ImageSource> pImages = null;
        if (pImages != null) {
            for (ImageSource pImage : pImages) {
                String url = pImage.getUrl();
                mSelected.put(mapSelectionCounter, url);
                mCheckSelected.put(mapSelectionCounter, url);
                mapSelectionCounter++;
            }
        }
    }

    @Override
    public void affermative() {

    }

    @Override
    public void negative() {
        // Choosing negative in the select-more dialog imports the current selection and opens
        // editing.
        handleNext(true);
    }
}
