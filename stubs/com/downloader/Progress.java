/*
 * Stand-in for the PRDownloader library, which no registry here serves: a small working downloader
 * with only the members this app calls. See README.
 */
package com.downloader;

public class Progress {
    public long currentBytes;
    public long totalBytes;

    public Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
