/*
 * Stand-in for the PRDownloader library, which no registry here serves: a small working downloader
 * with only the members this app calls. See README.
 */
package com.downloader;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Starts downloads and finds them again by the id that DownloadRequest.start returns.
 */
public class PRDownloader {
    static final Map<Integer, DownloadRequest> requests = new ConcurrentHashMap<>();

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    public static void pause(int downloadId) {
        DownloadRequest request = requests.get(downloadId);
        if (request != null) {
            request.pause();
        }
    }

    public static void resume(int downloadId) {
        DownloadRequest request = requests.get(downloadId);
        if (request != null) {
            request.resume();
        }
    }

    public static void cancel(int downloadId) {
        DownloadRequest request = requests.get(downloadId);
        if (request != null) {
            request.cancel();
        }
    }
}
