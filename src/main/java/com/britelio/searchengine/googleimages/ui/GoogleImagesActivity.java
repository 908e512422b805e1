/*
 * Runs an image search inside a WebView, scrapes the result tiles with injected JavaScript, shows
 * their thumbnails in a three-column staggered grid, and downloads the tiles the user picks into
 * the current project. performSearch loads the query page; onPageFinished schedules readHTML,
 * whose script returns a pipe-separated string that manageResults parses, checks for duplicates
 * against imageTable and hands to onCompleted, which appends to items. Scrolling near the grid's
 * end calls loadNextPage, which scrolls the page itself and reads it again. selectedItems holds
 * positions into items; downloadFiles fetches those on a worker thread, and downloadCompleted
 * turns the saved JPEGs into project images before the activity finishes. Search filters live in a
 * four-slot settings array, saved as one pipe-joined preference and edited through radio groups in
 * the drawer.
 */
package com.britelio.searchengine.googleimages.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.graphics.drawable.AnimatedVectorDrawableCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Size;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.britelio.Analytics;
import com.britelio.NavSourceBaseActivity;
import com.britelio.BritelioProject;
import com.britelio.Constants;
import com.britelio.R;
import com.britelio.SEM;
import com.britelio.dialog.SelectMoreImagesDialog;
import com.britelio.editing.EditingActivity;
import com.britelio.framemanager.ImageInfo;
import com.britelio.listeners.EndlessRecyclerOnScrollListener;
import com.britelio.searchengine.googleimages.models.SpellingModel;
import com.britelio.searchengine.googleimages.ui.views.FullDrawerLayout;
import com.britelio.searchengine.googleimages.ui.views.HeightImageView;
import com.britelio.social.PrefsUtils;
import com.britelio.social.SocialUtils;
import com.britelio.utils.Runner;
import com.britelio.utils.Utils;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class GoogleImagesActivity extends NavSourceBaseActivity
        implements View.OnClickListener, SelectMoreImagesDialog.HandleSelectMoreImagesInteface, NavSourceBaseActivity.HandleSource {

    /**
     * These four indices address both settings and settingsId, and they are also the group
     * positions of SettingsExpandableListAdapter, whose getGroupCount returns 4 to match.
     */
    private static final int IMGSIZE = 0;
    private static final int IMGTYPE = 1;
    private static final int DOMINANTCOLOR = 2;
    private static final int IMGTYPECOLOR = 3;

    public static final String LOGTAG = "GoogleImagesActivity";

    public static final String EXTRA_QUERY = "__QUERY_TERMS__";

    private FullDrawerLayout drawerLayout;
    private EditText editTextTerms;
    private StaggeredGridLayoutManager layoutManager;
    private AVLoadingIndicatorView indicatorView;
    private RelativeLayout indicatorLayout;
    private RecyclerView recyclerView;
    private ItemsAdapter adapter;
    /**
     * Holds adapter positions, that is, indices into items, not the items themselves, so the
     * selection must be cleared whenever items is cleared, as performSearch does.
     */
    private ArrayList<Integer> selectedItems;
    private List<ImageItem> items;
    private View emptyStateView;
    private Context mContext;
    private ImageButton mReadyButton;
    private Button mOkButton;

    private WebView webView;
    /**
     * Used as a set keyed by full-size image URL, so reading the same page again after a scroll
     * adds only tiles not yet shown; performSearch clears it for each new query.
     */
    private Hashtable<String, String> imageTable = new Hashtable<>();
    public int pageCount = 0;

    private SettingsExpandableListAdapter settingsListAdapter;
    /**
     * Set by saveSetting when a filter changes; the drawer-closed listener checks it so the search
     * runs again once, and performSearch clears it only when the query text is not empty.
     */
    private boolean refreshData;
    /**
     * Four slots indexed by IMGSIZE..IMGTYPECOLOR; a null or empty slot means "any". onStart fills
     * it from preferences, and saveSetting writes it back.
     */
    private String[] settings;
    private int[] settingsId;
    private PrefsUtils prefs;

    private ImageButton imageButtonSettings;
    private ImageView buttonLogo;

    private ProgressDialog progressDialog;
    /**
     * Absolute paths of the files written by the current download run; the worker thread fills it
     * and downloadCompleted reads it after the Runner reports completion.
     */
    private ArrayList<String> pathList = new ArrayList<>();

    private EndlessRecyclerOnScrollListener scrollListener = null;

    private AnimatedVectorDrawableCompat animated;

    @Override
    public void affermative() {
    }

    /**
     * Starts the download of the current selection and opens the editor when it finishes.
     */
    @Override
    public void negative() {
        String name = editTextTerms.getText().toString().replace(" ", "_");
        downloadFiles(true);
    }

    /**
     * One scraped result: url is the full-size image, src the thumbnail shown in the grid, and w
     * and h the tile's rendered size on the page, used only for its aspect ratio.
     */
    public static class ImageItem {
        public String url;
        public String src;
        public int w;
        public int h;
        public String title;
    }

    /**
     * The base class calls this through the HandleSource registered at the end of onCreate.
     */
    @Override
    public void handleClose() {
        createAlertDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_images);

        webView = (WebView) findViewById(R.id.webView);
        indicatorLayout = (RelativeLayout) findViewById(R.id.indicatorLayout);
        indicatorView = (AVLoadingIndicatorView) findViewById(R.id.indicatorView);
        emptyStateView = findViewById(R.id.textViewEmptyState);
        drawerLayout = (FullDrawerLayout) findViewById(R.id.drawerLayout);
        editTextTerms = (EditText) findViewById(R.id.editTextTerms);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        imageButtonSettings = (ImageButton) findViewById(R.id.imageButtonSettings);
        mReadyButton = (ImageButton) findViewById(R.id.Button_Ready);
        mReadyButton.setOnClickListener(this);

        mContext = this;
        super.initNavigationUI();
        super.settingActualActivity(this);
        super.initToolBar();

        selectedItems = new ArrayList<>();
        editTextTerms.setTypeface(SEM.appFont);

        // mutate() gives this toolbar its own drawable state, so the black tint does not spread to
        // other users of the same icon drawable.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.getNavigationIcon().mutate().setTint(Color.BLACK);
        }

        // Changing a filter sets refreshData but does not search; the new search runs only when
        // the drawer closes.
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

                if (refreshData)
                    performSearch();
            }

        });

        editTextTerms.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action is consumed; any other action returns false so
                // default handling continues.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    handled = true;
                }
                return handled;
            }
        });

        imageButtonSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles the filter drawer and hides the keyboard in both cases, so it does not
                // cover the drawer.
                if (drawerLayout.isDrawerOpen(Gravity.START))
                    drawerLayout.closeDrawer(Gravity.START);
                else
                    drawerLayout.openDrawer(Gravity.START);
                SocialUtils.hideSoftKeyboard(GoogleImagesActivity.this);
            }
        });

        recyclerView.setHasFixedSize(true);
        // Three vertical columns; tiles differ in height, and this gap strategy lets items move
        // between columns to fill the holes that leaves.
        layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        recyclerView.setLayoutManager(layoutManager);

        // onLoadMore fires as the grid nears its end; performSearch calls reset() so a new query
        // starts counting again.
        scrollListener = new EndlessRecyclerOnScrollListener(layoutManager, 0, 50) {
            @Override
            public void onLoadMore(int current_page) {
                loadNextPage();
            }

        };

        recyclerView.addOnScrollListener(scrollListener);

        settingsListAdapter = new SettingsExpandableListAdapter(this);
        ((ExpandableListView) findViewById(R.id.listSettings)).setAdapter(settingsListAdapter);
        prefs = new PrefsUtils(this);

        // The bridge object is reachable from page script as window.javaCallback; it is registered
        // only on API 19 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            JavaBridgeToJS bridgeToJS = new JavaBridgeToJS();
            webView.addJavascriptInterface(bridgeToJS, "javaCallback");
        }

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setUseWideViewPort(true);
        // JavaScript must be enabled, since every scrape and scroll in readHTML and loadNextPage
        // is injected script.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // URLs starting with "java", such as the javascript: string readHTML loads, are
                // skipped so a scrape does not schedule another scrape; the 500 ms delay gives the
                // page's own script time to build the tiles.
                if (!url.startsWith("java")) {
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            readHTML();
                        }
                    }, 500);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String
                    description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        items = new ArrayList<>();
        adapter = new ItemsAdapter();
        recyclerView.setAdapter(adapter);

        // Registers this activity with the base class, which then calls handleClose.
        super.setHandleSource(this);
    }

    private Hashtable<String, String> testTable = new Hashtable<>();

    // Collects "fullUrl|thumbUrl|WxH|" for every result tile of the loaded page
    private void readHTML() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Kitkat
            Log.d(LOGTAG, "Newer than JellyBean.");
            // For each element of class "iusc", the script parses the JSON in its m attribute and
            // appends "murl|turl|WxH|", with W and H taken from the element's rendered size.
            // evaluateJavascript returns the value JSON-encoded, so the whole string arrives
            // wrapped in double quotes; manageResults deals with that.
            webView.evaluateJavascript("(function(){var imageTags = window.document.getElementsByClassName(\"iusc\");var image;var result = \"\";for(var i = 0; i < imageTags.length; i++){" +
                    "     image = imageTags[i];" +
                    "    var m = JSON.parse(image.getAttribute(\"m\"));" +
                    "    var murl = m.murl;" +
                    "    var turl = m.turl;" +
                    "    var w = image.offsetWidth;" +
                    "    var h = image.offsetHeight;" +
                    "     " +
                    "    result += murl + \"|\" + turl + \"|\" + w + \"x\" + h + \"|\";" +
                    "}" +
                    "return result; })();", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String html) {
                    Log.d(LOGTAG, html);
                    manageResults(html);
                }
            });
        } else {
            Log.d(LOGTAG, "Older than Kitkat");
            String sSrc = "javascript: window.javaCallback.results(function(){var imageTags = window.document.getElementsByClassName(\"rg_i\");var image;var result = \"\";for(var i = 0; i < imageTags.length; i++){" +
                    "     image = imageTags[i];" +
                    "    var href = image.getAttribute(\"href\");" +
                    "    var child = image.getElementsByTagName(\"img\")[0];" +
                    "    var src = child.getAttribute(\"src\");" +
                    "    if(src == null)" +
                    "       src = child.getAttribute(\"data-src\");" +
                    "    result += href + \"|\" + src + \"|\";" +
                    "}" +
                    "return result; };";
            webView.loadUrl(sSrc);

        }
    }

    /**
     * Page script reaches this object as window.javaCallback; results casts its argument to String
     * and passes it to the same parser the evaluateJavascript path uses.
     */
    @SuppressWarnings("unused")
    public class JavaBridgeToJS {
        @JavascriptInterface
        public void results(Object result) {
            Log.d(LOGTAG, "Here is: " + result);
            manageResults((String) result);
        }
    }

    /**
     * Loads more results by scrolling the page rather than the grid: the first script returns the
     * body height in pixels, for example "5230", and the second scrolls the window down by that
     * much. After 1000 ms the page is scraped again, and imageTable keeps tiles already shown out
     * of the grid.
     */
    private void loadNextPage() {
        pageCount++;
        webView.evaluateJavascript("(function(){return document.body.offsetHeight;})();", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                Log.d(LOGTAG, "height: " + s);

                final String result = String.format("(function() { window.scrollBy(0, %s);})();", s);

                webView.evaluateJavascript(result, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        Log.d(LOGTAG, "scrolled: ");
                        webView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                readHTML();
                            }
                        }, 1000);
                    }
                });
            }
        });
    }

    /**
     * Splits the scraped string into triples. For the returned text "\"a|b|10x20|c|d|30x40|\"" the
     * split gives 7 parts, the last being the closing quote, so the loop bound length - 1 stops at
     * i = 3 and reads exactly two triples, which is also the count logged as (7 - 1) / 3.
     */
    private synchronized void manageResults(String result) {
        try {
            String[] imgs = result.split("\\|");
            ArrayList<ImageItem> imageArray = new ArrayList<>();
            Log.d(LOGTAG, "img count: " + ((imgs.length - 1) / 3));
            for (int i = 0; i < imgs.length - 1; i += 3) {
                // Each triple has its own try, so a malformed one, for example a size without "x",
                // is dropped and the rest are kept.
                try {
                    String murl = URLDecoder.decode(imgs[i]);
                    String turl = URLDecoder.decode(imgs[i + 1]);
                    String[] wxh = imgs[i + 2].split("x");

                    // Only the first full URL carries the opening quote of the JSON-encoded
                    // result; it is stripped so that both the duplicate check and the download use
                    // the plain URL.
                    if (murl.startsWith("\"")) {
                        murl = murl.replace("\"", "");

                    }

                    if (!imageTable.containsKey(murl)) {
                        imageTable.put(murl, murl);
                        ImageItem item = new ImageItem();
                        item.url = murl;
                        item.src = turl;
                        // For a size field of "150x200", w becomes 150 and h 200.
                        item.w = Integer.parseInt(wxh[0]);
                        item.h = Integer.parseInt(wxh[1]);

                        imageArray.add(item);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Called even when no new tiles were found, so the loading indicator is always hidden
            // and the empty state can show.
            this.onCompleted(imageArray, null);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        super.registerNetworkStateBroadcastReceiver();
        super.updateCurrentSection();

        if (prefs.getGoogleSearchImagesSettings() != null) {
            String s = prefs.getGoogleSearchImagesSettings();
            // The limit of -1 keeps trailing empty fields, so "large|||" gives four slots,
            // "large", "", "", "", and the array stays indexable by all four constants.
            settings = s.split("\\|", -1);
        } else {
            settings = new String[4];
        }

        loadSettingId();
        // Redraws the ready button and the navigation lock from whatever selection survived the
        // restart.
        checkReady();
    }

    @Override
    protected void onPause() {
        super.onPause();
        super.unregisterNetworkStateBroadcastReceiver();
    }

    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        // When the launching intent carries a previousActivity extra, back saves the current
        // selection without opening the editor; the Runner callback then finishes the activity.
        // super.onBackPressed is not called, so otherwise back only closes the drawer.
        if (intent != null && intent.getStringExtra("previousActivity") != null) {
            String name = editTextTerms.getText().toString().replace(" ", "_");
            try {
                downloadFiles(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        if (drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.closeDrawer(Gravity.START);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Button_Ready:
                String name = editTextTerms.getText().toString().replace(" ", "_");
                try {
                    // Downloads the selection and opens the editor once the files have been added
                    // to the project.
                    downloadFiles(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                super.onClick(v);
        }
    }

    /**
     * Has the signature of a view click handler and runs the same search as the keyboard action.
     */
    public void onSearch(View v) {
        performSearch();
    }

    @Override
    protected void performSearch() {
        SocialUtils.hideSoftKeyboard(this);

        // The scroll listener is reset even for an empty query; with an empty query nothing else
        // changes and refreshData keeps its value.
        scrollListener.reset();

        String terms = editTextTerms.getText().toString();

        if (!TextUtils.isEmpty(terms)) {
            // The duplicate table, the selection and the items are cleared before the new page
            // loads; selection positions would otherwise point at tiles of the new results.
            imageTable.clear();

            if (selectedItems == null) {
                selectedItems = new ArrayList<>(10);
            } else {
                selectedItems.clear();
            }


            if (items != null && items.size() > 0) {
                items.clear();
                this.adapter.notifyDataSetChanged();
            }

            indicatorLayout.setVisibility(View.VISIBLE);
            indicatorView.show();

            getParamsSettings(settings);
            // Percent-encodes the terms, so "red car" becomes "red%20car", and the encoded value
            // fills both placeholders of Constants.IMAGE_SEARCH_URL.
            String encodedTerms = Uri.encode(terms);
            String queryurl = String.format(Constants.IMAGE_SEARCH_URL, encodedTerms, encodedTerms);
            webView.loadUrl(queryurl);

            refreshData = false;
            Analytics.sendEvent("Google Images", "Search", terms);
        }

    }


    /**
     * Builds a comma-separated filter string from the four slots. For {"large", "photo", null,
     * "gray"} it returns "isz:lt,islt:svga,itp:photo,ic:gray"; a missing or unknown size falls
     * back to the vga entry, and null colour slots add nothing.
     */
    private static String getParamsSettings(String[] settings) {
        String s = "";

        if ("xxlarge".equals(settings[IMGSIZE])) {
            s += "isz:lt,islt:2mp";
        } else if ("xlarge".equals(settings[IMGSIZE])) {
            s += "isz:lt,islt:xga";
        } else if ("large".equals(settings[IMGSIZE])) {
            s = "isz:lt,islt:svga";
        } else if ("medium".equals(settings[IMGSIZE])) {
            s = "isz:lt,islt:vga";
        } else {
            s = "isz:lt,islt:vga";
        }

        if ("face".equals(settings[IMGTYPE])) {
            s += ",itp:face";
        } else if ("photo".equals(settings[IMGTYPE])) {
            s += ",itp:photo";
        }

        if (settings[DOMINANTCOLOR] != null) {
            s += ",ic:specific,isc:" + settings[DOMINANTCOLOR];
        }

        if (settings[IMGTYPECOLOR] != null) {
            s += ",ic:" + settings[IMGTYPECOLOR];
        }

        return s;
    }

    /**
     * The button is hidden first and shown again only when something is selected; base navigation
     * is disabled while any tile is selected and enabled again at zero.
     */
    private void checkReady() {
        long selectedItemCount = selectedItems == null ? 0 : selectedItems.size();
        mReadyButton.setVisibility(View.INVISIBLE);
        if (selectedItemCount > 0) {


            String t = selectedItemCount + " IMAGES";
            SpannableString s = new SpannableString(t);
            s.setSpan(new ForegroundColorSpan(SocialUtils.getColor(this, R.color.sem_yellow)),
                    0, t.indexOf(' '), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            super.disableNavigationUI();
            mReadyButton.setVisibility(View.VISIBLE);
            mReadyButton.setEnabled(true);

        }
        if (selectedItemCount == 0) {
            super.enableNavigationUI();
        }

    }

    /**
     * Turns each downloaded file into an ImageInfo of the current project. All files share one
     * try, so if decodeFile returns null for a file the exception ends the loop: later files are
     * not added and the project is not saved.
     */
    private void downloadCompleted() {

        if (pathList.size() > 0) {
            try {
                BritelioProject project = SEM.getInstance().getProject();
                Bitmap b;
                ImageInfo ii;
                String path;
                double ratio;

                for (String p : pathList) {
                    path = p;
                    b = BitmapFactory.decodeFile(path);
                    ii = new ImageInfo();
                    ii.sourceFileName = path;
                    ii.fromCamera = false;

                    ratio = (double) b.getWidth() / (double) b.getHeight();

                    Size size = SEM.getImageMaxSize();

                    Log.d(LOGTAG, "picture info r:" + ratio + " w:" + b.getWidth() + " h:" + b.getHeight());

                    // Scales only images with more pixels than the maximum area. In both branches
                    // the longer side becomes size.getWidth(): with a maximum width of 1000, a
                    // 4000x3000 image (ratio 1.333) becomes 1000x750, and a 3000x4000 one (ratio
                    // 0.75) becomes 750x1000.
                    if (b.getWidth() * b.getHeight() > size.getWidth() * size.getHeight()) {
                        Bitmap scaleBitmap;

                        if (b.getWidth() > b.getHeight()) {
                            scaleBitmap = Bitmap.createScaledBitmap(b, size.getWidth(), (int) ((double) size.getWidth() / ratio), false);
                        } else {
                            scaleBitmap = Bitmap.createScaledBitmap(b, (int) ((double) size.getWidth() * ratio), size.getWidth(), false);
                        }

                        Log.d(LOGTAG, "picture scaled w:" + scaleBitmap.getWidth() + " h:" + scaleBitmap.getHeight());

                        ii.fullImage = scaleBitmap;
                    } else {
                        ii.fullImage = b;
                    }

                    project.imageList.add(ii);
                }

                project.setMode(BritelioProject.Mode.PRO);

                // The format modality is derived from the images only while it is still UNKNOWN,
                // so a modality already set on the project is kept.
                if (project.getFormatModality() == SEM.FormatModality.UNKNOWN) {
                    SEM.FormatModality temp = Utils.checkFormatImages(project.imageList);
                    project.setFormatModality(temp);
                }

                SEM.getInstance().saveProject(project);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The name comes only from the current clock reading in milliseconds, as digits followed by
     * ".jpg".
     */
    private String generateFilename(String url) {
        String filename = String.format("%1$d.jpg", Calendar.getInstance().getTimeInMillis());

        return filename;
    }


    /**
     * The progress dialog is shown on the calling UI thread before the worker starts. Each
     * selected item is fetched in turn, and only bodies starting with the JPEG marker are written.
     * The completion callback adds the files to the project, dismisses the dialog, opens the
     * editor when goToEditing is set, and finishes the activity in both cases. With nothing
     * selected the loop does nothing and the activity still finishes.
     */
    private void downloadFiles(final boolean goToEditing) {
        initializeDownload();

        Runner.run(new Runnable() {
            @Override
            public void run() {

                pathList.clear();
                String url, filename;
                OkHttpClient httpClient = new OkHttpClient();
                Request request;
                Response response;
                ImageItem item;
                byte buffer[];
                boolean found;
                long size;

                File dir = new File(SEM.getSEMFilesDir());
                if( !dir.exists()){
                    dir.mkdirs();
                }
                for (int i = 0; i < selectedItems.size(); i++) {

                    item = items.get(selectedItems.get(i));

                    url = item.url;
                    // A full URL shorter than 10 characters is treated as unusable, and the
                    // thumbnail URL is downloaded instead.
                    url = item.url.length() < 10 ? item.src : item.url;

                    filename = generateFilename(url);

                    try {
                        request = new Request.Builder().url(url).build();
                        response = httpClient.newCall(request).execute();
                        // Each file sets the bar to 0 once the response arrives and to 100 after
                        // it is handled; the message shows the file's 1-based number out of the
                        // selection size.
                        publishProgress(0, i + 1);
                        if (response.isSuccessful()) {

                            // check if file is a jpg
                            size = 0;
                            buffer = new byte[2048];
                            found = false;

                            // The first chunk, up to 2048 bytes, is read before any file is
                            // created, so a body that is not a JPEG leaves nothing on disk and no
                            // path in pathList.
                            int length = response.body().byteStream().read(buffer, 0, buffer.length);
                            if (length > 0) {
                                // check jpg magic number 0xff d8
                                if (buffer[0] == (byte) 0xff && buffer[1] == (byte) 0xd8) {
                                    found = true;
                                }
                            }

                            if (found) {

                                FileOutputStream fos = new FileOutputStream(new File(dir, filename));
                                // The chunk already read is written first, then reading continues
                                // until read returns -1 at end of stream.
                                while (length > 0) {
                                    fos.write(buffer, 0, length);
                                    size += length;
                                    length = response.body().byteStream().read(buffer, 0, buffer.length);
                                }
                                fos.close();
                                pathList.add(dir.getAbsolutePath() + File.separatorChar + filename);
                            }
                        }
                        publishProgress(100, i + 1);
                    } catch (Exception e) {
                        // A failure on one file is only logged; the loop goes on with the next
                        // selected item.
                        e.printStackTrace();
                    }
                }
            }
        }, new Runner.RunnerListener() {
            @Override
            public void completed() {
                downloadCompleted();
                finishDownload();
                if (goToEditing){
                    Intent i = new Intent(GoogleImagesActivity.this.mContext, EditingActivity.class);
                    i.putExtra("updateEditing", " updateFrames");
                    startActivity(i);
                }
                finish();
            }
        });
    }

    private void initializeDownload() {
        if (progressDialog == null)
            progressDialog = new ProgressDialog(this);

        progressDialog.setMax(100);
        // Not cancelable, so the user cannot dismiss the dialog while the worker is still writing
        // files; a null number format hides the numeric progress text under the bar.
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgressNumberFormat(null);
        progressDialog.setProgress(0);
        progressDialog.setTitle(R.string.downloading);
        progressDialog.setMessage(String.format(getString(R.string.downloading_file_dialog_message), 0, selectedItems.size()));
        progressDialog.show();
    }

    private void finishDownload() {
        progressDialog.dismiss();
    }

    /**
     * Called from the download worker; the dialog is updated inside runOnUiThread because views
     * may be changed only on the UI thread.
     */
    private void publishProgress(final int progress, final int currentIndexFile) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.setMessage(String.format(getString(R.string.downloading_file_dialog_message), currentIndexFile, selectedItems.size()));
                progressDialog.setProgress(progress);
            }
        });
    }

    private void showSpellingPopupMenu(final SpellingModel spelling) {
        PopupMenu popup = new PopupMenu(this, editTextTerms);
        // Removes the "filetype:jpg" term from the suggestion, so the popup and the new search use
        // only the user's words.
        spelling.correctedQuery = spelling.correctedQuery.replace("filetype:jpg", "").trim();
        String t = getString(R.string.did_you_mean) + " " + spelling.correctedQuery;
        SpannableString s = new SpannableString(t);
        // Colours the text after the first ':' of the prompt; if the localized prompt has no ':',
        // indexOf returns -1 and the whole line is coloured.
        s.setSpan(new ForegroundColorSpan(SocialUtils.getColor(this, R.color.custom_red)),
                t.indexOf(':') + 1, t.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        popup.getMenu().add(s);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                editTextTerms.setText(spelling.correctedQuery);
                performSearch();
                return true;
            }
        });

        popup.show();
    }

    /**
     * Appends a batch to the grid. The parameter shadows the field, so this.items is the adapter's
     * list: with 30 tiles shown and 20 new, positions 30 to 49 are reported as inserted.
     * manageResults passes null for spelling.
     */
    public synchronized void onCompleted(final List<ImageItem> items, SpellingModel spelling) {

        if (spelling != null)
            showSpellingPopupMenu(spelling);

        int start_position = this.items.size();
        int items_count = items.size();
        this.items.addAll(items);

        Log.d(LOGTAG, "to add items count: " + items.size());
        Log.d(LOGTAG, "this.items count: " + this.items.size());

        adapter.notifyItemRangeInserted(start_position, items_count);

        indicatorView.hide();
        indicatorLayout.setVisibility(View.GONE);

        recyclerView.setVisibility(View.VISIBLE);
        emptyStateView.setVisibility(View.GONE);

        // The empty state appears only when the whole list is empty, so a later page with no new
        // tiles leaves the grid visible.
        if (this.items == null || this.items.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyStateView.setVisibility(View.VISIBLE);
        }
    }


    public class ItemsAdapter extends RecyclerView.Adapter<ItemsAdapter.ViewHolder> {
        public class ViewHolder extends RecyclerView.ViewHolder {
            protected HeightImageView image;
            protected View selectedView;

            public ViewHolder(View view) {
                super(view);
                image = (HeightImageView) view.findViewById(R.id.image);
                selectedView = view.findViewById(R.id.selectedView);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(GoogleImagesActivity.this).inflate(R.layout.image_search_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            final ImageItem item = items.get(position);

            // Selection is looked up by position, so the highlight follows positions in items, not
            // image URLs.
            holder.selectedView.setVisibility(selectedItems.contains(position) ? View.VISIBLE : View.GONE);

            // The tile's height follows the scraped aspect ratio: a 200x300 result gives 1.5, and
            // a layout width of 120 becomes a height of 180.
            float ratio = (float) item.h / item.w;
            RelativeLayout.LayoutParams lparams = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
            lparams.height = (int) (lparams.width * ratio);
            holder.image.setLayoutParams(lparams);
            holder.image.setRatio(ratio);

            // Loads the thumbnail URL, not the full image, and caches it on disk.
            Glide.with(GoogleImagesActivity.this).load(item.src)
                    .placeholder(R.drawable.image_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .crossFade()
                    .into(holder.image);


            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast to Integer makes remove drop the matching value instead of the
                    // element at that index; position is the one captured when this view was
                    // bound.
                    if (selectedItems.contains(position)) {
                        selectedItems.remove((Integer) position);
                        holder.selectedView.setVisibility(View.GONE);
                    } else {
                        selectedItems.add(position);
                        holder.selectedView.setVisibility(View.VISIBLE);
                    }

                    // Re-evaluated on every toggle, so the ready button appears with the first
                    // selection and navigation unlocks when the last one is removed.
                    checkReady();
                }
            });
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

    }


    /**
     * Maps each stored string, ignoring case, to the radio button id that should be checked. null,
     * empty or unknown values map to that group's "any" id. The array is created once and
     * rewritten in place.
     */
    private void loadSettingId() {
        if (settingsId == null) {
            settingsId = new int[4];
        }

        settingsId[IMGSIZE] = R.id.setting_imgsize_any;
        if ("medium".equalsIgnoreCase(settings[IMGSIZE])) {
            settingsId[IMGSIZE] = R.id.setting_imgsize_medium;
        } else if ("large".equalsIgnoreCase(settings[IMGSIZE])) {
            settingsId[IMGSIZE] = R.id.setting_imgsize_large;
        } else if ("xlarge".equalsIgnoreCase(settings[IMGSIZE])) {
            settingsId[IMGSIZE] = R.id.setting_imgsize_xlarge;
        } else if ("xxlarge".equalsIgnoreCase(settings[IMGSIZE])) {
            settingsId[IMGSIZE] = R.id.setting_imgsize_xxlarge;
        }

        settingsId[IMGTYPE] = R.id.setting_imgtype_any;
        if ("face".equalsIgnoreCase(settings[IMGTYPE])) {
            settingsId[IMGTYPE] = R.id.setting_imgtype_face;
        } else if ("photo".equalsIgnoreCase(settings[IMGTYPE])) {
            settingsId[IMGTYPE] = R.id.setting_imgtype_photo;
        }

        settingsId[DOMINANTCOLOR] = R.id.setting_dominantcolor_any;
        if ("black".equalsIgnoreCase(settings[DOMINANTCOLOR])) {
            settingsId[DOMINANTCOLOR] = R.id.setting_dominantcolor_black;
        } else if ("blue".equalsIgnoreCase(settings[DOMINANTCOLOR])) {
            settingsId[DOMINANTCOLOR] = R.id.setting_dominantcolor_blue;
        } else if ("brown".equalsIgnoreCase(settings[DOMINANTCOLOR])) {
            settingsId[DOMINANTCOLOR] = R.id.setting_dominantcolor_brown;
        } else if ("gray".equalsIgnoreCase(settings[DOMINANTCOLOR])) {
            settingsId[DOMINANTCOLOR] = R.id.setting_dominantcolor_gray;
        } else if ("green".equalsIgnoreCase(settings[DOMINANTCOLOR])) {
            settingsId[DOMINANTCOLOR] = R.id.setting_dominantcolor_green;
        } else if ("pink".equalsIgnoreCase(settings[DOMINANTCOLOR])) {
            settingsId[DOMINANTCOLOR] = R.id.setting_dominantcolor_pink;
        } else if ("purple".equalsIgnoreCase(settings[DOMINANTCOLOR])) {
            settingsId[DOMINANTCOLOR] = R.id.setting_dominantcolor_purple;
        } else if ("teal".equalsIgnoreCase(settings[DOMINANTCOLOR])) {
            settingsId[DOMINANTCOLOR] = R.id.setting_dominantcolor_teal;
        } else if ("white".equalsIgnoreCase(settings[DOMINANTCOLOR])) {
            settingsId[DOMINANTCOLOR] = R.id.setting_dominantcolor_white;
        } else if ("yellow".equalsIgnoreCase(settings[DOMINANTCOLOR])) {
            settingsId[DOMINANTCOLOR] = R.id.setting_dominantcolor_yellow;
        }

        settingsId[IMGTYPECOLOR] = R.id.setting_imgtypecolor_any;
        if ("color".equalsIgnoreCase(settings[IMGTYPECOLOR])) {
            settingsId[IMGTYPECOLOR] = R.id.setting_imgtypecolor_color;
        } else if ("gray".equalsIgnoreCase(settings[IMGTYPECOLOR])) {
            settingsId[IMGTYPECOLOR] = R.id.setting_imgtypecolor_gray;
        } else if ("mono".equalsIgnoreCase(settings[IMGTYPECOLOR])) {
            settingsId[IMGTYPECOLOR] = R.id.setting_imgtypecolor_mono;
        }
    }

    /**
     * Reverse of loadSettingId: stores the string for the checked id, and null for any "any" id.
     * It then refreshes the ids, saves the preference, flags a search for when the drawer closes,
     * and redraws the group headers.
     */
    private void saveSetting(int groupIndex, @IdRes int checkedId) {

        switch (checkedId) {
            case R.id.setting_imgsize_any:
                settings[IMGSIZE] = null;
                break;
            case R.id.setting_imgsize_medium:
                settings[IMGSIZE] = "medium";
                break;
            case R.id.setting_imgsize_large:
                settings[IMGSIZE] = "large";
                break;
            case R.id.setting_imgsize_xlarge:
                settings[IMGSIZE] = "xlarge";
                break;
            case R.id.setting_imgsize_xxlarge:
                settings[IMGSIZE] = "xxlarge";
                break;

            case R.id.setting_imgtype_any:
                settings[IMGTYPE] = null;
                break;
            case R.id.setting_imgtype_face:
                settings[IMGTYPE] = "face";
                break;
            case R.id.setting_imgtype_photo:
                settings[IMGTYPE] = "photo";
                break;

            case R.id.setting_dominantcolor_any:
                settings[DOMINANTCOLOR] = null;
                break;
            case R.id.setting_dominantcolor_black:
                settings[DOMINANTCOLOR] = "black";
                break;
            case R.id.setting_dominantcolor_blue:
                settings[DOMINANTCOLOR] = "blue";
                break;
            case R.id.setting_dominantcolor_brown:
                settings[DOMINANTCOLOR] = "brown";
                break;
            case R.id.setting_dominantcolor_gray:
                settings[DOMINANTCOLOR] = "gray";
                break;
            case R.id.setting_dominantcolor_green:
                settings[DOMINANTCOLOR] = "green";
                break;
            case R.id.setting_dominantcolor_pink:
                settings[DOMINANTCOLOR] = "pink";
                break;
            case R.id.setting_dominantcolor_purple:
                settings[DOMINANTCOLOR] = "purple";
                break;
            case R.id.setting_dominantcolor_teal:
                settings[DOMINANTCOLOR] = "teal";
                break;
            case R.id.setting_dominantcolor_white:
                settings[DOMINANTCOLOR] = "white";
                break;
            case R.id.setting_dominantcolor_yellow:
                settings[DOMINANTCOLOR] = "yellow";
                break;

            case R.id.setting_imgtypecolor_any:
                settings[IMGTYPECOLOR] = null;
                break;
            case R.id.setting_imgtypecolor_color:
                settings[IMGTYPECOLOR] = "color";
                break;
            case R.id.setting_imgtypecolor_gray:
                settings[IMGTYPECOLOR] = "gray";
                break;
            case R.id.setting_imgtypecolor_mono:
                settings[IMGTYPECOLOR] = "mono";
                break;
        }

        loadSettingId();
        // nulls are joined as the text "null" and then blanked, so {"large", null, "blue", null}
        // is saved as "large||blue|", which onStart splits back into four slots.
        prefs.setGoogleSearchImagesSettings(TextUtils.join("|", settings).replace("null", ""));

        refreshData = true;

        settingsListAdapter.notifyDataSetChanged();
    }

    /**
     * Label and current value shown in one group header of the drawer's filter list.
     */
    private class SettingModel {
        public String label;
        public String value;

        public SettingModel(String label, String value) {
            this.label = label;
            this.value = value;
        }
    }

    /**
     * Four groups, one per settings slot, each with a single child that is a radio group of that
     * slot's choices.
     */
    private class SettingsExpandableListAdapter extends BaseExpandableListAdapter {
        public SettingsExpandableListAdapter(Context context) {

        }

        @Override
        public int getGroupCount() {
            return 4;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            // A new model is built on each call, so the header always shows the current value of
            // settings.
            SettingModel setting = null;

            switch (groupPosition) {
                case IMGSIZE:
                    setting = new SettingModel(getString(R.string.googlesetting_imgsize), GoogleImagesActivity.this.settings[IMGSIZE]);
                    break;
                case IMGTYPE:
                    setting = new SettingModel(getString(R.string.googlesetting_imgtype), GoogleImagesActivity.this.settings[IMGTYPE]);
                    break;
                case DOMINANTCOLOR:
                    setting = new SettingModel(getString(R.string.googlesetting_dominantcolor), GoogleImagesActivity.this.settings[DOMINANTCOLOR]);
                    break;
                case IMGTYPECOLOR:
                    setting = new SettingModel(getString(R.string.googlesetting_imgtypecolor), GoogleImagesActivity.this.settings[IMGTYPECOLOR]);
                    break;
            }

            return setting;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            SettingModel setting = (SettingModel) getGroup(groupPosition);

            if (convertView == null) {
                convertView = LayoutInflater.from(GoogleImagesActivity.this).inflate(R.layout.googlesearch_settings_header, null);
            }

            TextView textViewHeaderLabel;
            TextView textViewHeaderValue;

            textViewHeaderLabel = (TextView) (convertView.findViewById(R.id.textViewHeaderLabel));
            textViewHeaderValue = (TextView) (convertView.findViewById(R.id.textViewHeaderValue));

            textViewHeaderLabel.setText(setting.label);
            // A null or empty slot is shown as "Any", the same meaning loadSettingId gives it.
            textViewHeaderValue.setText(TextUtils.isEmpty(setting.value) ? "Any" : setting.value);

            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            // A fresh row is inflated on every call, one layout per group; the root of each layout
            // is cast to RadioGroup below, so each must be one.
            if (groupPosition == IMGSIZE) {
                convertView = LayoutInflater.from(GoogleImagesActivity.this).inflate(R.layout.googlesearch_settings_row_imgsize, null);
            } else if (groupPosition == IMGTYPE) {
                convertView = LayoutInflater.from(GoogleImagesActivity.this).inflate(R.layout.googlesearch_settings_row_imgtype, null);
            } else if (groupPosition == DOMINANTCOLOR) {
                convertView = LayoutInflater.from(GoogleImagesActivity.this).inflate(R.layout.googlesearch_settings_row_dominantcolor, null);
            } else if (groupPosition == IMGTYPECOLOR) {
                convertView = LayoutInflater.from(GoogleImagesActivity.this).inflate(R.layout.googlesearch_settings_row_imgtypecolor, null);
            }

            RadioGroup radio_group = (RadioGroup) convertView;

            // The saved choice is checked before the listener is attached, so restoring it does
            // not call saveSetting; only a user change does.
            radio_group.check(settingsId[groupPosition]);
            radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    saveSetting(groupPosition, checkedId);
                }

            });

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }


    }

}
