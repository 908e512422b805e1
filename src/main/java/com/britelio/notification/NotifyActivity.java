/*
 * Screen that lists stored notifications and puts ones that arrive while it is open at the top.
 * onCreate wires a RowAdapter to the list, sets the unread counter and the launcher badge to zero,
 * and registers with MyReceiver. It then loads the locally pinned "notification" objects in the
 * background. createNotificationModel turns each Parse object into a NotificationModel and is
 * shared by the initial load and notificationReceived. Back must be pressed twice within three
 * seconds to leave.
 */
package com.britelio.notification;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.britelio.NavBaseActivity;
import com.britelio.R;
import com.britelio.SEM;
import com.britelio.social.PrefsUtils;
import com.britelio.social.SocialUtils;
import com.britelio.utils.MyReceiver;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.leolin.shortcutbadger.ShortcutBadger;

public class NotifyActivity extends NavBaseActivity implements AbsListView.OnScrollListener, MyReceiver.OnNotificationReceivedEventListener
{
	private PrefsUtils prefs;
	private int bootCounter = 0;
	private int maxRecords;
	private Toolbar toolbar;
	private ListView notifications;
	private RowAdapter adapter;
	private AVLoadingIndicatorView indicatorView;
	private RelativeLayout indicatorLayout;
	private int backCount = 0;

	@Override
	protected void onResume(){
		super.onResume();
		if (!SEM.isNetworkAvailable())
		{
			SocialUtils.createAlertDialogNetworkError(this).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_layout);
		super.initNavigationUI();
		mContext = this;


		notifications = (ListView) findViewById(R.id.notifications_list);
		ArrayList<NotificationModel> arrayOfnotifications = new ArrayList<NotificationModel>();
		adapter = new RowAdapter(this, arrayOfnotifications);
		notifications.setAdapter(adapter);

		indicatorView = (AVLoadingIndicatorView) findViewById(R.id.indicatorView);
		indicatorLayout = (RelativeLayout) findViewById(R.id.indicatorLayout);

		maxRecords = 100;

		prefs = new PrefsUtils(this);
		// Opening the screen counts as reading everything, so the stored counter and the badge are
		// both cleared.
		prefs.setNotificationCounter(0);

		ShortcutBadger.applyCount(this, 0);

		// Registration happens before the query starts, so a note received during the load is
		// inserted at index 0 and the loaded items are appended after it.
		MyReceiver.setOnNotificationReceivedEventListener(this);

		getListOfNotification();
	}

	@Override
	public void onBackPressed(){
		// The first press only arms the counter and shows a hint. A timer resets it after 3000 ms,
		// so only a second press inside that window reaches the superclass and closes the screen.
		if(backCount < 1){
			this.backCount++;
			Toast.makeText(this,"Click again to close the app", Toast.LENGTH_SHORT).show();
			Timer t = new Timer();
			t.schedule(new TimerTask() {
				@Override
				public void run() {
					backCount = 0;
				}
			}, 3000);
		}
		else{
			super.onBackPressed();
		}
	}

	private void getListOfNotification(){
		ParseQuery query = ParseQuery.getQuery("notification");
		// Reads only from the local pin named "notification", not from the server.
		query.fromPin("notification");
		query.findInBackground(new FindCallback<ParseObject>() {
			@Override
			public void done(List<ParseObject> objects, ParseException e) {
				// On error the list stays empty; the stack trace is only printed.
				if (e != null){
					e.printStackTrace();
				} else{
					// Reverses the stored order before appending. If the query returns oldest
					// first, the newest row ends up on top, matching notificationReceived, which
					// inserts at 0.
					Collections.reverse(objects);
					NotificationModel note;
					for(ParseObject item : objects){
						note = createNotificationModel(item);
						adapter.add(note);
					}
				}
			}
		});
	}

	public NotificationModel createNotificationModel(ParseObject item){
		NotificationModel note = new NotificationModel(this);
		String encodeStr = (String) item.get("imageB64");

		Bitmap bitmap = null;
		// A missing or empty imageB64 falls back to the launcher icon, so first_image is assigned
		// on every path.
		if(encodeStr != null && !encodeStr.isEmpty()) {
			bitmap = SocialUtils.getBitmapFromBase64(encodeStr);
			note.setFirst_image(bitmap);
		}else
			note.setFirst_image(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));

		note.setURI((String) item.get("uri"));
		note.setTitle((String) item.get("title"));
		note.setMessage((String) item.get("message"));
		note.setType((String) item.get("type"));
		// The image URL is read only when a type exists, so a typeless note has nothing to
		// download. The adapter also skips the download for such rows.
		if(note.type != null)
			note.setImage_url((String) item.get("imageUrl"));
		note.setVideo_id((String)item.get("videoid"));
		note.setPackage_id((String)item.get("packageid"));
		note.setTag_id((String)item.get("tagid"));
		note.setFrom((String)item.get("from"));
		note.setTo((String)item.get("to"));
		return note;

	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int i){}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){}


	@Override
	public void notificationReceived(ParseObject item){
		NotificationModel note = createNotificationModel(item);
		// Index 0 puts the new note at the top, ahead of everything already listed.
		adapter.insert(note, 0);
		adapter.notifyDataSetChanged();
	}
}
