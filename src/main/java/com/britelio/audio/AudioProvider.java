/*
 * Contract for an audio source: list categories, page through one category's audios, and search,
 * with results delivered through listeners.
 */
package com.britelio.audio;

public interface AudioProvider {

    public final static int PROVIDER_BRITELIO = 1;
    public final static int PROVIDER_NAPSTER = 2;

    void getCategories(CategoryListener listener);

    void getAudiosForCategory(String categoryId, int page, int limit, AudioListener listener);
    void searchAudios(String query, AudioListener listener);

}
