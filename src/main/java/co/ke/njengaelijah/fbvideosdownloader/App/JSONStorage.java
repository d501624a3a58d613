/*
 * Loads the video list from the bundled data.json asset with Gson and keeps the latest result in
 * the static appVideos, which all instances share. getVideos is the only method here that reads
 * stored data.
 */
package co.ke.njengaelijah.fbvideosdownloader.App;

import android.content.Context;

import co.ke.njengaelijah.fbvideosdownloader.Models.Video;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class JSONStorage implements IStorage {

    public Context getContext() {
        return context;
    }

    private Context context;
    /**
     * Replaced on every getVideos call, including by the empty list left after a read failure.
     */
    private static ArrayList<Video> appVideos;

    public JSONStorage(Context context) {
        this.context = context;
    }

    @Override
    public void addVideo(Video video) {
    }

    @Override
    public void deleteVideo(String videoName) {
    }

    @Override
    public ArrayList<Video> getVideos() {
        Context context = this.getContext();
        ArrayList<Video> videos = new ArrayList<>();
        try {
            // Reads from the app's assets, which are read-only at runtime. If the asset is missing
            // or unreadable, the IOException is printed and the empty list made above is returned.
            InputStream is = context.getAssets().open("data.json");
            StringBuffer buf = new StringBuffer();
            try {
                BufferedReader in =
                        new BufferedReader(new InputStreamReader(is));
                String str;
                if (is != null) {
                    while ((str = in.readLine()) != null) {
                        // Lines are joined again with "\n" because readLine drops the line breaks,
                        // and Gson ignores that whitespace.
                        buf.append(str + "\n");
                    }
                }
            } finally {
                try {
                    is.close();
                } catch (Throwable ignore) {
                }
            }
            String jsonString = buf.toString();
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic ArrayList<Video> type, which a
            // plain class literal would lose to type erasure.
            Type listType = new TypeToken<ArrayList<Video>>() {
            }.getType();
            videos = gson.fromJson(jsonString, listType);
        } catch (IOException e) {
            e.printStackTrace();
        }

        appVideos = videos;
        return videos;
    }

    @Override
    public ArrayList<Video> getVideosInProgress() {
        return new ArrayList<>();
    }

    @Override
    public Video videoGetVideo(String id) {
        return null;
    }
}
