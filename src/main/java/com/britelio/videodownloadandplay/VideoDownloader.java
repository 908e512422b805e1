package com.britelio.videodownloadandplay;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The videos already fetched whole, by url.
 */
public class VideoDownloader {
    public static Map<String, String> downloadCompleted = new ConcurrentHashMap<>();
}
