/*
 * Checks the search and browse screens against the test server. Each test builds an activity, uses
 * the base class's filled to get a list with an expected row count, taps rows or buttons, and
 * checks which activity is started next and the extras it carries. Extras are read by their string
 * keys, so these keys must match the ones the activities put and read.
 */
package com.britelio.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.britelio.R;
import com.britelio.ServerTestBase;
import com.britelio.dialog.SignInRequiredDialog;
import com.britelio.social.activities.CategoryActivity;
import com.britelio.social.activities.CombinedSearchActivity;
import com.britelio.social.activities.SearchActivity;
import com.britelio.social.activities.TopPhlayersActivity;
import com.britelio.social.activities.UserSearchActivity;
import com.britelio.social.activities.VideoSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest extends ServerTestBase {

    @Test
    public void searchHomeLeadsToTagsPopularCategoriesAndTopPlayers() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Three tag rows are expected; the row at index 1 must carry query id 2 and the tag flag.
        RecyclerView tags = filled(search, R.id.recyclerViewTags, 3);
        row(tags, 1).performClick();
        Intent tag = next(search, VideoSearchActivity.class);
        assertEquals(2, tag.getIntExtra("_query_id_", 0));
        // The default of false means the extra must be present and true.
        assertTrue(tag.getBooleanExtra("_query_tag_", false));
        search.findViewById(R.id.buttonPopular).performClick();
        assertTrue(next(search, VideoSearchActivity.class).getBooleanExtra("_video_popular_", false));
        search.findViewById(R.id.buttonCategory).performClick();
        next(search, CategoryActivity.class);
        search.findViewById(R.id.buttonTopPhalyers).performClick();
        next(search, TopPhlayersActivity.class);
        // Loading the tags also cached them under searchactivity_tags.
        assertTrue(CacheManager.isCached("searchactivity_tags"));
    }

    @Test
    public void categoriesOpenTheirVideosAndStayOffline() throws Exception {
        CategoryActivity online = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        // The category row at index 2, of three, carries id 3.
        row(filled(online, R.id.rvCategory, 3), 2).findViewById(R.id.imageButton).performClick();
        Intent category = next(online, VideoSearchActivity.class);
        assertEquals(3, category.getIntExtra("_query_id_", 0));
        // Reading with a default of true makes the check fail unless a false tag flag was actually
        // put, which marks a category query.
        assertFalse(category.getBooleanExtra("_query_tag_", true));

        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the second screen must still fill its three categories.
        shadowOf(manager).setActiveNetworkInfo(null);
        CategoryActivity offline = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        filled(offline, R.id.rvCategory, 3);
    }

    @Test
    public void combinedSearchFindsUsersAndTagsAndAsksAnonymousFollowersToSignIn() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CombinedSearchActivity.class)
                .putExtra(CombinedSearchActivity.EXTRA_QUERY_STRING, "m");
        CombinedSearchActivity activity = Robolectric.buildActivity(CombinedSearchActivity.class, intent).setup().get();
        // maria and tom; summer and mountains; a header for each
        RecyclerView list = filled(activity, R.id.recyclerView, 6);
        // Row 1 is the first user below its header; adding while anonymous must show
        // SignInRequiredDialog once the main looper has run the fragment transaction.
        row(list, 1).findViewById(R.id.imageButtonAdd).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof SignInRequiredDialog);
        // The header's all button passes the two found users as a parcelable list.
        row(list, 0).findViewById(R.id.buttonAll).performClick();
        Intent all = next(activity, UserSearchActivity.class);
        assertEquals(2, all.getParcelableArrayListExtra("_user_list_").size());
        // Copies the extras into a new intent, so UserSearchActivity is built from exactly what
        // the search passed.
        Intent tagList = new Intent(RuntimeEnvironment.getApplication(), UserSearchActivity.class).putExtras(all);
        UserSearchActivity users = Robolectric.buildActivity(UserSearchActivity.class, tagList).setup().get();
        assertEquals(2, ((RecyclerView) users.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void videoListsByTagCategoryAndPopularity() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent byTag = new Intent(context, VideoSearchActivity.class).putExtra("_query_id_", 1).putExtra("_query_tag_", true).putExtra("_query_label_", "summer");
        // Each mode takes its query from the extras: an id with the tag flag, an id alone for a
        // category, or the popular flag, expecting 2, 2 and 6 rows.
        filled(Robolectric.buildActivity(VideoSearchActivity.class, byTag).setup().get(), R.id.recycler, 2);
        Intent byCategory = new Intent(context, VideoSearchActivity.class).putExtra("_query_id_", 2).putExtra("_query_label_", "Friends");
        filled(Robolectric.buildActivity(VideoSearchActivity.class, byCategory).setup().get(), R.id.recycler, 2);
        Intent popular = new Intent(context, VideoSearchActivity.class).putExtra("_video_popular_", true).putExtra("_query_label_", "Popular");
        filled(Robolectric.buildActivity(VideoSearchActivity.class, popular).setup().get(), R.id.recycler, 6);
    }
}
