/*
 * Lists finished videos in a RecyclerView with a thumbnail from the local file, the name, the size
 * on disk and the date. Clicks, long presses and share taps go to a VideoListListener, the same
 * interface InProgressVideoListAdapter reports to. The click and long-press handlers are set once
 * per holder and look up the video by adapter position when they fire, while the share handler is
 * set again on each bind.
 */
package co.ke.njengaelijah.fbvideosdownloader.Adapter;

import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.ke.njengaelijah.fbvideosdownloader.Models.Video;
import co.ke.njengaelijah.fbvideosdownloader.R;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.MyVideoHolder> {

    /**
     * May be null until set; getItemCount then reports 0, and getVideos swaps in an empty list.
     */
    private ArrayList<Video> videos;
    private VideoListListener videoListListener;


    public VideoListAdapter() {
    }

    public VideoListAdapter(ArrayList<Video> videos, VideoListListener videoListListener) {
        this.videos = videos;
        this.videoListListener = videoListListener;
    }

    public ArrayList<Video> getVideos() {
        if (videos == null)
            videos = new ArrayList<>();
        return videos;
    }


    public void setVideos(ArrayList<Video> videos) {
        this.videos = videos;
    }

    public VideoListListener getVideoListListener() {
        return videoListListener;
    }

    public void setVideoListListener(VideoListListener videoListListener) {
        this.videoListListener = videoListListener;
    }


    public class MyVideoHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
        ImageView imageVideo;
        TextView txtVideoName;
        TextView txtVideoSize;
        TextView txtVideoDate;
        ImageView imgShare;


        public MyVideoHolder(@NonNull View itemView) {
            super(itemView);
            imageVideo = itemView.findViewById(R.id.imageVideoImage);
            imgShare = itemView.findViewById(R.id.imgShare);
            txtVideoName = itemView.findViewById(R.id.txtVideoName);
            txtVideoSize = itemView.findViewById(R.id.txtVideoSize);
            txtVideoDate = itemView.findViewById(R.id.txtVideoDate);

            // With the holder registered for context menus, a long press that no listener consumes
            // can open its Cancel menu.
            itemView.setOnCreateContextMenuListener(this);

            itemView.setOnClickListener(view -> {
                if (videoListListener != null)
                    videoListListener.onVideoItemClicked(videos.get(getAdapterPosition()), view);
            });
            itemView.setOnLongClickListener(view -> {
                if (videoListListener != null) {
                    // Returning true consumes the long press, so the context menu appears only
                    // when no listener is set.
                    videoListListener.onVideoItemLongPressed(videos.get(getAdapterPosition()), view);
                    return true;
                }
                return false;
            });

        }

        @Override
        public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
            // The menu item's id is the id of the pressed view.
            contextMenu.add(0, view.getId(), 0, "Cancel");
        }
    }

    @NonNull
    @Override
    public MyVideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyVideoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_video_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyVideoHolder holder, int i) {

        holder.txtVideoName.setText(videos.get(i).getName());
        // The thumbnail comes from the local file path, while the in-progress list loads it from
        // the url.
        Glide.with(holder.imageVideo).load(videos.get(i).getLocalPath()).into(holder.imageVideo);
        File file = new File(videos.get(i).getLocalPath());
        // Below 1 MB the size is shown in whole kilobytes, so 524,800 bytes gives "512 Kb". A
        // missing file has length 0 and shows "0 Kb".
        if (file.length() < 1048576) {
            holder.txtVideoSize.setText(file.length() / 1024 + " Kb");
        } else {
            // From 1 MB on, sizes are shown in MB with two decimals, e.g. 1,572,864 bytes gives
            // "1.50 Mb".
            String bytes = String.format("%.2f", (double) file.length() / 1048576);//1MB = 1048576
            holder.txtVideoSize.setText(bytes + " Mb");
        }
        holder.txtVideoDate.setText(videos.get(i).getDate());
        // When tapped, the share handler reads the list at the index this row was bound with.
        holder.imgShare.setOnClickListener(view -> videoListListener.onShareClicked(videos.get(i), view));

    }

    @Override
    public int getItemCount() {
        return videos == null ? 0 : videos.size();
    }

    /**
     * Callbacks shared by both adapters; only the in-progress list raises the delete callback,
     * passing the row's adapter position.
     */
    public interface VideoListListener {
        void onVideoItemClicked(Video video, View view);

        void onVideoItemLongPressed(Video video, View view);

        void onShareClicked(Video video, View view);

        void onInProgressVideoDeleteOptionClicked(Video video, int adapterPosition, View view);
    }
}
