/*
 * Fragment with a link field, a paste button and a list of videos in progress. Pasting clipboard
 * text fills the field and runs checkLink, which gives the URL to FbVideoDownloader. Its callbacks
 * swap the paste button for a progress bar while the check runs. On a valid link they append a
 * Video to the adapter's list and create the directory. Entries leave the list by position, either
 * through context menu item 1 or the adapter's delete callback, while addIncompleteVideos puts
 * entries at the front. The adapter is created in onCreateView, so every other method needs the
 * view to exist first.
 */
package co.ke.njengaelijah.fbvideosdownloader.Fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.ke.njengaelijah.fbvideosdownloader.Adapter.InProgressVideoListAdapter;
import co.ke.njengaelijah.fbvideosdownloader.Adapter.VideoListAdapter;
import co.ke.njengaelijah.fbvideosdownloader.App.App;
import co.ke.njengaelijah.fbvideosdownloader.App.FbVideoDownloader;
import co.ke.njengaelijah.fbvideosdownloader.Models.Video;
import co.ke.njengaelijah.fbvideosdownloader.R;

import java.io.File;
import java.util.ArrayList;

public class Download extends Fragment implements VideoListAdapter.VideoListListener {

    private static final String TAG = Download.class.getName();
    LinearLayoutManager llm;
    private EditText txtUrl;
    private ProgressBar prgCheckingDownload;
    private Button btnPasteLink;
    private RecyclerView rcvInProgress;
    int index = 0;
    private InProgressVideoListAdapter inProgressVideoListAdapter;
    boolean hasPendingDownload = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_download, container, false);
        rcvInProgress = root.findViewById(R.id.rcvInProgress);
        prgCheckingDownload = root.findViewById(R.id.prgCheckingDownload);
        btnPasteLink = root.findViewById(R.id.btnPasteLink);
        txtUrl = root.findViewById(R.id.txtLink);

        btnPasteLink.setOnClickListener(v -> {
            ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = clipboardManager.getPrimaryClip();
            // Nothing to paste when the clipboard is empty or holds no text
            if (clipData == null || clipData.getItemCount() == 0) {
                return;
            }
            ClipData.Item item = clipData.getItemAt(0);
            if (item.getText() == null) {
                return;
            }
            txtUrl.setText(item.getText().toString());
            // checkLink reads the text field, so the text must be set before the call.
            checkLink();
        });

        txtUrl.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        inProgressVideoListAdapter = new InProgressVideoListAdapter();
        // The adapter reports item events back to this fragment; of those callbacks only the
        // delete callback changes anything.
        inProgressVideoListAdapter.setVideoListListener(this);

        // A new view needs a new layout manager: one can be attached to only one RecyclerView.
        llm = new LinearLayoutManager(getContext());
        llm.setOrientation(RecyclerView.VERTICAL);
        rcvInProgress.setLayoutManager(llm);
        rcvInProgress.setAdapter(inProgressVideoListAdapter);

        return root;
    }

    /**
     * Hiding the paste button while the check runs stops a second check from being started by
     * pasting.
     */
    void showLoader(boolean val) {
        if (val) {
            btnPasteLink.setVisibility(View.GONE);
            prgCheckingDownload.setVisibility(View.VISIBLE);
        } else {
            btnPasteLink.setVisibility(View.VISIBLE);
            prgCheckingDownload.setVisibility(View.GONE);
        }
    }

    private void checkLink() {
        String url = txtUrl.getText().toString();
        // A new downloader is made for each check, and the callbacks below capture it so
        // onValidated can call createDirectory on the same instance.
        FbVideoDownloader fb = new FbVideoDownloader(getContext(), url);
        fb.setIfbVideoDownloader(new FbVideoDownloader.IFBVideoDownloader() {
            @Override
            public void onValidateStart() {
                App.Toast("Validate Start");
                showLoader(true);
            }

            @Override
            public void onValidateError(Exception error) {
                // A failed check only restores the paste button and shows no message.
                showLoader(false);

            }

            @Override
            public void onValidated(boolean valid, String videoUrl, String fileName) {
                showLoader(false);
                if (valid) {
                    // The entry gets the validated file name, the video URL and the current time
                    // in milliseconds as text.
                    inProgressVideoListAdapter.getPartlyDownloadedVideos().add(new Video(fileName, "", videoUrl, "" + System.currentTimeMillis(), "", false, 0));
                    // The new item sits at the last position: a list of 3 becomes 4 and position 3
                    // is announced.
                    inProgressVideoListAdapter.notifyItemInserted(inProgressVideoListAdapter.getPartlyDownloadedVideos().size() - 1);
                    fb.createDirectory();
                }
            }

            @Override
            public void onDownloadStart() {

            }

            @Override
            public void onDownloadFinish(boolean success, String errorMessage, File downloadedFile) {
                // The message is shown whatever the value of success.
                App.Toast(errorMessage);
            }

            @Override
            public void onDownloadError(Exception error) {
                App.Toast("Download Error " + error.getMessage());
            }
        });

        fb.ValidateVideo();
    }

    /**
     * Inserting at 0 and announcing the range 0 to videos.size() keeps the adapter in step: 2
     * videos already there plus 3 new ones puts the new ones at positions 0 to 2. An empty list
     * announces a range of 0.
     */
    public void addIncompleteVideos(ArrayList<Video> videos) {
        inProgressVideoListAdapter.getPartlyDownloadedVideos().addAll(0, videos);
        inProgressVideoListAdapter.notifyItemRangeInserted(0, videos.size());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = 0;
        // If the menu info is not an AdapterContextMenuInfo, the cast or field read throws; the
        // error is logged and default handling is returned without removing anything.
        try {
            index = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
        } catch (Exception e) {
            Log.d(TAG, e.getLocalizedMessage(), e);
            return super.onContextItemSelected(item);
        }

        App.Toast("" + index);

        switch (item.getItemId()) {
            // Item id 1 removes the entry at the position from the menu info; later entries shift
            // down by one.
            case 1:
                inProgressVideoListAdapter.getPartlyDownloadedVideos().remove(index);
                inProgressVideoListAdapter.notifyItemRemoved(index);
                break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onVideoItemClicked(Video video, View view) {

    }

    @Override
    public void onVideoItemLongPressed(Video video, View view) {

    }

    @Override
    public void onShareClicked(Video video, View view) {

    }

    @Override
    public void onInProgressVideoDeleteOptionClicked(Video video, int position, View view) {
        // position must still be valid in the list; removing it shifts every later entry down by
        // one.
        inProgressVideoListAdapter.getPartlyDownloadedVideos().remove(position);
        inProgressVideoListAdapter.notifyItemRemoved(position);
    }
}
