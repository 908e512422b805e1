/*
 * Robolectric tests of picking music stored on the device and cropping it. Setup registers
 * DeviceMediaStore under the MediaStore authority, so the gallery's queries reach its two tracks.
 * It also feeds Robolectric's media extractor and a pass-through PCM decoder with the first song's
 * samples. AudioGalleryActivity lists the tracks and plays one, and a row tap opens the crop
 * library's CropActivity. CropActivity writes the chosen span to the project and starts the
 * recorder named in AudioCropLib.returnActivityClassName.
 */
package com.britelio.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.britelio.AudioGalleryActivity;
import com.britelio.BritelioProject;
import com.britelio.DeviceMediaStore;
import com.britelio.R;
import com.britelio.SEM;
import com.britelio.ServerTestBase;
import com.britelio.recording.RecordingPortraitActivity;

import net.telvilia.audiocroplib.AudioCropLib;
import net.telvilia.audiocroplib.activities.CropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DeviceMusicTest extends ServerTestBase {
    /**
     * File behind the "Morning" track. Its path keys the extractor and player data and is the path
     * the intents must carry.
     */
    private File song;

    /** Two tracks on the device; its extractor and PCM decoder read them as a phone does. */
    @Before
    public void musicOnTheDevice() throws Exception {
        DeviceMediaStore media = Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
        song = media.addTrack("Road trip", 7, "Morning", "The Band", 6);
        media.addTrack("Road trip", 7, "Evening", "The Band", 3);
        // Raw audio at 8000 Hz mono, lasting 6 s, written as 6,000,000 microseconds.
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, 8000, 1);
        format.setLong(MediaFormat.KEY_DURATION, 6_000_000L);
        byte[] wav = Files.readAllBytes(song.toPath());
        // Drops the first 44 bytes, the WAV header, so the extractor hands out bare samples.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(song.getAbsolutePath()), format, Arrays.copyOfRange(wav, 44, wav.length));
        // The decoder copies each 4096-byte input buffer straight to output, so decoded PCM equals
        // the file's samples.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_RAW, new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
    }

    @Test
    public void aTrackOnTheDeviceIsPickedForCropping() throws Exception {
        SEM.getInstance().createNewProject();
        AudioGalleryActivity gallery = Robolectric.buildActivity(AudioGalleryActivity.class).setup().get();
        RecyclerView list = gallery.findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // An exact 480x2000 measure and layout makes the RecyclerView bind its rows. Without it,
        // findViewHolderForAdapterPosition would have no holders to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        View row = null;
        // Row order is not asserted, so the row is found by its title.
        for (int i = 0; i < 2; i++) {
            View candidate = list.findViewHolderForAdapterPosition(i).itemView;
            if ("Morning".contentEquals(((TextView) candidate.findViewById(R.id.textViewTitle)).getText())) {
                row = candidate;
            }
        }
        // 6 s shows as "00:06".
        assertEquals("00:06", ((TextView) row.findViewById(R.id.textViewDuration)).getText().toString());
        // played, then left playing for the cropper: on coming back it plays again
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(gallery, Uri.parse(song.getAbsolutePath())), new ShadowMediaPlayer.MediaInfo(6000, 0));
        // The adapter's player is reached by reflection on its runtime class.
        Method player = list.getAdapter().getClass().getMethod("getMediaplayer");
        player.setAccessible(true);
        row.findViewById(R.id.buttonPlayPause).performClick();
        waitFor(() -> playing(player, list));
        row.performClick();
        // Drains the first crop intent, so the assertions below read the one from the second tap.
        shadowOf(gallery).getNextStartedActivity();
        row.findViewById(R.id.buttonPlayPause).performClick();
        waitFor(() -> playing(player, list));
        row.performClick();
        Intent crop = shadowOf(gallery).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(Intent.ACTION_EDIT, crop.getAction());
        assertEquals(song.getAbsolutePath(), crop.getData().getPath());
        // The track length goes along in milliseconds: 6 s is 6000.
        assertEquals(6000L, crop.getLongExtra("__duration_ms__", 0));
        // a new project has no format yet, so the portrait recorder is the one
        assertEquals(RecordingPortraitActivity.class.getName(), AudioCropLib.returnActivityClassName);
    }

    /**
     * A missing player counts as not playing. A reflection failure becomes an AssertionError,
     * failing the test instead of being polled again.
     */
    private static boolean playing(Method player, RecyclerView list) {
        try {
            MediaPlayer media = (MediaPlayer) player.invoke(list.getAdapter());
            return media != null && media.isPlaying();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aCroppedTrackGoesToTheRecorderWithItsSpan() throws Exception {
        SEM.getInstance().createNewProject();
        // Plays the gallery's part in naming the recorder that CropActivity should open
        // afterwards.
        AudioCropLib.returnActivityClassName = RecordingPortraitActivity.class.getName();
        Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(song.getAbsolutePath()))
                .setClass(RuntimeEnvironment.getApplication(), CropActivity.class)
                .putExtra("__duration_ms__", 6000L).putExtra("__title__", "Morning");
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        // Once the track is loaded, the end bar's maximum is the length in whole seconds, here 6.
        waitFor(() -> ((SeekBar) crop.findViewById(R.id.seekBarEnd)).getMax() == 6);
        ((SeekBar) crop.findViewById(R.id.seekBarStart)).setProgress(2);
        ((SeekBar) crop.findViewById(R.id.seekBarEnd)).setProgress(5);
        // Start 2 and end 5 read as "00:02 - 00:05".
        assertEquals("00:02 - 00:05", ((TextView) crop.findViewById(R.id.textViewTimes)).getText().toString());
        crop.findViewById(R.id.buttonDone).performClick();
        Intent recorder = shadowOf(crop).getNextStartedActivity();
        assertEquals(RecordingPortraitActivity.class.getName(), recorder.getComponent().getClassName());
        BritelioProject project = SEM.getInstance().getProject();
        assertEquals(song.getAbsolutePath(), project.getAudioPath());
        // The span is stored in seconds, exactly 2 and 5, and the cropper finishes itself after
        // handing off.
        assertEquals(2f, project.audioStart, 0f);
        assertEquals(5f, project.audioEnd, 0f);
        assertTrue(crop.isFinishing());
    }
}
