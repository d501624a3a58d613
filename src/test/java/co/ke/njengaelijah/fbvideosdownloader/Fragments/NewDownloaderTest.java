/*
 * Checks the first tab's link check end to end against a local TestServer. A page with an
 * og:video:url tag is recorded, downloaded under a generated name into App.getPath() and opened in
 * a viewer. A page without the tag, or with its content on the next line, hides the card and shows
 * a toast. A second test cancels a download held mid-transfer and expects the file to be removed.
 */
package co.ke.njengaelijah.fbvideosdownloader.Fragments;

import static co.ke.njengaelijah.fbvideosdownloader.TestServer.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import co.ke.njengaelijah.fbvideosdownloader.App.App;
import co.ke.njengaelijah.fbvideosdownloader.Home;
import co.ke.njengaelijah.fbvideosdownloader.Models.Video;
import co.ke.njengaelijah.fbvideosdownloader.R;
import co.ke.njengaelijah.fbvideosdownloader.TestServer;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewDownloaderTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts from reset statics, and the record checked later is read as the newest,
        // at index 0.
        TestServer.resetStatics();
    }

    @Test
    public void checkedLinkIsRecordedDownloadedAndOpened() throws Exception {
        try (TestServer server = new TestServer()) {
            Home home = Robolectric.setupActivity(Home.class);
            EditText link = home.findViewById(R.id.txtLink);
            link.setText(server.url("/page"));
            home.findViewById(R.id.btnCheckLink).performClick();
            // The viewer is started last, so once it is pending the check, download and save have
            // all finished.
            waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);

            String name = ((TextView) home.findViewById(R.id.txtVideoName)).getText().toString();
            // The file name is generated, in the same form App.generateFileName produces.
            assertTrue(name.matches("fb_\\d+_\\.mp4"));
            File file = new File(App.getPath(), name);
            assertArrayEquals(server.video, Files.readAllBytes(file.toPath()));
            // This card writes its unit as Mb and its percentage with one decimal.
            assertEquals("1 / 1 Mb", ((TextView) home.findViewById(R.id.txtProgress)).getText().toString());
            assertEquals("100.0%", ((TextView) home.findViewById(R.id.txtPercentage)).getText().toString());

            Video saved = home.getIStorage().getVideos().get(0);
            assertEquals(name, saved.getName());
            LocalDate today = LocalDate.now();
            // The record's date is today's, in App.formatDate's form.
            assertEquals(App.formatDate(today.getYear(), today.getMonthValue(), today.getDayOfMonth()), saved.getDate());

            Intent intent = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(FileProvider.getUriForFile(home, "co.ke.njengaelijah.fbvideosdownloader.provider", file), intent.getData());
            assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

            // a page with no og:video:url hides the card
            View card = home.findViewById(R.id.downloader);
            link.setText(server.url("/plain"));
            home.findViewById(R.id.btnCheckLink).performClick();
            waitFor(() -> card.getVisibility() == View.GONE);
            assertEquals("Wrong Video URL or Check Internet Connection", ShadowToast.getTextOfLatestToast());

            // so does a page whose og:video:url content is on the next line
            ShadowToast.reset();
            server.page("/split", "<meta property=\"og:video:url\"\ncontent=\"" + server.url("/https/video.mp4") + "\" />");
            link.setText(server.url("/split"));
            home.findViewById(R.id.btnCheckLink).performClick();
            waitFor(() -> "Wrong Video URL or Check Internet Connection".equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void closeIconCancelsTheDownload() throws Exception {
        try (TestServer server = new TestServer()) {
            // The latch holds the transfer, so the cancel arrives mid-download.
            server.gate = new CountDownLatch(1);
            Home home = Robolectric.setupActivity(Home.class);
            ((EditText) home.findViewById(R.id.txtLink)).setText(server.url("/page"));
            home.findViewById(R.id.btnCheckLink).performClick();
            TextView progress = home.findViewById(R.id.txtProgress);
            // Progress text appearing means the download has begun and the file exists.
            waitFor(() -> progress.length() > 0);
            File file = new File(App.getPath(), ((TextView) home.findViewById(R.id.txtVideoName)).getText().toString());
            assertTrue(file.exists());

            // After cancelling, releasing the transfer must still end with the file deleted and no
            // viewer started.
            home.findViewById(R.id.imgCancel).performClick();
            server.gate.countDown();
            waitFor(() -> !file.exists());
            assertNull(shadowOf(home).getNextStartedActivity());
        }
    }
}
