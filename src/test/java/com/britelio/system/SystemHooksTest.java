/*
 * Checks three app-wide hooks under Robolectric by calling each entry point directly and following
 * the intents it leaves. The alarm already scheduled when the test begins leads through
 * SEMAlarmReceiver to SEMService, which fills four cache keys. A connectivity broadcast makes a
 * MainAudioDownloadsActivity that opened offline load its categories. The default
 * uncaught-exception handler leads to CrashActivity, whose button starts MainActivity.
 */
package com.britelio.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britelio.CrashActivity;
import com.britelio.R;
import com.britelio.ServerTestBase;
import com.britelio.broadcastreceivers.ConnectivityChangeReceiver;
import com.britelio.service.SEMAlarmReceiver;
import com.britelio.service.SEMService;
import com.britelio.social.CacheManager;
import com.britelio.social.activities.MainActivity;
import com.britelio.social.activities.downloads.audio.MainAudioDownloadsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SystemHooksTest extends ServerTestBase {

    @Test
    public void theHourlyAlarmRefreshesTheCachesFromTheServer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Unwraps the first pending alarm's PendingIntent into the intent it would send, which
        // must target SEMAlarmReceiver.
        Intent alarm = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(SEMAlarmReceiver.class.getName(), alarm.getComponent().getClassName());
        // Delivering that same intent by hand takes the place of the alarm firing. The receiver
        // must then start SEMService.
        new SEMAlarmReceiver().onReceive(app, alarm);
        Intent refresh = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SEMService.class.getName(), refresh.getComponent().getClassName());
        // handleIntent runs the service's onHandleIntent on this thread, so the caches are checked
        // only after it returns.
        Robolectric.buildIntentService(SEMService.class, refresh).create().handleIntent();
        // The key is passed as the assert message, so a failure names the missing cache.
        for (String key : new String[]{"videopopularnow", "phlayzone", "searchactivity_banners", "searchactivity_tags"}) {
            assertTrue(key, CacheManager.isCached(key));
        }
    }

    @Test
    public void aScreenReloadsWhenTheNetworkComesBack() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so that it can be restored after the offline start.
        NetworkInfo network = manager.getActiveNetworkInfo();
        // With no active network, the screen must open with either no adapter or an empty one.
        shadowOf(manager).setActiveNetworkInfo(null);
        MainAudioDownloadsActivity library = Robolectric.buildActivity(MainAudioDownloadsActivity.class).setup().get();
        RecyclerView categories = library.findViewById(R.id.recyclerview);
        assertTrue(categories.getAdapter() == null || categories.getAdapter().getItemCount() == 0);

        shadowOf(manager).setActiveNetworkInfo(network);
        // The broadcast carries the network in the "networkInfo" extra. The package manager must
        // list ConnectivityChangeReceiver first for CONNECTIVITY_ACTION.
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("networkInfo", network);
        assertEquals(ConnectivityChangeReceiver.class.getName(),
                app.getPackageManager().queryBroadcastReceivers(change, 0).get(0).activityInfo.name);
        // The reload may finish after onReceive returns, so the test waits until two category
        // items are present.
        new ConnectivityChangeReceiver().onReceive(app, change);
        waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getItemCount() == 2);
    }

    @Test
    public void aCrashShowsItsReportAndRestartsTheApp() throws Exception {
        // Invokes the default handler directly with an exception whose message is checked below.
        // The screen it starts is then built as CrashActivity.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("broken frame"));
        Intent crash = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CrashActivity screen = Robolectric.buildActivity(CrashActivity.class, crash).setup().get();
        assertTrue(((TextView) screen.findViewById(R.id.textViewReport)).getText().toString().contains("broken frame"));
        ((ViewGroup) screen.findViewById(R.id.textViewReport).getParent()).getChildAt(1).performClick();
        // The click above hits the second child of the report's parent, which must start
        // MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
