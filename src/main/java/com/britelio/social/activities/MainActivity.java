/*
 * Chooses where a launch goes from its intent. A push payload without a URI goes straight to the
 * notification list; anything else opens the home feed first. A deep link is then resolved inside
 * Runner.run, where a server lookup builds the target intent, and this activity finishes without
 * waiting for it.
 */
package com.britelio.social.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.britelio.SEM;
import com.britelio.SocialHomeActivity;
import com.britelio.notification.NotifyActivity;
import com.britelio.social.PrefsUtils;
import com.britelio.social.activities.downloads.DownloadPackDetailActivity;
import com.britelio.utils.Runner;
import com.britelio.utils.Utils;

import java.util.List;

import io.swagger.client.model.PackageItem;
import io.swagger.client.model.TagItem;
import io.swagger.client.model.VideoItem;

/**
 * The launcher. It opens the home feed; a deep link (tag, video or package, ?id=N) then opens the
 * screen that the notification list opens for it, and a push without one opens that list.
 */
public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The deep-link work uses the application context because this activity finishes at once.
        final Context context = getApplicationContext();
        Uri data = getIntent().getData();
        if (data == null && getIntent().hasExtra("com.parse.Data")) {
            Intent notifications = new Intent(context, NotifyActivity.class);
            // Every extra, the push payload included, is copied to the notification list.
            notifications.putExtras(getIntent());
            startActivity(notifications);
            finish();
            // Returning here skips the home feed for pushes.
            return;
        }
        // Home opens first, so the deep-link screen lands on top of it.
        startActivity(new Intent(context, SocialHomeActivity.class));
        // A link is followed only when it has both a last path segment and an id query; a path
        // ending in video with ?id=42 gives target video and id 42.
        if (data != null && data.getLastPathSegment() != null && data.getQueryParameter("id") != null) {
            final String target = data.getLastPathSegment();
            final Integer id = Integer.valueOf(data.getQueryParameter("id"));
            final String sessionId = new PrefsUtils(context).getUserSessionId();
            Runner.run(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent intent = deepLinkIntent(context, target, id, sessionId);
                        if (intent != null) {
                            // Needed because the start comes from the application context, not
                            // from an activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    } catch (Exception e) {
                        // Any failure, in the lookup or in building the intent, is logged and no
                        // screen opens.
                        Log.e(TAG, "deep link " + target + " " + id, e);
                    }
                }
            });
        }
        finish();
    }

    private static Intent deepLinkIntent(Context context, String target, Integer id, String sessionId) throws Exception {
        // An unknown target returns null, and nothing opens.
        switch (target) {
            case "tag": {
                TagItem tag = SEM.apiInstance.getTagDetails(id);
                Intent intent = new Intent(context, VideoSearchActivity.class);
                // The tag screen is asked to search by this tag's id, labelled with its name.
                intent.putExtra("_query_id_", tag.getId());
                intent.putExtra("_query_label_", "" + tag.getName());
                intent.putExtra("_query_tag_", true);
                intent.putExtra("_msg_tag_", tag.getText());
                return intent;
            }
            case "video": {
                List<VideoItem> videos = SEM.apiInstance.getVideoDetails(id, sessionId);
                Intent intent = new Intent(context, VideoDetailActivity.class);
                // Only the first video of the answer is used; an empty answer throws, and the
                // caller logs it.
                intent.putExtra("_video_model_", Utils.toVideoModelList(videos).get(0));
                return intent;
            }
            case "package": {
                PackageItem pack = SEM.apiInstance.getPackageDetails(sessionId, id, 6);
                Intent intent = new Intent(context, DownloadPackDetailActivity.class);
                intent.putExtra("_cat_id_", pack.getCategoryId());
                // A '#' is put in front of the color, so ff8800 becomes #ff8800.
                intent.putExtra("_cat_color_", "#" + pack.getCategoryColor());
                intent.putExtra("_cat_label_", pack.getCategoryName());
                intent.putExtra("_pack_title_", pack.getName());
                intent.putExtra("_id_", id.intValue());
                intent.putExtra("_from_banner_", true);
                return intent;
            }
            default:
                return null;
        }
    }
}
