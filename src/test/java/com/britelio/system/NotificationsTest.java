/*
 * Drives the push path end to end under Robolectric. Each test hands a Parse push intent straight
 * to MyReceiver and checks what follows: a system notification, the unread counter in PrefsUtils,
 * a record pinned under "notification", or a started screen. For NotifyActivity it also checks the
 * rows listed and where a tap on them leads. The @Before hook empties the pin so each test counts
 * only its own pushes. The push, tap and tapRow helpers build the intents and click the rows.
 */
package com.britelio.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.britelio.R;
import com.britelio.ServerTestBase;
import com.britelio.notification.NotifyActivity;
import com.britelio.social.PrefsUtils;
import com.britelio.social.activities.MainActivity;
import com.britelio.social.activities.UserActivity;
import com.britelio.social.activities.VideoDetailActivity;
import com.britelio.social.activities.VideoSearchActivity;
import com.britelio.social.activities.downloads.DownloadPackDetailActivity;
import com.britelio.social.client.models.VideoModel;
import com.britelio.utils.MyReceiver;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest extends ServerTestBase {

    /**
     * Payload with alert, title and tagid "1". The tests expect it to be stored with the message
     * "New in summer", to open as the deep link for tag 1, and to have a row that starts a search
     * labelled "summer".
     */
    private static final String TAG_PUSH = "{\"alert\":\"New in summer\",\"title\":\"Britelio\",\"tagid\":\"1\"}";

    @Before
    public void noNotificationsKept() throws Exception {
        // Clears the records pinned under "notification", so the exact counts asserted below (1, 2
        // and 3) see only this test's pushes.
        ParseObject.unpinAll("notification");
    }

    /**
     * Builds an intent the way Parse delivers one: the JSON payload goes in the "com.parse.Data"
     * extra, and the action selects receive or open.
     */
    private static Intent push(String action, String data) {
        return new Intent(action).putExtra("com.parse.Data", data);
    }

    @Test
    public void aPushIsKeptShownAndCounted() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        new MyReceiver().onReceive(app, push("com.parse.push.intent.RECEIVE", TAG_PUSH));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits until exactly one notification has been posted, since it may appear after
        // onReceive returns.
        waitFor(() -> shadowOf(manager).size() == 1);
        // After this single push the unread counter reads 1.
        assertEquals(1, new PrefsUtils(app).getNotificationCounter());
        // Reads back the local pin: the payload's alert is kept as "message" and its tagid as
        // "tagid".
        List<ParseObject> kept = ParseQuery.getQuery("notification").fromPin("notification").find();
        assertEquals(1, kept.size());
        assertEquals("New in summer", kept.get(0).getString("message"));
        assertEquals("1", kept.get(0).getString("tagid"));
    }

    @Test
    public void openingAPushFollowsItsDeepLinkOrShowsTheList() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // An open with a tagid starts MainActivity with a deep-link URI built from that id, here
        // id=1.
        new MyReceiver().onReceive(app, push("com.parse.push.intent.OPEN", TAG_PUSH));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://www.deeplink.example/tag?id=1", opened.getDataString());

        // A payload with a uri instead opens that address through ACTION_VIEW.
        new MyReceiver().onReceive(app, push("com.parse.push.intent.OPEN", "{\"uri\":\"https://news.example/summer\"}"));
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://news.example/summer", page.getDataString());

        // With neither field, the started intent is given to a built MainActivity, which must then
        // start NotifyActivity.
        new MyReceiver().onReceive(app, push("com.parse.push.intent.OPEN", "{\"alert\":\"Hello\"}"));
        Intent plain = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // setup() runs create, start and resume, so whatever MainActivity starts from the intent
        // has already been recorded by the next line.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, plain).setup().get();
        assertEquals(NotifyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNewPushGoesOnTopAndARowOpensItsTag() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // a push without a title shows too
        new MyReceiver().onReceive(app, push("com.parse.push.intent.RECEIVE", "{\"alert\":\"Older\"}"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(manager).size() == 1);
        // Once the list is open, the single earlier push becomes a row and the unread counter
        // reads 0.
        NotifyActivity list = Robolectric.buildActivity(NotifyActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.notifications_list);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        assertEquals(0, new PrefsUtils(app).getNotificationCounter());
        // A second push that arrives while the list is open is added to it without reopening, and
        // the wait ends at 2 rows.
        new MyReceiver().onReceive(app, push("com.parse.push.intent.RECEIVE", TAG_PUSH));
        waitFor(() -> rows.getAdapter().getCount() == 2);
        // A ListView makes no child views until it is measured and laid out. 480 by 2000 pixels
        // lets both rows become children, as the wait below confirms.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 2000);
        waitFor(() -> rows.getChildCount() == 2);
        // Child 0 holds the newer push, so the newest row is first.
        assertEquals("New in summer", ((TextView) rows.getChildAt(0).findViewById(R.id.message)).getText().toString());
        // Clicking a tag push's container starts VideoSearchActivity with the "_query_label_"
        // extra "summer".
        rows.getChildAt(0).findViewById(R.id.notification_container).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent tag = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoSearchActivity.class.getName(), tag.getComponent().getClassName());
        assertEquals("summer", tag.getStringExtra("_query_label_"));
    }

    /** The started screen of the row whose message this is, tapped where the test says. */
    private static Intent tapRow(NotifyActivity list, String message, int view) throws Exception {
        // Clicks, then waits until the list activity has recorded a started screen.
        // getNextStartedActivity removes that screen, so the next call sees only later starts.
        tap(list, message, view);
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        return shadowOf(list).getNextStartedActivity();
    }

    /**
     * Lays the list out so that rows exist as child views, then clicks the given view in every
     * child whose message starts with the text. If no child matches, nothing is clicked and no
     * error is raised.
     */
    private static void tap(NotifyActivity list, String message, int view) {
        ListView rows = list.findViewById(R.id.notifications_list);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 2000);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i).findViewById(R.id.message)).getText().toString().startsWith(message)) {
                rows.getChildAt(i).findViewById(view).performClick();
            }
        }
    }

    @Test
    public void rowsOpenTheirVideoPackOrSender() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A like push: the alert "maria" becomes the row's message, while videoid 2 and from 1
        // decide where its container and picture lead.
        new MyReceiver().onReceive(app, push("com.parse.push.intent.RECEIVE", "{\"alert\":\"maria\",\"type\":\"like\",\"videoid\":\"2\",\"from\":\"1\"}"));
        new MyReceiver().onReceive(app, push("com.parse.push.intent.RECEIVE", "{\"alert\":\"New pack\",\"title\":\"Britelio\",\"packageid\":\"1\"}"));
        NotifyActivity list = Robolectric.buildActivity(NotifyActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.notifications_list);
        waitFor(() -> rows.getAdapter().getCount() == 2);
        Intent video = tapRow(list, "maria", R.id.notification_container);
        assertEquals(VideoDetailActivity.class.getName(), video.getComponent().getClassName());
        // The video detail screen receives a parceled VideoModel whose id is the videoid, 2.
        assertEquals(2, ((VideoModel) video.getParcelableExtra("_video_model_")).id);
        Intent pack = tapRow(list, "New pack", R.id.notification_container);
        assertEquals(DownloadPackDetailActivity.class.getName(), pack.getComponent().getClassName());
        // The pack detail screen receives packageid 1 as the int extra "_id_".
        assertEquals(1, pack.getIntExtra("_id_", -1));
        // Tapping the like row's picture instead of its container opens the sender, from 1, as
        // UserActivity's "__id__".
        Intent sender = tapRow(list, "maria", R.id.first_image);
        assertEquals(UserActivity.class.getName(), sender.getComponent().getClassName());
        assertEquals(1, sender.getIntExtra("__id__", -1));
        // a push without a type comes on top, and the rows shown move down: a typeless row's picture opens nothing
        new MyReceiver().onReceive(app, push("com.parse.push.intent.RECEIVE", "{\"alert\":\"Hello\",\"title\":\"Britelio\"}"));
        waitFor(() -> rows.getAdapter().getCount() == 3);
        tap(list, "New pack", R.id.first_image);
        // Idling the main looper runs any click work queued there before the test checks that no
        // screen was started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(list).peekNextStartedActivity());
    }
}
