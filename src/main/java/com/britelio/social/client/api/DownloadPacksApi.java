/*
 * Retrofit interface for picture packs and banners, obtained through
 * ApiClient.createDownloadPacksApi. Almost every method posts a request object as a body
 * serialized by the client's Gson converter; packageDetail instead sends its id as a query
 * parameter. Paths are relative to the base URL, and each returns a Call that does nothing until
 * executed or enqueued.
 */
package com.britelio.social.client.api;

import com.britelio.social.client.requests.BannersRequest;
import com.britelio.social.client.requests.DownloadPackRequest;
import com.britelio.social.client.requests.IncreaseBannerClickRequest;
import com.britelio.social.client.requests.PicturePackDetailRequest;
import com.britelio.social.client.requests.PicturePacksRequest;
import com.britelio.social.client.requests.SearchPicturePacksRequest;
import com.britelio.social.client.requests.SessionIdRequest;
import com.britelio.social.client.responses.BannerListResponse;
import com.britelio.social.client.responses.BaseResponse;
import com.britelio.social.client.responses.DownloadPackResponse;
import com.britelio.social.client.responses.DownloadPacksHomeResponse;
import com.britelio.social.client.responses.PackageDetailResponse;
import com.britelio.social.client.responses.PicturePackDetailResponse;
import com.britelio.social.client.responses.PicturesPacksResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface DownloadPacksApi {

	@POST("picturePack/downloadPicturePack.php")
    Call<DownloadPackResponse> downloadPicturePath(@Body DownloadPackRequest request);

	@POST("banner/bannerToShow.php")
	Call<BannerListResponse> getBannerList(@Body BannersRequest request);

	@POST("picturePack/homeData.php")
	Call<DownloadPacksHomeResponse> homeData(@Body SessionIdRequest request);

	/**
	 * Only a BaseResponse comes back, so the caller learns success or failure but gets no updated
	 * count.
	 */
	@POST("banner/increaseBannerClick.php")
	Call<BaseResponse> increaseBannerClick(@Body IncreaseBannerClickRequest request);

	/**
	 * The only method here that takes no body: the id goes into the URL as ?id=..., and Retrofit
	 * leaves the parameter out when id is null. Its path also lacks the picturePack/ prefix.
	 */
	@POST("packageDetail.php")
	Call<PackageDetailResponse> packageDetail(@Query("id") Integer id);

	@POST("picturePack/picturePackDetail.php")
	Call<PicturePackDetailResponse> picturePackDetail(@Body PicturePackDetailRequest request);

	/**
	 * Listing and searching share PicturesPacksResponse, so one parser serves both screens.
	 */
	@POST("picturePack/picturePackList.php")
	Call<PicturesPacksResponse> picturePackList(@Body PicturePacksRequest request);

	@POST("picturePack/searchPicturePack.php")
	Call<PicturesPacksResponse> searchPicturePack(@Body SearchPicturePacksRequest request);

}
