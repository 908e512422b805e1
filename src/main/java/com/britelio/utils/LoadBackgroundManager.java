/*
 * Prefetches data for several screens into CacheManager: each loader checks
 * SEM.isNetworkAvailable, calls SEM.apiInstance, converts the swagger models with Utils,
 * serializes the result with Gson and saves the JSON under a fixed key. Errors are printed and
 * swallowed, and saving comes last, so a failed fetch leaves that key's cached value as it was.
 * The loaders share no state and can be called in any order; only loadVideoHighlights holds the
 * SEM.apiInstance lock during its call, and only loadUserProfile skips anonymous users.
 */
package com.britelio.utils;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.britelio.SEM;
import com.britelio.social.CacheManager;
import com.britelio.social.PrefsUtils;
import com.britelio.social.client.models.BannerModel;
import com.britelio.social.client.models.TagModel;
import com.britelio.social.client.models.UserModel;
import com.britelio.social.client.models.VideoModel;
import com.britelio.social.client.responses.BannerListResponse;
import com.britelio.social.client.responses.DownloadPacksHomeResponse;
import com.britelio.social.client.responses.TagsResponse;

import io.swagger.client.ApiException;
import io.swagger.client.model.HomePackagesResponse;
import io.swagger.client.model.PackageItem;
import io.swagger.client.model.TagItem;
import io.swagger.client.model.UserProfile;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

public class LoadBackgroundManager {

    /**
     * Caches the highlight list under videopopularnow as a bare JSON array. Only the four listed
     * checked exceptions are caught, so a runtime exception from the call or the conversion
     * reaches the caller.
     */
    public static void loadVideoHighlights(Context context){
        try {
            if(SEM.isNetworkAvailable()) {
                // Holds the API instance's monitor across the fetch and the save, so this request
                // waits for any other code synchronized on the same object.
                synchronized (SEM.apiInstance) {
                    List<VideoModel> list = Utils.toVideoModelList(SEM.apiInstance.getVideoHighlights(0, 100, new PrefsUtils(context).getUserSessionId()));
                    Gson gson = new GsonBuilder().create();
                    String json = gson.toJson(list);
                    CacheManager.saveResponse(json, "videopopularnow");
                    Log.i("SEMService", "Service I'm loading VideoHighlights ");
                }
            }

        } catch (TimeoutException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ApiException e) {
            e.printStackTrace();
        }
    }
    public static void loadBritelioZonePackages(Context context){
        if(SEM.isNetworkAvailable()) {
            try {
                // Passes the session id and the device language in lower case, for example en; the
                // three lists are converted separately and stored together as one
                // DownloadPacksHomeResponse under phlayzone.
                HomePackagesResponse responseItem = SEM.apiInstance.getPackagesHome(new PrefsUtils(context).getUserSessionId(), Locale.getDefault().getLanguage().toLowerCase());
                DownloadPacksHomeResponse response = new DownloadPacksHomeResponse();
                response.categories = Utils.toCategoryModelList(responseItem.getCategories());
                response.popularPackages = Utils.toPackModelList(responseItem.getPopularPackages());
                response.lastPackages = Utils.toPackModelList(responseItem.getLastPackages());
                Gson gson = new GsonBuilder().create();
                String json = gson.toJson(response);
                CacheManager.saveResponse(json, "phlayzone");
                Log.i("SEMService", "Service I'm loading BritelioZonePackages ");
            } catch (TimeoutException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ApiException e) {
                e.printStackTrace();
            }
        }
    }
    public static void loadBanners( Context context){
        if(SEM.isNetworkAvailable()) {
            try {

                // Banners are requested for socialhome and stored wrapped in a BannerListResponse;
                // any exception, runtime ones included, is caught below.
                List<PackageItem> packageItemList = SEM.apiInstance.getBannerList(new PrefsUtils(context).getUserSessionId(), "socialhome");
                List<BannerModel> list = Utils.toBannerModelList(packageItemList);
                BannerListResponse resp = new BannerListResponse();
                resp.list=list;
                Gson gson = new GsonBuilder().create();
                String json = gson.toJson(resp);
                CacheManager.saveResponse(json, "searchactivity_banners");
                Log.i("SEMService", "Service I'm loading Banners ");
            } catch (Exception ex) {
                ex.printStackTrace();

            }
        }
    }

    public static void loadPopularTags(){
        if(SEM.isNetworkAvailable()) {
            try {
                // Needs no session or context; the tag list is wrapped in a TagsResponse before
                // saving.
                List<TagItem> tagItemList = SEM.apiInstance.getPopularTags();
                List<TagModel> list = Utils.toTagModelList(tagItemList);
                TagsResponse resp = new TagsResponse();
                resp.list = list;
                Gson gson = new GsonBuilder().create();

                String json = gson.toJson(resp);
                CacheManager.saveResponse(json, "searchactivity_tags");
                Log.i("SEMService", "Service I'm loading PopularTags ");
            } catch (Exception ex) {
                ex.printStackTrace();

            }
        }
    }

    public static void loadUserProfile(Context c) {
        PrefsUtils prefs = new PrefsUtils(c);
        // Anonymous users are skipped, so nothing is cached for them.
        if(SEM.isNetworkAvailable() && !prefs.isAnomymousUser()) {
            try {
                // The stored user id is parsed to an Integer; a non-numeric id throws
                // NumberFormatException, which the catch below swallows, leaving the cached
                // profile as it was.
                UserProfile response = SEM.apiInstance.getUserProfile(Integer.valueOf(prefs.getUserId()), prefs.getUserSessionId());
                Gson gson = new GsonBuilder().create();
                String json = gson.toJson(response);
                CacheManager.saveResponse(json, "userprofile");
                Log.i("SEMService", "Service I'm loading UserProfile ");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

}
