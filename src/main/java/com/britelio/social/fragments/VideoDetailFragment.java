/*
 * Builds the detail screen either from a VideoModel passed in the arguments, which is shown at
 * once, or from a video id, whose model is fetched first. show() fills the labels and starts
 * playback. For a server video it also counts the view and loads the comments; a device video (id
 * -1) gets the public toggle instead. Every server call runs in background(), which turns any
 * exception into an error dialog, and ui() applies the results, dropping them once the fragment
 * has no activity.
 */
package com.britelio.social.fragments;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.britelio.R;
import com.britelio.dialog.SignInRequiredDialog;
import com.britelio.social.PrefsUtils;
import com.britelio.social.SocialUtils;
import com.britelio.social.activities.VideoDetailActivity;
import com.britelio.social.client.ApiClient;
import com.britelio.social.client.api.ServiceApi;
import com.britelio.social.client.models.CommentModel;
import com.britelio.social.client.models.VideoModel;
import com.britelio.social.client.requests.CommentVideoRequest;
import com.britelio.social.client.requests.DeleteVideoRequest;
import com.britelio.social.client.requests.IdVideoRequest;
import com.britelio.social.client.requests.ReportAbuseRequest;
import com.britelio.social.client.responses.BaseResponse;
import com.britelio.social.client.responses.BaseResponseError;
import com.britelio.social.client.responses.CommentsResponse;
import com.britelio.social.client.responses.VideoLikesResponse;
import com.britelio.social.client.responses.VideoViewsResponse;
import com.britelio.utils.Runner;
import com.devbrackets.android.exomedia.ui.widget.VideoView;

import java.io.File;
import java.util.ArrayList;

/**
 * One video: it plays and counts the view; it can be liked, commented on and reported; its owner
 * can delete it, or make a video kept on the device public or private. Every change goes back to
 * the list that opened it through VideoDetailActivity.
 */
public class VideoDetailFragment extends Fragment {
    /**
     * Argument keys; a fragment carries either the model, with its thumbnail, or the id.
     */
    private static final String ARG_MODEL = "_model_";
    private static final String ARG_ID = "_id_";
    private static final String ARG_THUMBNAIL = "_thumbnail_";

    /**
     * Set from the arguments or, in the id case, on the UI thread once the details arrive.
     */
    private VideoModel model;
    private ServiceApi api;
    private PrefsUtils prefs;
    private ArrayAdapter<String> comments;

    public static VideoDetailFragment newInstance(VideoModel model, Bitmap thumbnail, boolean autoPlay) {
        VideoDetailFragment fragment = new VideoDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_MODEL, model);
        args.putParcelable(ARG_THUMBNAIL, thumbnail);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The id travels as a string and is parsed to an int when the view is set up, so it must be
     * numeric.
     */
    public static VideoDetailFragment newInstance(String videoId, boolean autoPlay) {
        VideoDetailFragment fragment = new VideoDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ID, videoId);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_detail, container, false);
    }

    /**
     * Wires the buttons, then either shows the passed model or loads it. Liking and commenting
     * first check sign-in; report, delete and the public toggle do not.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        api = ApiClient.getInstance().createServiceApi();
        prefs = new PrefsUtils(getActivity());
        View view = getView();
        comments = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) view.findViewById(R.id.listComments)).setAdapter(comments);
        view.findViewById(R.id.buttonBack).setOnClickListener(v -> host().backPressNew());
        view.findViewById(R.id.buttonLike).setOnClickListener(v -> {
            if (signedIn()) {
                like();
            }
        });
        view.findViewById(R.id.buttonSendComment).setOnClickListener(v -> {
            if (signedIn()) {
                comment();
            }
        });
        view.findViewById(R.id.buttonReport).setOnClickListener(v -> report());
        view.findViewById(R.id.buttonDelete).setOnClickListener(v -> delete());
        view.findViewById(R.id.buttonPublic).setOnClickListener(v -> togglePublic());
        model = getArguments().getParcelable(ARG_MODEL);
        if (model != null) {
            Bitmap thumbnail = getArguments().getParcelable(ARG_THUMBNAIL);
            if (thumbnail != null) {
                ((ImageView) view.findViewById(R.id.imageThumbnail)).setImageBitmap(thumbnail);
            }
            show();
        } else {
            final int id = Integer.parseInt(getArguments().getString(ARG_ID));
            // A missing body leaves the screen unfilled with no message; an exception shows the
            // network error through background().
            background(() -> {
                VideoModel loaded = api.videoDetails(id).execute().body();
                if (loaded != null) {
                    ui(() -> {
                        model = loaded;
                        host().updateActualVideoModel(model);
                        show();
                    });
                }
            });
        }
    }

    private VideoDetailActivity host() {
        return (VideoDetailActivity) getActivity();
    }

    /**
     * An id of -1 marks a video kept on the device; such videos skip every server call in show()
     * and delete().
     */
    private boolean isLocal() {
        return model.id == -1;
    }

    /**
     * A device video always counts as the user's own; otherwise the owner id must equal the stored
     * user id.
     */
    private boolean isOwn() {
        return isLocal() || model.userId == prefs.getUserId();
    }

    private void show() {
        View view = getView();
        ((TextView) view.findViewById(R.id.textViewTitle)).setText(model.title);
        ((TextView) view.findViewById(R.id.textViewUser)).setText(model.username);
        // Delete shows for own videos, the public toggle only for device videos, and reporting
        // only for server videos.
        view.findViewById(R.id.buttonDelete).setVisibility(isOwn() ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.buttonPublic).setVisibility(isLocal() ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.buttonReport).setVisibility(isLocal() ? View.GONE : View.VISIBLE);
        showCounts();
        VideoView videoView = (VideoView) view.findViewById(R.id.videoView);
        // A non-empty stream path wins; a null or empty one falls back to the file path.
        videoView.setVideoURI(Uri.parse(model.streamPath != null && !model.streamPath.isEmpty() ? model.streamPath : model.filePath));
        videoView.start();
        // Device videos stop here: no view is counted and no comments are loaded.
        if (isLocal()) {
            showPublic();
            return;
        }
        background(() -> {
            // Each opening of a server video counts one view, and the count returned replaces the
            // one shown.
            VideoViewsResponse views = api.increaseVideoViews(new IdVideoRequest(model.id)).execute().body();
            if (views != null && views.isStatusOk()) {
                ui(() -> {
                    model.numberOfViews = String.valueOf(views.count);
                    showCounts();
                });
            }
        });
        loadComments();
    }

    /**
     * The counts are strings in the model and are set as text. The model goes to the host on every
     * refresh, so the host holds the latest likes, views and comments.
     */
    private void showCounts() {
        View view = getView();
        ((TextView) view.findViewById(R.id.textViewViews)).setText(model.numberOfViews);
        ((TextView) view.findViewById(R.id.textViewComments)).setText(model.numberOfComments);
        TextView likes = (TextView) view.findViewById(R.id.textViewLikes);
        likes.setText(model.likes);
        view.findViewById(R.id.buttonLike).setSelected(model.hasLiked);
        host().updateActualVideoModel(model);
    }

    /**
     * Anonymous users get the sign-in dialog and the action is dropped.
     */
    private boolean signedIn() {
        if (prefs.isAnomymousUser()) {
            new SignInRequiredDialog().show(getFragmentManager(), "");
            return false;
        }
        return true;
    }

    private void like() {
        // The action follows the current state: a liked video sends "unlike".
        final String action = model.hasLiked ? "unlike" : "like";
        background(() -> {
            VideoLikesResponse response = api.likeVideo(prefs.getUserSessionId(), model.id, action).execute().body();
            if (response != null && response.isStatusOk()) {
                ui(() -> {
                    // The flag flips and the count changes only after the server accepts, taking
                    // the server's figure, e.g. a response count of 12 shows "12".
                    model.hasLiked = !model.hasLiked;
                    model.likes = String.valueOf(response.count);
                    showCounts();
                });
            }
        });
    }

    private void loadComments() {
        background(() -> {
            // A null body or list keeps the old comments.
            CommentsResponse response = api.getVideoComments(new IdVideoRequest(model.id)).execute().body();
            if (response != null && response.list != null) {
                ui(() -> {
                    comments.clear();
                    for (CommentModel comment : response.list) {
                        comments.add(comment.username + ": " + comment.text);
                    }
                    // The comment count is the list length, e.g. 3 comments show "3", not a
                    // separate server figure.
                    model.numberOfComments = String.valueOf(response.list.size());
                    showCounts();
                });
            }
        });
    }

    private void comment() {
        final EditText text = (EditText) getView().findViewById(R.id.editTextComment);
        final String comment = text.getText().toString().trim();
        // Whitespace-only input trims to empty and sends nothing.
        if (comment.isEmpty()) {
            return;
        }
        background(() -> {
            BaseResponse response = api.commentVideo(new CommentVideoRequest(model.id, prefs.getUserSessionId(), comment)).execute().body();
            if (response != null && response.isStatusOk()) {
                // The field is cleared and the list reloaded, which also updates the comment
                // count.
                ui(() -> text.setText(""));
                loadComments();
            } else {
                fail();
            }
        });
    }

    private void report() {
        background(() -> {
            // Sends a video report with the fixed value "inappropriate".
            BaseResponse response = api.reportAbuse(new ReportAbuseRequest("video", model.id, prefs.getUserSessionId(), "inappropriate", "")).execute().body();
            if (response != null && response.isStatusOk()) {
                ui(() -> SocialUtils.createErrorDialog(getActivity(), R.string.video_reported, null).show());
            } else {
                fail();
            }
        });
    }

    /** A video kept on the device is deleted from it; one on the server, from the server. */
    private void delete() {
        if (isLocal()) {
            // Runs on the click, with no background work: the file is removed, the host is told
            // the list changed, and the screen closes through onBack().
            new File(model.filePath).delete();
            host().setVideoListPrivateOrPublicIsChanged(true);
            host().onBack();
            return;
        }
        background(() -> {
            BaseResponseError response = api.deleteVideo(new DeleteVideoRequest(String.valueOf(model.id), prefs.getUserSessionId())).execute().body();
            if (response != null && response.isStatusOk()) {
                ui(() -> {
                    host().setVideoListPrivateOrPublicIsChanged(true);
                    host().backPressNew();
                });
            } else {
                fail();
            }
        });
    }

    /** The private list of the profile leaves out the local videos marked public. */
    private void togglePublic() {
        // The public flag is a boolean preference keyed by the file path, false when unset; each
        // press flips it.
        prefs.putBoolean(model.filePath, !prefs.getBoolean(model.filePath, false));
        host().setVideoListPrivateOrPublicIsChanged(true);
        showPublic();
    }

    /**
     * The label names the opposite action: a public video offers make_private.
     */
    private void showPublic() {
        ((TextView) getView().findViewById(R.id.buttonPublic)).setText(
                prefs.getBoolean(model.filePath, false) ? R.string.make_private : R.string.make_public);
    }

    /**
     * Lets the background bodies call execute(), which throws checked exceptions, without their
     * own try blocks.
     */
    private interface Work {
        void run() throws Exception;
    }

    /**
     * Any exception is printed and shown as the network error dialog, so callers only handle
     * status results.
     */
    private void background(final Work work) {
        Runner.run(() -> {
            try {
                work.run();
            } catch (Exception e) {
                e.printStackTrace();
                fail();
            }
        });
    }

    private void ui(Runnable runnable) {
        // Once the fragment is detached, getActivity() is null and the result is dropped.
        if (getActivity() != null) {
            getActivity().runOnUiThread(runnable);
        }
    }

    private void fail() {
        ui(() -> SocialUtils.createErrorDialog(getActivity(), R.string.network_connection_error, null).show());
    }
}
