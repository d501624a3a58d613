/*
 * Stores videos in the database through DataBaseHelper and keeps a static, newest-first list of
 * them that acts as a cache for every instance. getVideos fills that cache from the main table
 * when it is null or empty, and later calls return the same list. addVideo saves a row and, once
 * the cache is loaded, puts the video at its front. getVideosInProgress filters the cached list
 * down to videos whose isDone flag is 0.
 */
package co.ke.njengaelijah.fbvideosdownloader.App;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;

import co.ke.njengaelijah.fbvideosdownloader.Models.Video;

import java.util.ArrayList;
import java.util.Collections;
import java.util.stream.Collectors;

public class DBStorage implements IStorage {

    private DataBaseHelper dbh;
    private Context context;
    /**
     * Static, so every DBStorage instance and every caller of getVideos shares, and can change,
     * this one list.
     */
    private static ArrayList<Video> appVideos;//used like cache

    public DBStorage(Context context) {
        dbh = new DataBaseHelper(context);
        this.context = context;

    }

    @Override
    public void addVideo(Video video) {
        if (dbh.saveVideo(video)) {
            // Added to the cache only after a successful save, at index 0 to keep it newest first;
            // a cache not loaded yet reads the saved row from the table.
            if (appVideos != null) {
                appVideos.add(0, video);
            }
        }

    }

    @Override
    public Video videoGetVideo(String id) {

        Video dbVideo = null;

        // escape quotes so the value cannot break out of the SQL literal
        String safeId = id == null ? null : id.replace("'", "''");
        // Matches either the exact id or any url containing the value, and only the first row
        // returned is used.
        String query = "SELECT * FROM `" + DataBaseHelper.getDBMainTable() + "` WHERE id = '" + safeId + "' or `url` LIKE '%" + safeId + "%' ";

        Cursor dbData = dbh.fetchData(query);
        // When nothing matches, an empty Video is returned, never null.
        if (!dbData.moveToFirst()) {
            dbData.close();
            return new Video();
        }
        dbVideo = new Video();
        // Columns are read by index: 0 id, 1 date, 2 name, 3 url, 4 isDone.
        dbVideo.setId(dbData.getString(0));
        dbVideo.setName(dbData.getString(2));
        dbVideo.setDate(dbData.getString(1));
        dbVideo.setUrl(dbData.getString(3));
        dbVideo.setIsDone(dbData.getInt(4));
        dbData.close();

        return dbVideo;
    }

    @Override
    public ArrayList<Video> getVideos() {

        // An empty cache is also reloaded, so a list that callers have emptied is rebuilt from the
        // table on the next call.
        if (appVideos == null || appVideos.size() == 0) {
            appVideos = new ArrayList<>();
            String query = "SELECT * FROM `" + DataBaseHelper.getDBMainTable() + "`";
            Cursor dbData = dbh.fetchData(query);
            while (dbData.moveToNext()) {

                Video v = new Video();
                v.setId(dbData.getString(0));
                v.setName(dbData.getString(2));
                v.setDate(dbData.getString(1));
                v.setUrl(dbData.getString(3));
                v.setIsDone(dbData.getInt(4));

                appVideos.add(v);
            }
            dbData.close();

            // Reversing puts the rows read last at the front, the same end where addVideo inserts.
            Collections.reverse(appVideos);
        }


        return appVideos;
    }

    @Override
    public ArrayList<Video> getVideosInProgress() {

        // Streams need API level 24; older devices use the loop below, which builds the same
        // filtered list.
        if (Build.VERSION.SDK_INT >= 24) {

            return (ArrayList<Video>) getVideos().stream()
                    .filter((video) -> video.getIsDone() == 0).collect(Collectors.toList());

        } else {

            ArrayList<Video> onProgressVideos = new ArrayList<>();
            for (Video video : getVideos())
                if (video.getIsDone() == 0) {
                    onProgressVideos.add(video);
                }
            return onProgressVideos;
        }
    }

    @Override
    public void deleteVideo(String url) {


    }

}
