/*
 * Static helpers that send Google Analytics screen-view and event hits through the default tracker
 * held by the SEM instance. Screen names can be format templates filled by String.format, and
 * event labels are lowercased before sending.
 */
package com.britelio;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public final class Analytics {

    public static final String SCREEN_PICKTURES_PACKS_DOWNLOAD = "Pictures packs download '%1$s' Screen";
    public static final String SCREEN_PICKTURES_PACKS_CATEGORY = "Pictures packs category '%1$s' Screen";
    public static final String SCREEN_AUDIO_DOWNLOAD_CATEGORY = "Audio download category '%1$s' Screen";
    public static final String EVENT_CATEGORY_GOOGLE_IMAGES_SEARCH = "Google Images";
    public static final String EVENT_ACTION_SEARCH = "Search";

    /**
     * Fills the template before sending, e.g. SCREEN_AUDIO_DOWNLOAD_CATEGORY with "Pop" becomes
     * "Audio download category 'Pop' Screen".
     */
    public static void sendScreenHit(String screenName, Object... formatArgs) {
        sendScreenHit(String.format(screenName, formatArgs));
    }

    public static void sendScreenHit(String screenName) {
        Tracker tracker = SEM.getInstance().getDefaultTracker();
        // The screen name is set on the shared tracker itself, so later hits sent through that
        // tracker carry it too.
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static void sendEvent(@NonNull String category, @NonNull String action) {
        // Passes a null label, so the event is sent with no label.
        Analytics.sendEvent(category, action, null);
    }

    public static void sendEvent(@NonNull String category, @NonNull String action, @Nullable String label) {
        Tracker tracker = SEM.getInstance().getDefaultTracker();
        // Only non-null labels are lowercased with the default locale, e.g. "Cats" becomes "cats";
        // null stays null.
        label = label != null ? label.toLowerCase() : label;
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }

}
