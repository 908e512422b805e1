/*
 * Loads audio categories with their audios from SEM.apiInstance inside a Runnable given to
 * Runner.run, and keeps that list in a static cache. getAudiosForCategory answers from this cache
 * rather than the network, so it only has data after getCategories has stored a list. searchAudios
 * skips the cache and sends a Retrofit request to the download-audio API. Every mapping step turns
 * server models into the app's CategoryItem or AudioItem, with providerType set to
 * PROVIDER_BRITELIO and ids written as decimal strings. Failures reach the listener as fails with
 * an empty message.
 */
package com.britelio.britelioAudio;

import android.content.Context;

import com.britelio.SEM;
import com.britelio.audio.AudioListener;
import com.britelio.audio.AudioProvider;
import com.britelio.audio.CategoryItem;
import com.britelio.audio.CategoryListener;
import com.britelio.social.PrefsUtils;
import com.britelio.social.client.ApiClient;
import com.britelio.social.client.api.DownloadAudioApi;
import com.britelio.social.client.models.AudioCategoryModel;
import com.britelio.social.client.models.DownloadAudioModel;
import com.britelio.social.client.requests.SearchAudioPacksRequest;
import com.britelio.social.client.responses.AudioListResponse;
import com.britelio.utils.Runner;

import io.swagger.client.model.AudioCategory;
import io.swagger.client.model.AudioItem;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BritelioAudioNewProvider implements AudioProvider {

    private PrefsUtils prefs;
    /**
     * Static, so every instance shares it: each getCategories call replaces it with the latest
     * fetch, and getAudiosForCategory reads whatever was stored last.
     */
    static List<AudioCategory> audioCategoryList;
    /**
     * Built once per provider from the ApiClient singleton; in this class only searchAudios uses
     * it.
     */
    private DownloadAudioApi api = ApiClient.getInstance().createDownloadAudioApi();

    /**
     * ctx is not stored; prefs is kept only to supply the session id sent with searches.
     */
    public BritelioAudioNewProvider(Context ctx, PrefsUtils prefs) {
        this.prefs = prefs;
    }

    @Override
    public void getCategories(final CategoryListener listener) {

        Runner.run(new Runnable() {
            @Override
            public void run() {
                try {
                    // The cache is assigned before conversion, so if conversion or
                    // listener.succeeds throws, the new list stays cached while the catch below
                    // still reports fails.
                    audioCategoryList = SEM.apiInstance.getAudioCategories();
                    List<CategoryItem> categoryItemList = convertFromAudioCategoryToCategoryItem(audioCategoryList);
                    listener.succeeds(categoryItemList);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    listener.fails("");
                }

            }
        });
    }


    /**
     * Maps server category models field by field, copying color too; an id of 7 becomes the string
     * "7".
     */
    private List<CategoryItem> convertFromAudioCategoryAudioToCategoryItem(List<AudioCategoryModel> listcategory) {
        List<CategoryItem> newlistCategory = new ArrayList<>();

        for (int i = 0; i < listcategory.size(); i++) {
            CategoryItem item = new CategoryItem();
            item.color = listcategory.get(i).color;
            item.icon = listcategory.get(i).icon;
            item.id = String.valueOf(listcategory.get(i).id);
            item.name = listcategory.get(i).name;
            item.providerType = PROVIDER_BRITELIO;

            newlistCategory.add(item);

        }
        return newlistCategory;
    }

    /**
     * Keeps the order of the generated AudioCategory list; color is not set here, so each item
     * keeps CategoryItem's own starting value for it.
     */
    private List<CategoryItem> convertFromAudioCategoryToCategoryItem(List<AudioCategory> listcategory) {
        List<CategoryItem> newlistCategory = new ArrayList<>();

        for (int i = 0; i < listcategory.size(); i++) {

            AudioCategory ac = listcategory.get(i);
            CategoryItem item = new CategoryItem();


            item.icon = ac.getIcon();
            item.id = String.valueOf(ac.getId());
            item.name = ac.getName();
            item.providerType = PROVIDER_BRITELIO;


            newlistCategory.add(item);

        }
        return newlistCategory;
    }


    @Override
    public void getAudiosForCategory(final String category, int limit, int offset, final AudioListener listener) {

        Runner.run(new Runnable() {
            @Override
            public void run() {

                // Before any getCategories call has filled the cache, the listener gets an empty
                // list rather than a failure.
                if (audioCategoryList == null)
                    listener.succeeds(new ArrayList<>());
                else {
                    for (AudioCategory ac : audioCategoryList) {

                        // category must be the decimal id string made by the mapping above, e.g.
                        // "7" matches the cached category whose id is 7, and that category's
                        // embedded audios are converted and returned.
                        if (ac.getId().intValue() == Integer.parseInt(category)) {

                            List<AudioItem> audioItems = ac.getAudios();
                            List<com.britelio.audio.AudioItem> audioItemList = convertToAudioItem(audioItems);
                            listener.succeeds(audioItemList);
                        }
                    }
                }

            }
        });
    }


    /**
     * The generated AudioItem and the app's AudioItem share a simple name, so the app type is
     * written fully qualified. Category icon and artist are left empty, and duration and size come
     * from the model's numeric values through intValue and floatValue.
     */
    private List<com.britelio.audio.AudioItem> convertToAudioItem(List<AudioItem> listaudiomodel) {
        ArrayList<com.britelio.audio.AudioItem> items = new ArrayList<>();

        for (int i = 0; i < listaudiomodel.size(); i++) {
            com.britelio.audio.AudioItem item = new com.britelio.audio.AudioItem();

            item.id = String.valueOf(listaudiomodel.get(i).getId());
            item.iconCategory = "";
            item.duration = listaudiomodel.get(i).getDuration().intValue();
            item.providerType = PROVIDER_BRITELIO;
            item.preview = listaudiomodel.get(i).getPreview();
            item.title = listaudiomodel.get(i).getName();
            item.artist = "";
            item.sizeInMb = listaudiomodel.get(i).getSize().floatValue();

            items.add(item);
        }
        return items;
    }

    /**
     * Search results come in a different model: duration arrives as text and goes through
     * convertDuration, while sizeInMb is copied unchanged.
     */
    private List<com.britelio.audio.AudioItem> convertFromDownloadAudioModelToAudioItem(List<DownloadAudioModel> listaudiomodel) {
        ArrayList<com.britelio.audio.AudioItem> items = new ArrayList<>();

        for (int i = 0; i < listaudiomodel.size(); i++) {
            com.britelio.audio.AudioItem item = new com.britelio.audio.AudioItem();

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
        // The dot is escaped because split takes a regular expression. Example: "3.25" gives
        // 3*60+25 = 205 seconds, and "3.5" gives 185, because the second part counts whole
        // seconds, not a fraction of a minute.
        String[] value = duration.split("\\.");
        int iDuration = 0;
        if (value.length == 2) {
            iDuration = Integer.valueOf(value[0]) * 60;
            iDuration += Integer.valueOf(value[1]);
        }
        return iDuration;
    }


    @Override
    public void searchAudios(String query, final AudioListener listener) {
        // The request carries the query, the fixed values "last" and 100, and the stored session
        // id. The answer comes back through Retrofit's enqueue callback.
        Call<AudioListResponse> call = api.searchAudio(new SearchAudioPacksRequest(query, "last", 100,
                prefs.getUserSessionId()));
        call.enqueue(new Callback<AudioListResponse>() {
            @Override
            public void onResponse(Call<AudioListResponse> call, Response<AudioListResponse> response) {
                // Only a successful response with a non-null list reaches succeeds; any other
                // answer is a failure.
                if (response.isSuccessful() && response.body().list != null) {
                    listener.succeeds(convertFromDownloadAudioModelToAudioItem(response.body().list));
                } else {
                    listener.fails("");
                }
            }

            @Override
            public void onFailure(Call<AudioListResponse> call, Throwable t) {
                // Transport errors such as a lost connection arrive here and get the same empty
                // message as a bad response, so listeners cannot tell the two apart.
                listener.fails("");
            }
        });
    }
}
