/*
 * Holds one notification's display and routing data, and fetches its remote picture over HTTP. The
 * setters for the identifiers and for from/to trim their input and ignore null. Title, message,
 * type, URI and image URL are stored as given. CreateImage is the entry point for the picture: it
 * escapes spaces in image_url and calls downloadImage, which decodes the stream that
 * getHttpConnection opens, then stores the bitmap in video. Failures are logged and leave null
 * instead of throwing.
 */
package com.britelio.notification;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class NotificationModel {
    private final String TAG = "NotificationModel";
    public String title;
    public String message;
    /**
     * Small picture shown beside the text; only setFirst_image assigns it, nothing here downloads
     * it.
     */
    public Bitmap first_image = null;
    public String Video_id = null;
    public String tag_id = null;
    public String package_id = null;
    public String type = null;
    public String image_url = null;
    public String uri;
    /**
     * Bitmap decoded from image_url by CreateImage. It stays null until a download succeeds, and
     * CreateImage tests that null to decide whether to fetch.
     */
    public Bitmap video = null;
    public String from = null;
    public String to = null;
    public Context context = null;

    public NotificationModel(Context cont) {
        this.context = cont;
    }

    public void setFrom(String from){
        // A null argument keeps the previous value instead of clearing it; the same holds for the
        // other trimming setters.
        if(from != null)
            this.from = from.trim();
    }

    public void setTo(String to){
        if(to != null)
            this.to = to.trim();
    }

    public void setMessage(String msg){
        this.message = msg;
    }

    public void setTitle(String tit){
        this.title = tit;
    }

    public void setVideo_id(String id){
        if(id != null)
            Video_id = id.trim();
    }

    public void setTag_id(String tag_id){
        if(tag_id != null)
            this.tag_id = tag_id.trim();
    }

    public void setPackage_id(String package_id){
        if(package_id != null)
            this.package_id = package_id.trim();
    }

    public void setType(String type){this.type = type;}

    public void setURI(String uri){this.uri = uri;}

    public void setFirst_image(Bitmap bitmap){
        first_image = bitmap;
    }

    public void setImage_url(String image){
        this.image_url = image;
    }


    public Bitmap downloadImage(String url){
        Bitmap bitmap = null;
        InputStream stream;
        try{
            stream = this.getHttpConnection(url);
            if(stream != null){
                // decodeStream yields null for data it cannot decode, so a body that is not an
                // image also gives a null result.
                bitmap = BitmapFactory.decodeStream(stream);
                stream.close();
            }
            else
                Log.d(TAG,"downloadImage stream null");
        } catch (Exception e){
            e.printStackTrace();
            Log.e(TAG, "downloadImage " + e.getMessage());
        }
        return bitmap;
    }

    /**
     * Returns the body stream only for a 200 response; any other status, or an exception after the
     * connection is opened, gives null. A malformed URL or a failing openConnection is thrown as
     * IOException, which downloadImage catches.
     */
    public InputStream getHttpConnection(String urlString) throws IOException
    {
        InputStream stream = null;
        URL url = new URL(urlString);
        URLConnection connection = url.openConnection();
        try
        {
            HttpURLConnection httpConnection = (HttpURLConnection) connection;
            httpConnection.setRequestMethod("GET");
            httpConnection.connect();
            if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                stream = httpConnection.getInputStream();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            Log.e(TAG, "downloadImage \n" + ex.getMessage());
        }
        return stream;
    }

    public void CreateImage(){
        // If an earlier download failed, video is still null, so a later call tries again.
        if(image_url != null && video == null) {
            // Only spaces are percent-encoded: "a b.png" becomes "a%20b.png", and all other
            // characters pass unchanged.
            String url = image_url.replace(" ", "%20");
            video = downloadImage(url);
            Log.d(TAG, "downloadImage  url = " + url);
        }
    }
}
