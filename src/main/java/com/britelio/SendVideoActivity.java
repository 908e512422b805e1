/*
 * Turns the current project's captured frames into an MP4, shows progress in a panel that slides
 * up from the bottom, and then posts the video to the social service. savePackageLoal runs the
 * MP4Generator when the activity is created and reveals the remote-save button when it finishes.
 * For a signed-in user with a network connection, that button opens a category picker. Picking a
 * category, or skipping it, calls sendPackage, which uploads the generated file with the
 * description and opens the share screen on success. While this runs, onStart fills the category
 * list and the description's tag and follower suggestions on worker threads. The shared state is
 * the generator's output path, selectedCategory and the sign of progressContainerHeight, which
 * records whether the panel is up or down.
 */
package com.britelio;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.britelio.dialog.SignInRequiredDialog;
import com.britelio.network.NetworkSEM;
import com.britelio.social.CacheManager;
import com.britelio.social.PrefsUtils;
import com.britelio.social.SocialUtils;
import com.britelio.social.activities.user.userprofile.UserProfileActivityNew;
import com.britelio.social.client.ApiClient;
import com.britelio.social.client.api.ServiceApi;
import com.britelio.social.client.models.CategoryModel;
import com.britelio.social.client.models.TagModel;
import com.britelio.social.client.responses.CategoriesResponse;
import com.britelio.social.client.responses.TagsResponse;
import com.britelio.utils.LoadPreviewVideo;
import com.britelio.utils.Runner;
import com.britelio.utils.Utils;
import com.britelio.utils.VideoUploader;
import com.britelio.videogen.MP4Generator;
import com.wang.avi.AVLoadingIndicatorView;

import io.swagger.client.ApiException;
import io.swagger.client.model.UserProfile;
import io.swagger.client.model.VideoCategory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Handles button clicks through onClick, and its inner adapter and tokenizer drive the category
 * list and the description autocomplete.
 */
public class SendVideoActivity extends AppCompatActivity implements View.OnClickListener {
    private final static String Tag = "SendVideoActivity";

    private ImageView imageViewPreview;
    private MultiAutoCompleteTextView description;
    private Button buttonAddCategoryRed, buttonCancel, buttonNotify, buttonCancelUpload, buttonSaveRemote, buttonSkip;
    private ProgressBar progressBar;
    private TextView textViewProgress, textTitle, textViewCatHelp;
    private View progressContainer, viewMask;
    private ViewGroup root;
    private PrefsUtils prefs;
    /**
     * Height of the progress panel measured at the first layout. A positive value means the panel
     * is pushed below its laid-out spot, and a negative value means it has slid up into view. Zero
     * means it has not been measured, and the panel will not move.
     */
    private int progressContainerHeight;
    /**
     * Set while the slide animation runs, so that a toggle requested during those 300 ms is
     * dropped and does not flip the height sign twice.
     */
    private boolean animating;

    private NetworkSEM networkSEM;
    private RecyclerView recyclerViewCats;
    private List<CategoryModel> cats;
    private CategoryAdapter catsAdapter;

    private ServiceApi api;
    /**
     * Category id sent with the upload. It stays -1 when the user skips the category picker.
     */
    private int selectedCategory;
    private LoadPreviewVideo loadPreview;
    
    private AVLoadingIndicatorView indicatorView;
    private RelativeLayout indicatorLayout;
    private ArrayAdapter<String> autocompleteAdapter;

    private final Object lock = new Object();
    /**
     * Backing list of autocompleteAdapter. Tags and follower names are only appended to it;
     * nothing here clears it.
     */
    private List<String> autocompleteValues;


    /**
     * One generator serves the whole screen: savePackageLoal fills it, and sendPackage and the
     * share intent read its output path afterwards.
     */
    MP4Generator mp4Generator = new MP4Generator();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(Tag, "onCreate");
        // Layout choice follows the project's format: the portrait layout for portrait projects,
        // otherwise the landscape one.
        if(SEM.getInstance().getProject().getFormatModality() == SEM.FormatModality.PORTRAIT) {
            setContentView(R.layout.activity_send_video_portrait);
        } else {
            setContentView(R.layout.activity_send_video);
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Immersive flags hide the status and navigation bars while keeping the content laid out
        // as if they were present.
        final int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(uiOptions);

        imageViewPreview = (ImageView) findViewById(R.id.imageViewPreview);
        imageViewPreview.setKeepScreenOn(true);

        // Each banner gets its own request, so the two ad views load independently.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        AdView mAdView1 = (AdView) findViewById(R.id.adView1);
        AdRequest adRequest1 = new AdRequest.Builder().build();
        mAdView1.loadAd(adRequest1);

        description = (MultiAutoCompleteTextView) findViewById(R.id.description);
        buttonAddCategoryRed = (Button) findViewById(R.id.buttonAddCategoryRed);
        recyclerViewCats = (RecyclerView) findViewById(R.id.recyclerViewCats);
        viewMask = findViewById(R.id.viewMask);
        buttonCancel = (Button) findViewById(R.id.buttonCancel);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressContainer = findViewById(R.id.progressContainer);
        buttonNotify = (Button) findViewById(R.id.buttonNotify);
        buttonCancelUpload = (Button) findViewById(R.id.buttonCancelUpload);
        textViewProgress = (TextView) findViewById(R.id.textViewProgress);
        buttonSaveRemote = (Button) findViewById(R.id.buttonSaveRemote);
        buttonSkip = (Button) findViewById(R.id.buttonSkip);
        textTitle = (TextView) findViewById(R.id.textTitle);
        textViewCatHelp = (TextView) findViewById(R.id.textViewCatHelp);
        indicatorView = (AVLoadingIndicatorView) findViewById(R.id.indicatorView);
        indicatorLayout = (RelativeLayout) findViewById(R.id.indicatorLayout);

        textViewProgress.setTypeface(SEM.appFont);
        buttonNotify.setTypeface(SEM.appFont);
        buttonCancelUpload.setTypeface(SEM.appFont);
        ((TextView) findViewById(R.id.textViewUploading)).setTypeface(SEM.appFont);


        buttonCancel.setOnClickListener(this);
        buttonSaveRemote.setOnClickListener(this);
        buttonNotify.setOnClickListener(this);
        buttonCancelUpload.setOnClickListener(this);
        // Remote save stays hidden until MP4 generation reports completion, so an upload cannot
        // start before there is a file to send.
        buttonSaveRemote.setVisibility(View.GONE);

        recyclerViewCats.setLayoutManager(new LinearLayoutManager(this));

        autocompleteValues = new ArrayList<>();
        autocompleteAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, autocompleteValues);

        description.setAdapter(autocompleteAdapter);
        // Suggestions appear after one typed character. The SpaceTokenizer below splits words on
        // spaces, so each tag or @name is completed separately.
        description.setThreshold(1);
        description.setTokenizer(new SpaceTokenizer());

        prefs = new PrefsUtils(this);

        networkSEM = new NetworkSEM();

        api = ApiClient.getInstance().createServiceApi();
        // -1 marks "no category chosen" until an item in CategoryAdapter is tapped.
        selectedCategory = -1;

        loadPreview = new LoadPreviewVideo(this, imageViewPreview);
        description.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                description.setHint("");
            }
        });

        root = (ViewGroup) findViewById(android.R.id.content);
        // Once the first layout gives the panel a real height, the panel is shifted down by that
        // height, which puts it just below its laid-out position.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                progressContainerHeight = progressContainer.getHeight();
                progressContainer.setY(progressContainer.getY() + progressContainerHeight);
                // The listener removes itself so the shift happens once. Otherwise every later
                // layout pass would push the panel down again.
                root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        // In landscape, the preview's height is forced to 16:9 of its laid-out width once, on the
        // first layout change.
        if(SEM.getInstance().getProject().getFormatModality() == SEM.FormatModality.LANDSCAPE) {
            imageViewPreview.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    imageViewPreview.removeOnLayoutChangeListener(this);
                    int w = right - left;
                    // Example: a width of 1080 gives 1080 × 9 / 16 = 607.5, which is truncated to
                    // 607.
                    int h = (int) (w * 9d / 16d);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageViewPreview.getLayoutParams();
                    params.height = h;
                    imageViewPreview.setLayoutParams(params);
                }
            });
        }
        // Generation is started 50 ms after onCreate on the preview's message queue instead of
        // inline.
        imageViewPreview.postDelayed(new Runnable() {
            @Override
            public void run() {
                savePackageLoal();
            }
        }, 50);
        // In portrait, the preview is a third of the screen height with a 9:16 width.
        if(SEM.getInstance().getProject().getFormatModality() == SEM.FormatModality.PORTRAIT) {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int screenHeight = size.y;
            imageViewPreview.getLayoutParams().height = screenHeight / 3;
            // Example: a screen height of 1920 gives a height of 640 and a width of 640 × 9 / 16 =
            // 360.
            imageViewPreview.getLayoutParams().width = imageViewPreview.getLayoutParams().height * 9 / 16;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start hides the category picker, restarts the preview and launches the three
        // loaders again on fresh threads.
        setVisibilityAddCategoryViews(false);
        loadPreview.startVideo();
        loadCategories();
        loadTags();
        loadFollowers();

    }

    @Override
    protected void onResume() {
        super.onResume();
        SocialUtils.hideSoftKeyboard(this);
    }

    @Override
    protected void onDestroy() {
        // Clears the keep-screen-on flag set in onCreate and stops preview playback before the
        // activity is torn down.
        imageViewPreview.setKeepScreenOn(false);
        loadPreview.stop();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the back key only records an event and leaves the
        // activity open.
        Analytics.sendEvent("SendVideo", "BackPressed");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        // The toolbar home item goes through the same path as the back key.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
        }else{
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result, whatever the request code, re-runs the remote-save click 300 ms later so
        // the upload flow resumes.
        if(resultCode == RESULT_OK) {
            buttonSaveRemote.postDelayed(new Runnable() {
                @Override
                public void run() {
                    buttonSaveRemote.performClick();
                }
            }, 300);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the cases below react. A click on any other registered view falls through the
        // switch and does nothing.
        switch (view.getId()){
            case R.id.buttonCancel: {
                loadPreview.stop();
                Intent intent = new Intent(this, UserProfileActivityNew.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } break;

            case R.id.buttonSave: {
                savePackageLoal();
            } break;

            case R.id.buttonSend:
            case R.id.buttonSaveRemote: {
                // Order of checks: no network shows an error dialog, then an anonymous user gets
                // the sign-in dialog, and only then is the category picker shown.
                if(SEM.isNetworkAvailable()) {
                    if(prefs.isAnomymousUser()){
                        SignInRequiredDialog dialog = new SignInRequiredDialog();
                        dialog.show(getSupportFragmentManager(), "");
                    }else {
                        // The remote button is hidden while the picker is open, so it cannot be
                        // pressed twice.
                        buttonSaveRemote.setVisibility(View.GONE);
                        setVisibilityAddCategoryViews(true);
                    }
                } else {
                    SocialUtils.createAlertDialogNetworkError(this).show();
                }
            } break;
        }
    }

    /**
     * Both intent flags together leave the profile screen as the only activity in a new task.
     */
    private void returnToUserProfile(){
        loadPreview.stop();
        Intent intent = new Intent(this, UserProfileActivityNew.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Slides the progress panel up or down, on whichever run, by negating progressContainerHeight
     * and translating by the new value. Example: after measuring, H = 200. The first call makes it
     * -200 and moves the panel up 200 into view. The next call makes it 200 and moves it back
     * down.
     */
    private void toggleProgressContainer(){
        // View animation must run on the main thread, so calls from worker threads re-post
        // themselves there.
        if(!Looper.getMainLooper().isCurrentThread()){
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    toggleProgressContainer();
                }
            });
        }else {
            SocialUtils.hideSoftKeyboard(this);
            // Zero means the panel is not measured yet, and a running animation must finish first.
            // In either case the call is a no-op.
            if ((progressContainerHeight > 0 || progressContainerHeight < 0) && !animating) {
                animating = true;
                progressContainerHeight *= -1;
                progressContainer.animate()
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .setDuration(300)
                        .translationYBy(progressContainerHeight)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                animating = false;
                                // A negative height means the panel has just come into view, so
                                // the bar and the percentage text restart at 0 of 100.
                                if (progressContainerHeight < 0) {
                                    progressBar.setMax(100);
                                    progressBar.setProgress(0);
                                    textViewProgress.setText("0");
                                }
                            }
                        })
                        .start();
            }
        }
    }

    /**
     * Shows or hides all the category-picker views together. viewMask covers the rest of the
     * screen while the picker is open.
     */
    private void setVisibilityAddCategoryViews(boolean choice){
        int visibility = choice ? View.VISIBLE : View.GONE;

        viewMask.setVisibility(visibility);
        buttonAddCategoryRed.setVisibility(visibility);
        recyclerViewCats.setVisibility(visibility);
        textTitle.setVisibility(visibility);
        buttonSkip.setVisibility(visibility);
        textViewCatHelp.setVisibility(visibility);

        // The soft-input mode is set on every call. When the picker opens, the keyboard of the
        // focused view is also closed explicitly, because the mode alone does not dismiss a
        // keyboard that is already showing.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if(choice){
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Uploads the generated MP4 when the connection is available and fast enough. Otherwise it
     * tells the user and returns to the profile screen.
     */
    private void sendPackage(){
        // Both checks must pass. A slow connection is treated the same as no connection.
        boolean v = SEM.isNetworkAvailable() && SocialUtils.isConnectionFasterEnough(this);
        if(!v){
            Analytics.sendEvent("SendVideo", "Internet Not Available");

            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SocialUtils.createAlertDialog(SendVideoActivity.this, R.string.attention, R.string.post_video_offline_stored_private, R.string.ok, -1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            returnToUserProfile();
                        }
                    }, null).show();
                }
            });

        }else {
            // append the hash tag of the selected project to the description
            String actualDescription = description.getText().toString() + SEM.getInstance().getProject().getHashTag();
            // The hashtag is appended with no separator and written back into the field. The share
            // message built in onCompleted therefore includes it too.
            description.setText(actualDescription);

            Analytics.sendEvent("SendVideo", "Send Video");

            SocialUtils.hideSoftKeyboard(this);
            // start uploading animation
            showIndicator(true);

            ((TextView)findViewById(R.id.textViewUploading)).setText(getString(R.string.uploading));

            // This tests the view's visibility, not its slide position. When the panel view is
            // visible, only the progress figures are reset here.
            if(progressContainer.getVisibility() != View.VISIBLE) {
                toggleProgressContainer();
            } else {
                progressBar.setProgress(0);
                textViewProgress.setText("0");
            }
            // The path comes from the earlier generate run. It is only meaningful once that run
            // has completed, which is when the remote button becomes visible.
            String videoPath = mp4Generator.getGeneratedVideoPath();

            // selectedCategory may be -1 if the user skipped the picker. Progress callbacks report
            // a fraction that is scaled to 0–100 below.
            VideoUploader.sendMP4(this, prefs.getUserSessionId(), videoPath, selectedCategory, actualDescription, new VideoUploader.UploadProgressListener() {
                @Override
                public void onUploadProgress(String filename, final double progress) {
                    Log.d(Tag, "progress: " + progress);

                    SendVideoActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N){
                                // Example: a progress of 0.456 becomes (int) 45.6 = 45. From API
                                // 24 (N) the bar animates to the new value.
                                progressBar.setProgress((int) (progress * 100), true);
                            }else{
                                progressBar.setProgress((int) (progress * 100));
                            }

                            textViewProgress.setText("" + (int) (progress * 100));
                        }
                    });
                }

                @Override
                public void onCompleted(String filename, String linkCodeUrl, String uploadId) {
                    // Flags the profile screen to reload so the new video appears there.
                    SEM.userProfileNeedsRefresh = true;

                    // The share screen receives the message text, the local MP4 path, the public
                    // link and the upload id as extras.
                    String message_to_share = getApplicationContext().getString(R.string.video_share_message) + ":" + description.getText().toString();
                    Intent share_intent = new Intent(SendVideoActivity.this, ShareVideoActivity.class);
                    share_intent.putExtra("__share_message__", message_to_share);
                    share_intent.putExtra("__share_video_url__", mp4Generator.getGeneratedVideoPath());
                    share_intent.putExtra("__share_url__", linkCodeUrl);
                    share_intent.putExtra("__video_id__", uploadId);
                    share_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // Preview playback is stopped before leaving. Clearing the task removes this
                    // screen from the back stack.
                    loadPreview.stop();
                    startActivity(share_intent);
                    finish();
                }

                @Override
                public void onError(String filename, Exception ex) {
                    Analytics.sendEvent("SendVideo", "Uplaod Error");

                    SendVideoActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The panel is slid back down before the error dialog, and the
                            // dialog's OK returns to the profile screen.
                            toggleProgressContainer();
                            SocialUtils.createAlertDialog(SendVideoActivity.this, R.string.attention, R.string.post_video_offline_stored_private, R.string.ok, -1, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    returnToUserProfile();
                                }
                            }, null).show();
                        }
                    });
                }

                @Override
                public void onStart(String filename) {
                    System.out.println("startUpload " + filename);
                }
            });
        }
    }

    /**
     * Builds the MP4 from the project's frames and shows generation progress in the same panel
     * that the upload later uses.
     */
    private void savePackageLoal() {
        Analytics.sendEvent("SendVideo", "Save Local");

        SocialUtils.hideSoftKeyboard(this);

        ((TextView)findViewById(R.id.textViewUploading)).setText(getString(R.string.generating));

        showIndicator(true);


        // Output directories are prepared and the generator is configured and run inside
        // Runner.run. The listener callbacks move each UI change onto the main thread.
        Runner.run(new Runnable() {
            @Override
            public void run() {
                // save package
                String photoDir = Environment.getExternalStorageDirectory() + "/" +
                        Environment.DIRECTORY_DCIM + "/Britelio" + "/";
                // Frames are read from the app's external files directory. The MP4 is written to
                // the public DCIM folder.
                final String path = SendVideoActivity.this.getExternalFilesDir(null).getAbsolutePath();
                File f = new File(photoDir);
                if (!f.exists()) {
                    f.mkdirs();
                }
                BritelioProject project = SEM.getInstance().getProject();
                // The video size constant follows the project's format modality, matching the
                // layout chosen in onCreate.
                Size size = project.getFormatModality() == SEM.FormatModality.PORTRAIT ?
                        MP4Generator.VIDEO_SIZE_PORTRAIT : MP4Generator.VIDEO_SIZE_LANDSCAPE;
                // Frames are read from Pictures/SEM under the app's external files directory. The
                // MP4 is written into DCIM/Britelio, created above if missing.
                mp4Generator.init(SendVideoActivity.this.getApplicationContext(),
                        path + "/Pictures/SEM",
                        size,
                        f.getAbsolutePath(),
                        new MP4Generator.MP4GeneratorListener() {
                            @Override
                            public void onStart() {
                                Log.i(Tag, "video gen starts");
                            }

                            @Override
                            public void onProgress(String outputFile, final float progress) {
                                Log.i(Tag, "progress: " + progress);

                                // The progress fraction (0.0–1.0) is scaled to 0–100 and applied
                                // on the bar's UI thread.
                                progressBar.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N){
                                            progressBar.setProgress((int) (progress * 100.0), true);
                                        }else{
                                            progressBar.setProgress((int) (progress * 100.0));
                                        }

                                        textViewProgress.setText("" + (int) (progress * 100.0));
                                    }
                                });
                            }

                            @Override
                            public void onCompleted(final String outputFile) {
                                Log.i(Tag, "video gen completed");

                                SendVideoActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        buttonSaveRemote.setVisibility(View.VISIBLE);
                                    }
                                });

                                // With false, showIndicator restores the "uploading" label and
                                // toggles the panel back down.
                                showIndicator(false);
                            }

                            @Override
                            public void onError(Exception excp) {
                                SendVideoActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        SocialUtils.createAlertDialog(SendVideoActivity.this, R.string.attention, R.string.video_gen_error, R.string.ok, -1, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                // A generation error ends the screen once the user
                                                // acknowledges it, because without a video there is
                                                // nothing to send.
                                                SendVideoActivity.this.finish();
                                            }
                                        }, null).show();
                                    }
                                });

                                showIndicator(false);
                            }
                        });

                // generate must follow init, which supplies the context, input folder, size,
                // output folder and listener.
                mp4Generator.generate();
            }
        });
    }

    /**
     * Moves itself to the main thread if needed. Both true and false toggle the panel; show only
     * decides whether the label is reset to "uploading" first.
     */
    private void showIndicator(final boolean show) {
        if(!Looper.getMainLooper().isCurrentThread()){
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showIndicator(show);
                }
            });
        }else {
            if(!show){
                ((TextView)findViewById(R.id.textViewUploading)).setText(getString(R.string.uploading));
            }
            toggleProgressContainer();
        }
    }

    /**
     * Copies the given file into DCIM/Britelio, creating the folder first if it is missing, and
     * confirms the copy with a toast. Any failure is only printed.
     */
    private void copyToBritelio(String shareVideoUrl) {
        String localPhotoDir = Environment.getExternalStorageDirectory() + "/" +
                Environment.DIRECTORY_DCIM + "/Britelio" + "/";
        File local = new File(localPhotoDir);
        if (!local.exists()) {
            local.mkdirs();
        }
        // The copy keeps the source file name, so an existing file of that name in DCIM/Britelio is
        // overwritten.
        File videoPath = new File(local, new File(shareVideoUrl).getName());

        try {
            FileChannel src = new FileInputStream(shareVideoUrl).getChannel();
            FileChannel dst = new FileOutputStream(videoPath).getChannel();
            // transferFrom copies src.size() bytes starting at position 0 of the destination
            // channel.
            dst.transferFrom(src, 0, src.size());
            src.close();
            dst.close();
            Toast.makeText(getApplicationContext(), getString(R.string.share_saved_gallery), Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Fills the category list on a worker thread: from the cache when offline, otherwise from the
     * API, caching the result.
     */
    private void loadCategories() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Offline with no cache entry, the method ends and cats keeps its old value,
                // possibly null, which the adapter shows as zero rows.
                if (!SEM.isNetworkAvailable()) {
                    // test and load from cache
                    if (CacheManager.isCached("categories")) {
                        // unpack
                        CategoriesResponse response = CacheManager.readCache("categories", CategoriesResponse.class);
                        // cats is replaced on this worker thread. The adapter only reads it after
                        // the UI-thread post below calls notifyDataSetChanged.
                        cats = response.list;
                        SendVideoActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (catsAdapter == null) {
                                    catsAdapter = new CategoryAdapter();
                                    recyclerViewCats.setAdapter(catsAdapter);
                                }
                                catsAdapter.notifyDataSetChanged();
                            }
                        });
                        return;
                    }
                } else {
                    try {
                        // Categories are requested in the device language code in lower case, for
                        // example "en".
                        List<VideoCategory> categoryList = SEM.apiInstance.getVideoCategories(Locale.getDefault().getLanguage().toLowerCase());
                        cats = Utils.toCategoryModelList(categoryList);
                        SendVideoActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (catsAdapter == null) {
                                    catsAdapter = new CategoryAdapter();
                                    recyclerViewCats.setAdapter(catsAdapter);
                                }
                                catsAdapter.notifyDataSetChanged();
                            }
                        });

                        // cache response
                        CategoriesResponse categoriesResponse = new CategoriesResponse();
                        // The response is stored under "categories", the same key the offline
                        // branch reads. Any exception here is only printed, leaving the list
                        // unchanged.
                        categoriesResponse.list = cats;
                        Gson gson = new GsonBuilder().create();
                        CacheManager.saveResponse(gson.toJson(categoriesResponse), "categories");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }).start();

    }

    /**
     * Fetches the trending tags with a blocking Retrofit call on a worker thread and adds them to
     * the description suggestions.
     */
    private void loadTags() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Call<TagsResponse> call_tags = api.listTrandingTags();

                Response<TagsResponse> response_tags = null;
                try {
                    // execute() blocks this worker thread. An IOException is only printed and no
                    // tags are added.
                    response_tags = call_tags.execute();

                    // A non-2xx response or a missing list skips the update entirely.
                    if(response_tags.isSuccessful() && response_tags.body().list != null) {
                        List<TagModel> tags = response_tags.body().list;

                        if(tags != null && tags.size() > 0) {
                            // lock keeps the tag thread and the follower thread from appending to
                            // the shared suggestion list at the same time; the list behind the
                            // adapter changes on the UI thread only.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                            synchronized (lock) {
                                for(TagModel tag: tags) {
                                    autocompleteValues.add("" + tag.name);
                                }
                                autocompleteAdapter.notifyDataSetChanged();
                            }
                                }
                            });
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void loadFollowers() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocking API call on this worker thread, keyed by the stored session id.
                    List<UserProfile> userFollower = SEM.apiInstance.getUserFollowers(prefs.getUserSessionId());
                    if(userFollower != null && userFollower.size() > 0) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                        synchronized (lock) {
                            for(UserProfile user: userFollower) {
                                // Followers with no user name are skipped.
                                if(user.getUserName() != null) {
                                    autocompleteValues.add("@" + user.getUserName());
                                }
                            }
                            autocompleteAdapter.notifyDataSetChanged();
                        }
                            }
                        });
                    }
                } catch (TimeoutException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ApiException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }




    /**
     * Its signature, public with a single View parameter, has the shape a layout android:onClick
     * handler needs. It stops the preview and, after the dialog's OK, returns to the profile
     * screen.
     */
    public void onBack(View view) {
        Analytics.sendEvent("SendVideo", "CancelPressed");
        loadPreview.stop();
        SocialUtils.createAlertDialog(this, R.string.app_name, R.string.post_video_stored_private, R.string.ok, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                Intent intent = new Intent(SendVideoActivity.this, UserProfileActivityNew.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }, null).show();
    }

    /**
     * Hides the picker and uploads with selectedCategory left at its current value, -1 unless a
     * category was chosen earlier.
     */
    public void onSkipCategory(View view) {
        setVisibilityAddCategoryViews(false);
        sendPackage();
    }

    /**
     * Tokenizer for the description field that treats each run of non-space characters as one
     * token, so a suggestion replaces only the word under the cursor.
     */
    public static class SpaceTokenizer implements MultiAutoCompleteTextView.Tokenizer
    {

        /**
         * Walks back from the cursor to just after the previous space, then skips spaces up to the
         * cursor. Example: in "hi #ta" with the cursor at 6, it returns 3, the start of "#ta".
         */
        public int findTokenStart(CharSequence text, int cursor)
        {
            int i = cursor;

            while (i > 0 && text.charAt(i - 1) != ' ') {
                i--;
            }
            // This forward skip only moves past spaces before the cursor, so the start never
            // passes the cursor.
            while (i < cursor && text.charAt(i) == ' ') {
                i++;
            }

            return i;
        }

        /**
         * Returns the index of the first space at or after the cursor, or the text length if there
         * is none. Example: in "#ta x" with the cursor at 1, it returns 3.
         */
        public int findTokenEnd(CharSequence text, int cursor)
        {
            int i = cursor;
            int len = text.length();

            while (i < len) {
                if (text.charAt(i) == ' ') {
                    return i;
                } else {
                    i++;
                }
            }

            return len;
        }

        /**
         * Adds a space after the chosen suggestion so the next word starts as a new token. A
         * Spanned input keeps its spans on a new SpannableString.
         */
        public CharSequence terminateToken(CharSequence text)
        {
            int i = text.length();

            while (i > 0 && text.charAt(i - 1) == ' ') {
                i--;
            }

            // After the loop above, the character before i is not a space, so this returns the
            // text with one space appended.
            if (i > 0 && text.charAt(i - 1) == ' ') {
                return text;
            } else {
                if (text instanceof Spanned) {
                    SpannableString sp = new SpannableString(text + " ");
                    TextUtils.copySpansFrom((Spanned) text, 0, text.length(),
                            Object.class, sp, 0);
                    return sp;
                } else {
                    return text + " ";
                }
            }
        }
    }

    /**
     * Shows the categories in cats. Tapping a row records its id and starts the upload at once.
     */
    public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(SendVideoActivity.this).inflate(R.layout.category_iconed_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // cats is read at bind time. Its size matches getItemCount only after the
            // notifyDataSetChanged posted by loadCategories.
            final CategoryModel item = cats.get(position);
            holder.label.setText(item.name.toLowerCase());

            // The icon and its tinted circle are applied only when a color is present. The color
            // is stored without '#', for example "ff0000" is parsed as "#ff0000".
            if(!TextUtils.isEmpty(item.color)) {
                holder.icon.setBackgroundResource(R.drawable.drawable_filled_white_circle);
                Glide.with(SendVideoActivity.this).load(item.icon).into(holder.icon);
                GradientDrawable drawable = (GradientDrawable) holder.icon.getBackground();
                // The background set just above is read back as a GradientDrawable and filled with
                // the category color behind the icon.
                drawable.setColor(Color.parseColor("#" + item.color));
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap sets the category, closes the picker and uploads in one step; there
                    // is no separate confirm.
                    selectedCategory = item.id;
                    setVisibilityAddCategoryViews(false);
                    sendPackage();
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null cats, before any load finishes, gives zero rows.
            return cats == null ? 0 : cats.size();
        }

        /**
         * Holds the label and icon views of one category row, looked up once when the row is
         * inflated.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            protected TextView label;
            protected ImageView icon;

            public ViewHolder(View v) {
                super(v);
                label = (TextView) v.findViewById(R.id.textViewHeaderLabel);
                icon = (ImageView) v.findViewById(R.id.iconCat);
            }
        }
    }
}
