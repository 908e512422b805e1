/*
 * Builds a per-frame loudness profile for a file. create picks the first audio track with
 * MediaExtractor, reads its sample rate and duration from the track format, and hands the
 * extractor to decode. decode feeds a MediaCodec decoder and records the peak absolute sample of
 * every 1024 decoded samples. If decoding throws or yields nothing, create instead sizes a
 * zero-filled gain array from the duration.
 */
package net.telvilia.audiocroplib.audiotrimmer.soundfile;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * A track's loudness, frame by frame, read as the device decodes it: the largest sample of each
 * frame of 1024 samples. Where the device decodes nothing, the frames are counted from the
 * track's duration and are silent.
 */
public class SoundFile {
    private static final int SAMPLES_PER_FRAME = 1024;
    private static final long TIMEOUT_US = 10000;

    private int sampleRate;
    private long durationMs;
    private int[] frameGains;

    private SoundFile() {
    }

    public static SoundFile create(String path) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(path);
        MediaFormat format = null;
        // The loop stops at the first track whose MIME type starts with audio/, so only that track
        // is selected.
        for (int i = 0; i < extractor.getTrackCount() && format == null; i++) {
            MediaFormat track = extractor.getTrackFormat(i);
            if (track.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                extractor.selectTrack(i);
                format = track;
            }
        }
        if (format == null) {
            throw new IOException("no audio in " + path);
        }
        SoundFile sound = new SoundFile();
        sound.sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        // The format gives microseconds; dividing by 1000 yields milliseconds.
        sound.durationMs = format.getLong(MediaFormat.KEY_DURATION) / 1000;
        List<Integer> gains = new ArrayList<>();
        try {
            decode(extractor, format, gains);
        } catch (IOException | IllegalStateException | IllegalArgumentException e) {
            // A partial decode is discarded, so the duration-based fallback below applies rather
            // than a truncated profile.
            gains.clear();
        }
        extractor.release();
        if (gains.isEmpty()) {
            // Rounds up so a partial frame counts: 3000 ms at 8000 Hz is 24000 samples, and (24000
            // + 1023) / 1024 gives 24 frames.
            long frames = (sound.durationMs * sound.sampleRate / 1000 + SAMPLES_PER_FRAME - 1) / SAMPLES_PER_FRAME;
            sound.frameGains = new int[(int) frames];
        } else {
            sound.frameGains = new int[gains.size()];
            for (int i = 0; i < gains.size(); i++) {
                sound.frameGains[i] = gains.get(i);
            }
        }
        return sound;
    }

    private static void decode(MediaExtractor extractor, MediaFormat format, List<Integer> gains) throws IOException {
        MediaCodec codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        codec.configure(format, null, null, 0);
        codec.start();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean inputDone = false;
        int frameMax = 0;
        int inFrame = 0;
        while (true) {
            if (!inputDone) {
                // Waits up to TIMEOUT_US, 10 ms. A negative index means no input buffer is free
                // yet, so the loop goes on to drain output.
                int in = codec.dequeueInputBuffer(TIMEOUT_US);
                if (in >= 0) {
                    int size = extractor.readSampleData(codec.getInputBuffer(in), 0);
                    // A negative size means the extractor has reached the end, and the empty
                    // buffer carries the end-of-stream flag to the decoder.
                    if (size < 0) {
                        codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        codec.queueInputBuffer(in, 0, size, extractor.getSampleTime(), 0);
                        extractor.advance();
                    }
                }
            }
            int out = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            if (out >= 0) {
                ByteBuffer buffer = codec.getOutputBuffer(out);
                buffer.position(info.offset).limit(info.offset + info.size);
                // Output is read as little-endian 16-bit samples with channels not separated, so
                // for stereo a frame of 1024 samples spans 512 sample pairs.
                ShortBuffer samples = buffer.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
                while (samples.hasRemaining()) {
                    // The short is widened to int before abs, so -32768 becomes 32768 without
                    // overflow.
                    frameMax = Math.max(frameMax, Math.abs(samples.get()));
                    // frameMax and inFrame persist across output buffers, so one frame can span
                    // two buffers.
                    if (++inFrame == SAMPLES_PER_FRAME) {
                        gains.add(frameMax);
                        frameMax = 0;
                        inFrame = 0;
                    }
                }
                codec.releaseOutputBuffer(out, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            } else if (out == MediaCodec.INFO_TRY_AGAIN_LATER && inputDone) {
                // Stops once input is finished and the decoder yields nothing within the timeout,
                // even without an end-of-stream flag.
                break;
            }
        }
        // The last partial frame is kept, so 2500 samples give gains for 1024, 1024 and 452
        // samples.
        if (inFrame > 0) {
            gains.add(frameMax);
        }
        codec.stop();
        codec.release();
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getSamplesPerFrame() {
        return SAMPLES_PER_FRAME;
    }

    public int getNumFrames() {
        return frameGains.length;
    }

    public int[] getFrameGains() {
        return frameGains;
    }

    public long getDurationMs() {
        return durationMs;
    }
}
