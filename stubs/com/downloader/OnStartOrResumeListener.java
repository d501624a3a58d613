/*
 * Stand-in for the PRDownloader library, which no registry here serves: a small working downloader
 * with only the members this app calls. See README.
 */
package com.downloader;

public interface OnStartOrResumeListener {
    void onStartOrResume();
}
