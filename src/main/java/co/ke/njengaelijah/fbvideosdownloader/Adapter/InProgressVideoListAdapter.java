/*
 * Shows videos whose download is unfinished in a RecyclerView and runs their downloads through
 * PRDownloader. Binding an unfinished row starts its download only the first time that video is
 * bound, and the id is kept in downloadIds. The rows map links each video to the holder now
 * showing it, so the download's listeners write start, pause, cancel and progress states into
 * whichever row displays that video. The pause button flips the video's isPaused flag and pauses
 * or resumes the stored id. Delete taps, clicks and long presses go to the shared
 * VideoListAdapter.VideoListListener.
 */
package co.ke.njengaelijah.fbvideosdownloader.Adapter;

import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.ke.njengaelijah.fbvideosdownloader.App.App;
import co.ke.njengaelijah.fbvideosdownloader.Models.Video;
import co.ke.njengaelijah.fbvideosdownloader.R;

import com.bumptech.glide.Glide;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists videos whose download is not finished, starts a PRDownloader download once for each
 * unfinished item it binds, and forwards taps to a VideoListAdapter.VideoListListener.
 */
public class InProgressVideoListAdapter extends RecyclerView.Adapter<InProgressVideoListAdapter.MyVideoHolder> {

    /**
     * May be null until set; getItemCount then reports 0 and getPartlyDownloadedVideos swaps in an
     * empty list.
     */
    private ArrayList<Video> partlyDownloadedVideos;
    private VideoListAdapter.VideoListListener videoListListener;
    /**
     * Last row position recorded through setPosition by a click or long press; it starts at 0.
     */
    int position = 0;
    /**
     * Download id of each video whose download a row has started, so that binding a row again
     * does not start it again.
     */
    private final HashMap<Video, Integer> downloadIds = new HashMap<>();
    /**
     * The row now showing each video; a download's listeners update this row, not the one that
     * started it, which may since show another video.
     */
    private final HashMap<Video, MyVideoHolder> rows = new HashMap<>();

    public InProgressVideoListAdapter() {
    }

    public InProgressVideoListAdapter(ArrayList<Video> partlyDownloadedVideos, VideoListAdapter.VideoListListener videoListListener) {
        this.partlyDownloadedVideos = partlyDownloadedVideos;
        this.videoListListener = videoListListener;
    }

    /**
     * Creates the list lazily, so callers can add to it even when none was passed in;
     * onBindViewHolder then binds from that same instance.
     */
    public ArrayList<Video> getPartlyDownloadedVideos() {
        if (partlyDownloadedVideos == null)
            partlyDownloadedVideos = new ArrayList<>();
        return partlyDownloadedVideos;
    }


    public void setPartlyDownloadedVideos(ArrayList<Video> partlyDownloadedVideos) {
        this.partlyDownloadedVideos = partlyDownloadedVideos;
    }

    public VideoListAdapter.VideoListListener getVideoListListener() {
        return videoListListener;
    }

    public void setVideoListListener(VideoListAdapter.VideoListListener videoListListener) {
        this.videoListListener = videoListListener;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
        // Each call also shows the new position as a toast, which needs App's context to be set.
        App.Toast(position + "");
    }

    public class MyVideoHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
        public ImageView imageVideo;
        TextView txtVideoName;
        private ImageView imgClose;
        ProgressBar progress;
        TextView txtProgress;
        Button btnPause;

        /**
         * The row's views are looked up once here; each bind only fills them.
         */
        public MyVideoHolder(@NonNull View itemView) {
            super(itemView);
            imageVideo = itemView.findViewById(R.id.imageVideoImage);
            imgClose = itemView.findViewById(R.id.imgClose);
            txtVideoName = itemView.findViewById(R.id.txtVideoName);
            progress = itemView.findViewById(R.id.prgDownload);
            txtProgress = itemView.findViewById(R.id.txtProgress);
            btnPause = itemView.findViewById(R.id.btnPause);
            // Reads getAdapterPosition at click time, since this listener is set once per holder
            // and not on each bind; there is none while the row is being removed or laid out.
            imgClose.setOnClickListener(view -> {
                if (videoListListener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
                    videoListListener.onInProgressVideoDeleteOptionClicked(partlyDownloadedVideos.get(getAdapterPosition()), getAdapterPosition(), itemView);
            });
        }


        @Override
        public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
            // Item id 1 in group 0 identifies the Cancel entry to whatever handles the menu
            // selection.
            contextMenu.add(0, 1, 0, "Cancel");
        }
    }

    @NonNull
    @Override
    public InProgressVideoListAdapter.MyVideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new InProgressVideoListAdapter.MyVideoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_in_progress, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull InProgressVideoListAdapter.MyVideoHolder holder, int position) {

        App.Toast("Attached & Started ");
        // getPartlyDownloadedVideos turns a null list into an empty one; the later lines read the
        // field directly and rely on that.
        Video v = getPartlyDownloadedVideos().get(position);
        // A recycled holder may still be mapped to the video it showed before; removing that entry
        // stops that download's listeners from writing into a row that now shows another video.
        rows.values().remove(holder);
        rows.put(v, holder);
        App.Toast(v.getUrl());
        // Finished videos show only their name and thumbnail, with the pause button, progress text
        // and bar hidden.
        if (v.isFinishedDownloading()) {
            holder.btnPause.setVisibility(View.GONE);
            holder.txtProgress.setVisibility(View.GONE);
            holder.progress.setVisibility(View.GONE);

        } else {
            holder.btnPause.setVisibility(View.VISIBLE);
            holder.txtProgress.setVisibility(View.VISIBLE);
            holder.progress.setVisibility(View.VISIBLE);

            // Only the first bind of a video builds and starts its download into App.getPath()
            // under the video's name; the returned id is kept so pause and resume can find it.
            if (!downloadIds.containsKey(v))
                downloadIds.put(v, PRDownloader.download(v.getUrl(), App.getPath(), v.getName()).build()
                    .setOnStartOrResumeListener(() -> {
                        // The row is looked up when the callback fires instead of capturing
                        // holder, and nothing happens when no row shows the video.
                        MyVideoHolder row = rows.get(v);
                        if (row == null)
                            return;
                        row.btnPause.setVisibility(View.VISIBLE);
                        row.txtProgress.setVisibility(View.VISIBLE);
                        row.progress.setVisibility(View.VISIBLE);
                        // The button reads PAUSE while the download runs.
                        row.btnPause.setText("PAUSE");
                        App.Toast("Started ...");
                    })
                    .setOnPauseListener(() -> {
                        // The button label follows the download state: RESUME after a pause,
                        // RESTART after a cancel.
                        if (rows.get(v) != null)
                            rows.get(v).btnPause.setText("RESUME");
                    })
                    .setOnCancelListener(() -> {
                        if (rows.get(v) != null)
                            rows.get(v).btnPause.setText("RESTART");
                    })
                    .setOnProgressListener(progress -> {
                        MyVideoHolder row = rows.get(v);
                        if (row == null)
                            return;
                        // percentage of the download done so far
                        row.progress.setProgress(progress.totalBytes > 0 ? (int) (progress.currentBytes * 100 / progress.totalBytes) : 0);
                        // For example, 5,767,168 of 10,485,760 bytes sets the bar to 55 and shows
                        // "5 / 10 MB", because integer division cuts the megabyte values to whole
                        // numbers.
                        row.txtProgress.setText((progress.currentBytes / (1024 * 1024)) + " / " + (progress.totalBytes / (1024 * 1024)) + " MB");
                    }).start(new OnDownloadListener() {
                        @Override
                        public void onDownloadComplete() {
                            // Marking the video finished does not redraw its row; its controls are
                            // hidden on the next bind.
                            App.Toast("Complete");
                            // The row's own video: rows above it may have been added or removed.
                            v.setFinishedDownloading(true);
                        }

                        @Override
                        public void onError(com.downloader.Error error) {
                            // Only the server's message is shown; the video stays unfinished and
                            // keeps its entry in downloadIds, so a later bind does not start it
                            // again.
                            App.Toast(error.getServerErrorMessage());
                        }
                    }));

            // Set again on every bind, so the click acts on the video this row now shows; isPaused
            // decides whether the stored id is resumed or paused.
            holder.btnPause.setOnClickListener(view -> {

                if (v.isPaused()) {
                    PRDownloader.resume(downloadIds.get(v));
                    v.setIsPaused(false);
                } else {
                    PRDownloader.pause(downloadIds.get(v));
                    v.setIsPaused(true);
                }
            });
        }
        // Name and thumbnail are filled for finished and unfinished rows alike, and Glide loads
        // the thumbnail from the video's url.
        holder.txtVideoName.setText(partlyDownloadedVideos.get(position).getName());
        Glide.with(holder.imageVideo).load(partlyDownloadedVideos.get(position).getUrl()).into(holder.imageVideo);
        // Click handlers capture the bound position and record it through setPosition before
        // handing the row's own video to the listener, as rows above it may since be removed.
        holder.itemView.setOnClickListener(view -> {
            setPosition(position);
            if (videoListListener != null)
                videoListListener.onVideoItemClicked(v, view);
        });
        // Returns true only when a listener handled the press, so without a listener the view
        // falls back to its default long-click handling.
        holder.itemView.setOnLongClickListener(view -> {
            setPosition(position);
            if (videoListListener != null) {
                videoListListener.onVideoItemLongPressed(v, view);
                return true;
            }
            return false;
        });
        //set progress
        holder.progress.setProgress(partlyDownloadedVideos.get(position).getProgress());
    }

    @Override
    public void onViewRecycled(@NonNull InProgressVideoListAdapter.MyVideoHolder holder) {
        // Drops the long-click listener of a recycled row; the next bind sets a new one.
        holder.itemView.setOnLongClickListener(null);
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return partlyDownloadedVideos == null ? 0 : partlyDownloadedVideos.size();
    }
}
