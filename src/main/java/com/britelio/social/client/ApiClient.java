/*
 * A lazily created singleton that builds Retrofit services with Gson conversion against
 * Constants.BASE_DOMAIN_URL. It holds one Retrofit instance and a flag recording which of two
 * adapter setups built it. createServiceApi asks for the default setup, while the pack and audio
 * APIs ask for the packs setup. Each setup is rebuilt only when the flag shows the other one was
 * built last. Both setups use the same base URL, converter and OkHttp builder with 50-second
 * timeouts.
 */
package com.britelio.social.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.britelio.Constants;
import com.britelio.social.client.api.DownloadAudioApi;
import com.britelio.social.client.api.DownloadPacksApi;
import com.britelio.social.client.api.ServiceApi;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class ApiClient {
    /**
     * The trailing Z in the pattern parses and writes the zone as a numeric offset such as +0000.
     */
    private static final Gson gson;

    static {
        gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .create();
    }

    private static ApiClient instance = null;

    private Retrofit.Builder adapterBuilder;
    private Retrofit retrofit;

    // tracks which adapter is currently built, so it is only rebuilt on a switch
    private boolean isDefaultBaseUrl;

    private OkHttpClient okClient;
    private OkHttpClient.Builder builder;

    private ApiClient() {
        createDefaultAdapter();
    }

    /**
     * The first call creates the instance, whose constructor builds the default adapter; later
     * calls return that same object.
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    private void createDefaultAdapter() {
        // The flag starts false, so the constructor's call always builds the adapter.
        if (!isDefaultBaseUrl) {
            createOkHttpClientBuilder();
            String baseUrl = Constants.BASE_DOMAIN_URL;
            adapterBuilder = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(builder.build())
                    .addConverterFactory(GsonCustomConverterFactory.create(gson));
            retrofit = adapterBuilder.build();
            isDefaultBaseUrl = true;
        }
    }

    private void createPacksAdapter() {
            // Alternating between ServiceApi and the pack or audio APIs flips the flag each time,
            // rebuilding Retrofit and its OkHttpClient on every switch.
            if (isDefaultBaseUrl) {
            createOkHttpClientBuilder();
            String baseUrl = Constants.BASE_DOMAIN_URL;
            adapterBuilder = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(builder.build())
                    .addConverterFactory(GsonCustomConverterFactory.create(gson));
            retrofit = adapterBuilder.build();
            isDefaultBaseUrl = false;
        }
    }

    private void createOkHttpClientBuilder() {

        // The builder is created and configured once; each adapter build calls builder.build(),
        // which produces a new OkHttpClient with the same timeouts.
        if (builder == null) {
            builder = new OkHttpClient.Builder();
            builder.connectTimeout(50, TimeUnit.SECONDS);
            builder.readTimeout(50, TimeUnit.SECONDS);
            builder.writeTimeout(50, TimeUnit.SECONDS);
        }
    }

    /**
     * Uses whichever Retrofit was built last, so every public factory prepares its adapter before
     * calling this.
     */
    private <S> S createService(Class<S> serviceClass) {
        return retrofit.create(serviceClass);
    }

    public ServiceApi createServiceApi() {
        createDefaultAdapter();
        return createService(ServiceApi.class);
    }

    public DownloadPacksApi createDownloadPacksApi() {
        createPacksAdapter();
        return createService(DownloadPacksApi.class);
    }

    public DownloadAudioApi createDownloadAudioApi() {
        createPacksAdapter();
        return createService(DownloadAudioApi.class);
    }


}
