/*
 * Holds app-wide constants: server endpoints, an image search format, intent extra keys, an action
 * name, the camera base size and the choose-modality codes. The API endpoints are built from
 * BASE_DOMAIN_URL when the class loads, so assigning BASE_DOMAIN_URL later does not change them.
 */
package com.britelio;

public final class Constants {
    public static String SERVER_URL = "http://server.example";
    public static String BASE_DOMAIN_URL = "http://api.example/api/v3/";
    /**
     * The web picture search: a format whose two %s both take the encoded terms.
     */
    public static String IMAGE_SEARCH_URL = "https://www.bing.com/images/search?q=%s&scope=images&qs=n&form=QBIR&sp=-1&pq=%s&sc=12-7&qft=+filterui:imagesize-wallpaper&FORM=IRFLTR";
    /**
     * Joined once at class load from the base domain and a script name.
     */
    public static String NEW_VIDEO_API_URL = Constants.BASE_DOMAIN_URL + "newVideo.php";
    public static String SEND_VIDEO_API_URL = Constants.BASE_DOMAIN_URL + "uploadVideo.php";
    public static String STORE_VIDEO_API_URL = Constants.BASE_DOMAIN_URL + "storeVideo2.php";
    public static String SEND_MP4VIDEO_API_URL = Constants.BASE_DOMAIN_URL + "uploadMp4.php";
    public static final String EXTRA_RETURN_ACTIVITY_CLASS_NAME = "__return_activity__";
    public static final String EXTRA_NETWORK_STATE_CHANGE = "_network_state_change_";
    public static final String ACTION_GENERAL_INTENT = "intent-event";
    public static String ANONYM_SESSION_ID = "ANONYM_SESSION_ID_PLACEHOLDER";
    public static final int WIDTH_CAMERA_BASE = 1920;
    public static final int HEIGHT_CAMERA_BASE = 1080;

    /**
     * Three distinct codes, 0, 1 and 2, for the choose-modality setting.
     */
    public static final int CHOOSE_MODALITY_NONE = 0;
    public static final int CHOOSE_MODALITY_AUTO = 1;
    public static final int CHOOSE_MODALITY_MANUAL = 2;
}
