/*
 * Holds a list of FbVideoDownloader objects and starts their page lookups either by list position
 * or directly.
 */
package co.ke.njengaelijah.fbvideosdownloader.App;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class VideoDownloader implements Serializable,DownloadExecutor.DownloaderInterface {

    /**
     * Filled only by enqueue and read by position in execute(index).
     */
    private ArrayList<FbVideoDownloader> list = new ArrayList<>();

    public void enqueue(FbVideoDownloader fbVideoDownloader) {
        list.add(fbVideoDownloader);
    }

    int currentId = 0;


    public void start(){
    }


    public void execute(int index) {
        // ArrayList.get throws IndexOutOfBoundsException for an index outside the enqueued range.
        list.get(index).DownloadVideo();
    }

    public void execute(FbVideoDownloader fbVideoDownloader) {
        // Runs the given downloader without adding it to the list.
        fbVideoDownloader.DownloadVideo();
    }
    @Override
    public void onStartDownload() {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onFinish(boolean isSuccess, String link, File file) {

    }

    @Override
    public void onErrorOccurred(Exception e) {

    }

    @Override
    public void onProgress(int percent, int fileSize, int downloaded) {

    }
}
