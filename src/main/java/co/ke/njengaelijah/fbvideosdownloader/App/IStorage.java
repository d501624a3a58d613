package co.ke.njengaelijah.fbvideosdownloader.App;

import co.ke.njengaelijah.fbvideosdownloader.Models.Video;

import java.util.ArrayList;

/**
 * Storage contract for saved video records, looked up by id or part of the url.
 */
public interface IStorage {
    void addVideo(Video video);
    void deleteVideo(String videoName);
    ArrayList<Video> getVideos();
    Video videoGetVideo(String id);
    ArrayList<Video> getVideosInProgress();

}
