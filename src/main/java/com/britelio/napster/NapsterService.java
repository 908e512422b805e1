/*
 * Wraps the Retrofit TrackService so callers pass only ids, paging numbers and a callback, while
 * the API key and catalog country are added here. The constructor binds the REST adapter to
 * whatever ENDPOINT holds at that moment, so a later change to ENDPOINT affects only services
 * built afterwards. Every request method reads the default locale's country at call time and sends
 * it as the catalog, so a locale change applies from the next call.
 */
package com.britelio.napster;

import java.util.Locale;

import retrofit.Callback;
import retrofit.RestAdapter;

public class NapsterService {
    /**
     * Sent as the apikey query parameter on every request.
     */
    public String apiKey = "YOUR_NAPSTER_API_KEY";
    public String secret = "YOUR_NAPSTER_API_SECRET";
    public static final String ENDPOINT_HTTPS = "https://api.napster.com";
    public static final String ENDPOINT_HTTP = "http://api.napster.com";
    /** The music service's address; a setting may point it elsewhere. */
    public static String ENDPOINT = ENDPOINT_HTTPS;
    TrackService trackService;
    private String country;

    public NapsterService() {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(ENDPOINT)
                .build();
        trackService = restAdapter.create(TrackService.class);
        country = Locale.getDefault().getCountry();
    }

    public void getTopTracksByGenre(String genreId, int count, int offset, Callback<Tracks> callback) {

        trackService.getTopTracksByGenre(this.apiKey, genreId, count, offset, Locale.getDefault().getCountry(), callback);
    }

    public void getTracksByPlaylist(String playlistId, int count, int offset, Callback<Tracks> callback) {

        trackService.getTracksByPlayList(this.apiKey, playlistId, count, offset, Locale.getDefault().getCountry(), callback);

    }


    public void getTopTracks(int count, int offset, Callback<Tracks> callback) {
        trackService.getTopTracks(this.apiKey, count, offset, Locale.getDefault().getCountry(), callback);
    }

    public void searchTracks(String query, Callback<SearchResults> callback) {
        // Asks for the "track" type only; the caller reads the results from search.data.tracks.
        trackService.searchTracks(this.apiKey, query, "track", Locale.getDefault().getCountry(), callback);
    }


    public void getGenres(Callback<Genres> callback) {
        trackService.getGenres(this.apiKey, Locale.getDefault().getCountry(), callback);
    }

    public TrackService getTrackService() {
        return trackService;
    }
}
