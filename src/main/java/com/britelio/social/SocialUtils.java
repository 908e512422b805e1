/*
 * Static helpers shared by the social screens. The server helpers follow one pattern: the blocking
 * Retrofit call runs inside Runner.run, succeeds() turns its answer into a boolean, and
 * runOnUiThread hands that boolean to the caller's listener. The image helpers convert between
 * files, URLs, bitmaps and base64 text, using NO_WRAP so the text has no line breaks.
 */
package com.britelio.social;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.britelio.R;
import com.britelio.social.client.ApiClient;
import com.britelio.social.client.api.ServiceApi;
import com.britelio.social.client.models.VideoModel;
import com.britelio.social.client.requests.IdVideoRequest;
import com.britelio.social.client.requests.IncreaseBannerClickRequest;
import com.britelio.social.client.requests.UserFollowRequest;
import com.britelio.social.client.responses.BaseResponse;
import com.britelio.utils.Runner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.io.IOUtils;

import retrofit2.Call;

/**
 * Helpers of the social screens: network state, dialogs, images, and the small server calls that
 * several screens share.
 */
public class SocialUtils {

    /**
     * Told whether a follow call answered OK.
     */
    public interface OnSocialOperationCompletedListener {
        void onSocialOperationCompleted(boolean success);
    }

    /**
     * Told the outcome of a video call; error is 0 when ok is true and -1 otherwise.
     */
    public interface OnVideoOperationCompletedListener {
        void onVideoOperationCompleted(boolean ok, int error);
    }

    /**
     * The longest side, in pixels, that createResizeBitmap leaves.
     */
    private static final int RESIZED_MAX = 256;

    public static boolean checkIfHasNework(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active, which counts as offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isConnectionFasterEnough(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Any connected non-mobile network passes; a mobile one passes only when its subtype code
        // is at least the UMTS code.
        return info != null && info.isConnected() && (info.getType() != ConnectivityManager.TYPE_MOBILE
                || info.getSubtype() >= android.telephony.TelephonyManager.NETWORK_TYPE_UMTS);
    }

    public static AlertDialog createAlertDialogNetworkError(Context context) {
        // The dialog is created but not shown; the caller shows it.
        return createErrorDialog(context, R.string.network_connection_error, null);
    }

    public static AlertDialog createErrorDialog(Context context, int message, DialogInterface.OnClickListener listener) {
        return createErrorDialog(context, context.getString(message), listener);
    }

    public static AlertDialog createErrorDialog(Context context, String message, DialogInterface.OnClickListener listener) {
        // With a null listener, the OK button just dismisses the dialog.
        return new AlertDialog.Builder(context).setMessage(message).setPositiveButton(R.string.ok, listener).create();
    }

    /** A negative text of -1 leaves the dialog with one button. */
    public static AlertDialog createAlertDialog(Context context, int title, int message, int positive, int negative,
                                                DialogInterface.OnClickListener positiveListener,
                                                DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(positive, positiveListener);
        if (negative != -1) {
            builder.setNegativeButton(negative, negativeListener);
        }
        return builder.create();
    }

    public static Drawable getDrawable(Context context, int id) {
        return ContextCompat.getDrawable(context, id);
    }

    public static int getColor(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }

    public static void hideSoftKeyboard(Activity activity) {
        // When nothing has focus there is no window token to use, so nothing is done.
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** True when the call answers with an OK status; a call that fails counts as not OK. */
    private static boolean succeeds(Call<? extends BaseResponse> call) {
        try {
            BaseResponse body = call.execute().body();
            return body != null && body.isStatusOk();
        } catch (IOException e) {
            return false;
        }
    }

    public static void userFollow(final Activity activity, ServiceApi api, final String sessionId, final int userId,
                                  final OnSocialOperationCompletedListener listener) {
        // A null api falls back to a new service from ApiClient.
        final ServiceApi service = api != null ? api : ApiClient.getInstance().createServiceApi();
        Runner.run(new Runnable() {
            @Override
            public void run() {
                final boolean success = succeeds(service.userFollow(new UserFollowRequest(sessionId, userId)));
                // runOnUiThread delivers the result, so the listener can touch views.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSocialOperationCompleted(success);
                    }
                });
            }
        });
    }

    public static void increaseBannerClick(final String idBanner, final String sessionId) {
        Runner.run(new Runnable() {
            @Override
            public void run() {
                try {
                    // The answer is not read. A non-numeric idBanner throws NumberFormatException,
                    // which is caught along with I/O failures.
                    ApiClient.getInstance().createDownloadPacksApi()
                            .increaseBannerClick(new IncreaseBannerClickRequest(Integer.parseInt(idBanner), sessionId)).execute();
                } catch (IOException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void incCurrentVideoShares(final Activity activity, final ServiceApi api, String sessionId, final VideoModel model,
                                             final OnVideoOperationCompletedListener listener) {
        Runner.run(new Runnable() {
            @Override
            public void run() {
                // Unlike userFollow, there is no fallback here, so api must not be null.
                final boolean success = succeeds(api.increaseVideoShares(new IdVideoRequest(model.id)));
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed or non-OK answer becomes error -1.
                        listener.onVideoOperationCompleted(success, success ? 0 : -1);
                    }
                });
            }
        });
    }

    /** The SHA-256 of the password, in hex; the server never sees the password itself. */
    public static String encryptPassword(String password) {
        try {
            StringBuilder hex = new StringBuilder();
            // Each digest byte becomes two lowercase hex digits, so the result is always 64
            // characters. %02x prints a negative byte as its unsigned value, for example -1 as ff.
            for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // SHA-256 and UTF-8 are required on every Java platform, so this branch is not
            // expected to run.
            throw new IllegalStateException(e);
        }
    }

    /** The picture at the URL, base64-encoded; null when it can't be read. */
    public static String getBase64UrlContent(Context context, String url) {
        // try-with-resources closes the stream on both the success and the failure path.
        try (InputStream in = new URL(url).openStream()) {
            // The whole body is read into memory before it is encoded.
            return Base64.encodeToString(IOUtils.toByteArray(in), Base64.NO_WRAP);
        } catch (IOException e) {
            return null;
        }
    }

    /** The file, base64-encoded; null when it can't be read. */
    public static String getBase64FileContent(Context context, String path) {
        try (InputStream in = new FileInputStream(path)) {
            return Base64.encodeToString(IOUtils.toByteArray(in), Base64.NO_WRAP);
        } catch (IOException e) {
            return null;
        }
    }

    public static String createBase64fromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 90, so any transparency is lost.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static Bitmap getBitmapFromBase64(String base64) {
        // DEFAULT decoding also accepts text that was encoded with NO_WRAP.
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        // decodeByteArray gives null when the bytes are not an image.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static Bitmap getBitmapFromFile(Context context, String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** Scales the bitmap down so that its longer side is at most 256 px. */
    public static Bitmap createResizeBitmap(Bitmap bitmap) {
        // The scale is capped at 1, so small pictures are never enlarged: 1024x768 gets 0.25 and
        // becomes 256x192, while 200x100 stays as it is.
        float scale = Math.min(1f, (float) RESIZED_MAX / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        // Each side is kept at 1 px or more: 4000x10 scales by 0.064 to 256x1 instead of 256x0.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /** Crops the picture in the file to a centred square, resized, and writes it back. */
    public static Bitmap createCropResizedBitmap(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        // For 800x600, side is 600 and the offsets are 100 and 0, so the middle 600x600 is kept
        // and then resized to 256x256.
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        Bitmap result = createResizeBitmap(square);
        // The original file is overwritten with the JPEG; a write failure is printed and the
        // bitmap is still returned.
        try (FileOutputStream out = new FileOutputStream(path)) {
            result.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static File createImageFile() throws IOException {
        // Locale.US keeps the digits ASCII; createTempFile then adds a unique number between the
        // prefix and .jpg.
        String name = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + "_";
        return File.createTempFile(name, ".jpg", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
    }

    public static String convertMediaUriToPath(Context context, Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            // With no cursor or no row, the URI's own path is returned; try-with-resources skips
            // closing a null cursor.
            if (cursor == null || !cursor.moveToFirst()) {
                return uri.getPath();
            }
            // getColumnIndexOrThrow throws when the provider has no DATA column.
            return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        }
    }
}
