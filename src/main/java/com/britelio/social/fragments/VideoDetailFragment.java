package com.britelio.social.fragments;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.britelio.R;
import com.britelio.dialog.SignInRequiredDialog;
import com.britelio.social.PrefsUtils;
import com.britelio.social.activities.VideoDetailActivity;
import com.britelio.social.client.ApiClient;
import com.britelio.social.client.api.ServiceApi;
import com.britelio.social.client.models.VideoModel;
import com.britelio.social.client.requests.IdVideoRequest;
import com.britelio.social.client.responses.VideoLikesResponse;
import com.britelio.utils.Runner;

/**
 * One video: it plays, with its title, author and counts, a like button and a way back.
 */
public class VideoDetailFragment extends Fragment {
    private static final String ARG_MODEL = "_model_";
    private static final String ARG_ID = "_id_";
    private static final String ARG_THUMBNAIL = "_thumbnail_";

    private VideoModel model;
    private ServiceApi api;
    private PrefsUtils prefs;

    public static VideoDetailFragment newInstance(VideoModel model, Bitmap thumbnail, boolean autoPlay) {
        VideoDetailFragment fragment = new VideoDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_MODEL, model);
        args.putParcelable(ARG_THUMBNAIL, thumbnail);
        fragment.setArguments(args);
        return fragment;
    }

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

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        api = ApiClient.getInstance().createServiceApi();
        prefs = new PrefsUtils(getActivity());
        getView().findViewById(R.id.buttonBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((VideoDetailActivity) getActivity()).backPressNew();
            }
        });
        getView().findViewById(R.id.buttonLike).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                like();
            }
        });
        model = getArguments().getParcelable(ARG_MODEL);
        if (model != null) {
            Bitmap thumbnail = getArguments().getParcelable(ARG_THUMBNAIL);
            if (thumbnail != null) {
                ((ImageView) getView().findViewById(R.id.imageThumbnail)).setImageBitmap(thumbnail);
            }
            show();
        } else {
            final int id = Integer.parseInt(getArguments().getString(ARG_ID));
            Runner.run(new Runnable() {
                @Override
                public void run() {
                    try {
                        model = api.videoDetails(id).execute().body();
                        if (model != null && getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((VideoDetailActivity) getActivity()).updateActualVideoModel(model);
                                    show();
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void show() {
        View view = getView();
        ((TextView) view.findViewById(R.id.textViewTitle)).setText(model.title);
        ((TextView) view.findViewById(R.id.textViewUser)).setText(model.username);
        ((TextView) view.findViewById(R.id.textViewViews)).setText(model.numberOfViews);
        ((TextView) view.findViewById(R.id.textViewComments)).setText(model.numberOfComments);
        showLikes();
        VideoView videoView = (VideoView) view.findViewById(R.id.videoView);
        videoView.setVideoURI(Uri.parse(model.streamPath != null ? model.streamPath : model.filePath));
        videoView.start();
        Runner.run(new Runnable() {
            @Override
            public void run() {
                try {
                    api.increaseVideoViews(new IdVideoRequest(model.id)).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showLikes() {
        TextView likes = (TextView) getView().findViewById(R.id.textViewLikes);
        likes.setText(model.likes);
        likes.setSelected(model.hasLiked);
    }

    private void like() {
        if (prefs.isAnomymousUser()) {
            new SignInRequiredDialog().show(getFragmentManager(), "");
            return;
        }
        final String action = model.hasLiked ? "unlike" : "like";
        Runner.run(new Runnable() {
            @Override
            public void run() {
                try {
                    final VideoLikesResponse response = api.likeVideo(prefs.getUserSessionId(), model.id, action).execute().body();
                    if (response != null && response.isStatusOk() && getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                model.hasLiked = !model.hasLiked;
                                model.likes = String.valueOf(response.count);
                                showLikes();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
