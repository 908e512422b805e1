/*
 * Retrofit interface for the main social endpoints, covering videos, comments, likes, shares,
 * views, categories, tags, users, followers and account actions. It is obtained through
 * ApiClient.createServiceApi. Most methods POST a request object as a Gson-serialized body.
 * likeVideo and logout instead send form fields, and tagDetails and videoDetails are GETs with a
 * query parameter that return a model directly rather than a response wrapper. Each Call runs only
 * when executed or enqueued.
 */
package com.britelio.social.client.api;

import com.britelio.social.client.models.TagModel;
import com.britelio.social.client.models.VideoModel;
import com.britelio.social.client.requests.CombinedSearchRequest;
import com.britelio.social.client.requests.CommentVideoRequest;
import com.britelio.social.client.requests.DeleteVideoRequest;
import com.britelio.social.client.requests.EmailRequest;
import com.britelio.social.client.requests.IdVideoRequest;
import com.britelio.social.client.requests.LanguageRequest;
import com.britelio.social.client.requests.LoginRequest;
import com.britelio.social.client.requests.RegisterRequest;
import com.britelio.social.client.requests.ReportAbuseRequest;
import com.britelio.social.client.requests.SearchVideoRequest;
import com.britelio.social.client.requests.SessionIdRequest;
import com.britelio.social.client.requests.TopPhlayersRequest;
import com.britelio.social.client.requests.UpdateUserProfileRequest;
import com.britelio.social.client.requests.UserFollowRequest;
import com.britelio.social.client.requests.UserProfileRequest;
import com.britelio.social.client.requests.UserVideoRequest;
import com.britelio.social.client.requests.VideoByCategoryRequest;
import com.britelio.social.client.requests.VideoByTagRequest;
import com.britelio.social.client.requests.VideoHighlightsRequest;
import com.britelio.social.client.requests.VideoPopularRequest;
import com.britelio.social.client.responses.BaseResponse;
import com.britelio.social.client.responses.BaseResponseError;
import com.britelio.social.client.responses.CategoriesResponse;
import com.britelio.social.client.responses.CombinedSearchResponse;
import com.britelio.social.client.responses.CommentsResponse;
import com.britelio.social.client.responses.FollowersResponse;
import com.britelio.social.client.responses.TagsResponse;
import com.britelio.social.client.responses.TopPhlayersResponse;
import com.britelio.social.client.responses.UserProfileResponse;
import com.britelio.social.client.responses.VideoLikesResponse;
import com.britelio.social.client.responses.VideoSharesResponse;
import com.britelio.social.client.responses.VideoViewsResponse;
import com.britelio.social.client.responses.VideosResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ServiceApi {

    @POST("commentVideo.php")
    Call<BaseResponse> commentVideo(@Body CommentVideoRequest request);

    /**
     * Unlike the other write actions it returns BaseResponseError, so callers must parse a
     * different response type here.
     */
    @POST("deleteVideo.php")
    Call<BaseResponseError> deleteVideo(@Body DeleteVideoRequest request);

    @POST("getUserProfile.php")
    Call<UserProfileResponse> getUserProfile(@Body UserProfileRequest request);

    @POST("videoComment.php")
    Call<CommentsResponse> getVideoComments(@Body IdVideoRequest request);

    @POST("increaseVideoShares.php")
    Call<VideoSharesResponse> increaseVideoShares(@Body IdVideoRequest request);

    @POST("increaseVideoView.php")
    Call<VideoViewsResponse> increaseVideoViews(@Body IdVideoRequest request);

    @FormUrlEncoded
    @POST("likeVideo.php")
    Call<VideoLikesResponse> likeVideo(@Field("sessionId") String sessionId,
            @Field("idVideo") int idVideo, @Field("action") String action);

    /**
     * The request carries a language, so the category list returned can differ by language.
     */
    @POST("listCategory.php")
    Call<CategoriesResponse> listCategory(@Body LanguageRequest request);

    /**
     * Takes no arguments, so the POST is sent without a request object.
     */
    @POST("listTrendingTags.php")
    Call<TagsResponse> listTrandingTags();

    @POST("login.php")
    Call<BaseResponse> login(@Body LoginRequest request);

    /**
     * The form field is named "SessionId" with a capital S, while likeVideo sends "sessionId"; the
     * names are passed exactly as written.
     */
    @FormUrlEncoded
    @POST("logout.php")
    Call<BaseResponse> logout(@Field("SessionId") String sessionId);

    @POST("register.php")
    Call<BaseResponse> register(@Body RegisterRequest request);

    @POST("reportAbuse.php")
    Call<BaseResponse> reportAbuse(@Body ReportAbuseRequest request);

    @POST("resetUserPassword.php")
    Call<BaseResponse> resetPassword(@Body EmailRequest request);

    /**
     * A single call returns a combined result, unlike searchVideo, which returns only videos.
     */
    @POST("search.php")
    Call<CombinedSearchResponse> search(@Body CombinedSearchRequest request);

    @POST("searchVideo.php")
    Call<VideosResponse> searchVideo(@Body SearchVideoRequest request);

    /**
     * A GET that puts idTag in the query string, leaving it out when null, and parses the reply
     * straight into a TagModel.
     */
    @GET("tagDetails.php")
    Call<TagModel> tagDetails(@Query("idTag") Integer idTag);

    @POST("topPhlayers.php")
    Call<TopPhlayersResponse> topPhlayers(@Body TopPhlayersRequest request);

    @POST("updateProfile.php")
    Call<BaseResponse> updateUserProfile(@Body UpdateUserProfileRequest request);

    @POST("followUser.php")
    Call<BaseResponse> userFollow(@Body UserFollowRequest request);

    /**
     * Only a session id is sent, so the followers returned are selected from that session.
     */
    @POST("userFollower.php")
    Call<FollowersResponse> userFollower(@Body SessionIdRequest request);

    @POST("userVideo.php")
    Call<VideosResponse> userVideo(@Body UserVideoRequest request);

    /**
     * videoByCategory, videoByTag, userVideo, searchVideo, videoHighlights and videoPopularNow all
     * return VideosResponse, so one list type serves every video feed.
     */
    @POST("videoCategory.php")
    Call<VideosResponse> videoByCategory(@Body VideoByCategoryRequest request);

    @POST("videoByTag.php")
    Call<VideosResponse> videoByTag(@Body VideoByTagRequest request);

    /**
     * Like tagDetails, a GET with the id in the query string, returning a bare VideoModel rather
     * than a response wrapper.
     */
    @GET("videoDetails.php")
    Call<VideoModel> videoDetails(@Query("idVideo") Integer idVideo);

    @POST("videoHighlights.php")
    Call<VideosResponse> videoHighlights(@Body VideoHighlightsRequest request);

    @POST("videoPopularNow.php")
    Call<VideosResponse> videoPopularNow(@Body VideoPopularRequest request);

}
