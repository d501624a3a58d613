/*
 * Checks the history screen, tab 2 in Home. Saved records are listed newest first with their size
 * and date. The share icon opens a chooser over a send intent, and tapping a row opens a view
 * intent; both carry the file's FileProvider URI. A second test leaves the screen while its list
 * task is held up behind a pending link check and requires that no thread crashes.
 */
package co.ke.njengaelijah.fbvideosdownloader.Fragments;

import static co.ke.njengaelijah.fbvideosdownloader.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import co.ke.njengaelijah.fbvideosdownloader.App.App;
import co.ke.njengaelijah.fbvideosdownloader.Home;
import co.ke.njengaelijah.fbvideosdownloader.Models.Video;
import co.ke.njengaelijah.fbvideosdownloader.R;
import co.ke.njengaelijah.fbvideosdownloader.TestServer;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Creates a file of the given length in App.getPath() and stores a record whose url is that
     * folder, so getLocalPath resolves to the file.
     */
    private static File save(Home home, String name, int size, String date) throws Exception {
        File file = new File(App.getPath(), name);
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
        Video video = new Video();
        video.setName(name);
        video.setUrl(App.getPath());
        video.setDate(date);
        home.getIStorage().addVideo(video);
        return file;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsSavedVideosNewestFirstToWatchAndShare() throws Exception {
        TestServer.resetStatics();
        Home home = Robolectric.setupActivity(Home.class);
        File older = save(home, "fb_1_.mp4", 1000, "2026/12/01");
        // 1572864 bytes is 1.5 × 1048576 and shows as 1.50 Mb, while 1000 bytes, under 1024, shows
        // as 0 Kb.
        File newer = save(home, "fb_2_.mp4", 1572864, "2026/12/02");
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(2).select();
        home.getSupportFragmentManager().executePendingTransactions();
        RecyclerView rows = home.findViewById(R.id.rcvHistory);
        // The list loads in a background task, so the test polls until both rows are laid out.
        waitFor(() -> rows.getChildCount() == 2);

        // The record with the later date comes first.
        View first = rows.getChildAt(0);
        assertEquals("fb_2_.mp4", text(first, R.id.txtVideoName));
        assertEquals("1.50 Mb", text(first, R.id.txtVideoSize));
        assertEquals("2026/12/02", text(first, R.id.txtVideoDate));
        assertEquals("0 Kb", text(rows.getChildAt(1), R.id.txtVideoSize));
        assertEquals("2026/12/01", text(rows.getChildAt(1), R.id.txtVideoDate));
        // both files are in the download folder, so neither is in progress
        assertTrue(home.getIStorage().getVideosInProgress().isEmpty());

        first.findViewById(R.id.imgShare).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(uri(home, newer), share.getParcelableExtra(Intent.EXTRA_STREAM));
        // The share type comes from the file name, not from the content resolver.
        assertEquals(App.getMimeType("fb_2_.mp4"), share.getType());

        rows.getChildAt(1).performClick();
        Intent watch = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, watch.getAction());
        assertEquals(uri(home, older), watch.getData());
        // The read grant lets the viewer open the content URI.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, watch.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    @Test
    public void listReadAfterTheScreenIsLeftDoesNotCrash() throws Exception {
        TestServer.resetStatics();
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions from any thread are collected instead of ending the run; the
        // previous handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try (TestServer server = new TestServer()) {
            // a link check that is still reading holds up the list's task
            server.gate = new CountDownLatch(1);
            Home home = Robolectric.setupActivity(Home.class);
            ((EditText) home.findViewById(R.id.txtLink)).setText(server.url("/https/video.mp4"));
            home.findViewById(R.id.btnCheckLink).performClick();
            TabLayout tabs = home.findViewById(R.id.tabs);
            // Leaving for History and then for the queue abandons History while its list task is
            // still waiting.
            tabs.getTabAt(2).select();
            home.getSupportFragmentManager().executePendingTransactions();
            tabs.getTabAt(1).select();
            home.getSupportFragmentManager().executePendingTransactions();
            server.gate.countDown();
            // The toast shows that the held check has ended; the sleep gives the list task time to
            // deliver its result to the abandoned screen.
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            Thread.sleep(500);
            assertEquals(List.of(), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    /**
     * Uses the same authority as Home.getUri, so the URIs compare equal.
     */
    private static Uri uri(Home home, File file) {
        return FileProvider.getUriForFile(home, "co.ke.njengaelijah.fbvideosdownloader.provider", file);
    }
}
