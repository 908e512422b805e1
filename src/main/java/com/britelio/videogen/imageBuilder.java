/*
 * Expands the recorded frame history into a numbered image sequence for the video encoder. The
 * constructor runs multiply_img straight away. For each frame, that method copies its "_thumb.jpg"
 * file once per 40 ms of delay, adds the delay to the total time and records every copy path.
 * VideoGenerator then reads the total time, the audio path and the image count, and calls
 * purgeImages to delete the copies.
 */
package com.britelio.videogen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.Log;

import com.britelio.network.FrameInfoToSendServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class imageBuilder extends jsonElaboration{

    /**
     * Highest image number used so far; the next frame's copies are numbered after it.
     */
    private long imageIndex=0;
    /**
     * Sum of every frame delay in ms, including frames that round down to zero copies.
     */
    private long tempi=0;
    private String orig;
    private String copia;
    private String copyPath;
    private String sourcePath;
    private Context context;
    private int imageCount;
    private VideoGenerator.VideoGeneratorListener listener;

    /**
     * Copy paths in creation order, used both for the image count and for deletion.
     */
    private ArrayList<String>imgPathList = new ArrayList<>();

    public imageBuilder(){

    }

    /**
     * All copying happens inside this constructor, so it blocks for as long as the file copies
     * take.
     */
    public imageBuilder(String origin, String destination, Context context, VideoGenerator.VideoGeneratorListener listener)
    {

        this.orig = origin;
        this.copia =destination;
        this.context =context;
        this.listener = listener;

        long time1 = System.currentTimeMillis();

        multiply_img();

        long time2 = System.currentTimeMillis();

        Log.d("TimeGenTie",""+(time2-time1));


    }

    /**
     * Decodes the file and draws the watermark 10 px in from the bottom-right corner onto a new
     * bitmap of the same size.
     */
    private Bitmap addWatermark(String pathfilename, Bitmap waterMark) {
        Bitmap src = BitmapFactory.decodeFile(pathfilename);
        int w = src.getWidth();
        int h = src.getHeight();
        Point location = new Point(w - waterMark.getWidth() - 10, h - waterMark.getHeight() - 10);
        Bitmap result = Bitmap.createBitmap(w, h, src.getConfig());
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, 0, 0, null);
        canvas.drawBitmap(waterMark, location.x, location.y, null);
        return result;
    }


    private void multiply_img() {

        ArrayList<FrameInfoToSendServer> fsh = frameSequenceHistory.getHistory();
        int size = fsh.size();

        frameSequenceHistory.getAudio();
        context.getFilesDir().getAbsolutePath();
        for (int k=0; k<size;k++) {

            // Reported before frame k is copied, so this phase runs from 0 up to (size-1)/size and
            // never reaches 1.
            if (listener!=null) listener.onProgress((float)k/size);

            try {
                // The delay is added before any copy, so a frame whose copy fails still counts
                // toward the total time.
                tempi += fsh.get(k).getDelay();

                // one image copy per 40 ms of frame delay
                long delay = Math.round(fsh.get(k).getDelay() / 40.0);
                String nome = fsh.get(k).getFrameName();
                int pos = nome.lastIndexOf(".");
                // "shot.png" becomes "shot_thumb.jpg". A name with no dot makes lastIndexOf return
                // -1, and substring then throws StringIndexOutOfBoundsException, which these
                // handlers do not catch.
                nome = nome.substring(0, pos) + "_thumb.jpg";


                sourcePath = String.format("%s/%s", orig, nome);

                // Example: a 100 ms delay gives round(2.5) = 3 copies, and a 10 ms delay gives 0
                // copies, so that frame is skipped.
                for (long i = 1; i <= delay; i++) {
                    // Numbers continue from imageIndex: a first frame with 3 copies gives img1 to
                    // img3, and the next frame starts at img4.
                    String j = Long.toString(imageIndex+i);
                    copyPath = String.format("%s/img%s.jpg", copia, j);
                    // Recorded before the file is opened, so purgeImages also targets a path whose
                    // copy failed.
                    imgPathList.add(copyPath);

                    // Each copy reopens the source file and streams it byte for byte in 8 KB
                    // blocks.
                    InputStream is = new FileInputStream(sourcePath);
                    OutputStream os = new FileOutputStream(copyPath);
                    byte[] buffer = new byte[8192];
                    int length;
                    while ((length = is.read(buffer)) > 0) {
                        os.write(buffer, 0, length);
                    }

                    is.close();
                    os.close();
                }

                imageIndex += delay;

            } catch (FileNotFoundException e) {
                // A failed copy would leave the video short of that frame, so every copy is
                // removed and no more are made: the encoder then finds no frames and fails.
                e.printStackTrace();
                purgeImages();
                break;
            } catch (IOException ioex) {
                ioex.printStackTrace();
                purgeImages();
                break;
            }
        }

        // Counts the recorded paths, including any removed after a failed copy.
        imageCount = imgPathList.size();

        // Sent even after a failed copy ended the loop early.
        if (listener!=null) listener.onImageCompleted();
    }

    //restituisce il path dove è memorizzato l'audio
    public  String get_path_audio() {
        String path= frameSequenceHistory.getAudio().getAudioPath();
        return path;
    }
    public int getImageCount()
    {
        return imageCount;
    }
    //restituisce la lunghezza del video
    public long get_time_img() {
        return tempi;
    }

    public void set_path_origine(String p) {
        orig = p;
    }

    public void set_path_destinazione(String p) {
        copia = p;
    }

    public String get_path_origine() {
        return orig;
    }

    public String get_path_destinazione() {
        return copia;
    }

    /**
     * Deletes every recorded path but keeps the list, so a second call just retries. File.delete
     * returns false for files already gone, without throwing.
     */
    public void purgeImages()
    {
        for (String s : imgPathList)
        {
            new File(s).delete();
        }
    }

/**
 * Draws src and then the watermark at the given location onto a new bitmap with src's size and
 * config; both inputs are left unchanged.
 */
public static Bitmap addWatermark(Bitmap src, Point location, Bitmap watermark) {
        int w = src.getWidth();
        int h = src.getHeight();
        Bitmap result = Bitmap.createBitmap(w,h, src.getConfig());
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, 0, 0, null);
        canvas.drawBitmap(watermark, location.x, location.y, null);
        return result;
}
}
