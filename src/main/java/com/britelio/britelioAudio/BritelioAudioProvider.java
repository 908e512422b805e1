/*
 * Serves audio categories, category audio lists and search results straight from the
 * download-audio API through Retrofit, with no cache shared between calls. Each method builds a
 * request that includes the session id from prefs and enqueues it. The callback then maps the
 * response models into CategoryItem or AudioItem and calls succeeds. A non-success status, a null
 * list or a transport error instead calls fails with an empty message. Category ids go out as
 * decimal strings and come back into getAudiosForCategory, which parses them again as integers.
 */
package com.britelio.britelioAudio;

import android.content.Context;

import com.britelio.audio.AudioItem;
import com.britelio.audio.AudioListener;
import com.britelio.audio.AudioProvider;
import com.britelio.audio.CategoryItem;
import com.britelio.audio.CategoryListener;
import com.britelio.social.PrefsUtils;
import com.britelio.social.client.ApiClient;
import com.britelio.social.client.api.DownloadAudioApi;
import com.britelio.social.client.models.AudioCategoryModel;
import com.britelio.social.client.models.DownloadAudioModel;
import com.britelio.social.client.requests.AudiosRequest;
import com.britelio.social.client.requests.SearchAudioPacksRequest;
import com.britelio.social.client.requests.SessionIdRequest;
import com.britelio.social.client.responses.AudioListResponse;
import com.britelio.social.client.responses.DownloadAudioHomeResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BritelioAudioProvider implements AudioProvider {

    private PrefsUtils prefs;
    /**
     * Built once per provider from the ApiClient singleton and shared by all three requests.
     */
    private DownloadAudioApi api = ApiClient.getInstance().createDownloadAudioApi();

    /**
     * ctx is not kept; prefs supplies the session id that every request carries.
     */
    public BritelioAudioProvider(Context ctx, PrefsUtils prefs) {
        this.prefs = prefs;
    }

    @Override
    public void getCategories(final CategoryListener listener) {
        // Besides the session id, the home request sends the default locale's language code in
        // lower case, e.g. "en" for an English locale.
        Call<DownloadAudioHomeResponse> call = api.homeData(new SessionIdRequest(prefs.getUserSessionId(),
                Locale.getDefault().getLanguage().toLowerCase()));
        call.enqueue(new Callback<DownloadAudioHomeResponse>() {
            @Override
            public void onResponse(Call<DownloadAudioHomeResponse> call, Response<DownloadAudioHomeResponse> response) {
                // Only a successful response with non-null categories reaches succeeds; any other
                // answer is a failure.
                if (response.isSuccessful() && response.body().categories != null) {
                    listener.succeeds(convertFromAudioCategoryAudioToCategoryItem(response.body().categories));
                } else {
                    listener.fails("");
                }
            }

            @Override
            public void onFailure(Call<DownloadAudioHomeResponse> call, Throwable t) {
                listener.fails("");
            }
        });
    }


    /**
     * Unlike the swagger mapping, color is copied. providerType is always PROVIDER_BRITELIO.
     */
    private List<CategoryItem> convertFromAudioCategoryAudioToCategoryItem(List<AudioCategoryModel> listcategory) {
        List<CategoryItem> newlistCategory = new ArrayList<>();

        for (int i = 0; i < listcategory.size(); i++) {
            CategoryItem item = new CategoryItem();
            item.color = listcategory.get(i).color;
            item.icon = listcategory.get(i).icon;
            // The numeric id becomes its decimal string. getAudiosForCategory turns it back with
            // Integer.valueOf, so both sides must keep the same format.
            item.id = String.valueOf(listcategory.get(i).id);
            item.name = listcategory.get(i).name;
            item.providerType = PROVIDER_BRITELIO;
            newlistCategory.add(item);

        }
        return newlistCategory;
    }

    @Override
    public void getAudiosForCategory(String category, int limit, int offset, final AudioListener listener) {
        // Each category request goes to the server. category must parse as an integer, or
        // Integer.valueOf throws NumberFormatException before any call is made.
        Call<AudioListResponse> call = api.audioList(new AudiosRequest("last", 100,
                Integer.valueOf(category), prefs.getUserSessionId()));
        call.enqueue(new Callback<AudioListResponse>() {
            @Override
            public void onResponse(Call<AudioListResponse> call, Response<AudioListResponse> response) {
                // An unsuccessful status or a null list is a failure.
                if (response.isSuccessful() && response.body().list != null) {
                    listener.succeeds(convertFromDownloadAudioModelToAudioItem(response.body().list));
                } else {
                    listener.fails("");
                }
            }

            @Override
            public void onFailure(Call<AudioListResponse> call, Throwable t) {
                // Transport errors get the same empty message as a bad response, so listeners
                // cannot tell the two apart.
                listener.fails("");
            }
        });
    }

    /**
     * Both category lists and search results use this mapping: icon and artist are left empty,
     * duration is parsed from text, and sizeInMb is copied.
     */
    private List<AudioItem> convertFromDownloadAudioModelToAudioItem(List<DownloadAudioModel> listaudiomodel) {
        ArrayList<AudioItem> items = new ArrayList<>();

        for (int i = 0; i < listaudiomodel.size(); i++) {
            AudioItem item = new AudioItem();
            item.id = String.valueOf(listaudiomodel.get(i).id);
            item.iconCategory = "";
            item.duration = convertDuration(listaudiomodel.get(i).duration);
            item.providerType = PROVIDER_BRITELIO;
            item.preview = listaudiomodel.get(i).preview;
            item.title = listaudiomodel.get(i).title;
            item.artist = "";
            item.sizeInMb = listaudiomodel.get(i).sizeInMb;
            items.add(item);
        }
        return items;
    }

    //duration format is "minutes.seconds"; anything else yields 0
    private int convertDuration(String duration) {
        // The dot is escaped because split takes a regex. Example: "12.05" gives 12*60+5 = 725
        // seconds, while "12" splits into one part and yields 0.
        String[] value = duration.split("\\.");
        int iDuration = 0;
        if (value.length ==2) {
            iDuration = Integer.valueOf(value[0]) * 60;
            iDuration += Integer.valueOf(value[1]);
        }
        return iDuration;
    }


    @Override
    public void searchAudios(String query, final AudioListener listener) {
        // The request has the same shape as the category list, but with the search query in place
        // of a category id; results go through the same conversion.
        Call<AudioListResponse> call = api.searchAudio(new SearchAudioPacksRequest(query, "last", 100,
                prefs.getUserSessionId()));
        call.enqueue(new Callback<AudioListResponse>() {
            @Override
            public void onResponse(Call<AudioListResponse> call, Response<AudioListResponse> response) {
                // As with the other calls, a non-success status or a null list is a failure.
                if(response.isSuccessful() && response.body().list != null) {
                    listener.succeeds(convertFromDownloadAudioModelToAudioItem(response.body().list));
                } else {
                    listener.fails("");
                }
            }

            @Override
            public void onFailure(Call<AudioListResponse> call, Throwable t) {
                listener.fails("");
            }
        });
    }
}
