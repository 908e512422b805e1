/*
 * Drives the image web search, both in GoogleImagesActivity and in the page that
 * CameraBaseActivity opens at index 2, against the server from ServerTestBase. The WebView runs no
 * script, so searchAndReadResults checks the URL and the injected script, fetches the page itself
 * and hands the app's evaluateJavascript callback the string its script would return.
 * selectAllAndDownload then picks every result and presses Ready. The download tests count the
 * JPEGs that reach the shared project before the editor opens. The settings test picks options in
 * the drawer, expects closing the drawer to search again and reads the same choices back in a new
 * search screen.
 */
package com.britelio.pictures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.britelio.R;
import com.britelio.SEM;
import com.britelio.ServerTestBase;
import com.britelio.camera.views.CameraBaseActivity;
import com.britelio.editing.EditingActivity;
import com.britelio.searchengine.googleimages.ui.GoogleImagesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class WebSearchTest extends ServerTestBase {

    /**
     * Robolectric's WebView runs no script: the test plays its script engine, reading the page
     * that the stand-in server sent as the app's script reads it ("full|thumbnail|WxH|" a result).
     */
    static String searchAndReadResults(Activity host, String terms) throws Exception {
        ((EditText) host.findViewById(R.id.editTextTerms)).setText(terms);
        host.findViewById(R.id.buttonSearch).performClick();
        WebView web = host.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(web);
        // The WebView records the URL it was asked to load; no page is actually rendered.
        String url = shadow.getLastLoadedUrl();
        String encoded = Uri.encode(terms);
        // Both q and pq carry the encoded terms, e.g. "zzqx nothing" becomes zzqx%20nothing in
        // each.
        assertEquals(server.url() + "/images/search?q=" + encoded + "&pq=" + encoded, url);
        // Nothing calls the client's onPageFinished on its own here, so the test calls it; the app
        // is expected to answer by evaluating its result-reading script.
        shadow.getWebViewClient().onPageFinished(web, url);
        waitFor(() -> shadow.getLastEvaluatedJavascriptCallback() != null);
        // The script must look for the same iusc marker that the pattern below reads.
        assertTrue(shadow.getLastEvaluatedJavascript().contains("iusc"));
        String page;
        // Fetches the same URL from the server to get the HTML the script would have read.
        try (InputStream in = new URL(url).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The result is wrapped in quotes because evaluateJavascript hands back a string value in
        // its JSON form.
        StringBuilder result = new StringBuilder("\"");
        // Group 1 is the full image URL and group 2 the thumbnail URL; neither may contain a
        // double quote.
        Matcher m = Pattern.compile("class=\"iusc\" m='\\{\"murl\":\"([^\"]+)\",\"turl\":\"([^\"]+)\"\\}'").matcher(page);
        while (m.find()) {
            // Each match adds "full|thumb|320x180|" with a fixed size, so two results give
            // "f1|t1|320x180|f2|t2|320x180|" inside the quotes.
            result.append(m.group(1)).append('|').append(m.group(2)).append("|320x180|");
        }
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue(result.append('"').toString());
        // Returned still quoted, so a caller can replay it into the callback unchanged.
        return result.toString();
    }

    /** Selects every one of the results, the PNG included, and presses Ready. */
    static void selectAllAndDownload(Activity host, int results) throws Exception {
        RecyclerView grid = host.findViewById(R.id.recyclerView);
        // The adapter is read without a null check, so it must already be set when this is called.
        waitFor(() -> grid.getAdapter().getItemCount() == results);
        // Laid out at 480x8000 so that every result row has a bound view holder to click.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 8000);
        for (int i = 0; i < results; i++) {
            grid.findViewHolderForAdapterPosition(i).itemView.performClick();
        }
        host.findViewById(R.id.Button_Ready).performClick();
    }

    @Test
    public void searchedPicturesAreDownloadedIntoTheProject() throws Exception {
        SEM.getInstance().createNewProject();
        GoogleImagesActivity activity = Robolectric.buildActivity(GoogleImagesActivity.class).setup().get();
        searchAndReadResults(activity, "zzqx nothing");
        // Runs the posted main-thread work, so the empty result has reached the adapter before the
        // count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        // nine pictures of the beach, one of them a PNG
        String beach = searchAndReadResults(activity, "beach");
        // an empty search keeps them, and the page read again adds no twins
        ((EditText) activity.findViewById(R.id.editTextTerms)).setText("");
        activity.findViewById(R.id.buttonSearch).performClick();
        // The same nine results are delivered a second time; the count of nine below shows that
        // none were added twice.
        shadowOf((WebView) activity.findViewById(R.id.webView)).getLastEvaluatedJavascriptCallback().onReceiveValue(beach);
        selectAllAndDownload(activity, 9);
        // The editor starts only after the downloads, so its start is waited for.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(EditingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // the PNG is left out: JPEG only
        assertEquals(8, SEM.getInstance().getProject().imageList.size());
    }

    private static CameraBaseActivity hubWebPage() throws Exception {
        // Index 2 is the hub's search page; its views appear after setup, hence the wait.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraBaseActivity.class).putExtra("start_fragment_at", 2);
        CameraBaseActivity hub = Robolectric.buildActivity(CameraBaseActivity.class, intent).setup().get();
        waitFor(() -> hub.findViewById(R.id.editTextTerms) != null);
        return hub;
    }

    @Test
    public void theCameraHubsSearchPageDoesTheSame() throws Exception {
        SEM.getInstance().createNewProject();
        CameraBaseActivity hub = hubWebPage();
        // eight pictures of sunsets, one of them a PNG
        searchAndReadResults(hub, "sunset");
        // Eight results, of which seven are JPEGs.
        selectAllAndDownload(hub, 8);
        waitFor(() -> shadowOf(hub).peekNextStartedActivity() != null);
        assertEquals(EditingActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        assertEquals(7, SEM.getInstance().getProject().imageList.size());
    }

    /** Lays the list out again in its place, so that its rows follow the adapter. */
    private static void layOut(View view) {
        // Measures at the view's current size and lays it out in its current bounds, which assumes
        // the list has already been laid out once.
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    /** The value that the settings list shows in the group's header. */
    private static String shown(ExpandableListView list, int group) {
        // Selecting the group scrolls its header into the attached children.
        list.setSelectedGroup(group);
        layOut(list);
        // getChildAt indexes attached rows only, so the flat position is offset by the first
        // visible one: flat position 3 with first visible 1 is child 2.
        View header = list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)) - list.getFirstVisiblePosition());
        return ((TextView) header.findViewById(R.id.textViewHeaderValue)).getText().toString();
    }

    private static void pick(ExpandableListView list, int group, int option) {
        // Expanded and laid out so that the option rows exist before one is found by id and
        // clicked.
        list.expandGroup(group);
        list.setSelectedGroup(group);
        layOut(list);
        list.findViewById(option).performClick();
        // Collapsed again so the list is back to headers only for the next pick or read.
        list.collapseGroup(group);
    }

    @Test
    public void searchSettingsArePickedInTheDrawerKeptAndSearchedWith() throws Exception {
        SEM.getInstance().createNewProject();
        CameraBaseActivity hub = hubWebPage();
        View page = hub.findViewById(R.id.drawerLayout);
        searchAndReadResults(hub, "beach");
        RecyclerView grid = page.findViewById(R.id.recyclerView);
        // Nine beach results must show before the settings change, so that the later empty grid
        // comes from the new search.
        waitFor(() -> grid.getAdapter().getItemCount() == 9);
        DrawerLayout drawer = (DrawerLayout) page;
        // The settings button opens the drawer, and the same button closes it below.
        hub.findViewById(R.id.imageButtonSettings).performClick();
        // the drawer slides as its frames are drawn
        waitFor(() -> {
            // Advances the drawer's slide one step on each poll until it reports open.
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START);
        });
        ExpandableListView list = page.findViewById(R.id.listSettings);
        // Group 0 shows Any before a size is picked.
        assertEquals("Any", shown(list, 0));
        pick(list, 0, R.id.setting_imgsize_large);
        pick(list, 3, R.id.setting_imgtypecolor_gray);
        assertEquals("large", shown(list, 0));
        assertEquals("gray", shown(list, 3));
        // closing the drawer searches again
        hub.findViewById(R.id.imageButtonSettings).performClick();
        waitFor(() -> {
            drawer.computeScroll();
            return !drawer.isDrawerOpen(GravityCompat.START);
        });
        // No results are fed to the new search, so it is left with an empty grid and a visible
        // indicator.
        waitFor(() -> grid.getAdapter().getItemCount() == 0 && page.findViewById(R.id.indicatorLayout).getVisibility() == View.VISIBLE);
        // kept for the next time, in the search screen too
        ExpandableListView again = Robolectric.buildActivity(GoogleImagesActivity.class).setup().get().findViewById(R.id.listSettings);
        assertEquals("large", shown(again, 0));
        assertEquals("gray", shown(again, 3));
    }
}
