/*
 * Keeps a sliding window of at most maxCount decoded bitmaps over a list of image file paths, with
 * a cursor moved by next and prev. The constructor decodes the first window on the calling thread.
 * Near a window edge, a background task shifts the window by one path and moves the cursor back
 * onto the same image. That shift runs under the list's lock, the same one next and prev take.
 */
package com.britelio.cache.list;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

/**
 * mUrls: una lista di stringhe, URL di immagini<br/>
 * mMaxCount: numero max di immagini in mBitmaps<br/>
 * mDelta: mMaxCount / DELTA_FACTOR -> soglia oltre la quale si caricano ulteriori immagini<br/>
 * HEAD & TAIL: costanti booleane di supporto
 */
public class BitmapList {

    /**
     * Paths passed to BitmapFactory.decodeFile; the caller's list itself is kept.
     */
    private ArrayList<String> mUrls;
    private ArrayList<Bitmap> mBitmaps;
    private int mMaxCount;

    /**
     * Edge distance that starts a shift: maxCount 8 gives 2, and any maxCount below 4 gives 0, so
     * no shift ever starts.
     */
    private int mDelta;
    private final int DELTA_FACTOR = 4;

    private final boolean HEAD = true, TAIL = false;
    /**
     * Window position i always holds the bitmap of path mFirstUrlIndex + i.
     */
    private int mFirstUrlIndex;
    private int mLastUrlIndex;
    private int mCurrentIndex;

    private BitmapList(int maxCount) {
        if (maxCount <= 0) throw new IllegalArgumentException("Attention! MaxCount must be greater than zero!");
        mMaxCount = maxCount;
        mBitmaps = new ArrayList<>(maxCount);
        mDelta = maxCount / DELTA_FACTOR;
    }

    /**
     * Null list throws NullPointerException; a non-positive maxCount or an empty list throws
     * IllegalArgumentException.
     */
    public BitmapList(int maxCount, ArrayList<String> urls) {
        if (urls == null) {
            throw new NullPointerException("Attention! The url list must be not null!");
        } else if (maxCount <= 0 || urls.size() <= 0) {
            throw new IllegalArgumentException("Attention! Both arguments must have size greater than zero!");
        }
        mMaxCount = maxCount;
        mBitmaps = new ArrayList<>(maxCount);
        mDelta = maxCount / DELTA_FACTOR;
        mUrls = urls;
        loadImages();
    }

    private void loadImages() {
        mFirstUrlIndex = 0;
        // mLastUrlIndex is the index of the last decoded url, as the shifts below take it.
        // Example: 10 urls with maxCount 4 gives 3; 3 urls gives 2. These first images are decoded
        // here, on the calling thread.
        mLastUrlIndex = ((mUrls.size() >= mMaxCount) ? mMaxCount : mUrls.size()) - 1;

        for (int i = 0; i <= mLastUrlIndex; ++i) {
            mBitmaps.add(BitmapFactory.decodeFile(mUrls.get(i)));
        }
        mCurrentIndex = 0;
    }

    // NOTA: questo metodo gestisce al meglio i limiti del sottoinsieme
    public synchronized Bitmap next() {
        Bitmap b;
        if (mCurrentIndex >= mBitmaps.size()) {
            mCurrentIndex = mBitmaps.size() - 1;
            b = mBitmaps.get(mBitmaps.size() - 1);
        } else {
            // Example with maxCount 8 and mDelta 2: at cursor 6, 8 - 7 = 1 is below 2, so a tail
            // shift is queued before the step to 7.
            if ((mMaxCount - (mCurrentIndex + 1)) < mDelta)
                new ImageLoaderTask().execute(TAIL);
            // On the last bitmap the increment runs off the end; get throws, and the catch steps
            // back. Example: 3 bitmaps, cursor 2 goes to 3, fails, returns to 2.
            try {
                ++mCurrentIndex;
                Log.w("BITMAP_LIST", "" + mCurrentIndex);
                b = mBitmaps.get(mCurrentIndex);
            } catch (Exception e) {
                Log.w("BITMAP_LIST", e.getMessage());
                --mCurrentIndex;
                Log.w("BITMAP_LIST", "" + mCurrentIndex);
                b = mBitmaps.get(mCurrentIndex);
            }
        }
        return b;
    }

    public synchronized Bitmap prev() {
        Bitmap b;
        // At the first bitmap the cursor stays at 0.
        if (mCurrentIndex <= 0) {
            mCurrentIndex = 0;
            b = mBitmaps.get(0);
        } else {
            // Example with mDelta 2: at cursor 1 a head shift is queued, then the cursor steps to
            // 0.
            if (mCurrentIndex < mDelta)
                new ImageLoaderTask().execute(HEAD);
            --mCurrentIndex;
            Log.w("BITMAP_LIST", "" + mCurrentIndex);
            b = mBitmaps.get(mCurrentIndex);
        }
        return b;
    }


    public Bitmap first() {
        return mBitmaps.get(0);
    }
    public Bitmap last() { return mBitmaps.get(mBitmaps.size() - 1); }

    // Operazioni di dubbia utilitÃ 
    public int bitmapSize() {
        return mBitmaps.size();
    }
    public int urlSize() {
        return mUrls.size();
    }
    public ArrayList<String> getUrls() {
        return mUrls;
    }
    public ArrayList<Bitmap> getBitmaps() {
        return mBitmaps;
    }
    public int getCurrentIndex() {
        return mCurrentIndex;
    }
    public int getMaxCount() {
        return mMaxCount;
    }


    /**
     * An AsyncTask runs once, so every trigger creates a new task; the argument is HEAD (true) or
     * TAIL (false).
     */
    private class ImageLoaderTask extends AsyncTask<Boolean, Object, Object> {

        private int mIndex = 0;
        private boolean isModified = false;

        @Override
        protected Object doInBackground(Boolean... HEAD_TAIL) {

            // The shift holds the list's lock, as next and prev do, so no step is lost in between.
            synchronized (BitmapList.this) {
            if (!HEAD_TAIL[0]) {
                toTail();
            } else if (HEAD_TAIL[0]) {
                toHead();
            }

            if (isModified) {
                BitmapList.this.mCurrentIndex = mIndex;
            }
            }

            return null;
        }

        /**
         * Does nothing when the window already starts at path 0. Example: paths 2..5 with cursor 1
         * become paths 1..4 with cursor 2.
         */
        private void toHead() {
            if (mFirstUrlIndex != 0) {
                mIndex = mCurrentIndex;
                if (mFirstUrlIndex != 0) {
                    isModified = true;
                    mBitmaps.remove(mBitmaps.size() - 1);
                    mBitmaps.add(0, BitmapFactory.decodeFile(mUrls.get(--mFirstUrlIndex)));
                    ++mIndex;
                    --mLastUrlIndex;
                }
            }
        }

        /**
         * Does nothing when the window already ends at the last path. Example: paths 0..3 with
         * cursor 3 become paths 1..4 with cursor 2.
         */
        private void toTail() {
            if (mLastUrlIndex != mUrls.size() - 1) {
                mIndex = mCurrentIndex;
                if (mLastUrlIndex != mUrls.size() - 1) {
                    isModified = true;
                    mBitmaps.remove(0);
                    mBitmaps.add(BitmapFactory.decodeFile(mUrls.get(++mLastUrlIndex)));
                    --mIndex;
                    ++mFirstUrlIndex;
                }
            }
        }

    }

}
