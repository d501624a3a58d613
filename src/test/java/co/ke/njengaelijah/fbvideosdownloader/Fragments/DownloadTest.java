/*
 * Drives the download queue screen, tab 1 in Home, against a local TestServer. A link pasted from
 * the clipboard becomes a row in InProgressVideoListAdapter that downloads into App.getPath().
 * Incomplete videos handed to the Download fragment join the top of the list. Each row's progress,
 * pause, resume with a ranged request, and close are checked through the views that row binds.
 */
package co.ke.njengaelijah.fbvideosdownloader.Fragments;

import static co.ke.njengaelijah.fbvideosdownloader.TestServer.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.ke.njengaelijah.fbvideosdownloader.Adapter.InProgressVideoListAdapter;
import co.ke.njengaelijah.fbvideosdownloader.App.App;
import co.ke.njengaelijah.fbvideosdownloader.Home;
import co.ke.njengaelijah.fbvideosdownloader.Models.Video;
import co.ke.njengaelijah.fbvideosdownloader.R;
import co.ke.njengaelijah.fbvideosdownloader.TestServer;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private Home home;
    private RecyclerView rows;
    private InProgressVideoListAdapter adapter;

    /**
     * Runs pending transactions after each tab change because tab changes replace fragments
     * asynchronously; the list and its adapter are looked up only after the final switch back.
     */
    private void openAndPaste(String link) throws Exception {
        home = Robolectric.setupActivity(Home.class);
        // the queue opens again after leaving it
        for (int tab : new int[]{1, 0, 1}) {
            ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(tab).select();
            home.getSupportFragmentManager().executePendingTransactions();
        }
        rows = home.findViewById(R.id.rcvInProgress);
        adapter = (InProgressVideoListAdapter) rows.getAdapter();
        // an empty clipboard adds nothing
        home.findViewById(R.id.btnPasteLink).performClick();
        assertEquals(0, adapter.getItemCount());

        home.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("link", link));
        home.findViewById(R.id.btnPasteLink).performClick();
        // The paste has landed once the last row's view holder exists.
        waitFor(() -> rows.findViewHolderForAdapterPosition(adapter.getItemCount() - 1) != null);
    }

    private void assertDownloaded(TestServer server, Video video) throws Exception {
        waitFor(video::isFinishedDownloading);
        // A finished row's file sits in App.getPath() under the video's name and must equal the
        // served bytes.
        assertArrayEquals(server.video, Files.readAllBytes(new File(App.getPath(), video.getName()).toPath()));
    }

    @Test
    public void pastedAndIncompleteVideosAreDownloadedInRows() throws Exception {
        try (TestServer server = new TestServer()) {
            openAndPaste(server.url("/page"));
            Video pasted = adapter.getPartlyDownloadedVideos().get(0);
            // The row for the pasted /page link is named Clip.mp4.
            assertEquals("Clip.mp4", pasted.getName());
            assertDownloaded(server, pasted);
            waitFor(() -> ((ProgressBar) rows.getChildAt(0).findViewById(R.id.prgDownload)).getProgress() == 100);
            // Queue rows show whole megabytes with an upper-case unit.
            assertEquals("1 / 1 MB", ((TextView) rows.getChildAt(0).findViewById(R.id.txtProgress)).getText().toString());

            // The arguments are name, id, url, date, local path, finished flag and progress, so
            // this video starts unfinished at zero.
            Video incomplete = new Video("Old.mp4", "", server.url("/https/video.mp4"), "1", "", false, 0);
            ArrayList<Video> videos = new ArrayList<>();
            videos.add(incomplete);
            ((Download) home.getSupportFragmentManager().findFragmentById(R.id.container)).addIncompleteVideos(videos);
            // Incomplete videos are placed at the top of the list.
            assertEquals(incomplete, adapter.getPartlyDownloadedVideos().get(0));
            assertDownloaded(server, incomplete);

            // a row tapped after a row above it is closed hands on its own video
            home.findViewById(R.id.btnPasteLink).performClick();
            waitFor(() -> rows.findViewHolderForAdapterPosition(2) != null);
            assertDownloaded(server, adapter.getPartlyDownloadedVideos().get(2));
            rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgClose).performClick();
            // Waiting for the removal animation lets positions settle before the row now at
            // position 1 is tapped.
            waitFor(() -> !rows.isAnimating());
            rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        }
    }

    @Test
    public void rowPausesResumesAndIsRemoved() throws Exception {
        try (TestServer server = new TestServer()) {
            // The latch holds back the server's transfer, so the pause lands while the file is
            // still partial.
            server.gate = new CountDownLatch(1);
            openAndPaste(server.url("/page"));
            Video video = adapter.getPartlyDownloadedVideos().get(0);
            File file = new File(App.getPath(), video.getName());
            Button button = rows.getChildAt(0).findViewById(R.id.btnPause);
            waitFor(() -> file.length() > 0);

            button.performClick();
            server.gate.countDown();
            // The label turns to RESUME once the pause has taken effect.
            waitFor(() -> button.getText().toString().equals("RESUME"));
            long partial = file.length();
            assertTrue(partial < server.video.length);

            // binding the row again starts no second download, and the row now bound shows it
            View old = rows.getChildAt(0);
            adapter.notifyItemChanged(0);
            waitFor(() -> !rows.isAnimating() && rows.findViewHolderForAdapterPosition(0).itemView != old);
            View row = rows.findViewHolderForAdapterPosition(0).itemView;
            row.findViewById(R.id.btnPause).performClick();
            assertDownloaded(server, video);
            // Resuming asks only for the rest: if 65536 bytes were already written, the request
            // carries bytes=65536-.
            assertEquals("bytes=" + partial + "-", server.range);
            waitFor(() -> ((ProgressBar) row.findViewById(R.id.prgDownload)).getProgress() == 100);

            row.findViewById(R.id.imgClose).performClick();
            // Closing the finished row empties the queue.
            assertEquals(0, adapter.getItemCount());
        }
    }
}
