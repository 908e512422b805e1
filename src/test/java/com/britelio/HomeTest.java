package com.britelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.britelio.social.CacheManager;
import com.britelio.social.activities.MainActivity;
import com.britelio.social.activities.VideoDetailActivity;
import com.britelio.social.client.models.VideoModel;
import com.britelio.utils.LoadBackgroundManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends ServerTestBase {

    private static Intent startedBy(Class<? extends Activity> launched, Intent intent) {
        Activity activity = Robolectric.buildActivity(launched, intent).setup().get();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launcherOpensHomeFeedFilledFromServer() throws Exception {
        Intent home = startedBy(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertEquals(SocialHomeActivity.class.getName(), home.getComponent().getClassName());

        SocialHomeActivity activity = Robolectric.buildActivity(SocialHomeActivity.class, home).setup().get();
        RecyclerView feed = activity.findViewById(R.id.viewPager);
        waitFor(() -> feed.getAdapter().getItemCount() == 6);
        // newest first, as the server orders its highlights, and kept as the feed's cache
        VideoModel[] cached = CacheManager.readCache("videopopularnow", VideoModel[].class);
        assertEquals("Team #party", cached[0].title);
        ViewPager banners = activity.findViewById(R.id.viewPagerBanners);
        waitFor(() -> banners.getAdapter() != null && banners.getAdapter().getCount() == 2);
        // a third banner, cached by the hourly refresh, shows on the next network change
        server.data.packages.get(2).banner = "socialhome";
        LoadBackgroundManager.loadBanners(activity);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("intent-event").putExtra("_network_state_change_", true));
        waitFor(() -> banners.getAdapter().getCount() == 3);
    }

    @Test
    public void homeShowsOfflineAlertWithoutNetwork() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        Robolectric.buildActivity(SocialHomeActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_connection_error), message.getText().toString());
    }

    @Test
    public void videoDeepLinkOpensVideoDetail() throws Exception {
        Intent link = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        link.setData(Uri.parse("http://www.deeplink.example/video?id=3"));
        Robolectric.buildActivity(MainActivity.class, link).setup();
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent[] detail = new Intent[1];
        waitFor(() -> {
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent().getClassName().equals(VideoDetailActivity.class.getName())) {
                    detail[0] = next;
                }
            }
            return detail[0] != null;
        });
        VideoModel model = detail[0].getParcelableExtra("_video_model_");
        assertEquals(3, model.id);
        assertEquals("Hiking #mountains", model.title);
    }
}
