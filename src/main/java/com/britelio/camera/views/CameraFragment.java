/*
 * Runs a camera capture screen with live stickers and colour filters. A filter can lay a static
 * image or a looping frame sequence over the preview, and can apply a lookup table (LUT) to the
 * camera source. Each capture stores the JPEG bytes, rotation, mirroring flag and filter state in
 * a PictureMetaData. A background task then builds a small thumbnail with the same LUT and overlay
 * and adds it to the front of a preview strip. The captured pictures and thumbnails are fetched
 * from the host listener in onCreateView and handed back in onDestroy. onAttach must therefore run
 * before onCreateView. Pausing, switching camera, moving on and destroying each turn off the
 * current filter by selecting its position again.
 */
package com.britelio.camera.views;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.britelio.R;
import com.britelio.SEM;
import com.britelio.camera.Exif;
import com.britelio.camera.adapters.FilterAdapter;
import com.britelio.camera.adapters.ImagePreviewAdapter;
import com.britelio.camera.camerasource.BitmapUtils;
import com.britelio.camera.camerasource.CameraSource;
import com.britelio.camera.camerasource.CameraSourcePreview;
import com.britelio.camera.camerasource.GraphicOverlay;
import com.britelio.camera.graphic.Sticker;
import com.britelio.camera.graphic.StickerFactory;
import com.britelio.dialog.SelectMoreImagesDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Acts as the click listener for the thumbnail strip and as the callback target of the "select
 * more images" dialog.
 */
public class CameraFragment extends Fragment implements
        ImagePreviewAdapter.OnItemClicked,
        SelectMoreImagesDialog.HandleSelectMoreImagesInteface {

    /**
     * Stored as false in the bundle that mMessageSender sends. mHandler does not read the bundle.
     */
    public static final String KEY_CAMERA_PERMISSION_GRANTED = "CAMERA_PERMISSION_GRANTED";

    private String TAG = "CameraFragment";

    private Context context;
    private FragmentInteractionListener listener;

    private CameraSourcePreview cameraPreviewLayout;
    private GraphicOverlay graphicOverlay;

    private ImagePreviewAdapter imagePreviewAdapter;
    private List<Bitmap> bitmaps;
    private List<Bitmap> filterThumbs;
    private RecyclerView previewRecyclerView;
    private RecyclerView filterRecyclerView;
    private Button btnCapture;
    private ImageView overlayView;
    private ImageView iconStickers;
    private FilterAdapter filterAdapter;

    /**
     * Newest capture first. Assigned only from listener.getPictures() in onCreateView, so it stays
     * null when no listener was attached by then.
     */
    private List<PictureMetaData> picturesTaken;

    /**
     * Held while the capture callback snapshots the overlay, animation frame index and LUT of the
     * current filter.
     */
    private final Object lock = new Object();
    /**
     * Guards the thumbnail list while onPostExecute inserts into it and trims it.
     */
    private final Object bitmapsLock = new Object();

    /**
     * Index into filters and the filter adapter, or -1 when no filter is active.
     */
    private int currentFilterPos = -1;
    /**
     * When not -1, closing the detail view applies this position through onFilterSelected and then
     * resets it to -1.
     */
    private int pendingFilterPos = -1;
    private ImageView flipIcon;
    private ImageView flashIcon;

    private boolean flashON = false;
    /**
     * Set to the front camera in onCreateView. Each new camera source reads it, and so do the flip
     * flag of each capture and the mirroring of its thumbnail.
     */
    private int facing;
    private ImageButton next;

    private LinearLayout stickersLayout;
    private LinearLayout buttonsLayout;

    private boolean stickersVisible = false;
    private View detailLayout;
    private ImageView bitmapDetail;
    private ImageButton closeDetail;

    private CameraSource mCameraSource;
    private List<Sticker> filters;
    private AnimatorThread animatorThread;
    private ProgressBar progressBar;
    private List<CreateBitmapAsync> tasks;
    /**
     * Set by pauseCamera so that onResume does not restart the preview until restartCamera clears
     * it.
     */
    private boolean paused=false;
    private View flashView;

    public static CameraFragment newInstance() {
        CameraFragment fragment = new CameraFragment();
        return fragment;
    }

    public CameraFragment() {
        mCameraSource=null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates and wires the views, restores thumbnails and pictures from the listener, and builds
     * both adapters. It ends by starting camera creation through the permission check.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        root = inflater.inflate(R.layout.fragment_camera, container, false);
        cameraPreviewLayout = (CameraSourcePreview) root.findViewById(R.id.preview);
        graphicOverlay = (GraphicOverlay) root.findViewById(R.id.graphic);
        previewRecyclerView = (RecyclerView) root.findViewById(R.id.recyclerView_images_preview);
        filterRecyclerView = (RecyclerView) root.findViewById(R.id.filter_recyclerView);
        iconStickers = (ImageView) root.findViewById(R.id.icon_stickers);
        btnCapture = (Button) root.findViewById(R.id.btnCapture);
        flashView = root.findViewById(R.id.flash_view);
        flashIcon = (ImageView) root.findViewById(R.id.icon_flash);
        flipIcon = (ImageView) root.findViewById(R.id.icon_flip);
        ImageView closeCamera = (ImageView) root.findViewById(R.id.close_camera);
        next = (ImageButton) root.findViewById(R.id.button_next);
        stickersLayout = (LinearLayout) root.findViewById(R.id.stickers_layout);
        buttonsLayout = (LinearLayout) root.findViewById(R.id.button_layout);
        overlayView = (ImageView) root.findViewById(R.id.overlay);
        progressBar = (ProgressBar) root.findViewById(R.id.progress_bar);
        btnCapture.setOnClickListener(this::buttonShootClick);

        flashIcon.setOnClickListener(this::toggleFlash);
        flipIcon.setOnClickListener(this::switchCamera);
        // With any pictures taken, offers reshoot or discard. With none, asks the host to close
        // with its own dialog.
        closeCamera.setOnClickListener(view -> {
            if (picturesTaken.size() > 0) {
                createCloseAlertDialog();
            } else {
                listener.closeCameraWithDialog();
            }
        });
        // Acts only while the button is visible. Example: 2 captures plus 3 project images gives
        // 5, under 6, so the dialog is built with this fragment as its listener. 3 plus 3 gives 6
        // and goes straight to handleNext.
        next.setOnClickListener(view -> {
            if (view.getVisibility() == View.VISIBLE) {
                if ((picturesTaken.size() + SEM.getInstance().getProject().imageList.size()) < 6) {
                    SelectMoreImagesDialog dialog = new SelectMoreImagesDialog(context);
                    dialog.setDialogClickListener(this);
                } else {
                    handleNext();
                }
            }
        });


        // Thumbnails are copied into a fresh list for the adapter. picturesTaken instead holds
        // whatever list getPictures returns, so later adds and clears act on that list.
        bitmaps = new ArrayList<>();
        tasks = new LinkedList<>();
        if (listener != null) {
            bitmaps.addAll(listener.getThumbs());
            picturesTaken = listener.getPictures();
            // Restored thumbnails mean earlier captures exist, so the strip and the next button
            // are shown at once.
            if (bitmaps.size() > 0) {
                if (previewRecyclerView.getVisibility() == View.GONE) {
                    previewRecyclerView.setVisibility(View.VISIBLE);
                }
                if (next.getVisibility() != View.VISIBLE) {
                    next.setVisibility(View.VISIBLE);
                }
            }
        }

        // Must run before the FilterAdapter is built, since it fills filterThumbs.
        initFilters();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        previewRecyclerView.setLayoutManager(layoutManager);

        LinearLayoutManager filterLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        filterRecyclerView.setLayoutManager(filterLayoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(),
                filterLayoutManager.getOrientation());
        filterRecyclerView.addItemDecoration(dividerItemDecoration);

        ((SimpleItemAnimator) filterRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        imagePreviewAdapter = new ImagePreviewAdapter(bitmaps);
        imagePreviewAdapter.setOnItemClicked(this);
        previewRecyclerView.setAdapter(imagePreviewAdapter);

        filterAdapter = new FilterAdapter(filterThumbs);
        filterAdapter.setClickListener(this::onFilterSelected);
        filterRecyclerView.setAdapter(filterAdapter);

        iconStickers.setOnClickListener(view -> animateStickersLayout());

        facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        detailLayout = root.findViewById(R.id.img_detail_layout);
        bitmapDetail = (ImageView) root.findViewById(R.id.bitmap_imageView);
        closeDetail = (ImageButton) root.findViewById(R.id.ic_close);
        // Clears the image view before recycling its bitmap so the view never draws a recycled
        // bitmap. A pending filter is then applied.
        closeDetail.setOnClickListener(v -> {
            Bitmap bitmap = ((BitmapDrawable) bitmapDetail.getDrawable()).getBitmap();
            bitmapDetail.setImageBitmap(null);
            detailLayout.setVisibility(View.GONE);
            bitmap.recycle();
            if (pendingFilterPos != -1) {
                onFilterSelected(pendingFilterPos);
                pendingFilterPos = -1;
            }
        });

        // When permission is already granted, mMessageSender runs on a new thread. It posts to
        // mHandler, which creates the camera source on the handler's thread.
        if (cameraPreviewLayout.isPermissionGranted(true, mMessageSender))
            new Thread(mMessageSender).start();

        return root;
    }

    /**
     * Bound to the looper of the thread that constructed the fragment. Any message builds a camera
     * source with the current facing, provided the preview layout was found.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage: ");
            if (cameraPreviewLayout != null)
                createCameraSource(facing);
        }
    };
    /**
     * Also passed to isPermissionGranted, so the same message path can start the camera after
     * permission arrives.
     */
    private final Runnable mMessageSender = () -> {
        Log.d(TAG, "mMessageSender: ");
        Message msg = mHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_CAMERA_PERMISSION_GRANTED, false);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    };

    /**
     * Both lists are indexed by the same position, which is the position the filter adapter
     * reports.
     */
    private void initFilters() {
        filters = StickerFactory.getStickerList();
        filterThumbs = StickerFactory.getFilterThumbsList(getResources());
    }

    /**
     * Works as a toggle. Example: current 2 and pos 2 stops any animation, removes sticker 2's LUT
     * if it has one, clears the overlay and sets current to -1. Current 2 and pos 5 does the same
     * cleanup and then applies sticker 5. Any running animation is stopped first in every case, so
     * at most one AnimatorThread stays active.
     */
    private void onFilterSelected(int pos) {
        if(animatorThread!=null) {
            animatorThread.setActive(false);
        }
        if(currentFilterPos!=-1) {
            Sticker currentSticker=filters.get(currentFilterPos);
            // Uses mCameraSource, so a LUT filter can only be cleared once a camera source exists.
            if (currentSticker.hasLUT()) {
                mCameraSource.removeLutFilter();
            }
        }
        if(pos==currentFilterPos) {
            overlayView.setImageDrawable(null);
            currentFilterPos=-1;
        } else {
            // Filter Selection logic
            Sticker sticker=filters.get(pos);
            // Apply the sticker's LUT to the camera preview
            if (sticker.hasLUT()) {
                overlayView.setImageDrawable(null);
                // The LUT resource is decoded without sampling and handed to the camera source.
                mCameraSource.setLutFilter(BitmapFactory.decodeResource(getResources(),sticker.getLutID()));
            }

            if(!sticker.isAnimated()) {
                if (sticker.getResources().size() > 0) {
                    // A static sticker shows only its first resource, decoded at a reduced 640 by
                    // 360 target.
                    Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromResource(getResources(), sticker.getResource(0), 640, 360);
                    overlayView.setImageBitmap(bitmap);
                }
            } else {
                overlayView.setImageDrawable(null);
                startAnimation(sticker);
            }
            currentFilterPos=pos;
        }
    }

    /**
     * Each animated selection gets a new thread. Marking it active first shows the progress bar
     * until the first frame is drawn.
     */
    private void startAnimation(Sticker sticker) {
        animatorThread=new AnimatorThread(sticker, overlayView);
        animatorThread.setActive(true);
        animatorThread.start();
    }

    /**
     * Deselects the adapter item and toggles the filter off before stopping the preview, so no LUT
     * or animation remains while paused.
     */
    public void pauseCamera() {
        paused=true;
        if(currentFilterPos!=-1) {
            filterAdapter.deselect(currentFilterPos);
            onFilterSelected(currentFilterPos);
        }
        if(cameraPreviewLayout!=null) cameraPreviewLayout.stop();
    }

    /**
     * Restarts only while attached, since startCameraSource needs the context.
     */
    public void restartCamera() {
        paused=false;
        if(context!=null) startCameraSource();
    }

    /**
     * Replaces any previous source. The caller must release the old one, as switchCamera does.
     */
    private void createCameraSource(int facing) {
        mCameraSource = new CameraSource(getActivity(), graphicOverlay);
        mCameraSource.setFacing(facing);
        startCameraSource();
    }

    /**
     * Clears the filter and cancels every thumbnail task with interruption before handing the
     * pictures to the host.
     */
    private void handleNext() {
        if(currentFilterPos!=-1) {
            filterAdapter.deselect(currentFilterPos);
            onFilterSelected(currentFilterPos);
        }
        for(CreateBitmapAsync async : tasks) {
            async.cancel(true);
        }
        listener.goToEditing(picturesTaken);
    }

    /**
     * Still attempts to start the preview after showing the Play Services error dialog (request
     * code 1001).
     */
    private void startCameraSource() {
        // check that the device has play services available.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                context.getApplicationContext());
        Log.d(TAG, "startCameraSource (code): "+code);
        if (code != ConnectionResult.SUCCESS) {
            Dialog dlg =
                    GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), code, 1001);
            dlg.show();
        }

        // The source is null until mHandler creates it, so an early onResume only logs "not
        // started".
        if (mCameraSource != null && cameraPreviewLayout != null&& graphicOverlay!=null) {
            try {
                Log.d(TAG, "startCameraSource: ");
                cameraPreviewLayout.start(mCameraSource,graphicOverlay);

            } catch (IOException e) {
                Log.d(TAG, "Unable to start camera source.", e);
                // Releasing and nulling the source makes later start attempts skip to the "not
                // started" branch.
                mCameraSource.release();
                mCameraSource = null;
            }
        } else {
            Log.d(TAG, "startCameraSource: not started");
        }
    }

    /**
     * Flips between front and back, resets the flash icon and turns off any filter. It then stops
     * and releases the old source before building a new one with the new facing.
     */
    public void switchCamera(View v) {
        if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        } else {
            facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        }
        flashIcon.setImageDrawable(context.getDrawable(R.drawable.ic_flash_off));
        if(currentFilterPos !=-1) {
            filterAdapter.deselect(currentFilterPos);
            onFilterSelected(currentFilterPos);
        }
        mCameraSource.stop();
        // to release the current camera before swap
        mCameraSource.release();
        createCameraSource(facing);
    }

    /**
     * The flag is flipped before the request. The icon changes only when handleFlashLight reports
     * success.
     */
    public void toggleFlash(View v) {
        flashON = !flashON;
        boolean successful = mCameraSource.handleFlashLight(flashON);
        if (successful) {
            ImageView imageView = (ImageView) v;
            if (flashON) {
                imageView.setImageDrawable(context.getDrawable(R.drawable.ic_flash_on));
            } else {
                imageView.setImageDrawable(context.getDrawable(R.drawable.ic_flash_off));
            }
        }
    }

    /**
     * Showing locks the host pager, fades the sticker layout in from alpha 0 over twice the short
     * duration, and lifts the buttons by the layout height. Hiding swaps the icon and delegates to
     * closeStickerLayout.
     */
    private void animateStickersLayout() {
        float distance = getResources().getDimensionPixelSize(R.dimen.layout_stickers);
        int duration = getResources().getInteger(R.integer.anim_short);
        if (!stickersVisible) {
            if (listener != null) listener.lockPager(true);
            iconStickers.setImageDrawable(context.getDrawable(R.drawable.stickers_app_icon_on));

            stickersLayout.setVisibility(View.VISIBLE);
            stickersLayout.setAlpha(0);

            stickersLayout.animate()
                    .alpha(1)
                    .setDuration(duration * 2)
                    .start();

            buttonsLayout.animate()
                    .translationY(-distance)
                    .setDuration(duration)
                    .start();

            stickersVisible = true;
        } else {
            iconStickers.setImageDrawable(context.getDrawable(R.drawable.stickers_app_icon_off));
            closeStickerLayout();
        }
    }

    /**
     * Does nothing when hidden. It fades out in half the duration but sets GONE only after the
     * full duration, so the fade ends before the layout disappears. The pager is then unlocked.
     */
    public void closeStickerLayout() {
        if (stickersVisible) {
            int duration = getResources().getInteger(R.integer.anim_short);

            stickersLayout.animate()
                    .alpha(0)
                    .setDuration(duration / 2)
                    .start();

            buttonsLayout.animate()
                    .translationY(0)
                    .setDuration(duration)
                    .start();

            stickersLayout.postDelayed(() -> stickersLayout.setVisibility(View.GONE), duration);

            stickersVisible = false;
            if (listener != null) listener.lockPager(false);
        }
    }

    /**
     * Used by the "reshoot" choice. It empties both shared lists, hides the strip and next button,
     * and tells the host.
     */
    private void resetPics() {
        bitmaps.clear();
        picturesTaken.clear();
        imagePreviewAdapter.notifyDataSetChanged();
        previewRecyclerView.setVisibility(View.GONE);
        next.setVisibility(View.INVISIBLE);
        listener.onReset();
    }


    /**
     * Capture stays disabled until the picture callback finishes, so only one capture is in
     * flight. The shutter callback shows the flash view for 80 ms.
     */
    public void buttonShootClick(View v) {
        btnCapture.setEnabled(false);
        mCameraSource.takePicture(() -> {
            flashView.setVisibility(View.VISIBLE);
            flashView.postDelayed(() -> flashView.setVisibility(View.GONE), 80L);
        }, (data, camera) -> {
            // The front camera is recorded as flip, as it makes the thumbnail task mirror the
            // image.
            PictureMetaData pic = new PictureMetaData(data, getRotation(data), (facing == Camera.CameraInfo.CAMERA_FACING_FRONT));
            pic.setFilterPos(currentFilterPos);
            // Carries the capture bytes plus copies of the overlay and LUT to the thumbnail task.
            OverlayMetaData overlayMetaData=new OverlayMetaData(data);
            if(currentFilterPos!=-1) {
                synchronized (lock) {
                    if(animatorThread!=null && animatorThread.active) {
                        pic.gifIndex = animatorThread.getCurrentIndex();
                        Log.i(TAG, "Gif index: "+pic.gifIndex);
                    }
                    Drawable drawable = overlayView.getDrawable();
                    if (drawable != null) {
                        Bitmap overlay = ((BitmapDrawable) overlayView.getDrawable()).getBitmap();
                        // Copied so the thumbnail task can recycle its own bitmap while the
                        // overlay view keeps drawing the original.
                        overlayMetaData.overlay = overlay.copy(overlay.getConfig(), true);
                    }
                    Sticker sticker=filters.get(currentFilterPos);
                    if(sticker.hasLUT()) {
                        // Decoded afresh for each capture because the thumbnail task recycles it.
                        overlayMetaData.lut=BitmapFactory.decodeResource(getResources(),
                                sticker.getLutID());
                        overlayMetaData.isLUT=true;
                    }
                }
            }
            // Set from the size before the insert, so indices count up in capture order while the
            // list is newest first. Example: after three shots the list is [pic2, pic1, pic0].
            pic.setPicIndex(picturesTaken.size());
            picturesTaken.add(0, pic);
            if (listener != null) listener.saveAsync(pic);

            CreateBitmapAsync bitmapAsync = new CreateBitmapAsync();
            tasks.add(bitmapAsync);
            bitmapAsync.execute(overlayMetaData);
            btnCapture.setEnabled(true);
            // The Android camera stops its preview after takePicture, so it is restarted here for
            // the next shot.
            camera.startPreview();
        });
    }

    /**
     * Only logs the tapped thumbnail position.
     */
    @Override
    public void onItemClick(int pos) {
        Log.i(TAG, "clicked pos: " + pos);
    }

    @Override
    public void affermative() {
    }

    /**
     * Chosen from the "select more images" dialog. It proceeds to editing with the current
     * pictures.
     */
    @Override
    public void negative() {
        handleNext();
    }

    /**
     * Reads the EXIF orientation from the JPEG bytes. Both the metadata and the thumbnail
     * transform use it.
     */
    private int getRotation(byte[] data) {
        int rotation = Exif.getOrientation(data);
        Log.d(TAG, "Exif rotation:" + rotation);
        return rotation;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult: " + requestCode);
        // Forwarded so the preview layout can run the camera start it was given in
        // isPermissionGranted.
        cameraPreviewLayout.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored for drawable and dialog lookups. The listener is set only if the host implements
        // the interface, and several handlers call it without a null check.
        this.context=context;
        if (context instanceof FragmentInteractionListener) {
            listener = (FragmentInteractionListener) context;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped while paused, so only restartCamera resumes the preview after pauseCamera.
        if(!paused) startCameraSource();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the preview but keeps the camera source for the next resume.
        if(cameraPreviewLayout!=null) cameraPreviewLayout.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mCameraSource!=null) mCameraSource.release();
        // Toggles the active filter off so any animation thread stops and frees its frames.
        if(currentFilterPos!=-1) onFilterSelected(currentFilterPos);
        Log.d(TAG, "onDestroy()");
        if(listener!=null) {
            // Hands both lists back so a later instance can restore them in onCreateView.
            listener.savePictures(picturesTaken);
            listener.saveThumbs(bitmaps);
        }
    }


    private View root;

    /**
     * Input of one thumbnail task. When set, overlay and lut are copies that the task recycles
     * after use.
     */
    private class OverlayMetaData {
        private boolean isLUT=false;
        private byte[] data;
        private Bitmap overlay;
        private Bitmap lut;

        OverlayMetaData(byte[] data) {
            this.data=data;
        }
    }

    /**
     * One capture as handed to the host. filterPos is -1 with no filter, gifIndex is the animation
     * frame shown at capture (0 otherwise), and flip marks a front-camera shot.
     */
    public class PictureMetaData {
        private byte[] data;
        private int rotation;
        private int gifIndex;
        private int picIndex;
        private boolean flip;

        PictureMetaData(byte[] data, int rotation, boolean flip) {
            this.data = data;
            this.rotation = rotation;
            this.flip = flip;
        }

        private int filterPos;
        int getFilterPos() {
            return filterPos;
        }

        void setFilterPos(int filterPos) {
            this.filterPos = filterPos;
        }

        public byte[] getData() {
            return data;
        }

        public void setData(byte[] data) {
            this.data = data;
        }

        public int getRotation() {
            return rotation;
        }

        public void setRotation(int rotation) {
            this.rotation = rotation;
        }

        public int getGifIndex() {
            return gifIndex;
        }

        public void setGifIndex(int gifIndex) {
            this.gifIndex = gifIndex;
        }

        public boolean isFlip() {
            return flip;
        }

        public void setFlip(boolean flip) {
            this.flip = flip;
        }

        public int getPicIndex() {
            return picIndex;
        }

        public void setPicIndex(int picIndex) {
            this.picIndex = picIndex;
        }

    }

    /**
     * Decodes and composes one thumbnail off the UI thread, then inserts it at the front of the
     * strip.
     */
    private class CreateBitmapAsync extends AsyncTask<OverlayMetaData, Void, Void> {
        private Bitmap bmp;
        private int bitmapCount;

        @Override
        protected Void doInBackground(OverlayMetaData... overlays) {
            OverlayMetaData overlayMetaData=overlays[0];
            byte[] data = overlayMetaData.data;
            // Sampled down toward about 100 by 100 so the strip holds small bitmaps.
            bmp = BitmapUtils.decodeSampledBitmapFromResource((data), 100, 100);
            int rotation = getRotation(data);
            //mirrors the image if facing is front
            bmp=BitmapUtils.transformBitmap(bmp,rotation, (facing == Camera.CameraInfo.CAMERA_FACING_FRONT));

            // The LUT is applied before the overlay, so the sticker keeps its own colours on top
            // of the filtered photo.
            if(overlayMetaData.overlay!=null || overlayMetaData.lut!=null) {
                if (overlayMetaData.isLUT) {
                    BitmapUtils.applyLutToBitmap(bmp, overlayMetaData.lut);
                    overlayMetaData.lut.recycle();
                }

                if (overlayMetaData.overlay != null) {
                    // The overlay call returns a new bitmap, which replaces bmp.
                    bmp = BitmapUtils.overlay(bmp, overlayMetaData.overlay);
                    overlayMetaData.overlay.recycle();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The strip's adapter reads bitmaps in layout passes on the UI thread, so the
            // thumbnail is added here, on that thread, before the insert is notified.
            synchronized (bitmapsLock) {
                bitmaps.add(0, bmp);
            }
            if (listener != null && getActivity()!=null) {
                if (previewRecyclerView.getVisibility() == View.GONE) {
                    previewRecyclerView.setVisibility(View.VISIBLE);
                }
                if (next.getVisibility() != View.VISIBLE) {
                    next.setVisibility(View.VISIBLE);
                }
                synchronized (bitmapsLock) {
                    bitmapCount = bitmaps.size();
                    // The insert is told first, so the removal below falls inside the count the
                    // strip then knows.
                    imagePreviewAdapter.notifyItemInserted(0);
                    // Keeps at most six thumbnails. Example: a seventh insert gives a count of 7,
                    // so index 6, the oldest, is removed and notified.
                    if (bitmapCount > 6) {
                        bitmaps.remove(bitmapCount - 1);
                        imagePreviewAdapter.notifyItemRemoved(bitmapCount - 1);
                    }
                }
            }
        }
    }

    /**
     * The host keeps captures and thumbnails across fragment instances and receives the navigation
     * and pager requests.
     */
    public interface FragmentInteractionListener {
        List<PictureMetaData> getPictures();

        List<Bitmap> getThumbs();

        void savePictures(List<PictureMetaData> picturesTaken);

        void saveThumbs(List<Bitmap> bitmaps);

        void saveAsync(PictureMetaData pic);

        void onReset();

        void closeCamera();

        void closeCameraWithDialog();

        void goToEditing(List<PictureMetaData> picturesTaken);

        void lockPager(boolean b);
    }

    /**
     * Item 0 (reshoot) clears the captures and stays. Item 1 (discard) asks the host to close.
     */
    private void createCloseAlertDialog() {
        CharSequence[] items = new CharSequence[]{
                getResources().getString(R.string.reshoot_close),
                getResources().getString(R.string.discard_close)
        };
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
        mBuilder.setItems(items, (dialog, which) -> {
            switch (which) {
                case 0:
                    resetPics();
                    break;
                case 1:
                    listener.closeCamera();
                    break;
            }
        });
        mBuilder.create().show();
    }

    /**
     * Plays an animated sticker. A loader thread decodes frames into drawables while this thread
     * cycles through them at the sticker's frame rate. Clearing active stops both, and the frames
     * loaded so far are recycled afterwards.
     */
    private class AnimatorThread extends Thread {
        private boolean active=true;
        private List<Bitmap> drawables;
        private List<Integer> resources;
        private int index=0;
        private int fps;
        private ImageView imageView;

        AnimatorThread(Sticker sticker, ImageView imageView) {
            resources=sticker.getResources();
            this.imageView=imageView;
            fps=sticker.getFps();
        }

        /**
         * Shows the progress bar while frames load and hides it when stopped. The drawing runnable
         * also hides it once a frame appears.
         */
        void setActive(boolean active) {
            this.active = active;
            if(active) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }

        int getCurrentIndex() {
            return index;
        }

        /**
         * This local lock is distinct from the fragment's lock. It is shared by the loader, the
         * playback wait and the UI update.
         */
        public void run() {
            final Object lock=new Object();
            long time=System.currentTimeMillis();
            drawables=new ArrayList<>();
            new Thread(() -> {
                Log.d(TAG, "Loading overlay");
                // Stops decoding early once deactivated, so fewer frames than resources may be
                // loaded.
                for(int resource : resources) {
                    if(!active) {
                        break;
                    }
                    // Load bitmap at lower resolution
                    Bitmap loaded= BitmapUtils.decodeSampledBitmapFromResource(getResources(),
                            resource, 340, 230);
                    synchronized (lock) {
                        drawables.add(loaded);
                        lock.notifyAll();
                    }
                }
                Log.d(TAG, "Overlay loaded: "+(System.currentTimeMillis()-time));
            }).start();

            while (active) {
                synchronized (lock) {
                    // Playback starts only once at least half the frames, and at least one, are
                    // decoded. With 20 frames it waits for 10; with 1 frame it waits for that one.
                    // The 50 ms timeout makes the loop re-check the count even if a notify is
                    // missed, and deactivation ends the wait.
                    while(active && drawables.size()<Math.max(1, resources.size()/2)) {
                        try {
                            lock.wait(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (!active) {
                    break;
                }
                // Wraps at the count loaded at that moment, which can grow during playback.
                // Example: with 10 of 20 loaded, index 9 becomes 10 and keeps going if more frames
                // have arrived.
                Bitmap bitmap=drawables.get(index);
                index++;
                if(index==drawables.size()) {
                    index=0;
                }
                if(getActivity()!=null) {
                    // The UI update checks active under the lock, so a frame posted just before
                    // deactivation does not redraw a cleared overlay.
                    getActivity().runOnUiThread(() -> {
                        synchronized (lock) {
                            if (active) {
                                progressBar.setVisibility(View.GONE);
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
                try {
                    // The delay between frames is 1000 divided by fps milliseconds. For example,
                    // 10 fps gives 100 ms.
                    Thread.sleep(1000/fps);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Recycle resources after switching to another filter asynchronously
            try {
                // Waits 500 ms after playback ends before recycling every frame loaded.
                Thread.sleep(500);
                for(Bitmap b:drawables) {
                    b.recycle();
                }
                Log.d(TAG, "Recycled");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
