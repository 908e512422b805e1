/*
 * Shows the signed-in user's profile: the name, counts for videos, views and likes, an avatar, a
 * blurred header, and two tabs of public and private videos. It also lets the user replace the
 * avatar. loadUserProfile fetches the profile from SEM.apiInstance when the network is up and a
 * refresh is requested or nothing is cached, and saves it as JSON under the "userprofile" cache
 * key. When offline or when the call fails, it reads that cache instead. The result fills
 * userModel, TabsPagerAdapter and showUserProfile on the UI thread. A camera or gallery pick comes
 * back through onActivityResult, which shows a preview and calls updateUserProfile to upload the
 * image and then clear and reload the screen; anonymous users get only the default avatar and a
 * sign-in prompt.
 */
package com.britelio.social.activities.user.userprofile;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.parse.ParseInstallation;
import com.britelio.Constants;
import com.britelio.NavBaseActivity;
import com.britelio.BritelioProject;
import com.britelio.R;
import com.britelio.SEM;
import com.britelio.SocialHomeActivity;
import com.britelio.dialog.AlertMissConnectionDialog;
import com.britelio.dialog.SignInRequiredDialog;
import com.britelio.social.CacheManager;
import com.britelio.social.PrefsUtils;
import com.britelio.social.SocialUtils;
import com.britelio.social.activities.user.UserSettingsActivity;
import com.britelio.social.client.models.UserModel;
import com.britelio.utils.Runner;
import com.britelio.utils.Utils;
import com.britelio.view.FloatingButtonView;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import io.swagger.client.model.UserProfile;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import jp.wasabeef.picasso.transformations.BlurTransformation;
import jp.wasabeef.picasso.transformations.CropCircleTransformation;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UserProfileActivityNew extends NavBaseActivity {
    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them to tell
     * camera, gallery and settings results apart.
     */
    private static final int REQUEST_TAKE_PHOTO_CAMERA = 1001;
    private static final int REQUEST_TAKE_PHOTO_GALLERY = 1002;
    private static final int REQUEST_LOG_IN_OR_LOG_OUT = 1003;

    private ViewPager viewPager;
    private TabsPagerAdapter tabsAdapter;

    private TabLayout tabs;
    private SwipeRefreshLayout refreshLayout;

    private PrefsUtils prefs;

    //interface elements
    private ImageView imageViewHeader;
    private ImageView imageViewUser;
    private TextView textViewName;
    private TextView textViewPhlays;
    private TextView textViewViews;
    private TextView textViewLikes;
    private ImageButton imageButtonSettings;
    //model elements
    private UserModel userModel;

    private FloatingButtonView mfab;

    private Context mContext;
    //remote loading elements
    private AVLoadingIndicatorView indicatorView;
    private RelativeLayout indicatorLayout;

    //request flag
    private boolean needsRefresh=SEM.userProfileNeedsRefresh;
    /**
     * photoPath holds a "file:"-prefixed URI string for Picasso previews after a camera shot, or a
     * plain path after a gallery pick; photoPathToSend is the plain filesystem path that
     * updateUserProfile checks with File.exists and then decodes.
     */
    private String photoPath;
    private String photoPathToSend;

    /**
     * Number of back presses inside the current 3-second window; onBackPressed lets the activity
     * close only when this is already 1.
     */
    private int backCount = 0;

    /**
     * Runs on every resume, so the network error dialog appears again each time the user returns
     * to this screen while offline.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if(!SEM.isNetworkAvailable()) {
            SocialUtils.createAlertDialogNetworkError(this).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile_new);

        super.initNavigationUI();
        // The base class's mContext is set through super because this class declares its own
        // mContext field, which hides the inherited one.
        super.mContext = UserProfileActivityNew.this;

        mContext = this;

        imageViewHeader = (ImageView) findViewById(R.id.imageViewHeader);
        imageViewUser = (ImageView) findViewById(R.id.imageViewUser);
        // The listener reads prefs only when clicked, which is after onCreate has assigned it
        // further down. Offline taps build an AlertMissConnectionDialog, and anonymous users get
        // the sign-in dialog instead of the photo picker.
        imageViewUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(SEM.isNetworkAvailable()){
                    if(prefs.isAnomymousUser()){
                        SignInRequiredDialog signInRequiredDialog = new SignInRequiredDialog(UserProfileActivityNew.this);
                        signInRequiredDialog.show(getSupportFragmentManager(),"");
                    }else{
                        pickImageProfile();
                    }
                    }else{
                        new AlertMissConnectionDialog(mContext);
                    }
                }
        });
        textViewName=(TextView)findViewById(R.id.textViewName);
        textViewPhlays=(TextView)findViewById(R.id.textViewPhlays);
        textViewViews=(TextView)findViewById(R.id.textViewViews);
        textViewLikes=(TextView)findViewById(R.id.textViewLikes);

        textViewName.setTypeface(SEM.appFont);
        textViewPhlays.setTypeface(SEM.appFont);
        textViewViews.setTypeface(SEM.appFont);
        textViewLikes.setTypeface(SEM.appFont);

        imageButtonSettings=(ImageButton)findViewById(R.id.imageButtonSettings);
        imageButtonSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserProfileActivityNew.this,UserSettingsActivity.class);
                // UserSettingsActivity returns through onActivityResult with
                // REQUEST_LOG_IN_OR_LOG_OUT. There a now-anonymous user is sent to the home screen
                // and any other user gets a reload.
                startActivityForResult(intent,REQUEST_LOG_IN_OR_LOG_OUT);
            }
        });

        // Initialization
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabs = (TabLayout) findViewById(R.id.tabs);
        prefs = new PrefsUtils(this);

        // The adapter owns one public and one private tab fragment; setupWithViewPager then builds
        // the tabs from its getCount and getPageTitle.
        tabsAdapter = new TabsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(tabsAdapter);

        tabs.setupWithViewPager(viewPager);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once and the custom indicator is used instead. A
                // refresh starts only while indicatorLayout is not visible, so pulling during a
                // load is ignored. Setting needsRefresh sends loadUserProfile to the server, and
                // the layout is hidden after 2000 ms whether or not that load has finished.
                refreshLayout.setRefreshing(false);
                if (indicatorLayout.getVisibility() != View.VISIBLE) {
                    indicatorLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            indicatorLayout.setVisibility(View.GONE);
                        }
                    }, 2000);

                    needsRefresh = true;
                    loadUserProfile();
                }
            }
        });

        mfab = (FloatingButtonView) findViewById(R.id.fab_last_project);
        BritelioProject project = SEM.getInstance().getProject();
        // The floating button appears only when SEM holds a project with at least one image; taps
        // on it go through MyGestureDetector.
        if (project != null && project.imageList.size() > 0) {
            mfab.setVisibility(View.VISIBLE);
        } else {
            mfab.setVisibility(View.GONE);
        }
        mfab.mGestureDetector =   new GestureDetector(this,new MyGestureDetector());

        // The first load is posted 500 ms later on indicatorView, by which time indicatorLayout,
        // which loadUserProfile shows and hides, has been assigned.
        indicatorView = (AVLoadingIndicatorView) findViewById(R.id.indicatorView);
        indicatorLayout = (RelativeLayout) findViewById(R.id.indicatorLayout);
        //start loading indicator and get the items
        indicatorView.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadUserProfile();
            }
        }, 500);
    }

    /**
     * Hands its work to Runner.run and posts every view change with runOnUiThread. Anonymous users
     * skip both network and cache: the tabs are refreshed with a null profile and only the default
     * avatar is drawn. For other users the loading indicator is shown first, and the profile then
     * comes from the server or from the "userprofile" cache entry.
     */
    public void loadUserProfile() {
        Runner.run(new Runnable() {
            @Override
            public void run() {
                if(prefs.isAnomymousUser()){
                    tabsAdapter.refreshVideosWithUserProfile(null);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showUserProfile();
                        }
                    });
                }else {
                    //start loading operations
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            indicatorLayout.setVisibility(View.VISIBLE);
                            indicatorView.setVisibility(View.VISIBLE);
                            indicatorView.show();
                        }
                    });

                    // The server is asked only when the network is up and either needsRefresh is
                    // true or nothing is cached. For example, online with a cached profile and
                    // needsRefresh false reads the cache without a request. Nothing in this class
                    // sets needsRefresh back to false, so after a swipe refresh or an upload,
                    // every later online call goes to the server.
                    if (SEM.isNetworkAvailable() && (needsRefresh == true || !CacheManager.isCached("userprofile"))) {
                        //all items are loaded from the remote server
                        try {
                            // Blocking call with the stored user and session ids; an exception
                            // here or in the steps up to the cache save lands in the cache
                            // fallback below.
                            final UserProfile userProfile = SEM.apiInstance.getUserProfile(prefs.getUserId(), prefs.getUserSessionId());
                            userModel = Utils.toUserModel(userProfile);

                            // prefs keep the username and image from the latest server copy of the
                            // profile.
                            prefs.setUsername(userProfile.getUserName());
                            prefs.setUserImage(userProfile.getUserImage());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tabsAdapter.refreshVideosWithUserProfile(userProfile);
                                    showUserProfile();
                                    //stop loading operations and hide layout
                                    indicatorLayout.setVisibility(View.INVISIBLE);
                                    indicatorView.setVisibility(View.INVISIBLE);
                                    indicatorView.hide();
                                }
                            });
                            //save to cache
                            Gson gson = new GsonBuilder()
                                    .create();
                            // The profile is stored as Gson JSON under "userprofile", the key that
                            // both fallback paths read back into a UserProfile.
                            CacheManager.saveResponse(gson.toJson(userProfile), "userprofile");
                        } catch (final Exception e) {
                            //fall back to the cached response, if any
                            final UserProfile userProfile = CacheManager.isCached("userprofile")
                                    ? CacheManager.readCache("userprofile", UserProfile.class) : null;
                            // A cached profile counts only when it exists and has a non-null id;
                            // otherwise failedLoading hides the indicator and shows the error.
                            if (userProfile != null && userProfile.getId() != null) {
                                userModel = Utils.toUserModel(userProfile);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tabsAdapter.refreshVideosWithUserProfile(userProfile);
                                        showUserProfile();
                                    }
                                });
                            } else {
                                failedLoading();
                            }
                        }
                    } else {
                        // Offline, or online with a cache and no refresh request, the cached
                        // profile is used without any request; the same id check decides between
                        // showing it and calling failedLoading.
                        final UserProfile userProfile = CacheManager.readCache("userprofile", UserProfile.class);
                        if (userProfile != null && userProfile.getId() != null) {
                            userModel = Utils.toUserModel(userProfile);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tabsAdapter.refreshVideosWithUserProfile(userProfile);
                                    showUserProfile();
                                }
                            });
                        } else {
                            failedLoading();
                        }
                    }
                }
            }
        });
    }

    /**
     * Offers camera or gallery in one dialog; each button starts an activity whose result arrives
     * in onActivityResult under its own request code.
     */
    protected void pickImageProfile() {
        SocialUtils.createAlertDialog(
                UserProfileActivityNew.this,
                R.string.select_image_dialog_title,
                R.string.select_image_dialog_body,
                R.string.select_image_dialog_button_camera,
                R.string.select_image_dialog_button_gallery,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Nothing is launched when no app handles ACTION_IMAGE_CAPTURE or when
                        // creating the output file throws. The camera writes into the file given
                        // as EXTRA_OUTPUT, and both path fields are set before launch because
                        // onActivityResult reads the photo's location from them.
                        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                            try {
                                File output_file = SocialUtils.createImageFile();
                                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output_file));
                                photoPath = "file:" + output_file.getAbsolutePath();
                                photoPathToSend = output_file.getAbsolutePath();
                                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO_CAMERA);
                            } catch (IOException ex) {
                                // Error occurred while creating the File
                                ex.printStackTrace();
                            }
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        // Any image MIME type is accepted; the chosen item comes back as the URI
                        // in the result intent's data.
                        intent.setType("image/*");
                        startActivityForResult(intent, REQUEST_TAKE_PHOTO_GALLERY);
                    }
                }).show();
    }

    /**
     * For anonymous users only the default avatar is drawn and the texts are left untouched.
     * Otherwise userModel must already be set, as loadUserProfile does before posting this call.
     * Counts of 1000 or more switch to the nk_ string with the count divided by 1000, so a count
     * of 999 uses n_ and a count of 1000 uses nk_.
     */
    private void showUserProfile() {
        if(prefs!=null && prefs.isAnomymousUser()){
            Picasso
                    .with(UserProfileActivityNew.this)
                    .load(R.drawable.new_user_profile_image)
                    .transform(new CropCircleTransformation())
                    .into(imageViewUser);
        }else {
            textViewName.setText(userModel.username);
            if (userModel.totalVideo >= 1000) {
                textViewPhlays.setText(String.format(getString(R.string.nk_phlays), (userModel.totalVideo / 1000)));
            } else {
                textViewPhlays.setText(String.format(getString(R.string.n_phlays), userModel.totalVideo));
            }
            if (userModel.views >= 1000) {
                textViewViews.setText(String.format(getString(R.string.nk_views), (userModel.views / 1000)));
            } else {
                textViewViews.setText(String.format(getString(R.string.n_views), userModel.views));
            }
            if (userModel.likes >= 1000) {
                textViewLikes.setText(String.format(getString(R.string.nk_likes), (userModel.likes / 1000)));
            } else {
                textViewLikes.setText(String.format(getString(R.string.n_likes), userModel.likes));
            }
            // Without an image, the bundled avatar and a blurred default header are used. With
            // one, the same image source feeds both the circular avatar and the blurred header
            // (radius 8, sampling 1).
            if (TextUtils.isEmpty(userModel.image)) {
                Picasso
                        .with(UserProfileActivityNew.this)
                        .load(R.drawable.new_user_profile_image)
                        .transform(new CropCircleTransformation())
                        .into(imageViewUser);
                Picasso
                        .with(UserProfileActivityNew.this)
                        .load(R.drawable.top_phlayers_bkg)
                        .transform(new BlurTransformation(getApplicationContext(),8,1))
                        .placeholder(R.drawable.top_phlayers_bkg)
                        .into(imageViewHeader);
            } else {
                Picasso
                        .with(UserProfileActivityNew.this)
                        .load(userModel.image)
                        .transform(new CropCircleTransformation())
                        .placeholder(R.drawable.new_user_profile_image)
                        .into(imageViewUser);
                Picasso
                        .with(UserProfileActivityNew.this)
                        .load(userModel.image)
                        .transform(new BlurTransformation(getApplicationContext(),8,1))
                        .placeholder(R.drawable.top_phlayers_bkg)
                        .into(imageViewHeader);
            }
        }
    }

    /**
     * With no profile from the server or the cache, the loading stops and the error is shown.
     */
    private void failedLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                indicatorLayout.setVisibility(View.INVISIBLE);
                indicatorView.setVisibility(View.INVISIBLE);
                indicatorView.hide();
            }
        });
        showErrorMessage();
    }

    /**
     * Shows a loading message, then works on a new thread because uploadUserProfile makes a
     * blocking HTTP call. On success it sets needsRefresh, clears the screen and reloads from the
     * server; on failure it only hides the loading message and shows the error.
     */
    private void updateUserProfile() {
        showLoading("Updating user profile");
        new Thread(new Runnable() {
            @Override
            public void run() {

                String image_base64 = null;
                // The image is sent only when photoPathToSend names an existing file. It is then
                // decoded and, if either side exceeds 256 pixels, passed through
                // createResizeBitmap before base64 encoding. A 300x200 photo is resized, while a
                // 256x256 one is encoded as decoded. Otherwise image_base64 stays null.
                if (!TextUtils.isEmpty(photoPathToSend) && new File(photoPathToSend).exists()) {
                    Bitmap bmp = SocialUtils.getBitmapFromFile(UserProfileActivityNew.this, photoPathToSend);
                    if (bmp.getHeight() > 256 || bmp.getWidth() > 256) {
                        bmp = SocialUtils.createResizeBitmap(bmp);
                    }
                    image_base64 = SocialUtils.createBase64fromBitmap(bmp);
                }

                try {
                    uploadUserProfile(getApplicationContext(),
                            prefs.getUserSessionId(),
                            prefs.getEmail(),
                            image_base64);

                    runOnUiThread(new Runnable() {
                        public void run() {
                            hideLoading();
                            needsRefresh = true;
                            clearUserProfile();
                            loadUserProfile();
                        }
                    });
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            hideLoading();
                            showErrorMessage();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Posts the base64 image as a single multipart field "image" to SERVER_URL plus
     * "/user/update". The session id, email and Parse installation id go in the query string, with
     * sessionId and email passed through Uri.encode. The call runs synchronously with 15-second
     * connect, read and write timeouts, so it must not run on the Android main thread.
     */
    public static void uploadUserProfile(Context context, String sessionId, String email, String imageB64) throws IOException {
        String serverAddress = Constants.SERVER_URL;

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build();

        // multipart body carrying the image
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MediaType.parse("multipart/form-data"));
        builder.addFormDataPart("image", imageB64);

        //Create sync request
        try {
            Request request = new Request.Builder()
                    .url(serverAddress + "/user/update?sessionId=" + Uri.encode(sessionId) + "&email=" + Uri.encode(email)+"&installationID="+ ParseInstallation.getCurrentInstallation().getInstallationId())
                    .addHeader("Accept", "application/json")
                    .addHeader("Content-Type", "multipart/form-data")
                    .post(builder.build())
                    .build();

            Response response = client.newCall(request).execute();
            // A non-success HTTP status and network errors inside this try both reach the caller
            // as an IOException, so it shows its error instead of reloading.
            if (response.isSuccessful()) {
                Log.e("UserProfile", "user profile updated");
            } else {
                Log.e("UserProfile", "errore trasmissione");
                throw new IOException("Profile update refused: " + response.code());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Every failure leaves as an IOException, as the throws clause requires: IOExceptions,
            // including the refused-status one above, are rethrown unchanged and anything else is
            // wrapped.
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
    }

    /**
     * Empties both tabs and the text fields and puts the header drawable into the avatar and
     * header views, so old data is not shown while a reload runs. Each caller here runs it on the
     * UI thread.
     */
    private void clearUserProfile() {
        tabsAdapter.clearVideos();
        tabsAdapter.notifyDataSetChanged();
        textViewName.setText("");
        textViewPhlays.setText("");
        textViewViews.setText("");
        textViewLikes.setText("");
        Picasso
                .with(UserProfileActivityNew.this)
                .load(R.drawable.top_phlayers_bkg)
                .transform(new CropCircleTransformation())
                .into(imageViewUser);
        Picasso
                .with(UserProfileActivityNew.this)
                .load(R.drawable.top_phlayers_bkg)
                .transform(new BlurTransformation(getApplicationContext(),8,1))
                .placeholder(R.drawable.top_phlayers_bkg)
                .into(imageViewHeader);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; a cancelled camera, gallery or settings screen
        // leaves the profile as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_LOG_IN_OR_LOG_OUT:
                // Request code 10 is handled exactly like REQUEST_LOG_IN_OR_LOG_OUT. If the user
                // is now anonymous, the activity opens SocialHomeActivity and finishes. Otherwise
                // it clears and reloads, and because needsRefresh is not set here, the reload may
                // come from the cache.
                case 10:
                    if(prefs.isAnomymousUser()){
                        Log.d("ActivityResult","Anonymous user");
                        Intent intent = new Intent(this,SocialHomeActivity.class);
                        startActivity(intent);
                        finish();
                    }else {
                        Log.d("ActivityResult", "update user");
                        clearUserProfile();
                        loadUserProfile();
                    }
                    break;
                case REQUEST_TAKE_PHOTO_CAMERA:
                    // photoPath was set before the camera launched. The raw path goes to
                    // createCropResizedBitmap, the "file:" form drives the preview, and
                    // updateUserProfile uploads from photoPathToSend.
                    if (!TextUtils.isEmpty(photoPath)) {
                        SocialUtils.createCropResizedBitmap(photoPathToSend);
                        Picasso
                                .with(UserProfileActivityNew.this)
                                .load(Uri.parse(photoPath))
                                .transform(new CropCircleTransformation())
                                .into(imageViewUser);
                        updateUserProfile();
                    }
                    break;
                case REQUEST_TAKE_PHOTO_GALLERY:
                    // The media URI is turned into a file path. If that throws, photoPath and then
                    // photoPathToSend become null, so the upload runs without an image while the
                    // preview still loads from the URI itself.
                    Uri uri = data.getData();
                    try {
                        photoPath = SocialUtils.convertMediaUriToPath(this, uri);
                        SocialUtils.createCropResizedBitmap(photoPath);
                    } catch (Exception e) {
                        photoPath = null;
                    }
                    Picasso
                            .with(UserProfileActivityNew.this)
                            .load(uri)
                            .transform(new CropCircleTransformation())
                            .placeholder(R.drawable.britelio_logo_dark)
                            .into(imageViewUser);
                    photoPathToSend = photoPath;
                    updateUserProfile();
                    break;
                case PrivateVideoAdapter.REQUEST_VIDEO_DETAIL:
                    // A video detail screen asks for a reload by returning updateListPublicPrivate
                    // as true. Both tabs are emptied first so that the private tab, which
                    // refreshVideosWithUserProfile loads only when empty, is fetched again.
                    boolean updateListPublicPrivate = data.getBooleanExtra("updateListPublicPrivate",false);
                    if(updateListPublicPrivate) {
                        tabsAdapter.clearVideos();
                        loadUserProfile();
                    }
                    break;
            }
        }
    }

    /**
     * TABS ADAPTER
     */
    public class TabsPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Both tab fragments are created once per adapter, and getItem returns these same
         * instances, so the refresh and clear methods act on the fragments the pager was given.
         */
        private PublicVideoTab publicVideoTab = new PublicVideoTab();
        private PrivateVideoTab privateVideoTab = new PrivateVideoTab();

        public TabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the public tab; any other position, which given getCount means 1, is
            // the private tab.
            return position == 0 ? publicVideoTab : privateVideoTab;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String video_public = getResources().getString(R.string.video_public);
            String video_private = getResources().getString(R.string.video_private);
            return  position == 0 ?
                            video_public :
                                video_private;
        }

        /**
         * The public tab is cleared and reloaded on every call. The private tab loads only when it
         * holds no videos, and its completion callback hides the loading indicator on the UI
         * thread. A null profile, as passed for anonymous users, is handed to the tabs as it is.
         */
        public void refreshVideosWithUserProfile(UserProfile userProfile){
            publicVideoTab.clearVideos();
            publicVideoTab.loadWithUserProfile(userProfile);
            if(privateVideoTab.getVideos().size()==0) {
                privateVideoTab.loadVideos(userProfile, new Runner.RunnerListener() {
                    @Override
                    public void completed() {
                        //at the end call on UI the method to hide all loading operations
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                indicatorLayout.setVisibility(View.GONE);
                                indicatorView.setVisibility(View.GONE);
                                indicatorView.hide();
                            }
                        });
                    }
                });
            }
        }

        public void clearVideos(){
            privateVideoTab.clearVideos();
            publicVideoTab.clearVideos();
        }

    }

    /**
     * Handles gestures on the floating button: returning true from onDown marks the down event as
     * handled so the detector goes on to report the tap. The other callbacks either do nothing or
     * defer to the base class.
     */
    private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap hides the floating button and calls getPreviousProject; returning false leaves
            // the tap unconsumed.
            mfab.setVisibility(View.GONE);
            getPreviousProject();
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // The first press only counts and warns, and a Timer resets the count after 3000 ms, so a
        // second press within 3 seconds calls super.onBackPressed. For example, presses at 0 s and
        // 2 s close the screen, while presses at 0 s and 4 s show the toast twice. The reset runs
        // on the Timer's own thread, and each warning starts a new Timer.
        if(backCount < 1) {
            backCount++;
            Toast.makeText(UserProfileActivityNew.this, "Click again to close the app", Toast.LENGTH_SHORT).show();
            Timer t = new Timer();
            t.schedule(new TimerTask() {
                @Override
                public void run() {
                    backCount = 0;
                }
            }, 3000);
        } else {
            super.onBackPressed();
        }
    }
}
