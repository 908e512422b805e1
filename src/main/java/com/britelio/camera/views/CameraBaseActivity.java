/*
 * Hosts four swipeable pages (camera, kit, web search, gallery) and receives their callbacks. Each
 * captured picture reaches saveAsync and is queued for a SaveThread dispatcher. The dispatcher
 * starts at most two worker threads at once, and only one when free heap is low. Each worker
 * decodes, rotates, saves, scales and filters its picture, then stores the result in
 * currentImageMap under the shared lock, keyed by picture index. goToEditing stops intake and
 * waits for the dispatcher and all workers. It then appends the results to the project in index
 * order, saves the project and opens the editing screen. onReset and onDestroy cancel the
 * dispatcher.
 */
package com.britelio.camera.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Size;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.britelio.BritelioProject;
import com.britelio.R;
import com.britelio.SEM;
import com.britelio.SocialHomeActivity;
import com.britelio.camera.LutCache;
import com.britelio.camera.camerasource.BitmapUtils;
import com.britelio.camera.graphic.Sticker;
import com.britelio.camera.graphic.StickerFactory;
import com.britelio.editing.EditingActivity;
import com.britelio.framemanager.ImageInfo;
import com.britelio.utils.Runner;
import com.britelio.utils.Utils;

import it.sephiroth.android.library.exif2.ExifInterface;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class CameraBaseActivity extends AppCompatActivity implements CameraFragment.FragmentInteractionListener, FragmentInteractionListener {
    /**
     * Page positions; they must match the order in which SectionsPagerAdapter adds its fragments:
     * camera, kit, web search, gallery.
     */
    public static final int WEB_FRAGMENT_POS = 2;
    public static final int KIT_FRAGMENT_POS = 1;
    public static final int CAMERA_FRAGMENT_POS = 0;
    public static final int GALLERY_FRAGMENT_POS = 3;
    private static final String TAG = "CameraBaseActivity";
    /**
     * Most workers the dispatcher runs at once; it is halved to one when free heap is under
     * MEMORY_SAFE_LIMIT.
     */
    private static final int THREAD_POOL_SIZE = 2;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private CustomViewPager mViewPager;
    private TabLayout tabLayout;
    private CameraFragment cameraFragment;
    private GalleryFragment galleryFragment;

    /**
     * Thumbnails held for the fragments; saveThumbs replaces the contents, and getThumbs hands
     * back this same list object.
     */
    private List<Bitmap> bitmaps;
    private List<CameraFragment.PictureMetaData> pictures;
    /**
     * Finished ImageInfo per picture index, written by workers and read by goToEditing and
     * onReset; workers and goToEditing reach it while holding lock.
     */
    private Map<Integer, ImageInfo> currentImageMap;
    public static final String START_FRAGMENT_AT = "start_fragment_at";
    /**
     * Number of images the project already held when the camera opened.
     */
    private int startIndex;
    /**
     * Monitor for the save pipeline: pendingPics, activeThreads, currentImageMap and the dispatch
     * counter are changed while holding it, and every wait and notify in the pipeline uses it.
     */
    private final Object lock = new Object();
    /**
     * Workers started but not yet finished; the dispatcher raises it and each worker lowers it
     * when done, both under lock.
     */
    private Integer activeThreads = 0;
    /**
     * Every worker started by any dispatcher, kept so onReset and goToEditing can join them.
     */
    private List<Thread> threads;
    private SaveThread saveThread;
    private ProgressDialog dialogWaitingSaveImages;
    /**
     * Set when the activity was opened with START_FRAGMENT_AT; closing then just finishes,
     * returning to the caller instead of going home.
     */
    private boolean isFromEditing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_base);

        // Create the adapter that will return a fragment for each of the four
        // sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        // Taken from the adapter's list; instantiateItem replaces them with restored fragments
        // after recreation.
        cameraFragment = mSectionsPagerAdapter.getCameraFragment();
        galleryFragment = mSectionsPagerAdapter.getGalleryFragment();

        // Set up the ViewPager with the sections adapter.
        mViewPager = (CustomViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        tabLayout = (TabLayout) findViewById(R.id.tabs);

        bitmaps = new ArrayList<>();
        pictures = new ArrayList<>();
        currentImageMap = new HashMap<>();

        // number of images already in the project
        startIndex = SEM.getInstance().getProject().imageList.size();
        threads = new ArrayList<>();
        //start the thread that will check if we should start a new pending thread
        saveThread = new SaveThread();
        saveThread.start();

        // Set up listener that will update the ViewPager when a tab is selected,
        // and update the selected tab when a page is selected in the ViewPager.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int pixels) {
            }

            @Override
            public void onPageSelected(int pos) {
                // Coming back to the camera page restarts the preview and uses the transparent tab
                // style; any other page pauses the camera, closes the sticker panel and uses the
                // white tab style.
                if (pos == CAMERA_FRAGMENT_POS) {
                    cameraFragment.restartCamera();
                    changeTabColors(true);
                } else {
                    cameraFragment.pauseCamera();
                    cameraFragment.closeStickerLayout();
                    changeTabColors(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        Intent intent = getIntent();
        // Any caller that passes a start page is treated as coming from editing.
        if (intent.hasExtra(START_FRAGMENT_AT)) {
            int pos = intent.getIntExtra(START_FRAGMENT_AT, CAMERA_FRAGMENT_POS);
            mViewPager.setCurrentItem(pos);
            isFromEditing = true;
        }
    }

    /**
     * True gives the drawable background with white text used over the preview; false gives a
     * plain white bar with dark text.
     */
    private void changeTabColors(boolean hasBlackTextVisibleOnBackGroundImage){
        if (hasBlackTextVisibleOnBackGroundImage){
            tabLayout.setBackgroundColor(Color.TRANSPARENT);
            tabLayout.setBackground(getDrawable(R.drawable.background_tab_layout));
            tabLayout.setTabTextColors(getColor(R.color.custom_white), getColor(R.color.pure_white));
        }
        else {
            tabLayout.setBackgroundColor(getColor(R.color.pure_white));
            tabLayout.setTabTextColors(getColor(R.color.dark_background), getColor(R.color.black));
        }
    }

    @Override
    public void lockPager(boolean lock) {
        // Locking the pager disables swiping between pages.
        mViewPager.setPagingEnabled(!lock);
    }

    @Override
    public void closeCameraWithDialog() {
        if (isFromEditing) finish();
        else {
            createCloseDialog();
        }
    }

    @Override
    public void closeCamera() {
        if (isFromEditing) finish();
        else {
            goToHome();
        }
    }

    @Override
    public void onReset() {
        // cancel is volatile, so the dispatcher sees it at its next loop check or when its 500 ms
        // wait ends.
        saveThread.cancel = true;
        for (int i = 0; i < threads.size(); i++) {
            try {
                Thread t = threads.get(i);
                t.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        currentImageMap.clear();
        saveThread = new SaveThread();
        saveThread.start();
        Log.d(TAG, "Reset done.");
    }

    @Override
    public void saveThumbs(List<Bitmap> bitmaps) {
        // Copies into the existing list rather than keeping the caller's list.
        this.bitmaps.clear();
        this.bitmaps.addAll(bitmaps);
    }

    @Override
    public List<Bitmap> getThumbs() {
        return this.bitmaps;
    }

    @Override
    public void savePictures(List<CameraFragment.PictureMetaData> list) {
        // Keeps the caller's list itself, not a copy.
        this.pictures = list;
    }

    @Override
    public List<CameraFragment.PictureMetaData> getPictures() {
        return pictures;
    }

    @Override
    public void goToEditing(List<CameraFragment.PictureMetaData> imageList) {
        // The dialog's maximum is the number of pictures to save; progress is the number the
        // dispatcher has handed to workers.
        int total = imageList.size();
        final BritelioProject project = SEM.getInstance().getProject();
            dialogWaitingSaveImages = new ProgressDialog(this);
            dialogWaitingSaveImages.setMessage("Saving...");
            dialogWaitingSaveImages.setCancelable(false);
            dialogWaitingSaveImages.setCanceledOnTouchOutside(false);
            dialogWaitingSaveImages.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialogWaitingSaveImages.setIndeterminate(true);
            dialogWaitingSaveImages.setMax(total);
            dialogWaitingSaveImages.show();
            Runner.run(() -> {
                Log.d(TAG, "WAITING...");
                try {
                    // With active false the dispatcher leaves its loop once the queue is empty, so
                    // its TERMINATED state marks the end of dispatching.
                    saveThread.active = false;
                    int start;
                    synchronized (lock) {
                        start = saveThread.counter;
                        // Wakes the dispatcher so it sees active false without waiting out its 500
                        // ms timeout.
                        lock.notifyAll();
                    }
                    dialogWaitingSaveImages.setIndeterminate(false);
                    dialogWaitingSaveImages.setProgress(start);
                    synchronized (lock) {
                        // Polls every 300 ms, or sooner on notify, until the dispatcher ends or
                        // has dispatched all pictures. counter counts dispatched pictures, not
                        // finished ones, so the joins below are still needed.
                        while (saveThread.getState() != Thread.State.TERMINATED && saveThread.counter < total) {
                            dialogWaitingSaveImages.setProgress(saveThread.counter);
                            lock.wait(300);
                        }
                    }
                    dialogWaitingSaveImages.setProgress(saveThread.counter);
                    // Workers can still be running after dispatch ends; joining each one
                    // guarantees its map entry is written before the map is read.
                    for (int i = 0; i < threads.size(); i++) {
                        try {
                            Thread t = threads.get(i);
                            t.join();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    synchronized (lock) {
                    //we add in picture order
                        for (int i = 0; i <= total - 1; i++) {
                            // Entries are looked up by picture index 0 to total-1. If workers
                            // finish pictures 2, 0, 1, the project still receives 0, 1, 2.
                            ImageInfo imageInfo = currentImageMap.get(i);
                            project.imageList.add(imageInfo);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // This size also counts images the project held before capture began.
                int start = project.imageList.size();
                Log.d(TAG, "Saved: " + start + "/" + total);
            }, () -> {
                // Marks the project PRO, infers the format modality from the images when it is
                // still unknown, and saves the project.
                project.setMode(BritelioProject.Mode.PRO);
                if (project.getFormatModality() == SEM.FormatModality.UNKNOWN) {
                    SEM.FormatModality formatModality = Utils.checkFormatImages(project.imageList);
                    project.setFormatModality(formatModality);
                }
                SEM.getInstance().saveProject(project);
                // Dismissing the dialog and starting the editing activity happen on the main
                // thread.
                runOnUiThread(() -> {
                    dialogWaitingSaveImages.dismiss();
                    startActivity(new Intent(this, EditingActivity.class));
                    finish();
                });
            });
    }

    @Override
    public void saveAsync(CameraFragment.PictureMetaData pic) {
        // The dispatcher reads pendingPics under the same lock; notifyAll ends its wait so it can
        // start a worker at once.
        synchronized (lock) {
            saveThread.pendingPics.add(pic);
            lock.notifyAll();
        }
    }

    /**
     * Runs on a worker thread. The decoded, rotated and flipped bitmap is written to disk before
     * scaling and filtering, so the saved file is full size and unfiltered. fullImage holds the
     * scaled, filtered copy.
     */
    private ImageInfo createImageInfo(CameraFragment.PictureMetaData pic) {
        ImageInfo imageInfo = new ImageInfo();
        imageInfo.fromCamera = true;
        //Create a bitmap: convert from bytes to bitmap, rotate and possibly flip
        Bitmap bmp = BitmapFactory.decodeByteArray(pic.getData(), 0, pic.getData().length, null);
        bmp = BitmapUtils.transformBitmap(bmp, pic.getRotation(), pic.isFlip());
        //save bitmap
        imageInfo.sourceFileName = saveImage(bmp);
        // A filter position of -1 means no filter; otherwise the filter position and frame index
        // are stored in a JSON file next to the image.
        if (pic.getFilterPos() != -1) {
            imageInfo.filterFileName = saveFilterJson(imageInfo.sourceFileName, pic);
        }
        double ratio = (double) bmp.getWidth() / bmp.getHeight();
        Size maxImageSize = SEM.getImageMaxSize();
        Log.d(TAG, "picture info r:" + ratio + " w:" + bmp.getWidth() + " h:" + bmp.getHeight());
        //check picture size: it should not have more pixels than the maximum image size
        if (bmp.getWidth() * bmp.getHeight() > maxImageSize.getWidth() * maxImageSize.getHeight()) {
            Bitmap scaledBitmap;
            if (bmp.getWidth() > bmp.getHeight())
                scaledBitmap = ThumbnailUtils.extractThumbnail(bmp, maxImageSize.getWidth(), maxImageSize.getHeight());
            else
                scaledBitmap = ThumbnailUtils.extractThumbnail(bmp, maxImageSize.getHeight(), maxImageSize.getWidth());
            Log.d(TAG, "picture scaled w:" + scaledBitmap.getWidth() + " h:" + scaledBitmap.getHeight());
            // The original is recycled only after the scaled copy exists.
            bmp.recycle();
            bmp = scaledBitmap;
        }
        bmp = filterBitmap(bmp, pic);
        imageInfo.fullImage = bmp;
        return imageInfo;
    }

    /**
     * Applies the chosen sticker: first its LUT colour grading, then an overlay of its resource.
     * The resource is the captured frame for animated stickers and the first resource otherwise.
     */
    private Bitmap filterBitmap(Bitmap bmp, CameraFragment.PictureMetaData pic) {
        if (pic.getFilterPos() != -1) {
            Sticker sticker = StickerFactory.getStickerList().get(pic.getFilterPos());
            int index = 0;
            //animated stickers use the resource of the captured frame
            if (sticker.isAnimated()) {
                index = pic.getGifIndex();
            }
            if (sticker.hasLUT()) {
                Bitmap lut = LutCache.getInstance().getLut(this, sticker.getLutID());
                BitmapUtils.applyLutToBitmap(bmp, lut);
            }
            if (sticker.getResources().size() > 0) {
                Bitmap overlay = BitmapFactory.decodeResource(getResources(), sticker.getResource(index));
                bmp = BitmapUtils.overlay(bmp, overlay);
            }
        }
        return bmp;
    }

    /**
     * Repeats the decode, rotate/flip and filter steps of createImageInfo and filterBitmap,
     * without saving or scaling.
     */
    private Bitmap transformBitmap(CameraFragment.PictureMetaData pic) {
        Bitmap bmp = BitmapFactory.decodeByteArray(pic.getData(), 0, pic.getData().length, null);
        bmp = BitmapUtils.transformBitmap(bmp, pic.getRotation(), pic.isFlip());
        if (pic.getFilterPos() != -1) {
            Sticker sticker = StickerFactory.getStickerList().get(pic.getFilterPos());
            int index = 0;
            //animated stickers use the resource of the captured frame
            if (sticker.isAnimated()) {
                index = pic.getGifIndex();
            }
            if (sticker.hasLUT()) {
                Bitmap lut = LutCache.getInstance().getLut(this, sticker.getLutID());
                BitmapUtils.applyLutToBitmap(bmp, lut);
            }
            if (sticker.getResources().size() > 0) {
                Bitmap overlay = BitmapFactory.decodeResource(getResources(), sticker.getResource(index));
                bmp = BitmapUtils.overlay(bmp, overlay);
            }
        }
        return bmp;
    }

    /**
     * Last timestamp handed out as a file name; it is atomic because two workers can name files
     * concurrently.
     */
    private static final AtomicLong lastPictureMillis = new AtomicLong();

    /**
     * Writes a JPEG at quality 100 into the SEM files directory. The path is returned whether or
     * not the write succeeded.
     */
    private String saveImage(Bitmap bitmap) {
        // Names come from the current millisecond, one later than the last name when workers save
        // in the same millisecond, and end in .jpg, which saveFilterJson relies on.
        String photoFile = "Picture_" + lastPictureMillis.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis())) + ".jpg";
        File pictureFileDir = new File(SEM.getSEMFilesDir());
        String filename = pictureFileDir.getPath() + File.separator + photoFile;
        Log.d(TAG, "save picture to " + filename);
        File pictureFile = new File(filename);
        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            Log.d(TAG, "picture saved to " + filename);
            // EXIF tags are written as a separate task, after the stream is closed, so they go
            // into the complete file.
            Runner.runAsync(() -> {
                try {
                    ExifInterface exif = new ExifInterface();
                    exif.setTags(exif.getAllTags());
                    exif.setTag(exif.buildTag(ExifInterface.TAG_LIGHT_SOURCE, 0));
                    exif.setTag(exif.buildTag(ExifInterface.TAG_X_RESOLUTION, 0, 72));
                    exif.setTag(exif.buildTag(ExifInterface.TAG_Y_RESOLUTION, 0, 72));
                    exif.setTag(exif.buildTag(ExifInterface.TAG_RESOLUTION_UNIT, 2));
                    exif.setTag(exif.buildTag(ExifInterface.TAG_Y_CB_CR_POSITIONING, 1));
                    exif.writeExif(filename);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            });
        } catch (Exception error) {
            // A failed write is only logged; the caller still receives the path.
            Log.d(TAG, "File" + filename + "not saved: "
                    + error.getMessage());
        }
        return filename;
    }

    /**
     * The JSON path is the image path with .jpg replaced by .json, so /dir/Picture_123.jpg gives
     * /dir/Picture_123.json.
     */
    private String saveFilterJson(String filename, CameraFragment.PictureMetaData pic) {
        Sticker.StickerModel stickerModel = new Sticker.StickerModel();
        stickerModel.filterPosition = pic.getFilterPos();
        stickerModel.frameIndex = pic.getGifIndex();
        Gson gson = new Gson();
        String json = gson.toJson(stickerModel);
        String path = filename.replace(".jpg", ".json");
        File jsonFile = new File(path);
        try {
            BufferedWriter writer = new BufferedWriter(new FileWriter(jsonFile));
            writer.write(json);
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Yes discards the session and goes home; No only closes the dialog.
     */
    public void createCloseDialog() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setMessage(getResources().getString(R.string.discard_close) + "?");

        alertDialog.setPositiveButton(R.string.yes, (dialog, which) -> {
            dialog.cancel();
            goToHome();
        });
        alertDialog.setNegativeButton(R.string.no, (dialog, which) -> dialog.cancel());
        alertDialog.show();
    }

    private void goToHome() {
        Intent intent = new Intent(this, SocialHomeActivity.class);
        // NEW_TASK with CLEAR_TASK leaves the home screen as the only activity, so back does not
        // return to the camera.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the toolbar close button: it confirms first unless the activity was
        // opened from editing.
        if (isFromEditing) finish();
        else {
            createCloseDialog();
        }
    }

    @Override
    public void setToolbar(Toolbar tb) {
        // Fragments hand in their toolbar; its navigation icon becomes a close icon that behaves
        // like back.
        setSupportActionBar(tb);
        tb.setNavigationOnClickListener(v -> {
            closeCameraWithDialog();
        });

        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setTitle("");

            actionbar.setDisplayHomeAsUpEnabled(true);
            // Activity.getDrawable(int) exists from API 21 on, so older versions use the resource
            // ID overload.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                actionbar.setHomeAsUpIndicator(getDrawable(R.drawable.new_close_icon));
            } else {
                actionbar.setHomeAsUpIndicator(R.drawable.new_close_icon);
            }
        }
    }

    @Override
    public void goTo(Intent intent, boolean finish) {
        startActivity(intent);
        // The activity finishes only when asked, after the new screen is started.
        if (finish) finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the gallery fragment's album pick goes to it.
        if (requestCode == GalleryFragment.REQUEST_CODE_PICK_ALBUM) {
            if (resultCode == Activity.RESULT_OK) {
                galleryFragment.handleResult(data);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The camera preview asks through this activity; its answer goes on to the camera page.
        cameraFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onDestroy() {
        // Both flags make the dispatcher loop end; the activity does not wait for it or for
        // running workers.
        if (saveThread != null) {
            saveThread.cancel = true;
            saveThread.active = false;
            saveThread = null;
        }
        super.onDestroy();
    }

    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * All four fragments are built up front so the activity can reach the camera and gallery
         * pages before they are shown.
         */
        private List<Fragment> fragments = new ArrayList<>(4);

        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
            fragments.add(CameraFragment.newInstance());
            fragments.add(KitZoneFragment.newInstance());
            fragments.add(WebSearchFragment.newInstance());
            fragments.add(GalleryFragment.newInstance());
        }

        CameraFragment getCameraFragment() {
            return (CameraFragment) fragments.get(CAMERA_FRAGMENT_POS);
        }

        GalleryFragment getGalleryFragment() {
            return (GalleryFragment) fragments.get(GALLERY_FRAGMENT_POS);
        }

        /**
         * After a re-creation the pager shows the fragment it restored, not the one built above, so
         * that one takes its place in the list and in the activity's references.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.set(position, fragment);
            cameraFragment = getCameraFragment();
            galleryFragment = getGalleryFragment();
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance rather than creating a new one.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    // Dispatches pending pictures to worker threads, limited by thread count and free heap.
    private class SaveThread extends Thread {
        private Runtime runtime;
        /**
         * Free heap in MB below which no worker is started.
         */
        private static final int MEMORY_LIMIT = 100;
        /**
         * Free heap in MB below which only one worker is allowed at a time.
         */
        private static final int MEMORY_SAFE_LIMIT = 180;
        private volatile boolean cancel = false;
        /**
         * Pictures handed to workers so far; goToEditing compares it with the total it expects.
         */
        private int counter =0;
        /**
         * Read and changed only while holding lock.
         */
        private List<CameraFragment.PictureMetaData> pendingPics = new LinkedList<>();
        /**
         * Cleared by goToEditing and onDestroy; once it is false, the loop ends when the queue is
         * empty.
         */
        private boolean active= true;

        SaveThread() {
        }

        @Override
        public void run() {
            runtime = Runtime.getRuntime();
            // Headroom is max heap minus used heap, in MB. For example, max 256 and used 120 give
            // 136: that is enough to start a worker (at least 100) but under 180, so only one
            // worker runs.
            long usedMemInMB = (runtime.totalMemory() - runtime.freeMemory()) / 1048576L;
            long maxHeapSizeInMB = runtime.maxMemory() / 1048576L;
            long availHeapSizeInMB = maxHeapSizeInMB - usedMemInMB;
            while (!cancel && (active || pendingPics.size()>0)) {
                synchronized (lock) {
                    // Waits while nothing is queued, the pool is full or headroom is under 100 MB,
                    // rechecking memory after each wake or 500 ms timeout.
                    while (!cancel && (pendingPics.size() == 0 || activeThreads >= THREAD_POOL_SIZE || availHeapSizeInMB < MEMORY_LIMIT)) {
                        Log.d(TAG, "Wait - pending: " + pendingPics.size()+" , active:"+String.valueOf(activeThreads));
                        // When active is cleared and nothing is queued, this wait ends so the
                        // outer loop can finish.
                        if (!active && pendingPics.size()==0) break;
                        try {
                            lock.wait(500);
                            usedMemInMB = (runtime.totalMemory() - runtime.freeMemory()) / 1048576L;
                            maxHeapSizeInMB = runtime.maxMemory() / 1048576L;
                            availHeapSizeInMB = maxHeapSizeInMB - usedMemInMB;
                            Log.i(TAG, "Av. MEMORY: " + availHeapSizeInMB);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    int safeLimit = THREAD_POOL_SIZE;
                    // Example: with THREAD_POOL_SIZE 2 and 150 MB free, safeLimit is 1.
                    if (availHeapSizeInMB < MEMORY_SAFE_LIMIT) safeLimit = safeLimit / 2;
                    while(!cancel && pendingPics.size()>0 && activeThreads<safeLimit){
                        counter++;
                        Log.d(TAG, "Active threads: "+String.valueOf(activeThreads));
                        // Takes the most recently queued picture first; capture order is restored
                        // later through the picture index.
                        CameraFragment.PictureMetaData pic= pendingPics.get(pendingPics.size()-1);
                        Thread thread=new Thread(()->{
                                Log.d(TAG,"Saving image...");
                                ImageInfo imageInfo = createImageInfo(pic);
                                Log.d(TAG,"SAVED");
                                synchronized(lock){
                                    currentImageMap.put(pic.getPicIndex(),imageInfo);
                                    activeThreads--;
                                    lock.notifyAll();
                                }
                        });
                        // The count and the queue change while the dispatcher still holds lock, so
                        // the worker's decrement, which needs the same lock, cannot run before
                        // this increment.
                        activeThreads++;
                        pendingPics.remove(pic);
                        threads.add(thread);
                        thread.start();
                    }
                    // Wakes goToEditing's polling wait so it sees the new counter.
                    lock.notifyAll();
                }
            }
        }
    }
}
