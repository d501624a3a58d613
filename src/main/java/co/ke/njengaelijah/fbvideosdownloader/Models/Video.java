package co.ke.njengaelijah.fbvideosdownloader.Models;

import java.io.File;

/**
 * A video record: stored by IStorage, listed by the adapters and downloaded by the screens.
 */
public class Video {
    private String id;
    private String name;
    private String url;
    private String date;
    private String localPath;
    private boolean finishedDownloading;
    private int progress;
    private int isDone;
    private boolean paused;

    public Video() {
    }

    public Video(String name, String id, String url, String date, String localPath, boolean finishedDownloading, int progress) {
        this.name = name;
        this.id = id;
        this.url = url;
        this.date = date;
        this.localPath = localPath;
        this.finishedDownloading = finishedDownloading;
        this.progress = progress;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * A saved video keeps its folder in url and its file name in name, so with no local path of
     * its own the file is the name inside that folder.
     */
    public String getLocalPath() {
        return localPath == null || localPath.isEmpty() ? new File(url, name).getPath() : localPath;
    }

    public boolean isFinishedDownloading() {
        return finishedDownloading;
    }

    public void setFinishedDownloading(boolean finishedDownloading) {
        this.finishedDownloading = finishedDownloading;
    }

    public int getProgress() {
        return progress;
    }

    public int getIsDone() {
        return isDone;
    }

    public void setIsDone(int isDone) {
        this.isDone = isDone;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setIsPaused(boolean paused) {
        this.paused = paused;
    }
}
