/*
 * Fragment that lists saved videos. onCreateView attaches an adapter that reports to the host
 * activity and calls getLocalVideos. That method clears the list, reads the videos from the Home
 * activity's storage on a background thread, and passes them to addVideos on the main thread.
 * addVideos puts them at the front and marks as done each one whose name matches a file in the
 * App.getPath() folder.
 */
package co.ke.njengaelijah.fbvideosdownloader.Fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.ke.njengaelijah.fbvideosdownloader.Adapter.VideoListAdapter;
import co.ke.njengaelijah.fbvideosdownloader.App.App;
import co.ke.njengaelijah.fbvideosdownloader.App.IStorage;
import co.ke.njengaelijah.fbvideosdownloader.Home;
import co.ke.njengaelijah.fbvideosdownloader.Models.Video;
import co.ke.njengaelijah.fbvideosdownloader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class History extends Fragment {

    private static final String TAG = History.class.getName();
    RecyclerView rcvHistory;
    VideoListAdapter videoListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);

        rcvHistory = view.findViewById(R.id.rcvHistory);

        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(RecyclerView.VERTICAL);

        rcvHistory.setLayoutManager(llm);
        videoListAdapter = new VideoListAdapter();
        // The host activity must implement VideoListListener, or this cast throws
        // ClassCastException.
        videoListAdapter.setVideoListListener((VideoListAdapter.VideoListListener) getActivity());
        rcvHistory.setAdapter(videoListAdapter);
        getLocalVideos();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void getLocalVideos() {
        // The list is emptied first, so a reload does not put the stored videos in twice.
        videoListAdapter.setVideos(new ArrayList<>());
        // Taken now: the task may wait behind another one until this screen has been left.
        IStorage storage = ((Home) getActivity()).getIStorage();
        new AsyncTask<Void, Void, ArrayList<Video>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected ArrayList<Video> doInBackground(Void... voids) {
                // Runs off the main thread; the result goes to onPostExecute on the main thread.
                return storage.getVideos();
            }

            @Override
            protected void onPostExecute(ArrayList<Video> videos) {
                super.onPostExecute(videos);
                addVideos(videos);
            }
        }.execute();
    }


    public void addVideos(ArrayList<Video> videos) {
        // A null result is treated as no videos.
        if (videos == null) {
            videos = new ArrayList<>();
        }
        videoListAdapter.getVideos().addAll(0, videos);
        videoListAdapter.notifyItemInserted(0);
        File f = new File(App.getPath());
        List<File> files = new ArrayList<>();

        // If the folder does not exist, files stays empty and no video is marked as done.
        if (f.isDirectory())
            files.addAll(Arrays.asList(f.listFiles()));
        Log.d(TAG, "addVideos: " + f.isDirectory());
        // Each video is compared with every file in the folder, ignoring case: a video named
        // "a.mp4" matches a file "A.MP4" and gets isDone 1.
        for (int i = 0; i < videoListAdapter.getVideos().size(); i++) {
            for (File file : files) {
                if (videoListAdapter.getVideos().get(i).getName().equalsIgnoreCase(file.getName())) {
                    videoListAdapter.getVideos().get(i).setIsDone(1);
                }
            }
        }
        // The full refresh redraws every item added at the front and every done flag changed in
        // the loop.
        videoListAdapter.notifyDataSetChanged();
    }

}
