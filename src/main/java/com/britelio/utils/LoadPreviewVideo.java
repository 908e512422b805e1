/*
 * Plays back the project's recorded frames in an ImageView, showing each frame for the delay
 * stored beside it in recorderInfo. startVideo shows frame 0 and posts ImageViewer on the Handler;
 * each run advances mCurrentIndex and reposts itself until the last index, where it resets to 0
 * and restarts only when the context is a SendVideoActivity. stop sets a flag that the next run
 * reads to release the MediaPlayer and end the loop without reposting.
 */
package com.britelio.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Pair;
import android.widget.ImageView;

import com.britelio.SEM;
import com.britelio.SendVideoActivity;
import com.britelio.framemanager.ImageInfo;

import java.io.File;
import java.util.ArrayList;

public class LoadPreviewVideo {

    private Context mContext;
    private ImageView mCurrentImageViewed;
    private ArrayList<Pair<ImageInfo, Long>> mFrames;
    public Handler mHandlerImageViewer;
    public ImageViewer mImageViewerRunnable;
    public int mCurrentIndex;
    public MediaPlayer mMediaPlayer;
    public boolean stopPreviewVideoFlag = false;

    public LoadPreviewVideo(Context context, ImageView imageView) {

        this.mContext           = context;
        this.mCurrentImageViewed= imageView;
        mHandlerImageViewer     = new Handler();
        mImageViewerRunnable    = new ImageViewer();
        // The frame list is read once, here; each Pair holds an ImageInfo and its display delay in
        // milliseconds, as passed to postDelayed.
        mFrames                 = SEM.getInstance().getProject().recorderInfo;
        prepareVideo();

    }

    /**
     * Steps through the recorded frames, showing each one for its stored duration.
     */
    public class ImageViewer implements Runnable {

        private ImageViewer() {
        }

        @Override
        public void run() {

            // Nothing is posted on this path, so the loop ends after this run.
            if (stopPreviewVideoFlag) {

                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                    mMediaPlayer.release();
                }

            } else {
                // The index moves forward before use, so this shows the frame after the one
                // startVideo showed. A single frame is its own last frame.
                ImageInfo image = mFrames.get(Math.min(++mCurrentIndex, mFrames.size() - 1)).first;

                // Example with three frames: the first run reaches index 1 and reposts after frame
                // 1's delay; the next run reaches index 2, the last, and falls to the else branch.
                if (mCurrentIndex < mFrames.size() - 1) {
                    mHandlerImageViewer.postDelayed(this, mFrames.get(mCurrentIndex).second);
                    try {
                        mCurrentImageViewed.setImageBitmap(image.filteredImage != null ? image.filteredImage : image.fullImage);
                    } catch(Exception ex){
                        ex.printStackTrace();
                    }
                } else {

                    if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                        // When audio is playing at the loop's end, the player is released and a
                        // fresh, prepared one is built through loadAudioSource.
                        mHandlerImageViewer.removeCallbacks(this);
                        mMediaPlayer.stop();
                        mMediaPlayer.release();
                        loadAudioSource();
                    }

                    mCurrentIndex = 0;

                    mCurrentImageViewed.setImageBitmap(image.filteredImage != null ? image.filteredImage : image.fullImage);
                    // Restarting through startVideo shows frame 0 at once and schedules the next
                    // pass.
                    if(mContext instanceof SendVideoActivity) {
                        startVideo();
                    }
                }
            }
        }
    }

    public void loadAudioSource() {

        // A failure is only printed; if it happens after the constructor call, mMediaPlayer keeps
        // the new, unprepared player.
        try {
            String audioSource = SEM.getInstance().getProject().getAudioPath();


            Uri mUri = Uri.fromFile(new File(audioSource));
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setDataSource(mContext, mUri);
            mMediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void prepareVideo(){

    }

    public void startVideo(){

        // mFrames must not be empty, since get(0) would throw; after stop this does nothing.
        if(!stopPreviewVideoFlag) {
            mCurrentIndex = 0;

            ImageInfo image = mFrames.get(mCurrentIndex).first;

            mCurrentImageViewed.setImageBitmap(image.filteredImage != null ? image.filteredImage : image.fullImage);
            mHandlerImageViewer.postDelayed(mImageViewerRunnable, mFrames.get(mCurrentIndex).second);
        }
    }

    public void reset(){

        // Swaps in a new runnable and handler; stopPreviewVideoFlag and mCurrentIndex keep their
        // values.
        mImageViewerRunnable    = new ImageViewer();
        mHandlerImageViewer     = new Handler();

    }

    public void closeTask(){

    }

    public void stop(){

        stopPreviewVideoFlag = true;

    }

    public interface modifyInterfaceListener{

        void handleImageView(boolean menuState);

    }



}
