/*
 * Retrofit interface for the audio endpoints, resolved against ApiClient's base URL and obtained
 * through createDownloadAudioApi. Each method is a POST whose request object is serialized as the
 * body by the client's Gson converter. Calls run only when executed or enqueued. audioList and
 * searchAudio share a response type, and downloadAudio shares DownloadPackResponse with the
 * picture pack download.
 */
package com.britelio.social.client.api;

import com.britelio.social.client.requests.AudiosRequest;
import com.britelio.social.client.requests.DownloadPackRequest;
import com.britelio.social.client.requests.SearchAudioPacksRequest;
import com.britelio.social.client.requests.SessionIdRequest;
import com.britelio.social.client.responses.AudioListResponse;
import com.britelio.social.client.responses.DownloadAudioHomeResponse;
import com.britelio.social.client.responses.DownloadPackResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface DownloadAudioApi {

    @POST("audio/audioList.php")
    Call<AudioListResponse> audioList(@Body AudiosRequest request);

    @POST("audio/downloadAudio.php")
    Call<DownloadPackResponse> downloadAudio(@Body DownloadPackRequest request);

    @POST("audio/homeData.php")
    Call<DownloadAudioHomeResponse> homeData(@Body SessionIdRequest request);

    @POST("audio/searchAudio.php")
    Call<AudioListResponse> searchAudio(@Body SearchAudioPacksRequest request);

}
