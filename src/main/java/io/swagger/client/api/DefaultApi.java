/*
 * Maps each server endpoint to a typed method. Most methods build a request object and pass it to
 * post, which sends it as JSON, parses the answer and, when a member name is given, takes that
 * member out before Gson maps it to the return type. A few endpoints go through get with query
 * parameters, and storeVideo uploads a multipart file to Constants.SERVER_URL. Every path ends in
 * execute, which runs the call synchronously on the calling thread and turns transport failures
 * and non-success statuses into ApiException.
 */
package io.swagger.client.api;

import com.britelio.Constants;
import com.britelio.social.client.requests.BannersRequest;
import com.britelio.social.client.requests.CombinedSearchRequest;
import com.britelio.social.client.requests.DownloadPackRequest;
import com.britelio.social.client.requests.LanguageRequest;
import com.britelio.social.client.requests.PicturePackDetailRequest;
import com.britelio.social.client.requests.PicturePacksRequest;
import com.britelio.social.client.requests.RegisterRequest;
import com.britelio.social.client.requests.SearchPicturePacksRequest;
import com.britelio.social.client.requests.SessionIdRequest;
import com.britelio.social.client.requests.TopPhlayersRequest;
import com.britelio.social.client.requests.UserProfileRequest;
import com.britelio.social.client.requests.VideoHighlightsRequest;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import io.swagger.client.ApiException;
import io.swagger.client.model.AudioCategory;
import io.swagger.client.model.CombinedSearchResponse;
import io.swagger.client.model.DownloadPackageResponse;
import io.swagger.client.model.HomePackagesResponse;
import io.swagger.client.model.PackageItem;
import io.swagger.client.model.SignResponse;
import io.swagger.client.model.TagItem;
import io.swagger.client.model.UserProfile;
import io.swagger.client.model.VideoCategory;
import io.swagger.client.model.VideoItem;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The API client that SEM.apiInstance holds: each call is one blocking HTTP request with a JSON
 * body, on the same paths that ServiceApi and DownloadPacksApi name, under Constants.BASE_DOMAIN_URL.
 */
public class DefaultApi {
    /**
     * Content type of every post body; storeVideo sets its own type for the file part.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private final Gson gson = new Gson();
    /**
     * One client serves all calls, so its connections are reused; connect, read and write may each
     * take up to 50 seconds before the call fails with an IOException, which execute wraps.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(50, TimeUnit.SECONDS)
            .readTimeout(50, TimeUnit.SECONDS)
            .writeTimeout(50, TimeUnit.SECONDS)
            .build();

    public List<VideoItem> getVideoHighlights(int page, int count, String sessionId) throws TimeoutException, ExecutionException, InterruptedException, ApiException {
        // The server takes a start offset, not a page number: page 2 with count 20 asks from item
        // 40. The offset is sent as text, and the list is read from the answer's video member.
        return post("videoHighlights.php", new VideoHighlightsRequest(String.valueOf(page * count), count, sessionId), "video", new TypeToken<List<VideoItem>>() {}.getType());
    }

    public List<PackageItem> getBannerList(String sessionId, String where) throws TimeoutException, ExecutionException, InterruptedException, ApiException {
        // where is passed through unchanged; the list comes from the banner member.
        return post("banner/bannerToShow.php", new BannersRequest(where, sessionId), "banner", new TypeToken<List<PackageItem>>() {}.getType());
    }

    public HomePackagesResponse getPackagesHome(String sessionId, String lang) throws TimeoutException, ExecutionException, InterruptedException, ApiException {
        // No member is named, so the whole answer object maps onto HomePackagesResponse.
        return post("picturePack/homeData.php", new SessionIdRequest(sessionId, lang), null, HomePackagesResponse.class);
    }

    public List<TagItem> getPopularTags() throws TimeoutException, ExecutionException, InterruptedException, ApiException {
        // A null body goes out as an empty JSON object, since post sends {} for null.
        return post("listTrendingTags.php", null, "trendingTags", new TypeToken<List<TagItem>>() {}.getType());
    }

    public UserProfile getUserProfile(Integer userId, String sessionId) throws TimeoutException, ExecutionException, InterruptedException, ApiException {
        // The profile is read from the user member; an answer without it throws ApiException
        // instead of returning null.
        return post("getUserProfile.php", new UserProfileRequest(sessionId, userId), "user", UserProfile.class);
    }

    public TagItem getTagDetails(Integer idTag) throws TimeoutException, ExecutionException, InterruptedException, ApiException {
        // Sent by GET with the id in the query, and the whole answer maps to TagItem; a null idTag
        // goes out as the text null through String.valueOf.
        return get(HttpUrl.get(Constants.BASE_DOMAIN_URL + "tagDetails.php").newBuilder().addQueryParameter("idTag", String.valueOf(idTag)).build(), TagItem.class);
    }

    public List<VideoItem> getVideoDetails(Integer idVideo, String sessionId) throws TimeoutException, ExecutionException, InterruptedException, ApiException {
        // The single decoded video is returned as a one-element list; if the answer is JSON null,
        // Gson gives null and the list holds that null.
        List<VideoItem> list = new ArrayList<>();
        list.add(get(HttpUrl.get(Constants.BASE_DOMAIN_URL + "videoDetails.php").newBuilder()
                .addQueryParameter("idVideo", String.valueOf(idVideo)).addQueryParameter("sessionId", sessionId).build(), VideoItem.class));
        return list;
    }

    public PackageItem getPackageDetails(String sessionId, Integer packageId, Integer numThumbs) throws TimeoutException, ExecutionException, InterruptedException, ApiException {
        return post("picturePack/picturePackDetail.php", new PicturePackDetailRequest(numThumbs, packageId, sessionId), null, PackageItem.class);
    }

    public List<PackageItem> getPackageList(String sessionId, int startFrom, int numItems, int categoryId) throws TimeoutException, ExecutionException, InterruptedException, ApiException {
        // startFrom is an item offset sent as text; the list is read from picturePack, the same
        // member searchPackages reads.
        return post("picturePack/picturePackList.php", new PicturePacksRequest(String.valueOf(startFrom), numItems, categoryId, sessionId), "picturePack", new TypeToken<List<PackageItem>>() {}.getType());
    }

    public List<PackageItem> searchPackages(String sessionId, int startFrom, int numItems, String query) throws TimeoutException, ExecutionException, InterruptedException, ApiException {
        return post("picturePack/searchPicturePack.php", new SearchPicturePacksRequest(query, String.valueOf(startFrom), numItems, sessionId), "picturePack", new TypeToken<List<PackageItem>>() {}.getType());
    }

    public DownloadPackageResponse downloadPackage(String sessionId, int id, String lang) throws TimeoutException, ExecutionException, InterruptedException, ApiException {
        return post("picturePack/downloadPicturePack.php", new DownloadPackRequest(sessionId, id, lang), null, DownloadPackageResponse.class);
    }

    public List<VideoCategory> getVideoCategories(String lang) throws TimeoutException, ExecutionException, InterruptedException, ApiException {
        // The language goes in the body; the list is read from the category member, the same name
        // getAudioCategories reads on another path.
        return post("listCategory.php", new LanguageRequest(lang), "category", new TypeToken<List<VideoCategory>>() {}.getType());
    }

    public SignResponse signUp(String email, String password, String username, String imageB64, String registrationType, String lang, String country, String installationId) throws TimeoutException, ExecutionException, InterruptedException, ApiException {
        // The request object is first turned into a JSON tree, so that three values outside its
        // constructor arguments can be added beside its own fields; post then serializes the tree
        // as it stands.
        JsonObject body = gson.toJsonTree(new RegisterRequest(email, password, username, imageB64, registrationType)).getAsJsonObject();
        body.addProperty("language", lang);
        body.addProperty("country", country);
        body.addProperty("installationId", installationId);
        return post("register.php", body, null, SignResponse.class);
    }

    public CombinedSearchResponse combinedSearch(String query, String sessionId) throws TimeoutException, ExecutionException, InterruptedException, ApiException {
        return post("search.php", new CombinedSearchRequest(query, sessionId), null, CombinedSearchResponse.class);
    }

    public List<UserProfile> getTopPhlayers() throws TimeoutException, ExecutionException, InterruptedException, ApiException {
        // The request values are fixed, so every call asks for the same list.
        return post("topPhlayers.php", new TopPhlayersRequest("views", 100, 0, null), "phlayers", new TypeToken<List<UserProfile>>() {}.getType());
    }

    public List<UserProfile> getUserFollowers(String sessionId) throws TimeoutException, ExecutionException, InterruptedException, ApiException {
        // The second argument, which carries the language in getPackagesHome, is null here.
        return post("userFollower.php", new SessionIdRequest(sessionId, null), "follower", new TypeToken<List<UserProfile>>() {}.getType());
    }

    public List<AudioCategory> getAudioCategories() throws TimeoutException, ExecutionException, InterruptedException, ApiException {
        // Session and language are both null; Gson by default leaves null fields out, so the body
        // carries neither.
        return post("audio/homeData.php", new SessionIdRequest(null, null), "category", new TypeToken<List<AudioCategory>>() {}.getType());
    }

    public VideoItem storeVideo(String sessionId, String title, int category, BigDecimal timestamp, File file) throws TimeoutException, ExecutionException, InterruptedException, ApiException {
        // This upload goes to SERVER_URL, not BASE_DOMAIN_URL, with its metadata in the query
        // string; toPlainString keeps the timestamp out of exponent notation, so 1E+3 is sent as
        // 1000.
        HttpUrl url = HttpUrl.get(Constants.SERVER_URL + "/video/store").newBuilder()
                .addQueryParameter("sessionId", sessionId).addQueryParameter("title", title)
                .addQueryParameter("category", String.valueOf(category))
                .addQueryParameter("timestamp", timestamp.toPlainString()).build();
        // The file is read from disk when the request is written and sent as the single form part
        // named file, typed video/mp4.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("video/mp4"), file)).build();
        // Unlike the post calls, the answer is decoded whole, without picking a member.
        return gson.fromJson(execute(new Request.Builder().url(url).post(body).build()), VideoItem.class);
    }

    private <T> T post(String path, Object body, String member, Type type) throws ApiException {
        // A null body is sent as {} rather than as the text null that Gson would produce.
        String json = body == null ? "{}" : gson.toJson(body);
        Request request = new Request.Builder().url(Constants.BASE_DOMAIN_URL + path)
                .post(RequestBody.create(JSON, json)).build();
        // Text that is not JSON makes Gson throw its unchecked JsonSyntaxException rather than
        // ApiException. An empty answer parses to JSON null, so a call that names a member then
        // throws ApiException.
        JsonElement answer = JsonParser.parseString(execute(request));
        if (member != null) {
            // An answer that is an array or a plain value counts as lacking the member.
            answer = answer.isJsonObject() ? answer.getAsJsonObject().get(member) : null;
            // A member present as JSON null is treated like a missing one, so the caller gets
            // ApiException rather than a null result.
            if (answer == null || answer.isJsonNull()) {
                throw new ApiException("no " + member + " in the answer of " + path);
            }
        }
        // Taking a Type lets this one method serve both Class and TypeToken targets; the result's
        // conversion to T is unchecked.
        return gson.fromJson(answer, type);
    }

    private <T> T get(HttpUrl url, Class<T> type) throws ApiException {
        return gson.fromJson(execute(new Request.Builder().url(url).get().build()), type);
    }

    /**
     * Every request passes through here; try-with-resources closes the response, and with it the
     * connection, on both outcomes.
     */
    private String execute(Request request) throws ApiException {
        try (Response response = client.newCall(request).execute()) {
            // The body is read before the status check so that an error answer's text becomes the
            // exception message; a missing body reads as empty.
            String text = response.body() == null ? "" : response.body().string();
            if (!response.isSuccessful()) {
                // The HTTP status goes into the exception's code, while transport failures below
                // keep code 0, so callers can tell the two apart.
                throw new ApiException(response.code(), text);
            }
            return text;
        } catch (IOException e) {
            throw new ApiException(e);
        }
    }
}
