/*
 * Turns catalog replies into the app's AudioItem and CategoryItem lists and hands them to the
 * listener passed with each request. Track lookups go through one NapsterService made per
 * provider, categories come from a plain OkHttp request, and outcomes reach the listener through
 * succeeds or fails. The same track-to-item mapping is repeated in four callbacks, so a change to
 * how items are built must be made in each of them.
 */
package com.britelio.napster;

import android.util.Log;

import com.napster.cedar.player.data.Track;
import com.britelio.audio.AudioItem;
import com.britelio.audio.AudioListener;
import com.britelio.audio.AudioProvider;
import com.britelio.audio.CategoryItem;
import com.britelio.audio.CategoryListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * AudioProvider that reads tracks from the remote catalog API and the playlist list from the app's
 * own domain. Every item it builds is tagged PROVIDER_NAPSTER.
 */
public class NapsterAudioProvider implements AudioProvider {

    /**
     * Tag for the debug line logged for each loaded category.
     */
    private final static String LOGTAG = "NapsterAudioProvider";
    private NapsterService napsterService;

    public NapsterAudioProvider() {
        napsterService = new NapsterService();
    }

    /**
     * Reports matching tracks as one AudioItem each, in the reply's order. It reads
     * search.data.tracks, so every level must be present in the reply, and an empty tracks list
     * gives an empty success.
     */
    @Override
    public void searchAudios(String query, final AudioListener listener) {

        napsterService.searchTracks(query, new Callback<SearchResults>() {
            @Override
            public void success(SearchResults searchResults, Response response) {

                List<Track> tracksList = searchResults.search.data.tracks;
                ArrayList<AudioItem> tracksLoaded = new ArrayList<>(tracksList.size());


                for (Track t : tracksList) {
                    AudioItem item = new AudioItem();
                    item.id = t.id;
                    // The cover URL comes from the album id: albumId "Alb.5" gives
                    // .../v2/albums/Alb.5/images/200x200.jpg, and a null album id becomes the text
                    // null inside the URL.
                    item.iconCategory = "http://direct.rhapsody.com/imageserver/v2/albums/" + t.albumId + "/images/200x200.jpg";
                    item.duration = t.playbackSeconds;
                    item.providerType = PROVIDER_NAPSTER;
                    item.preview = t.previewURL;
                    item.title = t.name;
                    item.artist = t.artistName;
                    // A fixed 45 is set for every track; nothing from the reply feeds it.
                    item.sizeInMb = 45;
                    tracksLoaded.add(item);
                }
                listener.succeeds(tracksLoaded);
            }

            @Override
            public void failure(RetrofitError error) {
                // The listener receives only the error's message text, which may be null.
                listener.fails(error.getLocalizedMessage());
            }
        });


    }

    /**
     * Builds one CategoryItem per element of the NapsterPlayList array, and each element needs
     * string id, name and icon keys. OkHttp runs both callbacks on its own background thread, so
     * the listener is called off the Android main thread.
     */
    @Override
    public void getCategories(final CategoryListener listener) {

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(com.britelio.Constants.BASE_DOMAIN_URL + "napsterPlayList.php")
                .build();


        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                listener.fails(e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {


                // Any non-2xx status is reported as "No response" without reading the body.
                if (response.isSuccessful()) {

                    // string() reads the whole body into memory and may be called only once per
                    // response.
                    String myResponse = response.body().string();
                    try {
                        // One malformed entry, or a missing id, name or icon key, throws
                        // JSONException and fails the whole request, so no partial list is
                        // delivered.
                        JSONObject json = new JSONObject(myResponse);
                        JSONArray array = json.getJSONArray("NapsterPlayList");


                        ArrayList<CategoryItem> itemsLoaded = new ArrayList<>(array.length());

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            CategoryItem item = new CategoryItem();
                            item.id = jsonObject.getString("id");
                            item.name = jsonObject.getString("name");
                            String imageUrl = jsonObject.getString("icon");
                            // For example, an empty icon with id "pp.7" yields
                            // .../imageserver/images/pp.7/240x160.jpg, and when the id is empty as
                            // well the icon is the empty string.
                            if (imageUrl != null && imageUrl.length() > 0) {
                                item.icon = imageUrl;
                            } else {
                                // Without an explicit icon, fall back to the image derived from the playlist id
                                if(item.id!=null&&item.id.length()>0)
                                    item.icon =  "http://direct.rhapsody.com/imageserver/images/"+item.id+"/240x160.jpg";
                                else
                                item.icon = "";
                            }

                            item.providerType = PROVIDER_NAPSTER;

                            Log.d(LOGTAG, item.toString());
                            itemsLoaded.add(item);
                        }

                        listener.succeeds(itemsLoaded);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.fails(e.getLocalizedMessage());
                    }
                } else
                    listener.fails("No response");

            }
        });


    }


    /**
     * Routes on the id prefix, checked in order: "pp" fetches that playlist's tracks, "g." fetches
     * that genre's top tracks, and ids matching none of the three prefixes get the overall top
     * tracks. count and offset become the limit and offset parameters, so count 20 with offset 40
     * sends limit=20 and offset=40.
     */
    @Override
    public void getAudiosForCategory(String categoryId, int count, int offset, final AudioListener listener) {


        // startsWith is case-sensitive, so an id such as "PP.1" misses every prefix and ends in
        // the top-tracks branch.
        if (categoryId.startsWith("pp")) {
            napsterService.getTracksByPlaylist(categoryId, count, offset, new Callback<Tracks>() {
                @Override
                public void success(Tracks tracks, Response response) {
                    // Items keep the order of the tracks in the reply.
                    ArrayList<AudioItem> tracksList = new ArrayList<>(tracks.tracks.size());

                    for (Track t : tracks.tracks) {
                        AudioItem item = new AudioItem();
                        item.id = t.id;
                        item.iconCategory = "http://direct.rhapsody.com/imageserver/v2/albums/" + t.albumId + "/images/200x200.jpg";
                        item.duration = t.playbackSeconds;
                        item.providerType = PROVIDER_NAPSTER;
                        item.preview = t.previewURL;
                        item.title = t.name;
                        item.artist = t.artistName;
                        item.sizeInMb = 45;
                        tracksList.add(item);
                    }
                    listener.succeeds(tracksList);
                }

                @Override
                public void failure(RetrofitError error) {
                    listener.fails(error.getLocalizedMessage());
                }
            });
        } else if (categoryId.startsWith("tag")) {

        } else if (categoryId.startsWith("g.")) {

            napsterService.getTopTracksByGenre(categoryId, count, offset, new Callback<Tracks>() {
                @Override
                public void success(Tracks tracks, Response response) {
                    ArrayList<AudioItem> tracksList = new ArrayList<>(tracks.tracks.size());

                    for (Track t : tracks.tracks) {
                        AudioItem item = new AudioItem();
                        item.id = t.id;
                        item.iconCategory = "http://direct.rhapsody.com/imageserver/v2/albums/" + t.albumId + "/images/200x200.jpg";
                        item.duration = t.playbackSeconds;
                        item.providerType = PROVIDER_NAPSTER;
                        item.preview = t.previewURL;
                        item.title = t.name;
                        item.artist = t.artistName;
                        item.sizeInMb = 45;
                        tracksList.add(item);
                    }
                    listener.succeeds(tracksList);
                }

                @Override
                public void failure(RetrofitError error) {
                    listener.fails(error.getLocalizedMessage());
                }
            });

        } else {
            // The categoryId is not sent on this path; paging still applies.
            napsterService.getTopTracks(count, offset, new Callback<Tracks>() {
                @Override
                public void success(Tracks tracks, Response response) {
                    ArrayList<AudioItem> tracksList = new ArrayList<>(tracks.tracks.size());

                    for (Track t : tracks.tracks) {
                        AudioItem item = new AudioItem();
                        item.id = t.id;
                        item.iconCategory = "http://direct.rhapsody.com/imageserver/v2/albums/" + t.albumId + "/images/200x200.jpg";
                        item.duration = t.playbackSeconds;
                        item.providerType = PROVIDER_NAPSTER;
                        item.preview = t.previewURL;
                        item.title = t.name;
                        item.artist = t.artistName;
                        item.sizeInMb = 45;
                        tracksList.add(item);
                    }
                    listener.succeeds(tracksList);
                }

                @Override
                public void failure(RetrofitError error) {
                    listener.fails(error.getLocalizedMessage());
                }
            });
        }

    }
}
