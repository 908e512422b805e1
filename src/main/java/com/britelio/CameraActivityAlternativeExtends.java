/*
 * A variant of the camera screen that shoots continuously while a sound source runs: either the
 * project's music track or a microphone recording. The first shutter tap with no shots runs a
 * three-step countdown on the record button, then starts the audio and a thread that keeps asking
 * the surface for frames while shootsStart holds. The next tap pauses both. shootsStart is the
 * state shared by that thread, the lifecycle methods and the track's completion listener.
 * stopActions ends the session: it releases the player, or stops the recorder and stores the
 * recording's path in the project.
 */
package com.britelio;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.Button;

import com.britelio.utils.HandleAlternatesInterface;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("NewApi")
@SuppressWarnings("deprecation")
public class CameraActivityAlternativeExtends extends CameraActivityAlternative {

    private Button mButtonRec;
    /**
     * True while a session runs. The frame thread reads it on each pass and stops at its next
     * check once it is cleared.
     */
    private boolean shootsStart;
    private MediaPlayer mMediaPlayer;
    private boolean isMicrophoneActive;
    private File mAudioFile;
    private MediaRecorder mAudioRecorder;
    private Thread shootsTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The audio extra is stored first so that loadAudioSource finds the new path on the
        // project when it builds the player.
        super.onCreate(savedInstanceState);
        handlesourceAudio();
        if (loadAudioSource()) {
            actualTypeAudio = typeAudiosource.musicAudio;
        } else {
            actualTypeAudio = typeAudiosource.recAudio;
        }
        shootsStart = false;
        mButtonRec = (Button) findViewById(R.id.Activity_MtoP_Play_Button);
        mButtonRec.setTypeface(SEM.appFont);
    }

    @Override
    protected void onPause() {
        // Leaving the screen pauses a running session, so audio and frames do not go on in the
        // background.
        if (shootsStart) {
            shootsStart = false;
            pauseSourceAudio(actualTypeAudio);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        myOrientationEventListener.enable();
        cameraPreviewSurface.refreshCamera();
        if (shootsStart) {
            startSourceAudio(actualTypeAudio);
        }
    }

    @Override
    public void onClickButtonShoot(View view) {
        disableNavigationUI();
        findViewById(R.id.nextToEditing).setVisibility(View.VISIBLE);
        findViewById(R.id.numberShoots).setVisibility(View.VISIBLE);
        if (!shootsStart) {
            shootsStart = true;
            findViewById(R.id.nextToEditing).setVisibility(View.GONE);
            cameraSwitch.setVisibility(View.GONE);
            // The counter's text is read as the shot count: 0 means a first start with a
            // countdown, and anything else resumes at once.
            if (Integer.parseInt((String) numberShoots.getText()) == 0) {
                mButtonRec.setVisibility(View.VISIBLE);
                // The shutter stays disabled during the countdown, and onPostExecute enables it
                // again.
                findViewById(R.id.imageShootButton).setEnabled(false);
                mButtonRec.setBackground(getResources().getDrawable(R.drawable.white_circle_new));
                mButtonRec.setTextColor(getResources().getColor(R.color.sem_yellow));
                // Counts down from 3 with no listener.
                new CountDownTask(null).execute(3);
            } else {
                startSourceAudio(actualTypeAudio);
                shootsTask = creationTaskSendRequest();
                shootsTask.start();
            }
        } else {
            findViewById(R.id.nextToEditing).setVisibility(View.VISIBLE);
            cameraSwitch.setVisibility(View.VISIBLE);
            shootsStart = false;
            // A second tap pauses the session. For the microphone this stops and saves the
            // recording.
            pauseSourceAudio(actualTypeAudio);
        }
    }

    @Override
    public void onClickButtonNext(View view) {
        // Next ends the session, running or paused, then goes on as the tap-to-shoot camera does.
        stopActions(true);
        super.onClickButtonNext(view);
    }

    private void pauseSourceAudio(typeAudiosource actualTypeAudio) {
        try {
            // A recorder cannot pause here, so the recording is stopped and its path saved, and
            // the record and next buttons are hidden. Music is only paused while it plays.
            if (actualTypeAudio != typeAudiosource.musicAudio) {
                stopAndSaveOnDatabase(true);
                mButtonRec.setVisibility(View.GONE);
                findViewById(R.id.nextToEditing).setVisibility(View.GONE);
            } else
            if (mMediaPlayer != null) {
                if (mMediaPlayer.isPlaying()) {
                    try {
                        mMediaPlayer.pause();
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A new Thread is built on each start because a finished Thread cannot be started again.
     */
    private Thread creationTaskSendRequest() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (shootsStart) {
                    // It sleeps 350 ms only when the surface accepts the request; otherwise it
                    // asks again at once.
                    if (cameraPreviewSurface.requestSaveFrame(CameraActivityAlternativeExtends.this)) {
                        try {
                            Thread.sleep(350);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        });
        return t;
    }


    private void startSourceAudio(typeAudiosource actualTypeAudio) {
        try {
            // Music resumes the prepared player. The microphone recorder is prepared and started,
            // and isMicrophoneActive marks it as started for stopAndSaveOnDatabase.
            if (actualTypeAudio == typeAudiosource.musicAudio) {
                if (mMediaPlayer != null) {
                    mMediaPlayer.start();
                }
            } else {
                isMicrophoneActive = true;
                try {
                    mAudioRecorder.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mAudioRecorder.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected synchronized void rotateUIElements(boolean isVerticalOrientation, float rotation) {
        super.rotateUIElements(isVerticalOrientation, rotation);
        // The null check is needed because super.onCreate calls the orientation listener, and so
        // this method, before mButtonRec is assigned.
        if (mButtonRec != null) {
            mButtonRec.setRotation(rotation);
        }
    }

    @Override
    public void onClickButtonClose(View view) {
        // A running session is paused first. The reshoot/discard dialog is then shown whatever the
        // shot count.
        if (shootsStart) {
            shootsStart = false;
            pauseSourceAudio(actualTypeAudio);
        }
        createAlertCloseDialog();
    }

    private void handlesourceAudio() {
        Bundle extras = getIntent().getExtras();
        // A path passed in "__audio_result__" becomes the project's audio path and is saved at
        // once.
        if (extras != null) {
            String audiopath = extras.getString("__audio_result__");
            if (audiopath != null) {
                SEM.getInstance().getProject().setAudioPath(audiopath);
                SEM.getInstance().saveProject(SEM.getInstance().getProject());
            }
        }
    }

    /**
     * True for music: the project's track is made ready to play, and its end ends the session.
     * False when the "type_audio" extra asks for the microphone, which is then made ready.
     */
    private boolean loadAudioSource() {
        try {
            if ("microphone".equals(getIntent().getStringExtra("type_audio"))) {
                settingMicrophone();
                return false;
            }
            if (SEM.getInstance().getProject().getAudioPath() != null) {
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setDataSource(SEM.getInstance().getProject().getAudioPath());
                mMediaPlayer.prepare();
                mMediaPlayer.setOnCompletionListener(new OnTrackCompletion());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }

    private enum typeAudiosource {
        musicAudio,
        recAudio;
    }

    private typeAudiosource actualTypeAudio;

    /**
     * At the end of the track the player is stopped; if a session is running it is ended, which
     * also releases the player.
     */
    private class OnTrackCompletion implements MediaPlayer.OnCompletionListener {
        public void onCompletion(MediaPlayer mp) {
            mMediaPlayer.stop();
            if (shootsStart) {
                stopActions(true);
            }
        }
    }

    /**
     * With a player, it is stopped, released and dropped, so a second call does nothing; save
     * applies only to the recorder branch.
     */
    protected void stopActions(boolean save) {
        // Cleared first so the frame thread stops asking for frames.
        shootsStart = false;
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        } else {
            stopAndSaveOnDatabase(save);
        }
    }

    private void stopAndSaveOnDatabase(boolean save) {
        // Acts only on a recorder that was started, so a second call does nothing. stop fails if
        // nothing was recorded, which is why it is caught before release.
        if (mAudioRecorder != null && isMicrophoneActive) {
            isMicrophoneActive = false;
            try {
                mAudioRecorder.stop();
                mAudioRecorder.reset();
            } catch (Throwable t) {
                t.printStackTrace();
            }
            mAudioRecorder.release();
            mAudioRecorder = null;
            if (save) {
                // The recording's path becomes the project's audio and is saved.
                SEM.getInstance().getProject().setAudioPath(mAudioFile.getAbsolutePath());
                SEM.getInstance().saveProject(SEM.getInstance().getProject());
            }
        }
    }

    private void settingMicrophone() throws IOException {
        // MediaRecorder needs the source, then the output format, then the encoder set in that
        // order, before prepare. The file is named from the current time and placed in the public
        // Music directory.
        mAudioRecorder = new MediaRecorder();
        mAudioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mAudioRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mAudioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        Date today = Calendar.getInstance().getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-hh.mm.ss");
        String folderName = formatter.format(today);
        mAudioFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC) + "/" + folderName + ".mp3");
        mAudioRecorder.setOutputFile(mAudioFile.getAbsolutePath());

    }

    /**
     * Counts down from the given number, publishing each value and then waiting 500 ms. From 3 it
     * shows 3, 2 and 1 over about 1.5 s, and onPostExecute then starts the session. Nothing
     * notifies the monitor, so wait(500) is a plain delay. i only drops after a full wait, so an
     * interrupt repeats the same number.
     */
    private class CountDownTask extends AsyncTask<Integer, Integer, Object> {
        private boolean runHandler = true;
        private HandleAlternatesInterface listener;
        HandlerThread hThread;

        public CountDownTask(HandleAlternatesInterface listener) {
            this.listener = listener;
            hThread = new HandlerThread("HandlerThread");
            hThread.start();
            new Handler();

        }

        protected void onPreExecute(Object result) {
            super.onPreExecute();

        }

        @Override
        protected Object doInBackground(Integer... params) {
            final int startTimeCounter = params[0];
            for (int i = startTimeCounter; i > 0; ) {
                try {
                    publishProgress(i);
                    synchronized (this) {
                        wait(500);
                    }
                    i--;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            mButtonRec.setVisibility(View.GONE);
            {
                runHandler = false;
                hThread.quit();
            }
            // Once the countdown ends, the audio and the frame thread start together, so frames
            // line up with the sound.
            startSourceAudio(actualTypeAudio);
            shootsTask = creationTaskSendRequest();
            shootsTask.start();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The shutter is enabled 500 ms after the session starts.
                    findViewById(R.id.imageShootButton).setEnabled(true);
                }
            });

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Each countdown value is shown on the record button.
            mButtonRec.setText("" + values[0]);
        }
    }
}
