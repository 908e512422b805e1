/*
 * Represents one video that Gson fills from JSON and that moves between Android components as a
 * Parcelable; it can also build its own preview image. CreateImage picks the source: for id -1,
 * CreatePrivateImage takes a frame from the local filePath; otherwise downloadImage fetches the
 * image URL through getHttpConnection. Either path stores the compressed bytes in baop and sets
 * ratio, which stay null and 0 until one of them succeeds. The Parcel constructor and
 * writeToParcel must read and write the same fields in the same order.
 */
package com.britelio.social.client.models;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class VideoModel implements Parcelable {

    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @SerializedName("id") public int id;
    @SerializedName("userId") public int userId;
    @SerializedName("username") public String username;
    @SerializedName("userImage") public String userImage;
    @SerializedName("title") public String title;
    @SerializedName("category") public String category;
    @SerializedName("filePath") public String filePath;
    @SerializedName("streamPath") public String streamPath;
    @SerializedName("image") public String image;
    @SerializedName("numberOfViews") public String numberOfViews;
    @SerializedName("likes") public String likes;
    @SerializedName("shares") public String shares;
    @SerializedName("numberOfComments") public String numberOfComments;
    @SerializedName("hasLiked") public boolean hasLiked;
    @SerializedName("shareLink") public String shareLink;
    @SerializedName("timestamp") public long timestamp;
    @SerializedName("originalName") public String originalName;
    @SerializedName("width") public int width;
    @SerializedName("height") public int height;
    @SerializedName("state") public String state;

    /**
     * local and cachedVideoPath are written to the parcel, but ratio and baop are not.
     */
    public boolean local = false;

    public String cachedVideoPath;
    /**
     * Stays 0 until a preview frame is decoded; it is then 16/9 for portrait frames and 9/16 for
     * all others.
     */
    public float ratio = 0;
    private transient Bitmap thumbNail;

    /**
     * Compressed preview bytes: JPEG from the download path, PNG from a local thumbnail. Null
     * until CreateImage succeeds.
     */
    public ByteArrayOutputStream baop = null;

    private final  String TAG = "VideoModel";

    public VideoModel() {

    }


    /**
     * Reads the fields in exactly the order writeToParcel writes them. width, height, state, ratio
     * and baop are not in the parcel, so an object rebuilt this way keeps their defaults.
     */
    protected VideoModel(Parcel in) {
        id = in.readInt();
        userId = in.readInt();
        username = in.readString();
        userImage = in.readString();
        title = in.readString();
        category = in.readString();
        filePath = in.readString();
        streamPath = in.readString();
        image = in.readString();
        numberOfViews = in.readString();
        likes = in.readString();
        shares = in.readString();
        numberOfComments = in.readString();
        // hasLiked travels as a byte, and any non-zero value reads back as true.
        hasLiked = in.readByte() != 0;
        shareLink = in.readString();
        timestamp = in.readLong();
        originalName = in.readString();
        cachedVideoPath = in.readString();
        // local travels as an int, and 1 means true.
        local = in.readInt() == 1;


    }



    /**
     * Every field added here needs a matching read at the same position in the Parcel constructor,
     * or all later fields shift.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(userId);
        dest.writeString(username);
        dest.writeString(userImage);
        dest.writeString(title);
        dest.writeString(category);
        dest.writeString(filePath);
        dest.writeString(streamPath);
        dest.writeString(image);
        dest.writeString(numberOfViews);
        dest.writeString(likes);
        dest.writeString(shares);
        dest.writeString(numberOfComments);
        dest.writeByte((byte) (hasLiked ? 1 : 0));
        dest.writeString(shareLink);
        dest.writeLong(timestamp);
        dest.writeString(originalName);
        dest.writeString(cachedVideoPath);
        dest.writeInt(local ? 1 : 0);
    }

    /**
     * Android uses CREATOR to rebuild VideoModel objects and arrays from a Parcel.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<VideoModel> CREATOR = new Parcelable.Creator<VideoModel>() {
        @Override
        public VideoModel createFromParcel(Parcel in) {
            return new VideoModel(in);
        }

        @Override
        public VideoModel[] newArray(int size) {
            return new VideoModel[size];
        }
    };




    /**
     * Returns the decoded bitmap, or null in these cases: the connection gives no stream (a
     * non-200 status or a connect error), decoding fails, or any exception is caught here,
     * including a malformed URL thrown by getHttpConnection.
     */
    public Bitmap downloadImage(String screenShotPath) {

        try {

            InputStream is = getHttpConnection(screenShotPath);

            if (is != null) {
                Bitmap loadedResults = BitmapFactory.decodeStream(is);
                // The stream from getHttpConnection belongs to this caller, so it is closed here
                // once decoded.
                is.close();
                return loadedResults;
            } else {
                Log.d(TAG, "downloadImage stream null");
            }


        } catch (Exception e) {
            e.printStackTrace();
            Log.e("VideoModel", "downloadImage " + e.getMessage());
        }

        return null;

    }


    /**
     * Sends a GET and returns the response body stream only for HTTP 200; any other status, such
     * as 404, gives null. Errors from URL parsing and openConnection propagate as IOException.
     * Errors after that, including a failed cast for a non-HTTP URL, are logged and give null.
     */
    public InputStream getHttpConnection(String urlString)

            throws IOException {

        InputStream in = null;

        // -1 only marks the value as not yet known; getResponseCode overwrites it before the
        // comparison.
        int response = -1;


        URL url = new URL(urlString);

        URLConnection conn = url.openConnection();


        try {

            HttpURLConnection httpConn = (HttpURLConnection) conn;

            httpConn.setRequestMethod("GET");

            httpConn.connect();

            response = httpConn.getResponseCode();

            if (response == HttpURLConnection.HTTP_OK) {

                in = httpConn.getInputStream();

            }

        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("VideoModel", "downloadImage \n" + ex.getMessage());
        }

        return in;

    }



    /**
     * An id of -1 takes the preview from the local file. Any other id downloads it when image is
     * non-null. With image null and id not -1, nothing changes.
     */
    public void CreateImage() {



        if (id == -1) {
            CreatePrivateImage();
        }
        else if (image != null) {

            // Spaces are escaped as %20 so the URL string can be opened; no other characters are
            // changed.
            String url = image.replace(" ", "%20");

            Bitmap bmpFirstFrame = downloadImage(url);

            if (bmpFirstFrame != null) {

                baop = new ByteArrayOutputStream();
                // JPEG at quality 90 keeps the downloaded preview small; baop is replaced by a new
                // stream, not appended to.
                bmpFirstFrame.compress(Bitmap.CompressFormat.JPEG, 90, baop);

                int w = bmpFirstFrame.getWidth();
                int h = bmpFirstFrame.getHeight();

                // A portrait frame, e.g. 720 wide by 1280 high, gives 16/9 ≈ 1.78. Landscape and
                // square frames, e.g. 1280 by 720 or 500 by 500, give 9/16 = 0.5625.
                if (h > w)
                    ratio = (float)16 / (float)9;
                else
                    ratio = (float)9 / (float)16;
            }

            Log.d(TAG, "downloadImage  url = " +url);
            Log.d(TAG, "downloadImage  ratio = " + ratio);

        }
    }


    /**
     * Synchronized on this model, so two threads cannot build the thumbnail for the same object at
     * once. It does nothing unless filePath is non-null and non-empty.
     */
    public synchronized void CreatePrivateImage() {

        if (filePath != null && !filePath.equalsIgnoreCase("")) {

            try {
                Log.d(TAG, filePath);
                // MINI_KIND asks the platform for a reduced-size frame from the video file; null
                // means no frame could be read.
                Bitmap bmpFirstFrame = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);

                if (bmpFirstFrame != null) {

                    baop = new ByteArrayOutputStream();
                    // PNG here and JPEG on the download path, so the format of baop depends on
                    // where the preview came from.
                    bmpFirstFrame.compress(Bitmap.CompressFormat.PNG, 100, baop);

                    int w = bmpFirstFrame.getWidth();
                    int h = bmpFirstFrame.getHeight();

                    if (h > w)
                        ratio = (float)16 / (float)9;
                    else
                        ratio = (float)9 / (float)16;


                } else
                    Log.d(TAG, "bmpFirstFrame null");

            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }


}
