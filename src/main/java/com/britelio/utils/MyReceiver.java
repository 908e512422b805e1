/*
 * Handles Parse push broadcasts: on receipt it copies the JSON payload from the "com.parse.Data"
 * extra into fields, pins a local "notification" object, tells the static listener, and posts a
 * custom notification whose image comes from base64 data, a URL or the launcher icon. Tapping that
 * notification re-broadcasts the original extras as the Parse open action, which the Parse
 * receiver routes to onPushOpen; onPushOpen re-reads the same payload and starts an activity. A
 * persisted counter in PrefsUtils is shared by both paths: receipt raises it, opening lowers it,
 * and each change is mirrored to the launcher badge through ShortcutBadger.
 */
package com.britelio.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.widget.RemoteViews;

import com.parse.ParseObject;
import com.parse.ParsePushBroadcastReceiver;
import com.britelio.R;
import com.britelio.social.PrefsUtils;
import com.britelio.social.SocialUtils;
import com.britelio.social.activities.MainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver  extends ParsePushBroadcastReceiver {

	private final String TAG = "PUSH_NOTIF";
	private PrefsUtils prefs;
	/**
	 * Working copy only: both push paths reload it from PrefsUtils before changing it, so the
	 * persisted value is the real count.
	 */
	private int badgeCount = 0;

	/**
	 * Filled from the payload by onPushReceive and read by createParseObject and the notification
	 * builder; onPushOpen declares locals with the same names and does not touch these fields.
	 */
	String uri = null;
	String tagid = null;
	String videoid = null;
	String packageid = null;
	String tagName = null;
	String message = null;
	String title = null;
	String imageUrl = null;
	String imageBase64 = null;
	String type = null;
	String from = null;
	String to = null;
	
	/**
	 * Called with each notification object after it has been pinned locally.
	 */
	public static interface OnNotificationReceivedEventListener {
		public void notificationReceived(ParseObject obj);
	}
	
	/**
	 * Static, so one listener serves every receiver instance; setting a new one replaces the old,
	 * and null turns the callback off.
	 */
	private static OnNotificationReceivedEventListener _listener = null;
	public static void setOnNotificationReceivedEventListener(OnNotificationReceivedEventListener listener) {
		_listener = listener;
	}
	
	@Override
	public void onPushOpen(Context context, Intent intent) {
		
		Log.i(TAG, "onPushOpen triggered!");
		
		if(prefs == null){
			prefs = new PrefsUtils(context);
		}
		
		// Reads the stored count rather than the field, so it matches what the last receipt saved.
		badgeCount = prefs.getNotificationCounter();
		
		// Floors the count at zero: 3 becomes 2, but 0 stays 0 when a push is opened with no badge
		// left.
		if(badgeCount > 0){
			--badgeCount;
		}
		
		ShortcutBadger.applyCount(context, badgeCount);
		prefs.setNotificationCounter(badgeCount);
		
		String uri = null;
		String tagid = null;
		String videoid = null;
		String packageid = null;
		String tagName = null;
		
		try {
        	JSONObject json = new JSONObject(intent.getStringExtra("com.parse.Data"));
        	
        	// Every key is optional; a missing key leaves its local null, and a parse failure
        	// leaves all of them null, which ends in the final branch below.
        	if (json.has("uri")) {
            	uri =  json.getString("uri");
            }
        	if (json.has("tagid")) {
            	tagid =  json.getString("tagid");
            }
        	
        	if (json.has("videoid")) {
            	videoid =  json.getString("videoid");
            }
        	
        	if (json.has("packageid")) {
            	packageid =  json.getString("packageid");
            }
        	
        } catch (JSONException e) {
        	e.printStackTrace();
        } 
		
		Log.i(TAG, "uri is " + uri);
		Log.i(TAG, "tagid id " + tagid);
		Log.i(TAG, "videoid id " + videoid);
		Log.i(TAG, "package id " + packageid);
		Log.i(TAG, "tagname " + tagName);
		
		Intent i;
    	// Target priority is uri first, then tagid, videoid, packageid, and otherwise a plain
    	// launch of MainActivity.
    	if (uri != null) {
    	    // If a URI is specified, open it directly
    	    i = new Intent(Intent.ACTION_VIEW);
    	    // ACTION_VIEW with no component lets the system choose any handler for the pushed URI.
    	    i.setData(Uri.parse(uri));
    	} else {

    		/**
    		 * Tag has been passed via push, redirect to direct deep link
    		 */
    		if(tagid != null){
    			i = new Intent(context, MainActivity.class);
        	    // The id is appended as the id query parameter: tagid "42" gives a tag link ending
        	    // in "?id=42" for MainActivity to route.
        	    i.setData(Uri.parse("http://www.deeplink.example/tag?id=" + tagid));
    		}
    		/**
    		 * Video has been passed via push, redirect to direct deep link
    		 */
    		else if(videoid != null){
    			i = new Intent(context, MainActivity.class);
        	    i.setData(Uri.parse("http://www.deeplink.example/video?id=" + videoid));
    		}
    		
    		/**
    		 * Package has been passed via push, redirect to direct deep link
    		 */
    		else if(packageid != null){
    			i = new Intent(context, MainActivity.class);
        	    i.setData(Uri.parse("http://www.deeplink.example/package?id=" + packageid));
    		}
    		
    		/**
    		 * Other part of the application has been opened
    		 */
    		else{
    			i = new Intent(context, MainActivity.class);
                // Passes every push extra on, including the raw payload, so MainActivity can
                // inspect it itself.
                i.putExtras(intent.getExtras());
    		}
    		
    	}
    	
    	// The context here is a receiver context, not an Activity, so Android requires NEW_TASK to
    	// start an activity from it.
    	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	context.startActivity(i);
	}
	
	/**
	 * Reads the push payload, stores it as a local notification object and shows a custom notification.
	 */
	@Override
    public void onPushReceive(Context context, Intent intent) {
		
		Log.i(TAG, "onPushReceive triggered!");
		Log.i(TAG, "data " + intent.getStringExtra("com.parse.Data"));

        try {
        	
        	String dataString = intent.getStringExtra("com.parse.Data");
			// No payload means nothing is pinned and no notification is shown.
			if (dataString == null)
				return;

        	JSONObject json = new JSONObject(dataString);
        	
        	// An absent key leaves its field at whatever value it already held.
        	if (json.has("alert")) {
        		message = json.getString("alert");
        	}
        	
        	if (json.has("title")) {
        		title = json.getString("title");
        	}
        	
        	if (json.has("imageB64")) {
        		imageBase64 = json.getString("imageB64");
            }
        	
        	if (json.has("image")) {
        		imageUrl = json.getString("image");
            }
        	
        	if (json.has("uri")) {
            	uri =  json.getString("uri");
            }
        	
        	if (json.has("tagid")) {
            	tagid =  json.getString("tagid");
            }
        	
        	if (json.has("videoid")) {
            	videoid =  json.getString("videoid");
            }
        	
        	if (json.has("packageid")) {
            	packageid =  json.getString("packageid");
            }
        	
        	if (json.has("type")) {
            	type =  json.getString("type");
            }
        	
        	if (json.has("from")) {
            	from =  json.getString("from");
            }
        	
        	if (json.has("to")) {
            	to =  json.getString("to");
            }
        	
        	// Runs only after every key has been read; a JSONException part way through skips it,
        	// so no object is pinned, yet the notification below is still built.
        	createParseObject();
        	
        } catch (JSONException e) {
        	e.printStackTrace();
        }
        
		Log.i(TAG, "message is " + message);
		Log.i(TAG, "title is " + title);
		Log.i(TAG, "imageurl is " + imageUrl);
		
		// The tap target re-broadcasts the Parse open action with the original extras, limited to
		// this package, so onPushOpen reads the same payload.
		final Intent i = new Intent("com.parse.push.intent.OPEN");
        i.putExtras(intent.getExtras());
        i.setPackage(context.getPackageName());        

        // Masking keeps the low 31 bits, so the request code is never negative. Codes differ per
        // millisecond, which stops later pushes from reusing this PendingIntent and its extras;
        // FLAG_ONE_SHOT lets it fire once.
        final PendingIntent pContentIntent = PendingIntent.getBroadcast(context, (int) (System.currentTimeMillis() & 0x7fffffffL), i, PendingIntent.FLAG_ONE_SHOT);

        final RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.layout_notification);
        
        Spanned html_message=null;
        Spanned html_title = null;
        
        // Typed pushes bold the message and append a localized phrase: type "like" with message
        // "user1" shows "<b>user1</b> " followed by the like_video string, under the fixed app
        // title.
        if(type != null && type.equalsIgnoreCase("like")){
        	html_message = Html.fromHtml("<b>" + message +"</b>" + " " +  context.getResources().getString(R.string.like_video));
        	html_title = Html.fromHtml("Britelio");
        } else if(type != null && type.equalsIgnoreCase("follow")){
        	html_title = Html.fromHtml("Britelio");
        	html_message = Html.fromHtml("<b>" + message +"</b>"  + " " + context.getResources().getString(R.string.follow_video));
        } else if(type != null && type.equalsIgnoreCase("comment")){
        	html_title = Html.fromHtml("Britelio");
        	html_message = Html.fromHtml("<b>" + message +"</b>" + " " + context.getResources().getString(R.string.comment_video));
        } else {
        	// A push without a title, or one whose data failed to parse, still shows, under the
        	// app's name as the typed ones do.
        	html_message = Html.fromHtml(message == null ? "" : message);
        	html_title = Html.fromHtml(title == null ? "Britelio" : title);
        }
        
        contentView.setTextViewText(R.id.title, html_title);
        contentView.setTextViewText(R.id.text, html_message);
        
        /**
         * Let's download and set the image
         */
        
        final String image = imageUrl;
        
        Runner.run(new Runnable() {
			
			@Override
			public void run() {
				
				// Base64 data wins over a URL. Every failure path falls back to the launcher icon,
				// so the image view is always set before completed() posts the notification.
				if(imageBase64 != null && !imageBase64.isEmpty()){
					try{
						Bitmap bmp = SocialUtils.getBitmapFromBase64(imageBase64);
						contentView.setImageViewBitmap(R.id.image, bmp);
					}catch(Exception e){
						e.printStackTrace();
						contentView.setImageViewResource(R.id.image, R.mipmap.ic_launcher);
					}
				}
				else if(image != null && !image.isEmpty()){
					
					try {
						Log.i(TAG, "download imageurl " + image);
						// Returns null when the download or decoding fails; that case is handled
						// just below.
						Bitmap bmp = downloadUrl(image);
						Log.i(TAG, "downloaded imageurl " + image);
						
						if (bmp != null) {
							contentView.setImageViewBitmap(R.id.image, bmp);
						} else {
							contentView.setImageViewResource(R.id.image, R.mipmap.ic_launcher);
						}
					} catch (Exception e) {
						e.printStackTrace();
						contentView.setImageViewResource(R.id.image, R.mipmap.ic_launcher);
					}
				}else{
					// Set the default image if invalid
					contentView.setImageViewResource(R.id.image, R.mipmap.ic_launcher);
				}
				
			}
		}, new Runner.RunnerListener() {

			@Override
			public void completed() {
				// completed() builds and posts the notification using the contentView that the
				// runnable filled in.
				long when = System.currentTimeMillis();

		        final NotificationManager myNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		        NotificationCompat.Builder mBuilder;
		        
		        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
		        	String NOTIFICATION_CHANNEL_ID = "britelio_channel";
		            String name = "britelio";
		        	String description = "britelio_first_channel";
		            NotificationManager notificationManager = myNotificationManager;

		            // The channel is created only the first time and found by id afterwards;
		            // Android O and later drop notifications that have no channel.
		            NotificationChannel mChannel = notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID);
		            if (mChannel == null) {
		              mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH);
		              mChannel.setDescription(description);
		              mChannel.enableVibration(true);
		              // The values alternate between waiting and vibrating, in milliseconds,
		              // starting with a wait.
		              mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
		              notificationManager.createNotificationChannel(mChannel);
		            }

		            // specify notification details
		        	mBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
        		}else{
        			// Before Android O there are no channels, so the builder is created without
        			// one.
        			mBuilder = new NotificationCompat.Builder(context);
        		}

		        // Auto cancel removes the notification when it is tapped, and the tap fires the
		        // one-shot OPEN broadcast.
		        mBuilder.setContentIntent(pContentIntent)
		                        .setContent(contentView)
		                        .setSmallIcon(R.drawable.ic_notification)
		                        .setAutoCancel(true)
		                        .setWhen(when);
		        
		        if(prefs == null){
		        	prefs = new PrefsUtils(context);
		        }
		        
		        // Raises the persisted count (2 becomes 3) and mirrors it to the launcher badge,
		        // matching the decrement in onPushOpen.
		        badgeCount = prefs.getNotificationCounter();
		        ++badgeCount;
		        
		        ShortcutBadger.applyCount(context, badgeCount);
		        prefs.setNotificationCounter(badgeCount);
		
		        Notification notif = mBuilder.build();
		
		        // setup some settings like vibration lights etc.
		        notif.defaults |= Notification.DEFAULT_LIGHTS;
		        notif.defaults |= Notification.DEFAULT_SOUND;
		        notif.defaults |= Notification.DEFAULT_VIBRATE;
		
		        // Taking the time modulo Integer.MAX_VALUE gives a non-negative id that differs
		        // per millisecond, so each push adds a notification rather than replacing the last
		        // one.
		        myNotificationManager.notify((int) (System.currentTimeMillis()%Integer.MAX_VALUE), notif);
			}
		});
        
        
	}
	
	/**
	 * Opens a URL connection and decodes its stream with BitmapFactory. Any error while connecting
	 * or decoding is logged and yields null, as does a stream that is not an image. Only close()
	 * can throw the IOException to the caller.
	 */
	private Bitmap downloadUrl(String strUrl) throws IOException {
        Bitmap bitmap=null;
        InputStream iStream = null;
        try {
            URL url = new URL(strUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();

            // Reading data from url
            iStream = urlConnection.getInputStream();

            bitmap = BitmapFactory.decodeStream(iStream);

        } catch (Exception e) {
            Log.d("Exception", e.toString());
            e.printStackTrace();
        }finally {
            if (iStream != null) {
                iStream.close();
            }
        }
        return bitmap;
    }
	
	/**
	 * Copies only the non-null fields into a new "notification" object, so keys absent from every
	 * push so far are not stored.
	 */
	private void createParseObject(){
		ParseObject obj = ParseObject.create("notification");
		if(message != null){
			obj.put("message", message);
		}
		
		if(title != null){
			obj.put("title", title);
		}
		
		if(imageBase64 != null){
			obj.put("imageB64", imageBase64);
		}
		
		if(imageUrl != null){
			obj.put("imageUrl", imageUrl);
		}
		
		if(uri != null){
			obj.put("uri", uri);
		}
		
		if(tagid != null){
			obj.put("tagid", tagid);
		}
		
		if(videoid != null){
			obj.put("videoid", videoid);
		}
		
		if(packageid != null){
			obj.put("packageid", packageid);
		}
		
		if(type != null){
			obj.put("type", type);
		}
		
		if(from != null){
			obj.put("from", from);
		}
		
		if(to != null){
			obj.put("to", to);
		}
		
		try{
			// Pins into the local datastore under the "notification" label. The listener is called
			// only if the pin succeeds, and any exception from either step is swallowed.
			obj.pin("notification");
			
			if(_listener != null){
				_listener.notificationReceived(obj);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
}
