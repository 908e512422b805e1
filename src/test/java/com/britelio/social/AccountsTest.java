/*
 * Drives the account screens under Robolectric against the in-process server from ServerTestBase:
 * sign-up, sign-in, sign-out, the own and other users' profiles, avatar upload and the top players
 * list. Most tests sign in through the API client first, so a session id is already in the app's
 * preferences before an activity is built. Requests finish on other threads, so tests wait on the
 * server's state or on views. Results are read back through Robolectric shadows: the result code
 * and intent of a finishing activity, the latest dialog, and the main looper, which some tests
 * idle so that posted work runs.
 */
package com.britelio.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.britelio.R;
import com.britelio.ServerTestBase;
import com.britelio.social.activities.SignInSignUpActivity;
import com.britelio.social.activities.TopPhlayersActivity;
import com.britelio.social.activities.UserActivity;
import com.britelio.social.activities.signin.SignInActivity;
import com.britelio.social.activities.signup.SignUpActivityNew;
import com.britelio.social.activities.user.UserSettingsActivity;
import com.britelio.social.activities.user.userprofile.PrivateVideoTab;
import com.britelio.social.activities.user.userprofile.UserProfileActivityNew;
import com.britelio.social.client.ApiClient;
import com.britelio.social.client.requests.LoginRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest extends ServerTestBase {
    /**
     * Password of the seeded accounts: the sign-in screen tests type it raw, while the direct
     * login passes it through SocialUtils.encryptPassword first.
     */
    private static final String SECRET = "secret";

    /**
     * Builds a fresh PrefsUtils over the application context on each call instead of holding one
     * across tests.
     */
    private static PrefsUtils prefs() {
        return new PrefsUtils(RuntimeEnvironment.getApplication());
    }

    /** Signs maria in through the server, as SignInActivity does. */
    private static String signInMaria() throws Exception {
        // execute() runs the login synchronously, so the session exists on the server before any
        // activity starts; for a failed login Retrofit's body() is null and this line throws.
        String session = ApiClient.getInstance().createServiceApi()
                .login(new LoginRequest("maria@example.com", SocialUtils.encryptPassword(SECRET))).execute().body().sessionId;
        prefs().setUserSessionId(session);
        return session;
    }

    /**
     * Returns the text of the latest dialog's standard message view, or null when no dialog was
     * shown or it has no such view, so wait conditions can compare it with equals without null
     * checks.
     */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Fills the sign-up form, ticks the chkWindows box and presses next; the request then runs
     * asynchronously, so callers must wait for its outcome.
     */
    private SignUpActivityNew signUp(String email) {
        SignUpActivityNew activity = Robolectric.buildActivity(SignUpActivityNew.class).setup().get();
        type(activity, R.id.editTextEmail, email);
        type(activity, R.id.editTextPassword, "pw");
        type(activity, R.id.editTextNickname, "newbie");
        ((CheckBox) activity.findViewById(R.id.chkWindows)).performClick();
        activity.findViewById(R.id.buttonNext).performClick();
        return activity;
    }

    @Test
    public void signUpStoresTheSessionAndReturnsOk() throws Exception {
        SignUpActivityNew activity = signUp("new@example.com");
        // The activity finishing marks the end of the sign-up; only then are the result code and
        // the stored session checked.
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(prefs().isAnomymousUser());
        // The server maps the stored session to the new account's id, and the preferences must
        // hold that same id.
        assertEquals(server.sessions.get(prefs().getUserSessionId()).intValue(), prefs().getUserId());
    }

    @Test
    public void signUpWithATakenEmailSaysSo() throws Exception {
        // Uses an address the server already holds, so sign-up must show the user_exists message
        // in a dialog and leave the user anonymous.
        SignUpActivityNew activity = signUp("maria@example.com");
        waitFor(() -> activity.getString(R.string.user_exists).equals(dialogMessage()));
        assertTrue(prefs().isAnomymousUser());
    }

    @Test
    public void signInStoresTheSession() throws Exception {
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        type(activity, R.id.editTextEmail, "tom@example.com");
        type(activity, R.id.editTextPassword, SECRET);
        activity.findViewById(R.id.buttonSignIn).performClick();
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The seeded account used here has id 2 on the server, so its new session must map to 2
        // and the same id must be stored locally.
        assertEquals(Integer.valueOf(2), server.sessions.get(prefs().getUserSessionId()));
        assertEquals(2, prefs().getUserId());
    }

    @Test
    public void signInWithAWrongPasswordFails() throws Exception {
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        type(activity, R.id.editTextEmail, "tom@example.com");
        type(activity, R.id.editTextPassword, "wrong");
        activity.findViewById(R.id.buttonSignIn).performClick();
        waitFor(() -> activity.getString(R.string.sign_in_failed).equals(dialogMessage()));
        // A failed sign-in keeps the screen open for another try.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void chooserReturnsLogInOnceSignedIn() {
        SignInSignUpActivity chooser = Robolectric.buildActivity(SignInSignUpActivity.class).setup().get();
        chooser.findViewById(R.id.buttonSignInEmail).performClick();
        // The chooser starts SignInActivity for a result; feeding RESULT_OK back must finish the
        // chooser with the LogIn extra set.
        Intent signIn = shadowOf(chooser).getNextStartedActivityForResult().intent;
        assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
        shadowOf(chooser).receiveResult(signIn, Activity.RESULT_OK, null);
        assertTrue(chooser.isFinishing());
        // The default of false means the assert passes only if the extra is present and true.
        assertTrue(shadowOf(chooser).getResultIntent().getBooleanExtra("LogIn", false));
    }

    @Test
    public void signOutEndsTheSessionOnTheServerToo() throws Exception {
        String session = signInMaria();
        // Puts an entry in the userprofile cache so the test can see sign-out clear it.
        CacheManager.saveResponse("{}", "userprofile");
        UserSettingsActivity activity = Robolectric.buildActivity(UserSettingsActivity.class).setup().get();
        activity.findViewById(R.id.buttonLogInOut).performClick();
        // Sign-out must remove this session on the server, not only locally; after that the user
        // is anonymous and the cached profile is gone.
        waitFor(() -> !server.sessions.containsKey(session));
        assertTrue(prefs().isAnomymousUser());
        assertFalse(CacheManager.isCached("userprofile"));
    }

    @Test
    public void ownProfileShowsTheServerProfileAndTheLocalVideos() throws Exception {
        signInMaria();
        // The device's videos live under DCIM/Britelio in external storage; mkdirs creates the
        // folder if it is absent.
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/Britelio");
        dir.mkdirs();
        // twelve made on the device, the three newest of them published
        for (int i = 1; i <= 12; i++) {
            File video = new File(dir, "britelio_" + i + ".mp4");
            video.createNewFile();
            // Each file is one minute newer than the one before, so i = 12 is the newest.
            video.setLastModified(1_700_000_000_000L + i * 60_000L);
            // The preference keyed by the file path marks a video published: i = 10, 11 and 12
            // give true, which leaves 9 private.
            prefs().putBoolean(video.getAbsolutePath(), i > 9);
        }
        UserProfileActivityNew activity = Robolectric.buildActivity(UserProfileActivityNew.class).setup().get();
        TextView name = activity.findViewById(R.id.textViewName);
        waitFor(() -> "maria".equals(name.getText().toString()));
        ViewPager pager = activity.findViewById(R.id.viewPager);
        RecyclerView publicVideos = pager.getChildAt(0).findViewById(R.id.recyclerView);
        // Page 0 of the pager is the public tab, expected to hold two rows.
        waitFor(() -> publicVideos.getAdapter() != null && publicVideos.getAdapter().getItemCount() == 2);
        RecyclerView privateVideos = pager.getChildAt(1).findViewById(R.id.recyclerView);
        // a first page short of public videos still leads to the older private ones
        waitFor(() -> privateVideos.getAdapter() != null && privateVideos.getAdapter().getItemCount() == 9);
        // loaded again, as after an upload: the device's videos reach the list only with their
        // notify, on the main thread
        PrivateVideoTab tab = null;
        // Keeps the last PrivateVideoTab among the fragments; if there is none, tab stays null and
        // the call after the loop throws.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            tab = fragment instanceof PrivateVideoTab ? (PrivateVideoTab) fragment : tab;
        }
        tab.clearVideos();
        // Runs the work posted by the clear, so the list is empty before the reload.
        shadowOf(Looper.getMainLooper()).idle();
        // Reloads with a null first argument and an empty callback; the load continues off the
        // main thread.
        tab.loadVideos(null, () -> { });
        // The one-second sleep gives the background load time to finish; the main looper has not
        // been idled, so its notify has not run and the adapter still reports 0.
        Thread.sleep(1000);
        assertEquals(0, privateVideos.getAdapter().getItemCount());
        // The count returns to 9 only after the posted notify has run.
        waitFor(() -> privateVideos.getAdapter().getItemCount() == 9);
        // Loading the own profile also stored the user name in the preferences.
        assertEquals("maria", prefs().getUsername());
    }

    @Test
    public void ownProfileOfflineWithNothingCachedStopsLoadingAndSaysSo() throws Exception {
        signInMaria();
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat the device as offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        UserProfileActivityNew activity = Robolectric.buildActivity(UserProfileActivityNew.class).setup().get();
        // the offline alert, then the profile's own error
        waitFor(() -> ShadowDialog.getShownDialogs().size() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        // After a failed load with nothing cached, the loading indicator must be hidden, not left
        // showing.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.indicatorLayout).getVisibility());
    }

    @Test
    public void avatarFromTheGalleryIsUploaded() throws Exception {
        signInMaria();
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "me.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 400 by 300 picture is not square, so the crop can be seen in the uploaded result.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        UserProfileActivityNew activity = Robolectric.buildActivity(UserProfileActivityNew.class).setup().get();
        TextView name = activity.findViewById(R.id.textViewName);
        waitFor(() -> "maria".equals(name.getText().toString()));
        // The image address from before the upload, compared at the end to detect the profile
        // reload.
        String before = prefs().getUserImage();
        // Tapping the avatar opens a choice dialog; its negative button leads to the gallery pick
        // checked below.
        activity.findViewById(R.id.imageViewUser).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the click's posted work so that the pick intent has been started.
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returns the saved file as the picked image, as a gallery would.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The upload is asynchronous; the first user in the server data is the signed-in account
        // and receives the Base64 image.
        waitFor(() -> server.data.users.get(0).imageBase64 != null);
        byte[] uploaded = Base64.decode(server.data.users.get(0).imageBase64, Base64.DEFAULT);
        Bitmap avatar = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
        // cropped square and at most 256 px
        assertEquals(avatar.getWidth(), avatar.getHeight());
        assertTrue(avatar.getWidth() <= 256);
        // the profile is reloaded with the new picture's address, which no image cache holds
        waitFor(() -> !before.equals(prefs().getUserImage()));
    }

    @Test
    public void anotherUsersProfileCanBeFollowed() throws Exception {
        signInMaria();
        // Opens the profile of user id 3 through the EXTRA_ID extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserActivity.class).putExtra(UserActivity.EXTRA_ID, 3);
        UserActivity activity = Robolectric.buildActivity(UserActivity.class, intent).setup().get();
        TextView name = activity.findViewById(R.id.textViewName);
        waitFor(() -> "lena".equals(name.getText().toString()));
        RecyclerView videos = activity.findViewById(R.id.recyclerView);
        // Once the name shows, the user's two videos are already listed.
        assertEquals(2, videos.getAdapter().getItemCount());
        activity.findViewById(R.id.buttonFollow).performClick();
        // Following must add id 3 to the signed-in user's follows on the server.
        waitFor(() -> server.data.users.get(0).follows.contains(3));
        // lena's profile is not taken for maria's own
        UserProfileActivityNew own = Robolectric.buildActivity(UserProfileActivityNew.class).setup().get();
        TextView ownName = own.findViewById(R.id.textViewName);
        waitFor(() -> "maria".equals(ownName.getText().toString()));
    }

    @Test
    public void topPlayersAreRankedByViewsAndOpenTheirProfile() throws Exception {
        TopPhlayersActivity activity = Robolectric.buildActivity(TopPhlayersActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // A RecyclerView creates no child views until it is measured and laid out, so without
        // these two calls getChildAt(0) would return null.
        list.measure(0, 0);
        list.layout(0, 0, 400, 800);
        TextView first = list.getChildAt(0).findViewById(R.id.textViewName);
        // Ranking by views puts the account with id 2 first.
        assertEquals("tom", first.getText().toString());
        list.getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), next.getComponent().getClassName());
        // Tapping a row opens UserActivity with that row's user id.
        assertEquals(2, next.getIntExtra(UserActivity.EXTRA_ID, -1));
    }
}
