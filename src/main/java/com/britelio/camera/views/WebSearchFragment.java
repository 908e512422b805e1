/*
 * Runs an image search inside a WebView, scrapes the result page with injected JavaScript into a
 * three-column staggered grid, and downloads the results the user taps into the current project. A
 * search loads a query URL; when the page finishes, readHTML pulls "full|thumb|WxH|" triples,
 * manageResults parses them and drops repeats through imageTable, and onCompleted appends them to
 * items. Reaching the end of the grid calls loadNextPage, which scrolls the page itself and
 * scrapes it again. Selections are adapter positions in selectedItems, so each new search clears
 * them; the Ready button downloads them, adds them to the project and opens the editing screen.
 * Four filter choices live in settings, mirrored as radio ids in settingsId and persisted as one
 * pipe-joined string.
 */
package com.britelio.camera.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.britelio.Analytics;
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

public class WebSearchFragment extends Fragment implements View.OnClickListener, SelectMoreImagesDialog.HandleSelectMoreImagesInteface {
    private static final String TAG = "WebSearchFragment";

    /**
     * Set in onAttach; the prefs, adapters and views built in onCreateView all read it.
     */
    private Context mContext;

    /**
     * The host activity, which onAttach requires to implement this interface; it is null after
     * onDetach, so every use checks it first.
     */
    private FragmentInteractionListener mListener;
    private ExpandableListView listSettings;
    private EditText editTextTerms;
    private ImageButton mReadyButton;
    private RelativeLayout indicatorLayout;
    private AVLoadingIndicatorView indicatorView;
    private View emptyStateView;
    private FullDrawerLayout drawerLayout;
    private PrefsUtils prefs;

    /**
     * Shared indexes into settings and settingsId, and also the group positions of the settings
     * list, so the three must stay in this order.
     */
    private static final int IMGSIZE = 0;
    private static final int IMGTYPE = 1;
    private static final int DOMINANTCOLOR = 2;
    private static final int IMGTYPECOLOR = 3;

    /**
     * Positions in items of the tapped results; positions mean nothing once items is replaced,
     * which is why performSearch clears this list.
     */
    private ArrayList<Integer> selectedItems;
    private SettingsExpandableListAdapter settingsListAdapter;
    private ItemsAdapter adapter;
    private List<ImageItem> items;
    /**
     * Radio button id checked in each settings group, rebuilt from settings by loadSettingId
     * whenever a filter changes.
     */
    private int[] settingsId;
    /**
     * Four filter strings indexed by IMGSIZE to IMGTYPECOLOR; a null or empty entry stands for any
     * value.
     */
    private String[] settings;
    private ProgressDialog progressDialog;
    private RecyclerView recyclerView;
    /**
     * Set by saveSetting; closing the drawer then reruns the search, and performSearch clears it
     * again.
     */
    private boolean refreshData;
    /**
     * Absolute paths of the files saved by the latest download run, later read by
     * downloadCompleted.
     */
    private ArrayList<String> pathList = new ArrayList<>();
    private EndlessRecyclerOnScrollListener scrollListener = null;
    private WebView webView;
    /**
     * Full image URLs already added to items, used as a set so that a rescrape after scrolling
     * appends only new results.
     */
    private Hashtable<String, String> imageTable = new Hashtable<>();
    /**
     * Incremented by each loadNextPage call.
     */
    private int pageCount = 0;

    public WebSearchFragment() {

    }

    public static WebSearchFragment newInstance() {
        WebSearchFragment fragment = new WebSearchFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_google_images, null, false);
        // the hub has its own tabs and Close: the layout's navigation bar is the activity's
        root.findViewById(R.id.include).setVisibility(View.GONE);
        webView = (WebView) root.findViewById(R.id.webView);
        indicatorLayout = (RelativeLayout) root.findViewById(R.id.indicatorLayout);
        indicatorView = (AVLoadingIndicatorView) root.findViewById(R.id.indicatorView);
        emptyStateView = root.findViewById(R.id.textViewEmptyState);

        drawerLayout = (FullDrawerLayout) root.findViewById(R.id.drawerLayout);
        editTextTerms = (EditText) root.findViewById(R.id.editTextTerms);
        recyclerView = (RecyclerView) root.findViewById(R.id.recyclerView);

        final ImageButton imageButtonSettings = (ImageButton) root.findViewById(R.id.imageButtonSettings);
        mReadyButton = (ImageButton) root.findViewById(R.id.Button_Ready);
        mReadyButton.setOnClickListener(this);

        final ImageButton buttonSearch = (ImageButton) root.findViewById(R.id.buttonSearch);
        Toolbar toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        // onAttach runs before onCreateView, so the host is normally known here and receives the
        // toolbar.
        if (mListener != null) {
            mListener.setToolbar(toolbar);
        }

        selectedItems = new ArrayList<>();

        editTextTerms.setTypeface(SEM.appFont);

        prefs = new PrefsUtils(mContext);

        // The stored form is four values joined by '|'; the -1 limit keeps trailing empty fields,
        // so "|photo||" yields four entries rather than just "" and "photo".
        if (prefs.getGoogleSearchImagesSettings() != null) {
            settings = prefs.getGoogleSearchImagesSettings().split("\\|", -1);
        } else {
            // With nothing stored, every filter starts as null, which loadSettingId maps to each
            // group's any button.
            settings = new String[4];
        }

        buttonSearch.setOnClickListener(view -> performSearch());

        // Filter changes only set refreshData, so the search reruns once when the drawer closes
        // rather than after every radio tap.
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (refreshData) {
                    performSearch();
                }
            }
        });

        // Only the keyboard's search action is consumed; every other action returns false and
        // keeps its default handling.
        editTextTerms.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            boolean result = false;
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                performSearch();
                result = true;
            }
            return result;
        });

        imageButtonSettings.setOnClickListener(view -> {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                drawerLayout.openDrawer(GravityCompat.START);
            }
            SocialUtils.hideSoftKeyboard(getActivity());
        });

        recyclerView.setHasFixedSize(true);
        // Three vertical columns of uneven height; ItemsAdapter sizes each cell from its image's
        // ratio.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        recyclerView.setLayoutManager(layoutManager);

        // Reaching the end of the grid triggers loadNextPage; performSearch resets this listener
        // so paging starts over for each query.
        scrollListener = new EndlessRecyclerOnScrollListener(layoutManager, 0, 50) {
            @Override
            public void onLoadMore(int current_page) {
                loadNextPage();
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        settingsListAdapter = new SettingsExpandableListAdapter(mContext);
        listSettings = (ExpandableListView) root.findViewById(R.id.listSettings);
        listSettings.setAdapter(settingsListAdapter);

        // The bridge is registered under the name javaCallback, the object that the script in
        // readHTML's older branch calls.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final JavaBridgeToJS bridgeToJS = new JavaBridgeToJS();
            webView.addJavascriptInterface(bridgeToJS, "javaCallback");
        }

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        webView.getSettings().setUseWideViewPort(true);
        // JavaScript must be on, because every result is read by running a script in the loaded
        // page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Loads whose URL starts with "java" are readHTML's own script in the older
                // branch, so they must not schedule yet another read.
                if ( !url.startsWith("java") ) {
                    // The half-second delay gives the page time to build its result elements
                    // before they are read.
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            readHTML();
                        }
                    }, 500);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        // The list and adapter are created before checkReady, which reads selectedItems to decide
        // whether the Ready button shows.
        items = new ArrayList<>();
        adapter = new ItemsAdapter();
        recyclerView.setAdapter(adapter);

        // Radio ids must be derived from settings before the settings list draws any child rows.
        loadSettingId();
        // Nothing is selected yet, so this leaves the Ready button hidden.
        checkReady();

        return root;
    }

    /**
     * executes the search query
     */
    private void performSearch() {
        SocialUtils.hideSoftKeyboard(getActivity());

        // Resets the endless-scroll listener so paging for the new query counts from the start.
        scrollListener.reset();

        String terms = editTextTerms.getText().toString();

        // Empty terms do nothing beyond hiding the keyboard; current results, their URL table and
        // selection stay.
        if (!TextUtils.isEmpty(terms)) {
            // Clearing the seen-URL table lets an image shown for an earlier query appear again
            // under this one.
            imageTable.clear();

            if (selectedItems == null)
                selectedItems = new ArrayList<>(10);
            else
                selectedItems.clear();

            // Old rows are dropped and the adapter told before the new page loads, so no stale
            // position is bound.
            if (items != null && items.size() > 0) {
                items.clear();
                adapter.notifyDataSetChanged();
            }

            indicatorLayout.setVisibility(View.VISIBLE);
            indicatorView.show();

            // The encoded terms fill both placeholders of Constants.IMAGE_SEARCH_URL; for "red
            // car" each becomes "red%20car".
            String encodedTerms = Uri.encode(terms);
            String queryurl = String.format(Constants.IMAGE_SEARCH_URL, encodedTerms, encodedTerms);

            // Nothing is returned here; results arrive later through onPageFinished and readHTML.
            webView.loadUrl(queryurl);

            refreshData = false;
            Analytics.sendEvent("Google Images", "Search", terms);
        }
    }

    private void loadNextPage() {
        pageCount++;

        // First step reads the page body's height; the callback receives it as the script's result
        // string.
        String heightHTML = "(function(){return document.body.offsetHeight;})();";
        webView.evaluateJavascript(heightHTML, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                Log.d(TAG, "height: " + s);
                // Scrolls the window by the full body height so the page can add results below; a
                // body of 5400 pixels gives window.scrollBy(0, 5400).
                String script2 = String.format("(function() { window.scrollBy(0, %s);})();", s);

                webView.evaluateJavascript(script2, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        Log.d(TAG, "scrolled: " );

                        // Waits a second, then scrapes the whole page again; imageTable filters
                        // out the results already shown, so only new ones are appended.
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

    private void readHTML() {
        // On KitKat and newer, evaluateJavascript hands the script's return value straight to a
        // callback.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Log.d(TAG, "Newer than JellyBean.");
            // For each element of class "iusc" the script parses its JSON "m" attribute and emits
            // the full URL, the thumbnail URL and the element's rendered size, each followed by
            // '|', as in "a.jpg|t.jpg|200x150|".
            String src = "(function(){" +
                    "var imageTags = window.document.getElementsByClassName(\"iusc\");" +
                    "var image;" +
                    "var result = \"\";" +
                    "for(var i = 0; i < imageTags.length; i++){ " +
                    "    image = imageTags[i];" +
                    "    var m = JSON.parse(image.getAttribute(\"m\"));" +
                    "    var murl = m.murl;" +
                    "    var turl = m.turl;" +
                    "    var w = image.offsetWidth;" +
                    "    var h = image.offsetHeight; " +
                    "        result += murl + \"|\" + turl + \"|\" + w + \"x\" + h + \"|\";" +
                    "}" +
                    "return result; " +
                    "})();";

            // The value arrives JSON-encoded, so the whole string is wrapped in double quotes that
            // manageResults has to strip.
            webView.evaluateJavascript(src, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String html) {
                    Log.d(TAG, html);
                    manageResults(html);
                }
            });
        } else {
            // Older releases lack evaluateJavascript, so the script is loaded as a javascript: URL
            // that passes its string to the javaCallback bridge.
            Log.d(TAG, "Older than Kitkat");
            String src = "javascript: window.javaCallback.results(" +
                    "function(){" +
                    "var imageTags = window.document.getElementsByClassName(\"rg_i\");" +
                    "var image;" +
                    "var result = \"\";" +
                    "for(var i = 0; i < imageTags.length; i++){ " +
                    "    image = imageTags[i];" +
                    "    var href = image.getAttribute(\"href\");" +
                    "    var child = image.getElementsByTagName(\"img\")[0];" +
                    "    var src = child.getAttribute(\"src\");" +
                    "    if(src == null)" +
                    "       src = child.getAttribute(\"data-src\");" +
                    "    result += href + \"|\" + src + \"|\";" +
                    "}" +
                    "return result; " +
                    "}" +
                    ";";

            // This URL starts with "java", so onPageFinished does not schedule a further read for
            // it.
            webView.loadUrl(src);
        }
    }

    /**
     * Synchronized together with onCompleted, since results can come in through both
     * evaluateJavascript and the bridge.
     */
    private synchronized void manageResults(String html) {
        try {
            // For the quoted value "\"a|b|10x20|\"" the split gives "\"a", "b", "10x20" and "\"",
            // four parts; the loop below stops before the last, which is the closing quote left
            // after the final '|'.
            String[] imgs = html.split("\\|");
            ArrayList<ImageItem> imageArray = new ArrayList<>();
            // Counts complete triples: four parts give (4 - 1) / 3 = 1.
            Log.d(TAG, "img count: " + ((imgs.length - 1) / 3));

            // entries come as triples: full url, thumbnail url, "WxH"
            for(int i = 0; i < imgs.length - 1; i+=3) {
                try {
                    String murl = URLDecoder.decode(imgs[i]);
                    String turl = URLDecoder.decode(imgs[i + 1]);
                    String[] wxh = imgs[i + 2].split("x");
                    // Only the first URL carries the opening quote from the JSON encoding;
                    // removing it keeps the table key and the download URL clean.
                    if(murl.startsWith("\"")){
                        murl = murl.replace("\"", "");
                    }

                    // The first occurrence of a full URL wins; later copies, such as those
                    // rescraped after loadNextPage, are skipped.
                    if(imageTable.containsKey(murl) == false) {
                        imageTable.put(murl, murl);
                        ImageItem item = new ImageItem();
                        item.url = murl;
                        item.src = turl;
                        // A size that is not "WxH" numbers throws here, and the inner catch drops
                        // only that entry while the loop carries on.
                        item.w = Integer.parseInt(wxh[0]);
                        item.h = Integer.parseInt(wxh[1]);
                        imageArray.add(item);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Called even with an empty list, so the spinner is hidden and the empty state can
            // show.
            onCompleted(imageArray, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A non-null spelling shows a suggestion menu before the new items are appended.
     */
    public synchronized void onCompleted(List<ImageItem> items, SpellingModel spelling) {
        if (spelling != null) {
            showSpellingPopupMenu(spelling);
        }

        // New items go after the current ones; with 12 shown and 8 new, positions 12 to 19 are
        // announced as inserted.
        int start_position = this.items.size();
        int items_count = items.size();

        this.items.addAll(items);
        Log.d(TAG, "to add items count: " + items.size());
        Log.d(TAG, "this.items count: " + this.items.size());

        adapter.notifyItemRangeInserted(start_position, items_count);

        indicatorView.hide();
        indicatorLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        emptyStateView.setVisibility(View.GONE);

        // The empty state appears only when no results exist at all, not when a later page merely
        // adds none.
        if (this.items == null || this.items.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyStateView.setVisibility(View.VISIBLE);
        }
    }

    private void showSpellingPopupMenu(SpellingModel spelling) {
        PopupMenu menu = new PopupMenu(mContext, editTextTerms);
        // Removes the file-type filter text so only the user's own words are offered and then
        // searched.
        spelling.correctedQuery = spelling.correctedQuery.replace("filetype:jpg", "").trim();
        String str = getString(R.string.did_you_mean) + " " + spelling.correctedQuery;
        SpannableString spannable = new SpannableString(str);
        // Colours the text after the first ':' in the prompt; if the prompt has no ':', indexOf
        // gives -1 and the span starts at 0, covering all of it.
        spannable.setSpan(new ForegroundColorSpan(SocialUtils.getColor(mContext, R.color.custom_red)), str.indexOf(':') + 1, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        menu.getMenu().add(spannable);
        // Choosing the suggestion puts it in the search field and reruns the search with it.
        menu.setOnMenuItemClickListener(menuItem -> {
            editTextTerms.setText(spelling.correctedQuery);
            performSearch();
            return true;
        });
        menu.show();
    }

    private void handleNext() {
        // Counts the new selection together with the images already in the project; with 2
        // selected and 3 in the project (5 < 6) it builds the more-images dialog with this
        // fragment as listener, while 6 or more go straight to the download.
        if ((selectedItems.size() + SEM.getInstance().getProject().imageList.size()) < 6) {
            SelectMoreImagesDialog dialog = new SelectMoreImagesDialog(mContext);
            dialog.setDialogClickListener(this);
        } else {
            downloadFiles(true);
        }
    }

    private void downloadFiles(boolean goToEditing) {
        // The progress dialog is set up before Runner.run is called, so it is ready for the first
        // progress update.
        initializeDownload();

        // Runner.run gets the download work and a completion step; progress from the work reaches
        // the dialog through publishProgress, which posts to the UI thread.
        Runner.run(() -> {
            // The list is rebuilt on each run, so downloadCompleted only adds files saved by this
            // one.
            pathList.clear();

            OkHttpClient client = new OkHttpClient();
            File folder = new File(SEM.getSEMFilesDir());

            if (!folder.exists()) {
                folder.mkdirs();
            }

            for (int index = 0; index < selectedItems.size(); index++) {
                // selectedItems holds positions, so each entry is looked up in items to find its
                // URLs.
                ImageItem item = items.get(selectedItems.get(index));
                String url = item.url;
                // A full URL shorter than 10 characters is treated as missing and the thumbnail
                // URL is fetched instead.
                if (item.url.length() < 10) {
                    url = item.src;
                }
                // The name comes from the current time in milliseconds plus ".jpg"; the link
                // itself does not shape it.
                String filename = generateFilename(url);

                try {
                    Request request = new Request.Builder().url(url).build();
                    Response response = client.newCall(request).execute();

                    // The first update names which file of the selection is in progress, at 0
                    // percent.
                    publishProgress(0, index + 1);

                    // An unsuccessful response writes nothing and adds no path, yet progress still
                    // reaches 100 for this file below.
                    if (response.isSuccessful()) {
                        byte[] buffer = new byte[2048];
                        long downloaded = 0;
                        int read;

                        // The first chunk is read before the loop so its first two bytes can be
                        // checked.
                        read = response.body().byteStream().read(buffer, 0, buffer.length);

                        // only JPEG data (FF D8 header) is saved
                        if (read > 0 && buffer[0] == (byte) 0xff && buffer[1] == (byte) 0xd8) {
                            FileOutputStream out = new FileOutputStream(new File(folder, filename));

                            // The chunk already in the buffer is written before the next read, so
                            // the header chunk is kept; the loop stops when read returns 0 or -1.
                            while (true) {
                                out.write(buffer, 0, read);
                                downloaded += read;

                                read = response.body().byteStream().read(buffer, 0, buffer.length);
                                if (read <= 0) {
                                    break;
                                }
                            }

                            out.close();
                            // Only files that were written in full are listed for the project.
                            pathList.add(folder.getAbsolutePath() + File.separatorChar + filename);
                        }
                    }

                    publishProgress(100, index + 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, () -> {
            // Completion step: add the saved images to the project, close the dialog, and, when
            // asked, open editing through the host.
            downloadCompleted();
            finishDownload();

            if (goToEditing) {
                Intent editingActivityIntent = new Intent(mContext, EditingActivity.class);
                editingActivityIntent.putExtra("updateEditing", " updateFrames");
                if (mListener != null) {
                    mListener.goTo(editingActivityIntent, true);
                }
            }
        });
    }

    private void downloadCompleted() {
        // With no saved files the project is left untouched.
        if (pathList.size() != 0) {
            try {
                BritelioProject project = SEM.getInstance().getProject();
                // The project is switched to PRO mode before the downloaded images are appended to
                // it.
                project.setMode(BritelioProject.Mode.PRO);

                for (String path:pathList) {
                    Bitmap bmp = BitmapFactory.decodeFile(path);
                    ImageInfo imageInfo = new ImageInfo();

                    imageInfo.sourceFileName = path;
                    imageInfo.fromCamera = false;

                    // Width over height; a 4000x3000 image gives about 1.333.
                    double ratio =  (double) bmp.getWidth() / bmp.getHeight();
                    Size maxImageSize = SEM.getImageMaxSize();

                    Log.d(TAG,"picture info r:" + ratio +" w:" + bmp.getWidth() + " h:" + bmp.getHeight());

                    // Scales only when the image has more pixels than the max size; with a
                    // 1000x1000 max, a 4000x3000 image is landscape and becomes 1000x750, while
                    // 3000x4000 has ratio 0.75 and becomes 750x1000, so both branches bound the
                    // longer side by the max size's width.
                    if ((bmp.getWidth() * bmp.getHeight()) > (maxImageSize.getWidth() * maxImageSize.getHeight())) {
                        Bitmap scaledBitmap;
                        if (bmp.getWidth() > bmp.getHeight()) {
                            scaledBitmap = Bitmap.createScaledBitmap(bmp, maxImageSize.getWidth(), (int) (maxImageSize.getWidth() / ratio), false);
                        } else {
                            scaledBitmap = Bitmap.createScaledBitmap(bmp, (int) ((double) maxImageSize.getWidth() * ratio), maxImageSize.getWidth(), false);
                        }
                        Log.d(TAG,"picture scaled w:" + scaledBitmap.getWidth() + " h:" + scaledBitmap.getHeight());
                        imageInfo.fullImage = scaledBitmap;
                    } else {
                        imageInfo.fullImage = bmp;
                    }

                    project.imageList.add(imageInfo);
                }

                // The format is worked out once, from every image in the project, and only while
                // it is still UNKNOWN.
                if (project.getFormatModality() == SEM.FormatModality.UNKNOWN) {
                    SEM.FormatModality formatModality = Utils.checkFormatImages(project.imageList);
                    project.setFormatModality(formatModality);
                }

                // Saved after the whole batch is added, so one save covers every downloaded image.
                SEM.getInstance().saveProject(project);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initializeDownload() {
        // The dialog is reused across downloads; each run resets its range, progress and message.
        if (progressDialog == null)
            progressDialog = new ProgressDialog(mContext);

        progressDialog.setMax(100);
        // The dialog cannot be dismissed by the user; finishDownload closes it when the run
        // completes.
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // A null number format hides the numeric count under the bar, since the message already
        // shows which file is being fetched.
        progressDialog.setProgressNumberFormat(null);
        progressDialog.setProgress(0);
        progressDialog.setTitle(R.string.downloading);
        progressDialog.setMessage(String.format(getString(R.string.downloading_file_dialog_message), 0, selectedItems.size()));
        progressDialog.show();
    }

    /**
     * Returns "<milliseconds>.jpg" from the clock; the link argument is ignored.
     */
    private String generateFilename(String link) {
        return String.format("%1$d.jpg", Calendar.getInstance().getTimeInMillis());
    }

    /**
     * Called from the download work; it posts to the activity's UI thread and does nothing once
     * the fragment has no activity.
     */
    private void publishProgress(int progress, int currentIndexFile) {
        Activity activity = getActivity();

        if (activity != null) {
            activity.runOnUiThread(() -> {
                // The message shows the current file number over the size of the selection, using
                // the string resource's wording.
                progressDialog.setMessage(String.format(getString(R.string.downloading_file_dialog_message), currentIndexFile, selectedItems.size()));
                progressDialog.setProgress(progress);
            });
        }
    }

    /**
     * Shows the Ready button only while at least one result is selected; it runs on creation and
     * after every tap in the grid.
     */
    private void checkReady() {
        mReadyButton.setVisibility(View.INVISIBLE);

        long count = (selectedItems == null) ? 0 : selectedItems.size();
        if (count > 0) {
            String str = (count + " " + "IMAGES");
            SpannableString spannable = new SpannableString(str);
            spannable.setSpan(
                    new ForegroundColorSpan(SocialUtils.getColor(mContext, R.color.sem_yellow)),
                    0, str.indexOf(' '), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            mReadyButton.setVisibility(View.VISIBLE);
            mReadyButton.setEnabled(true);
        }
    }

    /**
     * Closes the dialog shown by initializeDownload, which must have run first in the same
     * download.
     */
    private void finishDownload() {
        progressDialog.dismiss();
    }

    /**
     * Keeps the context for later use and requires the host to implement
     * FragmentInteractionListener, throwing otherwise.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        if (context instanceof FragmentInteractionListener) {
            mListener = (FragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        // Only the Ready button is handled here; any exception from handleNext is logged and
        // swallowed.
        switch (v.getId()) {
            case R.id.Button_Ready:
                try {
                    handleNext();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void affermative() {

    }

    /**
     * Declining the more-images prompt downloads the current selection and then opens editing.
     */
    @Override
    public void negative() {
        downloadFiles(true);
    }

    /**
     * One search result: url is the full image, src the thumbnail shown in the grid and the
     * fallback download, and w and h the rendered size that sets the cell's ratio.
     */
    public static class ImageItem {
        public String url;
        public String src;
        public String title;
        public int w;
        public int h;
    }

    /**
     * Four fixed groups, one per filter, each with a single child that holds that filter's radio
     * group.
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
            // Headers are built fresh from settings on every call, so notifyDataSetChanged after
            // saveSetting shows the new value.
            SettingModel model = null;

            switch (groupPosition) {
                case IMGSIZE: {
                    model = new SettingModel(getString(R.string.googlesetting_imgsize), settings[IMGSIZE]);
                    break;
                }

                case IMGTYPE: {
                    model = new SettingModel(getString(R.string.googlesetting_imgtype), settings[IMGTYPE]);
                    break;
                }

                case DOMINANTCOLOR: {
                    model = new SettingModel(getString(R.string.googlesetting_dominantcolor), settings[DOMINANTCOLOR]);
                    break;
                }

                case IMGTYPECOLOR: {
                    model = new SettingModel(getString(R.string.googlesetting_imgtypecolor), settings[IMGTYPECOLOR]);
                    break;
                }
            }

            return model;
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
            SettingModel model = (SettingModel) getGroup(groupPosition);

            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.googlesearch_settings_header, null);
            }

            TextView label = (TextView) convertView.findViewById(R.id.textViewHeaderLabel);
            TextView value = (TextView) convertView.findViewById(R.id.textViewHeaderValue);

            label.setText(model.label);
            // A null or empty value shows as "Any".
            value.setText(TextUtils.isEmpty(model.value) ? "Any" : model.value);

            return (convertView);
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            // Each group's child inflates its own radio layout, whose root must be the RadioGroup
            // cast below.
            if (groupPosition == IMGSIZE) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.googlesearch_settings_row_imgsize, null);
            } else if (groupPosition == IMGTYPE) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.googlesearch_settings_row_imgtype, null);
            } else if (groupPosition == DOMINANTCOLOR) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.googlesearch_settings_row_dominantcolor, null);
            } else if (groupPosition == IMGTYPECOLOR) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.googlesearch_settings_row_imgtypecolor, null);
            }

            RadioGroup radio_group = (RadioGroup) convertView;
            // The saved choice is checked before any listener is attached, so restoring it does
            // not call saveSetting.
            radio_group.check(settingsId[groupPosition]);

            radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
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

    /**
     * Label and current value for one settings group header.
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
     * Binds items into grid cells and toggles each result's selection by its position.
     */
    public class ItemsAdapter extends RecyclerView.Adapter<ItemsAdapter.ViewHolder> {
        public ItemsAdapter() {
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.image_search_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final ImageItem item = items.get(position);

            // The selection marker is reapplied on every bind, because a recycled cell may still
            // show another item's state.
            holder.selectedView.setVisibility(selectedItems.contains(position) ? View.VISIBLE : View.GONE);

            // Height over width; h 300 and w 200 give 1.5, so a 120-pixel layout width becomes a
            // 180-pixel height; float division by a zero width gives Infinity rather than
            // throwing.
            float ratio = (float)item.h / (float)item.w;
            RelativeLayout.LayoutParams lparams = (RelativeLayout.LayoutParams)holder.image.getLayoutParams();
            lparams.height = (int)((float)lparams.width * ratio);
            holder.image.setLayoutParams(lparams);
            holder.image.setRatio(ratio);

            // Loads the thumbnail with a placeholder, caching it on disk in full.
            Glide.with(mContext)
                    .load(item.src)
                    .placeholder(R.drawable.image_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .crossFade()
                    .into(holder.image);

            // The position is captured when the cell is bound and is what gets stored in
            // selectedItems.
            holder.itemView.setOnClickListener(view -> {
                if (selectedItems.contains(position)) {
                    // The Integer cast makes remove delete that value rather than the element at
                    // that index.
                    selectedItems.remove((Integer) position);
                    holder.selectedView.setVisibility(View.GONE);
                } else {
                    selectedItems.add(position);
                    holder.selectedView.setVisibility(View.VISIBLE);
                }

                // Refreshes the Ready button after each toggle.
                checkReady();
            });
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            protected HeightImageView image;
            protected View selectedView;

            public ViewHolder(View view) {
                super(view);
                image = (HeightImageView) view.findViewById(R.id.image);
                selectedView = view.findViewById(R.id.selectedView);
            }
        }
    }

    /**
     * Maps each stored filter string to its radio id, ignoring case; unknown, empty or null values
     * fall back to the group's any button, so "LARGE" picks setting_imgsize_large and "" picks
     * setting_imgsize_any.
     */
    private void loadSettingId() {
        // Allocated once, then every slot is overwritten on each call.
        if (settingsId == null)
            settingsId = new int[4];

        // Setting IMG Size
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

        // Setting IMG TYPE
        settingsId[IMGTYPE] = R.id.setting_imgtype_any;
        if ("face".equalsIgnoreCase(settings[IMGTYPE])) {
            settingsId[IMGTYPE] = R.id.setting_imgtype_face;
        } else if ("photo".equalsIgnoreCase(settings[IMGTYPE])) {
            settingsId[IMGTYPE] = R.id.setting_imgtype_photo;
        }

        // Setting IMG DOMINANTCOLOR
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

        // Setting IMG TYPECOLOR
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
     * Turns the checked radio id into its filter string, with null for any, then rebuilds
     * settingsId, persists the choices and marks the search for refresh.
     */
    private void saveSetting(int groupPosition, @IdRes int checkedId) {
        switch (checkedId) {
            case R.id.setting_dominantcolor_any: {
                settings[DOMINANTCOLOR] = null;
                break;
            }
            case R.id.setting_dominantcolor_black: {
                settings[DOMINANTCOLOR] = "black";
                break;
            }
            case R.id.setting_dominantcolor_blue: {
                settings[DOMINANTCOLOR] = "blue";
                break;
            }
            case R.id.setting_dominantcolor_brown: {
                settings[DOMINANTCOLOR] = "brown";
                break;
            }
            case R.id.setting_dominantcolor_gray: {
                settings[DOMINANTCOLOR] = "gray";
                break;
            }
            case R.id.setting_dominantcolor_green: {
                settings[DOMINANTCOLOR] = "green";
                break;
            }
            case R.id.setting_dominantcolor_pink: {
                settings[DOMINANTCOLOR] = "pink";
                break;
            }
            case R.id.setting_dominantcolor_purple: {
                settings[DOMINANTCOLOR] = "purple";
                break;
            }
            case R.id.setting_dominantcolor_teal: {
                settings[DOMINANTCOLOR] = "teal";
                break;
            }
            case R.id.setting_dominantcolor_white: {
                settings[DOMINANTCOLOR] = "white";
                break;
            }
            case R.id.setting_dominantcolor_yellow: {
                settings[DOMINANTCOLOR] = "yellow";
                break;
            }

            case R.id.setting_imgsize_any: {
                settings[IMGSIZE] = null;
                break;
            }
            case R.id.setting_imgsize_large: {
                settings[IMGSIZE] = "large";
                break;
            }
            case R.id.setting_imgsize_medium: {
                settings[IMGSIZE] = "medium";
                break;
            }
            case R.id.setting_imgsize_xlarge: {
                settings[IMGSIZE] = "xlarge";
                break;
            }
            case R.id.setting_imgsize_xxlarge: {
                settings[IMGSIZE] = "xxlarge";
                break;
            }

            case R.id.setting_imgtype_any: {
                settings[IMGTYPE] = null;
                break;
            }
            case R.id.setting_imgtype_face: {
                settings[IMGTYPE] = "face";
                break;
            }
            case R.id.setting_imgtype_photo: {
                settings[IMGTYPE] = "photo";
                break;
            }

            case R.id.setting_imgtypecolor_any: {
                settings[IMGTYPECOLOR] = null;
                break;
            }
            case R.id.setting_imgtypecolor_color: {
                settings[IMGTYPECOLOR] = "color";
                break;
            }
            case R.id.setting_imgtypecolor_gray: {
                settings[IMGTYPECOLOR] = "gray";
                break;
            }
            case R.id.setting_imgtypecolor_mono: {
                settings[IMGTYPECOLOR] = "mono";
                break;
            }
        }

        loadSettingId();

        // Nulls join as the text "null" and are then removed; settings of null, "photo", null,
        // null give "null|photo|null|null", stored as "|photo||".
        prefs.setGoogleSearchImagesSettings(TextUtils.join("|", settings).replace("null", ""));
        // The new filter takes effect when the drawer next closes.
        refreshData = true;

        // Redraws the headers so the changed group shows its new value.
        settingsListAdapter.notifyDataSetChanged();
    }

    /**
     * Exposed to page script as javaCallback; results passes the script's string on to
     * manageResults for parsing.
     */
    public class JavaBridgeToJS {
        @JavascriptInterface
        public void results(Object result) {
            Log.d(TAG, "Here is: " + result);
            manageResults((String)result);
        }
    }
}
