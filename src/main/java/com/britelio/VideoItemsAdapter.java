/*
 * Binds VideoModel items into a staggered grid of image tiles and can also fetch a video URL into
 * a local file in the background. In onBindViewHolder, items with id -1 get a private image built
 * off the main thread by Runner, and its bytes are then shown through setItemInHolder on the UI
 * thread. Other items load item.image with Glide, size the tile by orientation, and get a
 * VideoView created for their stream or file URL when they sit near the first visible position.
 * Those VideoViews live in static collections shared by every adapter instance, and each new
 * adapter releases all of them. downloadVideoPart resumes a partial file with an HTTP Range
 * request and calls notify on the URL string when it finishes.
 */
package com.britelio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.britelio.searchengine.googleimages.ui.views.HeightImageView;
import com.britelio.social.activities.VideoDetailActivity;
import com.britelio.social.activities.user.PrivateView;
import com.britelio.social.client.models.VideoModel;
import com.britelio.utils.Runner;
import com.britelio.videodownloadandplay.VideoDownloader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class VideoItemsAdapter extends RecyclerView.Adapter<VideoItemsAdapter.ViewHolder>{
    /**
     * Checked before each read in the downloadVideoPart loop. Setting it stops the copy after the
     * current buffer is written.
     */
    public boolean cancelDownload = false;
    private final String TAG = VideoItemsAdapter.class.getSimpleName();
    /**
     * Request code passed to startActivityForResult when a tile is tapped, so the activity's
     * result handler can recognise the detail screen's reply.
     */
    public static final int REQUEST_VIDEO_DETAIL = 5000;
    /**
     * Limits both how far a position may be from the first visible one to get a VideoView, and how
     * many are kept. Eviction happens only when size exceeds 8 and one add follows, so the list
     * tops out at 9.
     */
    private static final int VIDEO_LIMIT = 8;

    /**
     * Ordered oldest first, which sets the eviction order. The map below is keyed by URL so the
     * same URL never gets a second view while one is held.
     */
    public static Vector<VideoView> videoViews = new Vector<>();
    public static Hashtable<String, VideoView> videoViewMap = new Hashtable<>();
    private Activity _context;
    private List<VideoModel> _videos;
    StaggeredGridLayoutManager _staggeredGridLayoutManager;

    /**
     * Swaps the backing list without notifying the adapter of the change.
     */
    public void setVideoList(List<VideoModel> videoList) {
        _videos = videoList;
    }

    /**
     * The permitAll policy lifts StrictMode checks on the calling thread. Releasing here discards
     * VideoViews left by any earlier adapter, since the collections are static.
     */
    public VideoItemsAdapter(final Activity context, StaggeredGridLayoutManager staggeredGridLayoutManager, List<VideoModel> videos) {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        _staggeredGridLayoutManager = staggeredGridLayoutManager;
        _videos = videos;
        _context = context;
        releasePreparedVideoView();
    }


    /**
     * Each view is reset and released, and its map entry is found by value. The list is cleared
     * only after the loop, so the loop never modifies the list it is iterating.
     */
    public static void releasePreparedVideoView(){
        for (VideoView videoView : videoViews) {
            videoView.reset();
            videoView.release();
            videoViewMap.values().remove(videoView);
        }
        videoViews.removeAllElements();
    }

    @Override
    public VideoItemsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // With a null parent, the layout_* attributes of the inflated root are not applied against
        // the RecyclerView.
        View itemLayoutView = LayoutInflater.from(_context).inflate(R.layout.social_list_item, null);
        VideoItemsAdapter.ViewHolder viewHolder = new VideoItemsAdapter.ViewHolder(itemLayoutView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final VideoModel item = _videos.get(position);
        // A recycled holder may have been collapsed by a failed load or carry a private overlay.
        holder.image.setVisibility(View.VISIBLE);
        ((RelativeLayout) holder.image.getParent()).setVisibility(View.VISIBLE);
        holder.privateView.setVisibility(View.GONE);
        // Items with id -1 build their picture into item.baop on a Runner thread. The completion
        // callback posts back to the UI thread because setItemInHolder touches views.
        if (item.id == -1) {
            Runner.run(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "item.baop : " + item.baop);
                    // The private image is built once and cached on the item, so a rebind skips
                    // straight to display.
                    if (item.baop == null) {
                        item.CreatePrivateImage();
                    }
                }
            }, new Runner.RunnerListener() {
                @Override
                public void completed() {
                    Log.d(TAG, "completed " + item.filePath);
                    _context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "setItemInHolder: " + item.filePath);
                            setItemInHolder(item, holder);
                        }
                    });
                }
            });
        } else {
            // A non-empty streamPath wins over filePath. The chosen string is also the key in
            // videoViewMap.
            String url = null;
            if (item.streamPath != null && !item.streamPath.equals("")) {
                url = item.streamPath;
            } else {
                url = item.filePath;
            }
            // One entry per span is returned, and only the first span is used. Example: first
            // visible position 10, binding 15 gives dist 5, under 8, so a view is created; binding
            // 20 gives 10, so none is created.
            int[] first = _staggeredGridLayoutManager.findFirstVisibleItemPositions(null);
            int pos = first[0];
            int dist = position - pos;
            if (!videoViewMap.containsKey(url) && Math.abs(dist) < VIDEO_LIMIT) {
                // Evicts the oldest view from both the list and the map before adding a new one.
                if (videoViews.size() > VIDEO_LIMIT) {
                    VideoView videoView = videoViews.elementAt(0);
                    videoView.reset();
                    videoView.release();
                    videoViews.remove(0);
                    videoViewMap.values().remove(videoView);
                }
                // The view is never attached to a layout here; it is kept only in the two static
                // collections under url.
                VideoView videoView = new VideoView(_context);
                videoView.setVideoURI(Uri.parse(url));
                videoViews.add(videoView);
                videoViewMap.put(url, videoView);
            }
            // Once dimensions are known, a portrait image (for example 720x1280) gets 16/9, and a
            // landscape or square one gets 9/16.
            if (item.width > 0) {
                if (item.height > item.width) {
                    item.ratio = 16.0f / 9.0f;
                } else {
                    item.ratio = 9.0f / 16.0f;
                }
                holder.image.setRatio(item.ratio);
            }
            // Both listener callbacks return false, so Glide still handles the failure or places
            // the drawable into holder.image itself.
            Glide.with(_context)
                    .load(item.image)
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // A failed load collapses the tile and its RelativeLayout parent.
                            // onBindViewHolder makes both visible again at the start of the next
                            // bind.
                            holder.image.setVisibility(View.GONE);
                            RelativeLayout v = (RelativeLayout) holder.image.getParent();
                            v.setVisibility(View.GONE);
                            holder.image.requestLayout();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // Width 0 means the dimensions are still unknown. They are read from
                            // the decoded bitmap and stored on the item, so the next bind sets the
                            // ratio through the branch above.
                            if (item.width == 0) {
                                Bitmap bit = ((GlideBitmapDrawable) resource).getBitmap();
                                int width = bit.getWidth();
                                int height = bit.getHeight();
                                item.width = width;
                                item.height = height;

                                float ratio;
                                if (height > width) {
                                    ratio = 16.0f / 9.0f;
                                } else {
                                    ratio = 9.0f / 16.0f;
                                }
                                holder.bitmap = bit;
                                holder.image.setRatio(ratio);
                                holder.image.requestLayout();
                            }
                            return false;
                        }
                    })
                    .into(holder.image);
        }
        // The item goes into the intent as an extra named "_video_model_", so VideoModel must be
        // Serializable or Parcelable for putExtra to accept it.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Runner.run(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(_context, VideoDetailActivity.class);
                        intent.putExtra("_video_model_", item);
                        _context.startActivityForResult(intent, REQUEST_VIDEO_DETAIL);
                    }
                });
            }
        });
    }

    /**
     * Needs both a non-zero ratio and a built baop; otherwise the tile is collapsed the same way
     * as a failed Glide load. Local items also show the PrivateView overlay at the same ratio. Any
     * exception is printed and swallowed.
     */
    private void setItemInHolder(VideoModel item, ViewHolder holder) {
        try {
            if (item.ratio != 0 && item.baop != null) {
                holder.image.setRatio(item.ratio);
                holder.image.requestLayout();
                if (item.local) {
                    holder.privateView.setRatio(item.ratio);
                    holder.privateView.requestLayout();
                    holder.privateView.setVisibility(View.VISIBLE);
                }
                // The bytes are loaded directly, and RESULT caches only the transformed output on
                // disk.
                Glide.with(_context)
                        .load(item.baop.toByteArray())
                        .fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .into(holder.image);
            } else {
                Log.d(TAG, "RATIO ZERO");
                holder.image.setVisibility(View.GONE);
                ((RelativeLayout) holder.image.getParent()).setVisibility(View.GONE);
                holder.image.requestLayout();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (null != _videos ? _videos.size() : 0);
    }

    /**
     * holder.bitmap is set only when the first Glide load has to discover the dimensions.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public HeightImageView image;
        public Bitmap bitmap;
        public PrivateView privateView;

        public ViewHolder(View view) {
            super(view);
            image = (HeightImageView) view.findViewById(R.id.imageSocial);
            privateView = (PrivateView) view.findViewById(R.id.privateView);
        }
        /**
         * Looks up R.id.imageView instead of R.id.imageSocial. onCreateViewHolder uses the
         * one-argument constructor.
         */
        public ViewHolder(View view, boolean flag) {
            super(view);
            image = (HeightImageView) view.findViewById(R.id.imageView);
            privateView = (PrivateView) view.findViewById(R.id.privateView);
        }
    }

    /**
     * Maps each in-progress URL to itself. Every exit path of downloadVideoPart removes the entry.
     */
    private Hashtable<String, String> downloadingMap = new Hashtable<String, String>();

    /**
     * A totalSize of zero or less means the size is unknown, so the copy runs until end of stream.
     */
    protected void downloadVideoPart(String url, String fileName, int totalSize) {
        downloadingMap.put(url, url);
        final String videoURL = url;
        final String destinationPath = fileName;
        final int size = totalSize;
        Runner.run(new Runnable() {
            @Override
            public void run() {
                final int BUFFER_SIZE = 900 * 1024;
                long begin = 0, currentLen = 0;
                RandomAccessFile out = null;
                BufferedInputStream br = null;
                try {
                    // Usable space is read from the external storage root and compared below with
                    // the expected total length.
                    long freeSpace = Environment.getExternalStorageDirectory().getUsableSpace();
                    File file = new File(destinationPath);


                    URL urlObj = new URL(videoURL);
                    HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();

                    // Resume a partially downloaded file
                    if (file.exists()) {
                        // A file already holding at least size bytes counts as finished. It
                        // returns without adding the URL to downloadCompleted.
                        if (size > 0 && file.length() >= size) {
                            downloadingMap.remove(videoURL);
                            synchronized (videoURL) {
                                videoURL.notify();
                            }
                            return;
                        }
                        // Resumes from the current file length: for a 300000-byte file, the
                        // request asks for "bytes=300000-".
                        conn.setRequestProperty("Range", "bytes=" + file.length() + "-");
                    }
                    int rc = conn.getResponseCode();
                    // HTTP 416 means the requested offset is at or past the end, so the file is
                    // treated as complete.
                    if (rc == 416) {
                        VideoDownloader.downloadCompleted.put(videoURL, videoURL);
                        conn.disconnect();
                        downloadingMap.remove(videoURL);
                        synchronized (videoURL) {
                            videoURL.notify();
                        }
                        return;
                    }
                    // Any other non-2xx status ends the attempt without changing the file.
                    if (rc / 100 != 2) {
                        downloadingMap.remove(videoURL);
                        synchronized (videoURL) {
                            videoURL.notify();
                        }
                        conn.disconnect();
                        return;
                    }
                    String contentRange = conn.getHeaderField("content-range");
                    if (contentRange != null) {
                        // Skips six characters, then takes the text before the first '-'. Example:
                        // "bytes 300000-999999/1000000" becomes begin 300000.
                        String[] ranges = contentRange.substring("bytes=".length()).split("-");
                        begin = Long.valueOf(ranges[0]);
                    }
                    // Without Content-Range the server sent the whole body, so the partial file is
                    // deleted and rewritten from offset 0.
                    if (contentRange == null && file.exists()) {
                        file.delete();
                    }
                    currentLen = begin;

                    // getContentLength returns -1 when the length is unknown, which makes this
                    // total begin - 1.
                    long totlaLen = conn.getContentLength() + begin;

                    if (freeSpace < totlaLen) {
                        conn.disconnect();
                        downloadingMap.remove(videoURL);
                        synchronized (videoURL) {
                            videoURL.notify();
                        }
                        return;
                    }
                    br = (new BufferedInputStream(conn.getInputStream(), BUFFER_SIZE));
                    out = new RandomAccessFile(file, "rw");
                    // Moves the write position to the offset the server resumed from.
                    if (begin > 0) {
                        out.seek(begin);
                    }
                    byte[] buf = new byte[BUFFER_SIZE];
                    int readLen = 0;
                    // Stops on cancel, on reaching size when it is known, or at end of stream.
                    // readLen keeps its last positive count when the first two stop the loop, so
                    // only end of stream marks the URL as completed.
                    while (!cancelDownload && (size <= 0 || currentLen < size) && (readLen = br.read(buf)) != -1) {
                        currentLen += readLen;
                        out.write(buf, 0, readLen);

                    }
                    if (readLen == -1) {
                        VideoDownloader.downloadCompleted.put(videoURL, videoURL);
                    }

                    out.close();
                    br.close();
                    conn.disconnect();
                    downloadingMap.remove(videoURL);
                    // notify needs the monitor of the same String instance, or it throws
                    // IllegalMonitorStateException. It wakes one thread waiting on that object.
                    synchronized (videoURL) {
                        videoURL.notify();
                    }
                    return;

                } catch (Exception e) {
                    // The streams are closed only if the file was opened, then control falls
                    // through to the shared cleanup below.
                    Log.e("Error: ", String.valueOf(e.getMessage()));
                    e.printStackTrace();
                    try {
                        if (out != null) {
                            out.close();
                            br.close();
                        }
                    } catch (Exception ex) {
                    }
                }
                // Reached only after an exception, so waiters are released and the URL is unmarked
                // on that path as well.
                downloadingMap.remove(videoURL);
                synchronized (videoURL) {
                    videoURL.notify();
                }
            }
        });
    }
}
