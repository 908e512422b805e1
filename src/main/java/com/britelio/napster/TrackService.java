/*
 * Retrofit 1 interface in which each void method issues an asynchronous GET and delivers the
 * parsed body to its Callback. @Path values fill the braces in the path and @Query values are
 * added as parameters, so getTopTracks(key, 20, 40, "US", cb) requests /v2.0/tracks/top with
 * apikey=key, limit=20, offset=40 and catalog=US. Search and the per-genre and per-playlist calls
 * use v2.2 paths, while top tracks and genres use v2.0 paths.
 */
package com.britelio.napster;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public interface TrackService {

    @GET("/v2.2/search")
    void searchTracks(@Query("apikey") String apiKey, @Query("query") String query, @Query("type") String type, @Query("catalog") String catalog, Callback<SearchResults> callback);

    @GET("/v2.2/genres/{genre}/tracks/top")
    void getTopTracksByGenre(@Query("apikey") String apiKey, @Path("genre") String genreId, @Query("limit") int count, @Query("offset") int offset, @Query("catalog") String catalog, Callback<Tracks> callback);

    @GET("/v2.2/playlists/{playlist}/tracks")
    void getTracksByPlayList(@Query("apikey") String apiKey, @Path("playlist") String playlistId, @Query("limit") int count, @Query("offset") int offset, @Query("catalog") String catalog, Callback<Tracks> callback);

    @GET("/v2.0/tracks/top")
    void getTopTracks(@Query("apikey") String apiKey, @Query("limit") int count, @Query("offset") int offset, @Query("catalog") String catalog, Callback<Tracks> callback);

    @GET("/v2.0/genres")
    void getGenres(@Query("apikey") String apiKey, @Query("catalog") String catalog, Callback<Genres> callback);
}
