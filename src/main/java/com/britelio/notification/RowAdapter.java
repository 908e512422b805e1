/*
 * Binds NotificationModel rows to the list and turns taps into navigation. getView inflates a row
 * once and caches its child views in a ViewHolder kept as the view's tag; populate_viewholder then
 * fills it. The type decides which of the video preview, follow button and loading area show, and
 * which phrase follows the bold message. For typed rows other than follow, the preview bitmap is
 * fetched through Runner and applied back on the row. A row tap calls startIntent, which routes by
 * the first present of tag_id, Video_id, package_id and uri, and for the first three fetches
 * details from SEM.apiInstance before opening a screen.
 */
package com.britelio.notification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britelio.Analytics;
import com.britelio.R;
import com.britelio.SEM;
import com.britelio.social.PrefsUtils;
import com.britelio.social.activities.UserActivity;
import com.britelio.social.activities.VideoDetailActivity;
import com.britelio.social.activities.VideoSearchActivity;
import com.britelio.social.activities.downloads.DownloadPackDetailActivity;
import com.britelio.social.client.models.VideoModel;
import com.britelio.utils.Runner;
import com.britelio.utils.Utils;
import com.wang.avi.AVLoadingIndicatorView;

import io.swagger.client.ApiException;
import io.swagger.client.model.PackageItem;
import io.swagger.client.model.TagItem;
import io.swagger.client.model.VideoItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

public class RowAdapter extends ArrayAdapter<NotificationModel>{
    private final String TAG = "RowAdapter";
    /**
     * Kept as the constructor's Context. StartAnimation, StopAnimation and the video branch of
     * startIntent cast it, or getContext(), to Activity, so the adapter must be built with an
     * Activity.
     */
    private Context mContext;

    public RowAdapter(@NonNull Context context, ArrayList<NotificationModel> notifications) {
        super(context, R.layout.notification_item, notifications);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final NotificationModel notification = getItem(position);
        ViewHolder viewHolder;
        // A null convertView means no recycled row is available, so one is inflated and its
        // children are looked up once. Otherwise the cached holder is reused, which is why
        // populate_viewholder must reset every view and listener a previous item may have changed.
        if (convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.notification_item, parent, false);
            viewHolder.notification_container = (LinearLayout) convertView.findViewById(R.id.notification_container);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.message = (TextView) convertView.findViewById(R.id.message);
            viewHolder.first_image = (ImageView) convertView.findViewById(R.id.first_image);
            viewHolder.video = (ImageView) convertView.findViewById(R.id.video);
            viewHolder.follow_me = (ImageButton) convertView.findViewById(R.id.follow);
            viewHolder.mask = (ImageView) convertView.findViewById(R.id.mask);
            viewHolder.indicatorLayout = (RelativeLayout) convertView.findViewById(R.id.videoLayout);
            viewHolder.indicatorView = (AVLoadingIndicatorView) convertView.findViewById(R.id.indicatorView);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        populate_viewholder(viewHolder,notification);
        return convertView;
    }

    public void populate_viewholder(final ViewHolder viewHolder, final NotificationModel notification){
        viewHolder.title.setTypeface(null, Typeface.BOLD);
        viewHolder.title.setText(notification.title);
        viewHolder.message.setText(notification.message);
        viewHolder.first_image.setImageBitmap(notification.first_image);
        // Runs for every row before the type branch, so the overlay icon is refreshed even on
        // recycled rows.
        applyMask(viewHolder, notification);
        // Typeless rows show only text, image and mask. Video, follow button and loading area are
        // hidden, and the image opens nothing.
        if(notification.type == null) {
            viewHolder.first_image.setOnClickListener(null);
            viewHolder.video.setVisibility(View.GONE);
            viewHolder.follow_me.setVisibility(View.GONE);
            viewHolder.indicatorLayout.setVisibility(View.GONE);
        }else{
            // Tapping the picture opens the sender's profile: from is parsed as an integer and
            // passed under "__id__". With no sender, the tap does nothing.
            viewHolder.first_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(TAG, "onclick user : " + notification.title);
                    if(notification.from != null){
                        Intent intent = new Intent(getContext(), UserActivity.class);
                        intent.putExtra("__id__", Integer.parseInt(notification.from));
                        getContext().startActivity(intent);
                    }
                }
            });

            // The comparison ignores case, so "Follow" and "FOLLOW" take this branch as well.
            if (notification.type.equalsIgnoreCase("follow")){
                // The message is wrapped in <b> and parsed as HTML, then the localized follow
                // phrase is appended; for example message "user1" shows bold user1 followed by
                // that phrase.
                viewHolder.message.setText(Html.fromHtml("<b>" + notification.message + "</b> " + getContext().getResources().getString(R.string.follow_video)));
                viewHolder.indicatorLayout.setVisibility(View.GONE);
                viewHolder.video.setVisibility(View.GONE);
                viewHolder.follow_me.setVisibility(View.VISIBLE);
                // The follow button repeats the picture's action and opens the same profile.
                viewHolder.follow_me.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d(TAG, "onclick user : " + notification.title);
                        if(notification.from != null){
                            Intent intent = new Intent(getContext(), UserActivity.class);
                            intent.putExtra("__id__", Integer.parseInt(notification.from));
                            getContext().startActivity(intent);
                        }
                    }
                });
            }else {
                // Any other type, including unknown ones, shows the video preview. Only "like" and
                // "comment" change the text below; other types keep the plain message set earlier.
                viewHolder.follow_me.setVisibility(View.GONE);
                viewHolder.video.setVisibility(View.VISIBLE);

                // The spinner is shown first, then the download runs through `Runner`. Completion
                // is posted to the video view, so the spinner is stopped and the bitmap set on the
                // UI thread. The bitmap may be null. Because `CreateImage` skips finished
                // downloads, rebinding the same row shows the existing bitmap without fetching it
                // again.
                // The row's video view is tagged with its notification, so a late download for a
                // row since reused for another is dropped.
                StartAnimation(viewHolder);
                viewHolder.video.setTag(notification);
                Runner.run(new Runnable() {
                    @Override
                    public void run() {
                        notification.CreateImage();
                        viewHolder.video.post(new Runnable() {
                            @Override
                            public void run() {
                                if (viewHolder.video.getTag() != notification) {
                                    return;
                                }
                                StopAnimation(viewHolder);
                                viewHolder.video.setImageBitmap(notification.video);
                            }
                        });
                    }
                });

                if(notification.type.equalsIgnoreCase("like")){
                    viewHolder.message.setText(Html.fromHtml("<b>" + notification.message + "</b> " + getContext().getResources().getString(R.string.like_video)));
                }else if(notification.type.equalsIgnoreCase("comment")){
                    viewHolder.message.setText(Html.fromHtml("<b>" + notification.message + "</b> " + getContext().getResources().getString(R.string.comment_video)));
                }
            }

        }
        // Set on every bind whatever the type, replacing the listener left by the row's previous
        // item.
        viewHolder.notification_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onclick item : " + notification.title);
                startIntent(notification);
            }
        });
    }

    /**
     * When called on the UI thread, runOnUiThread runs this at once, so the loading area and
     * indicator are visible before the download task is handed to Runner.
     */
    private void StartAnimation(final ViewHolder viewHolder){
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                viewHolder.indicatorLayout.setVisibility(View.VISIBLE);
                viewHolder.indicatorView.setVisibility(View.VISIBLE);
                viewHolder.indicatorView.show();
            }
        });
    }
    /**
     * Hides only the indicator; indicatorLayout is left visible.
     */
    private void StopAnimation(final ViewHolder viewHolder){
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                viewHolder.indicatorView.hide();
                viewHolder.indicatorView.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Caches a row's child views so findViewById runs once per inflated row; it is stored as the
     * row's tag.
     */
    private class ViewHolder{
        LinearLayout notification_container;
        TextView title, message;
        ImageView first_image, video, mask;
        ImageButton follow_me;
        RelativeLayout indicatorLayout;
        AVLoadingIndicatorView indicatorView;
    }

    /**
     * Only one branch runs, in this priority: tag_id, then Video_id, then package_id, then uri.
     * For example a note with both tag_id "7" and Video_id "3" opens the tag search. The first
     * three branches start their screen inside the Runner task after an API call and leave i null.
     * Only the uri branch builds i for the shared start at the end, and a note with none of the
     * four does nothing.
     */
    private void startIntent(final NotificationModel notification){
        Intent i = null;
        if(notification.tag_id != null){
            Runner.run(new Runnable() {
                @Override
                public void run() {
                    String tagID = notification.tag_id;
                    Analytics.sendEvent("TagNotification", "" + tagID);
                    TagItem tagItemResponse = null;
                    try {
                        // The id string goes through Integer.valueOf. Each API failure is only
                        // printed and leaves tagItemResponse null, so no screen opens.
                        tagItemResponse = SEM.apiInstance.getTagDetails(Integer.valueOf(notification.tag_id));
                    } catch (TimeoutException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ApiException e) {
                        e.printStackTrace();
                    }
                    if (tagItemResponse != null) {
                        Intent intent = new Intent(getContext(), VideoSearchActivity.class);
                        intent.putExtra("_query_id_", tagItemResponse.getId());
                        // Concatenating with "" turns a null name into the text "null" instead of
                        // passing null.
                        intent.putExtra("_query_label_", "" + tagItemResponse.getName());
                        intent.putExtra("_query_tag_", true);
                        intent.putExtra("_msg_tag_", tagItemResponse.getText());
                        // NO_HISTORY keeps the opened screen off the back stack once the user
                        // leaves it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        getContext().startActivity(intent);
                    }
                }
            });
        }else if(notification.Video_id != null){
            Runner.run(new Runnable() {
                @Override
                public void run() {
                    String videoID = notification.Video_id;
                    Analytics.sendEvent("VideoNotification", "Open");
                    try {
                        // The session id from PrefsUtils goes with the video id, and only the
                        // first returned item is passed on as a VideoModel.
                        List<VideoItem> videoItems = SEM.apiInstance.getVideoDetails(Integer.valueOf(videoID), new PrefsUtils(mContext).getUserSessionId());
                        if (videoItems != null) {
                            List<VideoModel> videoModels = Utils.toVideoModelList(videoItems);
                            Intent intent = new Intent(getContext(), VideoDetailActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            // Started for a result with request code 1000 on the hosting Activity;
                            // NotifyActivity's onActivityResult does nothing with it.
                            intent.putExtra("_video_model_", videoModels.get(0));
                            (((Activity) getContext())).startActivityForResult(intent, 1000);
                        }
                    } catch (TimeoutException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ApiException e) {
                        e.printStackTrace();
                    }
                }
            });
        }else if(notification.package_id != null){
            Runner.run(new Runnable() {
                @Override
                public void run() {
                    Analytics.sendEvent("PackageNotification", "" + notification.package_id);
                    PackageItem packegeItemResponse = null;
                    try {
                        packegeItemResponse = SEM.apiInstance.getPackageDetails(new PrefsUtils(mContext).getUserSessionId(), Integer.valueOf(notification.package_id), 6);
                    } catch (TimeoutException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ApiException e) {
                        e.printStackTrace();
                    }
                    if (packegeItemResponse != null) {
                        Intent intent = new Intent(getContext(), DownloadPackDetailActivity.class);
                        intent.putExtra("_cat_id_", packegeItemResponse.getCategoryId());
                        // A "#" is prefixed to the category color, so "ff8800" becomes "#ff8800".
                        intent.putExtra("_cat_color_", "#" + packegeItemResponse.getCategoryColor());
                        intent.putExtra("_cat_label_", packegeItemResponse.getCategoryName());
                        intent.putExtra("_pack_title_", packegeItemResponse.getName());
                        // The package id is parsed again from the stored string and sent as an
                        // int, with _from_banner_ set to true.
                        intent.putExtra("_id_", Integer.parseInt(notification.package_id));
                        intent.putExtra("_from_banner_", true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        getContext().startActivity(intent);
                    }
                }
            });
        }else if(notification.uri != null){
            // Unlike the other branches this one runs at once, without an API call: it logs the
            // event and builds a VIEW intent for whichever app handles the URI.
            Analytics.sendEvent("URI Notification", "" + notification.uri);
            i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(notification.uri));
        }
        if(i != null) {
            // setFlags replaces any flags on i with NEW_TASK alone.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(i);
        }
    }

    /**
     * Picks the overlay icon in an order close to startIntent's. The video icon appears only for a
     * typeless note with a Video_id; a typed note with a Video_id falls through to the hashtag,
     * package or default icon.
     */
    public void applyMask(ViewHolder viewHolder, NotificationModel notification){
        if(notification.Video_id != null && notification.type == null){
            viewHolder.mask.setImageResource(R.drawable.notify_video_icon);
        }
        else if(notification.tag_id != null){
            viewHolder.mask.setImageResource(R.drawable.notify_hashtag_icon);
        } else if(notification.package_id != null){
            viewHolder.mask.setImageResource(R.drawable.notify_phlayzone_icon);
        } else {
            viewHolder.mask.setImageResource(R.drawable.notify_mask_icon);
        }

    }
}
