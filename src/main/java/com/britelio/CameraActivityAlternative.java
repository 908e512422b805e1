/*
 * Shows a live camera preview, takes one frame per shutter tap and counts the shots before adding
 * them to the current project. Each tap hides the shutter and, on a background runner, asks the
 * preview surface to save a frame, passing this activity as the listener. pictureTaken counts a
 * shot, and applyEffects plays the shutter sound and flashes an overlay. The lifecycle methods
 * keep the orientation listener, the preview and the surface's saving task in step.
 * handleCloseActivity waits until the shared imageToAddList has caught up with shootsCount, then
 * moves those images into the project and saves it.
 */
package com.britelio;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.britelio.dialog.SelectMoreImagesDialog;
import com.britelio.utils.Runner;
import com.britelio.utils.Utils;
import com.britelio.view.ImageSurfaceCameraNewView;
import com.britelio.view.io.ResourceReader;
import com.britelio.view.logic.EffectParametersFactory;

import java.io.File;

@SuppressLint("NewApi")
@SuppressWarnings("deprecation")
public class CameraActivityAlternative extends NavSourceBaseActivity implements PictureShotListner, ImageSurfaceCameraNewView.CallbackHandleShoot, SelectMoreImagesDialog.HandleSelectMoreImagesInteface {

    /**
     * Enabled in onStart and onResume and disabled in onPause, finish and onDestroy; it passes
     * each sensor angle to the preview surface and turns the on-screen buttons to match.
     */
    OrientationEventListener myOrientationEventListener;
    protected ImageButton buttonclose;
    protected Button numberShoots;
    protected ImageButton cameraSwitch;
    protected ImageSurfaceCameraNewView cameraPreviewSurface;
    /**
     * Shots taken in this session. handleCloseActivity compares it with imageToAddList to know
     * when saving is done, and onClickButtonNext adds it to the project's images to test the
     * six-image minimum.
     */
    protected int shootsCount = 0;
    private ImageButton cameraFlash;
    private ImageButton imageShootButton;
    private LinearLayout cameraPreview;
    private Thread burst;
    private boolean burstEnabled;
    private int drawableCloseOrBack = 0;
    public CameraActivityAlternative actualReference;
    /**
     * Static, so any later instance reads the last camera orientation the surface reported.
     */
    public static int actualOrientation = 0;
    /**
     * Loaded once in onCreate; soundID is the handle that audioShootClick plays.
     */
    SoundPool audioShootClick;
    int soundID;

    @Override
    protected void onResume() {
        super.onResume();
        myOrientationEventListener.enable();
        // onPause ended the thread that saves the shots; it starts again with the camera.
        if (cameraPreviewSurface.endTask) {
            cameraPreviewSurface.setEndTask(false);
            Runner.run(cameraPreviewSurface);
        }
        cameraPreviewSurface.refreshCamera();
    }

    @Override
    protected void onStart() {
        super.onStart();
        super.updateCurrentSection();
        myOrientationEventListener.enable();
    }

    @Override
    protected void onPause() {
        // Setting endTask lets the surface's frame-saving task end; onResume reads the same flag
        // to know it must start the task again.
        myOrientationEventListener.disable();
        if (cameraPreviewSurface.getCamera() != null) {
            cameraPreviewSurface.stopPreview();
        }
        cameraPreviewSurface.setEndTask(true);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Only onDestroy releases the camera; onPause and finish just stop the preview.
        super.onDestroy();
        myOrientationEventListener.disable();
        if (cameraPreviewSurface.getCamera() != null) {
            cameraPreviewSurface.releaseCamera();
        }
    }

    @Override
    public void finish() {
        myOrientationEventListener.disable();
        if (cameraPreviewSurface.getCamera() != null) {
            cameraPreviewSurface.stopPreview();
        }
        super.finish();
    }

    public void onClickDiscardChanges() {
        super.goToSocialHome();
    }

    public void onClickReshoot() {
        // The camera is released before the new activity is started, so the fresh instance can
        // open it.
        if (cameraPreviewSurface.getCamera() != null) {
            cameraPreviewSurface.stopPreview();
            cameraPreviewSurface.releaseCamera();
        }
        Intent myIntent;
        // The BritelioNormal modality gets the tap-to-shoot screen; any other modality gets the
        // continuous-shooting subclass. Both receive the "stateReshoot" extra.
        if (SEM.getInstance().actualModality == SEM.Modality.BritelioNormal) {
            myIntent = new Intent(this, CameraActivityAlternative.class);
        } else {
            myIntent = new Intent(this, CameraActivityAlternativeExtends.class);
        }
        myIntent.putExtra("stateReshoot", true);
        startActivity(myIntent);
        finish();
    }

    protected void createAlertCloseDialog() {
        // The item order must match the switch below: index 0 reshoots and index 1 discards.
        CharSequence[] items = {getResources().getString(R.string.reshoot_close), getResources().getString(R.string.discard_close)};
        android.app.AlertDialog.Builder mBuilder = new android.app.AlertDialog.Builder(this);
        mBuilder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        onClickReshoot();
                        break;

                    case 1:
                        onClickDiscardChanges();
                        break;
                }
            }
        });
        AlertDialog alertDialog = mBuilder.create();
        alertDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_camera_alternative_new);
        actualReference = this;
        burstEnabled = false;
        // Up to 5 streams on the music stream; the sample loads while the screen is set up.
        audioShootClick = new SoundPool(5,AudioManager.STREAM_MUSIC,0);
        soundID = audioShootClick.load(this,R.raw.new_shoot_sound_good,1);

        cameraSwitch = (ImageButton) findViewById(R.id.cameraSwitch);
        cameraPreview = (LinearLayout) findViewById(R.id.camera_preview);
        numberShoots = (Button) findViewById(R.id.numberShoots);
        buttonclose = (ImageButton) findViewById(R.id.closeCamera);

        cameraFlash = (ImageButton) findViewById(R.id.cameraFlash);
        imageShootButton = (ImageButton) findViewById(R.id.imageShootButton);

        cameraPreviewSurface = new ImageSurfaceCameraNewView(this);
        cameraPreview.addView(cameraPreviewSurface);
        drawableCloseOrBack = R.drawable.new_close_icon_white;
        buttonclose.setImageResource(drawableCloseOrBack);

        // The effect parameter template is read from the bundled JSON asset into the factory
        // singleton each time the screen is created.
        EffectParametersFactory.getInstance().loadTemplateFromJSONString(ResourceReader.readAssetAsString(this, "logic/effect_parameters.json"));

        super.initNavigationUI();
        super.updateUIOnOrientationState(false);
        super.settingActualActivity(this);

        myOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            float rotation = 0.f;

            @Override
            public void onOrientationChanged(int orientation) {
                // ORIENTATION_UNKNOWN comes when the device lies flat, so the last rotation is
                // kept.
                if (orientation == ORIENTATION_UNKNOWN)
                    return;
                cameraPreviewSurface.setOrientation(orientation);
                rotation = cameraPreviewSurface.getRotationFromOrientation();
                if (actualOrientation != cameraPreviewSurface.orientationCamera) {
                    actualOrientation = cameraPreviewSurface.orientationCamera;
                }
                // Always false here; it is only passed on to rotateUIElements.
                boolean isVerticalOrientation = false;
                rotateUIElements(isVerticalOrientation, rotation);

            }
        };
        // Sets the surface orientation and button rotation once before the first sensor event,
        // using the configuration's orientation value as the angle.
        myOrientationEventListener.onOrientationChanged(getResources().getConfiguration().orientation);
        // The flash button starts hidden; onClickSwitch shows it only after switching to the back
        // camera.
        findViewById(R.id.cameraFlash).setVisibility(View.INVISIBLE);
    }

    /**
     * Synchronized because sensor callbacks and the startup call can both reach it; subclasses
     * extend it to turn their own buttons.
     */
    protected synchronized void rotateUIElements(boolean isVerticalOrientation, float rotation) {
        cameraFlash.setRotation(rotation);
        cameraSwitch.setRotation(rotation);
        numberShoots.setRotation(rotation);
        buttonclose.setRotation(rotation);
    }

    public void onClickSwitch(View view) {
        // The open camera is released first, the facing flips, and refreshCamera opens the chosen
        // one. Any exception is printed and swallowed.
        try {
            cameraPreviewSurface.releaseCamera();
            if (cameraPreviewSurface.getFaceCamera() == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraPreviewSurface.setFaceCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
                findViewById(R.id.cameraFlash).setVisibility(View.INVISIBLE);
            } else {
                cameraPreviewSurface.setFaceCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
                findViewById(R.id.cameraFlash).setVisibility(View.VISIBLE);
            }
           cameraPreviewSurface.refreshCamera();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onClickFlash(View view) {
        // The surface's torch flag is flipped, then applied to the flash.
        cameraPreviewSurface.torch = !cameraPreviewSurface.torch;
         cameraPreviewSurface.handleFlashLight(cameraPreviewSurface.torch);
    }

    public void onClickButtonClose(View view) {
        // After at least one shot, the reshoot/discard choice is offered; with none, the base
        // class's dialog is shown.
        if (shootsCount > 0) {
            createAlertCloseDialog();
        } else {
            super.createAlertDialog();
        }
    }

    public void onClickButtonNext(View view) {
        try {
            BritelioProject project = SEM.getInstance().getProject();
            // Example: 2 project images and 3 shots make 5, which is below 6, so the dialog offers
            // more images; 2 and 4 make 6, so saving starts and the editor opens.
            if (shootsCount + project.imageList.size() < 6) {
                new SelectMoreImagesDialog(this);
            } else {
                handleCloseActivity(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    void handleCloseActivity(boolean goToEditing) {
        // A non-cancelable bar that shows the saved images out of shootsCount while the runner
        // waits.
        final ProgressDialog dialogWaitingSaveImages = new ProgressDialog(this);
        dialogWaitingSaveImages.setMessage("Saving...");
        dialogWaitingSaveImages.setCancelable(false);
        dialogWaitingSaveImages.setCanceledOnTouchOutside(false);
        dialogWaitingSaveImages.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialogWaitingSaveImages.setIndeterminate(false);
        dialogWaitingSaveImages.setProgress(SEM.getInstance().imageToAddList.size());
        dialogWaitingSaveImages.setMax(shootsCount);
        dialogWaitingSaveImages.show();
        Runner.run(new Runnable() {
                       @Override
                       public void run() {
                           // Polls once a second until the saving side has put as many images in
                           // imageToAddList as shots were counted. For example, with 4 shots and 2
                           // saved it keeps waiting, and the bar is updated on the UI thread.
                           while (shootsCount > SEM.getInstance().imageToAddList.size()) {
                               try {
                                   Thread.sleep(1000);
                               } catch (Exception e) {

                               }
                               runOnUiThread(new Runnable() {
                                   @Override
                                   public void run() {
                                       dialogWaitingSaveImages.setProgress(SEM.getInstance().imageToAddList.size());
                                   }
                               });
                           }
                           runOnUiThread(new Runnable() {
                               @Override
                               public void run() {
                                   dialogWaitingSaveImages.dismiss();
                               }
                           });
                           // The pending images are moved into the project and the shared list is
                           // cleared, so a later session starts empty.
                           BritelioProject project = SEM.getInstance().getProject();
                           project.imageList.addAll(SEM.getInstance().imageToAddList);
                           SEM.getInstance().imageToAddList.clear();

                           SEM.getInstance().getProject().setMode(BritelioProject.Mode.PRO);
                           // The surface's saving task is told to end, because shooting is over.
                           cameraPreviewSurface.setEndTask(true);
                           cameraPreviewSurface.endTask = true;
                           // The format is worked out from the images only while it is still
                           // UNKNOWN, so an earlier choice is kept.
                           if (project.getFormatModality() == SEM.FormatModality.UNKNOWN) {
                               SEM.FormatModality formatModality = Utils.checkFormatImages(project.imageList);
                               project.setFormatModality(formatModality);
                           }
                           SEM.getInstance().saveProject(project);
                       }
                   }, new Runner.RunnerListener() {
                       @Override
                       public void completed() {
                           // When the runner reports completion, the editor opens, or this screen
                           // just closes when called from onBackPressed.
                           if (goToEditing) {
                               CameraActivityAlternative.this.goToEditing();
                           } else {
                               CameraActivityAlternative.this.finish();
                           }
                       }
                   }
        );
    }

    /**
     * Disables the navigation and shows the next button and the counter. The shutter stays hidden
     * until applyEffects shows it again 50 ms later, so a second tap cannot land during a capture.
     */
    public void onClickButtonShoot(View view) {
        super.disableNavigationUI();
        findViewById(R.id.nextToEditing).setVisibility(View.VISIBLE);
        numberShoots.setVisibility(View.VISIBLE);
        // burstEnabled is set false in onCreate and not changed here, so each tap takes one frame.
        if (!burstEnabled) {
            Log.d("NavBaseActivity", "set invisible");
            imageShootButton.setVisibility(View.INVISIBLE);

            Log.d("NavBaseActivity", "shoot click");
            Runner.run(new Runnable() {
                @Override
                public void run() {
                    Log.d("NavBaseActivity", "request frame");
                    if (cameraPreviewSurface.requestSaveFrame(CameraActivityAlternative.this)) {

                    }

                }
            });
        }
    }

    /**
     * Called for a finished frame; it only updates the counter.
     */
    public void pictureTaken() {
        addClick();

    }

    /**
     * The shutter sound plays only in BritelioNormal; the afterShoot overlay flashes for 50 ms.
     */
    public void applyEffects() {
        if (SEM.getInstance().actualModality == SEM.Modality.BritelioNormal) {
            audioShootClick();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.afterShoot).setVisibility(View.VISIBLE);
            }
        });


        // Also brings back the shutter that onClickButtonShoot hid.
        Runner.runDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("NavBaseActivity", "set visible");
                        imageShootButton.setVisibility(View.VISIBLE);
                        findViewById(R.id.afterShoot).setVisibility(View.GONE);
                    }
                });

            }
        }, 50);
    }


    /**
     * Choosing more images leaves the camera open; declining saves the shots and opens the editor.
     */
    @Override
    public void affermative() {

    }

    @Override
    public void negative() {
        handleCloseActivity(true);
    }

    public void addClick() {
        // The count is raised on the calling thread, while the label is set on the UI thread
        // because views may only change there.
        shootsCount++;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                numberShoots.setText(String.valueOf(shootsCount));
            }
        });

    }

    public void audioShootClick() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Full volume on both channels, no loop, and rate 2.0, the fastest SoundPool
                    // allows, so the click plays at double speed.
                    audioShootClick.play(soundID,1.0f,1.0f,0,0,2.0f);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * Makes the stopEmotion folder under the public Pictures directory if absent; mkdir creates
     * only this last level.
     */
    private File getOutputDirectory() {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "stopEmotion");
        if (!folder.exists())
            folder.mkdir();
        return folder;
    }

    /**
     * super is not called, so back does nothing unless the screen was opened with a
     * previousActivity extra; in that case the shots are saved and the screen closes without
     * opening the editor.
     */
    public void onBackPressed() {
        Intent intent = getIntent();
        if (intent != null && intent.getStringExtra("previousActivity") != null) {
            handleCloseActivity(false);
        }
    }
}
