/*
 * Lets the user pick JPEG and PNG images from the device's media store, shown in a three-column
 * grid under one header per day taken, and imports the chosen ones into the current project. Each
 * resume runs two queries off the UI thread, one row per image and one row per day, and hands both
 * cursors to the adapter. Taps come back through onImageSelected, which edits the shared selection
 * map and shows the Next button. Next then either hands off to SelectMoreImagesDialog or runs
 * handleNext, which decodes, rotates and scales each file, saves the project and asks the host to
 * open the editor.
 */
package com.britelio.camera.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.britelio.GalleryAlbumsActivity;
import com.britelio.BritelioProject;
import com.britelio.R;
import com.britelio.SEM;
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

public class GalleryFragment extends Fragment implements View.OnClickListener, CursorLoaderGalleryAdapter.OnImageSelectionEventListener, SelectMoreImagesDialog.HandleSelectMoreImagesInteface {
    private FragmentInteractionListener mListener;

    public static final int REQUEST_CODE_PICK_ALBUM = 3001;
    public static final String CONTENT_TYPE_JPEG = "image/jpeg";
    public static final String CONTENT_TYPE_PNG = "image/png";
    /**
     * Selected file paths keyed by an increasing counter. The field is static, so it is shared by
     * every instance, and it is replaced in onCreateView. Being a LinkedHashMap, it iterates in
     * the order of selection.
     */
    private static Map<Integer, String> mSelected;
    private Map<Integer, String> mCheckSelected;
    /**
     * DayTaken turns DATE_TAKEN from milliseconds into a UTC yyyyMMdd string. For example,
     * 86400000 ms becomes 86400 s and then '19700102'. DayTakenCount counts the rows that share
     * that day once the query is grouped.
     */
    private static final String[] PROJECTION_GROUPBY = {
            "strftime('%Y%m%d', datetime(" + MediaStore.Images.Media.DATE_TAKEN + "/1000, 'unixepoch')) as DayTaken",
            "count(strftime('%Y%m%d', datetime(" + MediaStore.Images.Media.DATE_TAKEN + "/1000, 'unixepoch'))) as DayTakenCount",
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.DATA
    };
    /**
     * Same day key as the grouped projection, but one row per image, so the adapter can match each
     * image to its day header.
     */
    private static final String[] PROJECTION = {
            "strftime('%Y%m%d', datetime(" + MediaStore.Images.Media.DATE_TAKEN + "/1000, 'unixepoch')) as DayTaken",
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.DATA
    };
    /**
     * -1 means no album filter; any other value is matched against BUCKET_ID in both queries.
     */
    private long albumId = -1;
    /**
     * Forwarded unchanged as the "updateEditing" extra when the editor is opened.
     */
    public int ImagesToErase;
    private Context context;
    /**
     * Next key for mSelected. It only grows, so a path removed and selected again gets a new,
     * later key and moves to the end of the import order.
     */
    private static int mapSelectionCounter = 0;

    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private CursorLoaderGalleryAdapter adapter;
    private ProgressBar progressBar;
    private ImageButton buttonNext;
    private Toolbar toolbar;
    private TextView textViewTitle;
    private View buttonAlbums;


    public static GalleryFragment newInstance(){
        GalleryFragment fragment = new GalleryFragment();
        return fragment;
    }
    public GalleryFragment(){

    }
    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root gets no layout params from the container.
        View root = inflater.inflate(R.layout.activity_gallery,null,false);
        // the hub has its own tabs and Close: the layout's navigation bar is the activity's
        root.findViewById(R.id.include).setVisibility(View.GONE);
        toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        if (mListener != null) {
            mListener.setToolbar(toolbar);
        }

        recyclerView = (RecyclerView) root.findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) root.findViewById(R.id.progressBar);
        buttonNext = (ImageButton) root.findViewById(R.id.buttonNext);
        buttonAlbums = root.findViewById(R.id.buttonAlbums);

        textViewTitle = (TextView) root.findViewById(R.id.textViewTitle);

        // New maps on every view creation clear any earlier selection. The adapter is handed this
        // same map reference, so later edits here are what it reads when it binds rows.
        mSelected = new LinkedHashMap<>();
        mCheckSelected = new LinkedHashMap<>();
        mapSelectionCounter = 0;
        layoutManager = new GridLayoutManager(context, 3);
        adapter = new CursorLoaderGalleryAdapter(mSelected);
        adapter.setOnImageSelectionEventListener(this);
        adapter.setContext(context);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // a day header spans the whole row
                return adapter.getItemViewType(position) == CursorLoaderGalleryAdapter.TYPE_HEADER ? 3 : 1;
            }
        });
        // Every cell gets 2 px on the left and right and 5 px below, so neighbouring columns end
        // up 4 px apart.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = 2;
                outRect.right = 2;
                outRect.bottom = 5;
            }
        });

        buttonNext.setOnClickListener(this);
        buttonAlbums.setOnClickListener(this);

        findImagesAlreadySelectedInAlbum();

        return root;
    }
    private void findImagesAlreadySelectedInAlbum(){
        List<ImageSource> pImages = null;
        mapSelectionCounter = 0;
        if(pImages != null){
            for (ImageSource source : pImages){
                String url = source.getUrl();
                mSelected.put(mapSelectionCounter, url);
                mCheckSelected.put(mapSelectionCounter, url);
                mapSelectionCounter++;
            }
        }
    }

    /**
     * Runs the import with a blocking horizontal progress dialog. The work part fills
     * project.imageList and saves the project; the completion part settles the format and asks the
     * host to open EditingActivity.
     */
    private void handleNext(){
        final ProgressDialog dialogWaitingSaveImages = new ProgressDialog(context);
        dialogWaitingSaveImages.setMessage("Importing...");
        dialogWaitingSaveImages.setCancelable(false);
        dialogWaitingSaveImages.setCanceledOnTouchOutside(false);
        dialogWaitingSaveImages.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialogWaitingSaveImages.setIndeterminate(false);
        dialogWaitingSaveImages.show();
        dialogWaitingSaveImages.setProgress(0);
        // The maximum is the number of selected paths, taken before any file is checked.
        dialogWaitingSaveImages.setMax(mSelected.values().size());
        // Kept here, since the fragment may be detached before the import ends.
        final Activity activity = getActivity();
        Runner.run(() -> {
            BritelioProject project = SEM.getInstance().getProject();
            int i = 1;

            // Paths are imported in the order they were selected.
            for (String imageUrl : mSelected.values()) {
                ImageInfo imageInfo = new ImageInfo();
                imageInfo.sourceFileName = imageUrl;
                imageInfo.fromCamera = false;



                File f = new File(imageUrl);
                // A path whose file is gone is logged and skipped.
                if (!f.exists()) {
                    Log.d("GalleryActivity", String.format("%s not exists", f.getAbsolutePath()));
                    continue;
                }

                int rotate = 0;
                try {
                    ExifInterface exif = new ExifInterface(imageUrl);
                    // The fallback value for a missing tag matches no case, so such images, like
                    // any orientation other than 90, 180 or 270, keep rotate at 0.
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
                    }
                } catch (IOException e) {}


                // A file that fails to decode is skipped without being added and without moving
                // the progress bar.
                Bitmap bmp = BitmapFactory.decodeFile(imageUrl);
                if (bmp != null) {
                    if (rotate != 0) {
                        //rotate image
                        Bitmap bmpRotate = ImageSurfaceCameraNewView.rotate(bmp, rotate);
                        // The unrotated bitmap is recycled as soon as the rotated copy exists, so
                        // only one full-size copy stays referenced.
                        bmp.recycle();
                        bmp = bmpRotate;
                    }
                    Size maxImageSize = SEM.getImageMaxSize();
                    // The check compares pixel area against the max size's area. For example, with
                    // a max width of 1000, a 4000x3000 landscape bitmap (ratio 1.333) is scaled to
                    // 1000x750. A long side already under the max width is kept, so nothing is
                    // enlarged.
                    if (bmp.getWidth()*bmp.getHeight() > maxImageSize.getHeight() * maxImageSize.getWidth()) {
                        double ratio = ((double) bmp.getWidth())/((double) bmp.getHeight());
                        Log.d("DownloadPack", "picture info r:"+ ratio +" w:"+bmp.getWidth() + " h:"+bmp.getHeight());
                        Bitmap scaledBitmap = null;
                        int longSide = Math.min(maxImageSize.getWidth(), Math.max(bmp.getWidth(), bmp.getHeight()));

                        if (bmp.getWidth()>bmp.getHeight()){
                            scaledBitmap = Bitmap.createScaledBitmap(bmp, longSide, (int)(longSide/ratio), false);
                        }else{
                            // Portrait case: a 3000x4000 bitmap with a max width of 1000 has ratio
                            // 0.75, so it becomes 750x1000.
                            scaledBitmap = Bitmap.createScaledBitmap(bmp, (int)(longSide*ratio), longSide, false);
                        }
                        Log.d("DownloadPack", "picture scaled w:"+scaledBitmap.getWidth() + " h:"+scaledBitmap.getHeight());

                        bmp.recycle();
                        bmp = scaledBitmap;
                    }

                    imageInfo.fullImage = bmp;
                    project.imageList.add(imageInfo);
                    // The count only advances for images actually added. When files are skipped,
                    // the bar stops short of its maximum before the dialog closes.
                    int count = i++;
                    activity.runOnUiThread(() -> dialogWaitingSaveImages.setProgress(count));
                }
            }
            // The dialog is closed before the project save, so the save runs with no progress
            // shown.
            activity.runOnUiThread(() -> dialogWaitingSaveImages.dismiss());

            SEM.getInstance().saveProject(project);

        }, new Runner.RunnerListener() {
            @Override
            public void completed() {

                BritelioProject project = SEM.getInstance().getProject();
                // The format is worked out from the imported images only while the project has
                // none, and is then saved a second time.
                if (project.getFormatModality() == SEM.FormatModality.UNKNOWN) {
                    SEM.FormatModality mode = Utils.checkFormatImages(project.imageList);
                    project.setFormatModality(mode);
                    SEM.getInstance().saveProject(project);
                }

                Intent editingActivityIntent = new Intent(context, EditingActivity.class);
                editingActivityIntent.putExtra("updateEditing", ImagesToErase);
                // If the fragment has detached by now, the editor is not opened.
                if (mListener != null) {
                    mListener.goTo(editingActivityIntent, true);
                }

            }
        });

    }

    /**
     * Both queries run off the UI thread. The new cursors, the adapter refresh and the spinner
     * change are posted back, and only while the fragment is attached.
     */
    private void loadData(){
        // The spinner shows until the posted update hides it. If the fragment is detached when the
        // queries finish, nothing is posted and the spinner stays visible.
        progressBar.setVisibility(View.VISIBLE);
        new Thread(()-> {
            // The selection closes its own parenthesis and opens one before GROUP BY (DayTaken.
            // This relies on the provider wrapping the selection in parentheses, which yields one
            // row per day with its count. Arguments are the two MIME types, plus the album id when
            // one is set.
            Cursor cursor_groupby = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION_GROUPBY, (albumId != -1) ? "(" + MediaStore.Files.FileColumns.MIME_TYPE + " = ? OR " + MediaStore.Files.FileColumns.MIME_TYPE + " = ?) AND " + MediaStore.Images.ImageColumns.BUCKET_ID + " = ?" + ") GROUP BY (" + "DayTaken" : "(" + MediaStore.Files.FileColumns.MIME_TYPE + " = ? OR " + MediaStore.Files.FileColumns.MIME_TYPE + " = ?)) GROUP BY (" + "DayTaken", (albumId != -1) ? new String[]{CONTENT_TYPE_JPEG, CONTENT_TYPE_PNG, String.valueOf(albumId)} : new String[]{CONTENT_TYPE_JPEG, CONTENT_TYPE_PNG}, "(" + "DayTaken" + ") DESC");
            // Same MIME and album filter without grouping. Both cursors are sorted by DayTaken
            // descending, so headers and images come out in the same day order.
            Cursor cursor_images = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, (albumId != -1) ? "(" + MediaStore.Files.FileColumns.MIME_TYPE + " = ? OR " + MediaStore.Files.FileColumns.MIME_TYPE + " = ?)" + "  AND " + MediaStore.Images.ImageColumns.BUCKET_ID + " = ?" : "(" + MediaStore.Files.FileColumns.MIME_TYPE + " = ? OR " + MediaStore.Files.FileColumns.MIME_TYPE + " = ?)", (albumId != -1) ? new String[]{CONTENT_TYPE_JPEG, CONTENT_TYPE_PNG, String.valueOf(albumId)} : new String[]{CONTENT_TYPE_JPEG, CONTENT_TYPE_PNG}, "(" + "DayTaken" + ") DESC");
            // The position map is built before the cursors are set, both on the UI thread with
            // the notify, so no tap or layout pass sees the new cursors before it.
            if (getActivity() != null)
                getActivity().runOnUiThread(()-> {
                    adapter.createPositionMap(cursor_images);
                    adapter.setCursors(cursor_images, cursor_groupby);
                    adapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.INVISIBLE);
                });
        }).start();
    }
    @SuppressLint("RestrictedApi")
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id){
            case R.id.buttonNext:
                // Counts new selections plus images already in the project. For example, 3
                // selected and 2 already present gives 5, which goes to the dialog, while 4 and 2
                // gives 6, which imports at once.
                if (mSelected.size() + SEM.getInstance().getProject().imageList.size()<6) {
                    SelectMoreImagesDialog dialog = new SelectMoreImagesDialog(context);
                    // A "negative" answer from the dialog runs the import anyway; an "affermative"
                    // one does nothing here.
                    dialog.setDialogClickListener(this);
                }else {
                    handleNext();
                }
                break;
            case R.id.buttonAlbums:
                // The album picker is started from the activity, so its result reaches the
                // activity, not this fragment. handleResult takes the returned data.
                Intent intent = new Intent(context, GalleryAlbumsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                if (getActivity() != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(getActivity());
                        getActivity().startActivityForResult(intent, REQUEST_CODE_PICK_ALBUM, options.toBundle());
                    } else {
                        getActivity().startActivityForResult(intent, REQUEST_CODE_PICK_ALBUM);
                    }
                }

                break;
        }

    }

    public void handleResult(Intent data){
        // Only stores the album id and shows the title. The grid is re-queried with the new filter
        // when onResume runs loadData again.
        albumId = data.getLongExtra("_id_album_",  -1l);
        String title = data.getStringExtra("_title_album_");
        textViewTitle.setText(title.toLowerCase());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The host must implement FragmentInteractionListener; any other host fails at attach
        // time.
        if (context instanceof FragmentInteractionListener) {
            mListener = (FragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }

    }
    /**
     * {@inheritDoc}
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, which is how a newly chosen album or new photos on the device
        // reach the grid.
        loadData();
    }
    @Override
    public boolean onImageSelected(int imagePosition, int headerPosition, String path, boolean remove) {
        boolean canBeRemoved=true;
        if (remove) {
            if (mSelected.values().contains(path)) {
                // Removing through values() drops the first entry holding this path.
                mSelected.values().remove(path);
            }
            if (mSelected.size() <= 0) {
            }
        }else {
            if (!mSelected.values().contains(path)) {
                mSelected.put(mapSelectionCounter++, path);
            }
        }
        adapter.notifyItemChanged(imagePosition);
        adapter.notifyItemChanged(headerPosition);
        updateUI(mSelected != null ? mSelected.size() : 0);
        return canBeRemoved;
    }

    /**
     * Next is shown only while at least one image is selected.
     */
    protected void updateUI(int selectedImages) {
        if (selectedImages > 0) {
            buttonNext.setVisibility(View.VISIBLE);
        } else {
            buttonNext.setVisibility(View.INVISIBLE);
        }
    }
    @Override
    public void onImageSelectAll() {
    }

    @Override
    public void affermative() {

    }

    @Override
    public void negative() {
        handleNext();
    }
}
