/*
 * Runs DownloadExecutor against a local TestServer twice. The first run writes to a file that must
 * match the served bytes; the second fetches a missing path and must end in an error with no file
 * left. A further test checks that VideoDownloader runs only the queued FbVideoDownloader at the
 * index it is given. Callbacks are recorded as strings, and waitFor polls until the wanted one
 * appears, since both classes finish on another thread.
 */
package co.ke.njengaelijah.fbvideosdownloader.App;

import static co.ke.njengaelijah.fbvideosdownloader.TestServer.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import co.ke.njengaelijah.fbvideosdownloader.TestServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadExecutorTest {

    /**
     * Synchronized because callbacks are added from the download thread while the test thread
     * reads the list.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    private final DownloadExecutor.DownloaderInterface listener = new DownloadExecutor.DownloaderInterface() {
        @Override
        public void onStartDownload() {
            events.add("start");
        }

        @Override
        public void onCancel() {
            events.add("cancel");
        }

        @Override
        public void onFinish(boolean isSuccess, String link, File file) {
            events.add("finish " + isSuccess);
        }

        @Override
        public void onErrorOccurred(Exception e) {
            events.add("error");
        }

        @Override
        public void onProgress(int percent, int fileSize, int downloaded) {
            // Sizes arrive in whole megabytes, so the test video's totals read as 1 MB.
            events.add(percent + "% of " + fileSize + " MB, " + downloaded + " MB read");
        }
    };

    @Test
    public void streamsAUriIntoAFileOrDeletesItOnError() throws Exception {
        try (TestServer server = new TestServer()) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "video.mp4");
            new DownloadExecutor(file, listener).execute(Uri.parse(server.url("/https/video.mp4")));
            waitFor(() -> events.contains("finish true"));
            assertArrayEquals(server.video, Files.readAllBytes(file.toPath()));
            assertEquals("start", events.get(0));
            // The number of progress events in between varies, so only the first event and the
            // last two are checked: full progress, then success.
            assertEquals(Arrays.asList("100% of 1 MB, 1 MB read", "finish true"), events.subList(events.size() - 2, events.size()));

            events.clear();
            File missing = new File(file.getParent(), "missing.mp4");
            new DownloadExecutor(missing, listener).execute(Uri.parse(server.url("/missing.mp4")));
            waitFor(() -> events.contains("finish false"));
            // An error response gives no progress events at all, and the target file does not
            // remain.
            assertEquals(Arrays.asList("start", "error", "finish false"), events);
            assertFalse(missing.exists());
        }
    }

    @Test
    public void queuedValidatorRunsByIndex() throws Exception {
        try (TestServer server = new TestServer()) {
            // no "https" anywhere: "http" becomes "https", and "&amp;" becomes "&"
            server.page("/escaped", "<meta property=\"og:video:url\" content=\"http://127.0.0.1/v.mp4?a=1&amp;b=2\" />");
            String[] first = new String[2];
            String[] second = new String[2];
            VideoDownloader queue = new VideoDownloader();
            queue.enqueue(validator(server.url("/page"), first));
            queue.enqueue(validator(server.url("/escaped"), second));
            // Index 1 is the /escaped validator, so the /page one never runs and first stays
            // empty.
            queue.execute(1);
            waitFor(() -> second[0] != null);
            // og:video:url is read from the meta tag, its scheme is raised to https and its
            // escaped ampersand is restored.
            assertEquals("https://127.0.0.1/v.mp4?a=1&b=2", second[0]);
            assertTrue(second[1].startsWith("fbVideo"));
            assertNull(first[0]);
        }
    }

    /**
     * Wraps a validator whose onValidated copies the title into result[1] and then the URL into
     * result[0]. The title goes first so that a caller waiting on result[0] already finds the
     * title set. Other callbacks are ignored.
     */
    private static FbVideoDownloader validator(String url, String[] result) {
        FbVideoDownloader fb = new FbVideoDownloader(RuntimeEnvironment.getApplication(), url);
        fb.setIfbVideoDownloader(new FbVideoDownloader.IFBVideoDownloader() {
            @Override
            public void onValidated(boolean isDownloadable, String videoURL, String videoTitle) {
                result[1] = videoTitle;
                result[0] = videoURL;
            }

            @Override
            public void onDownloadStart() {
            }

            @Override
            public void onDownloadFinish(boolean success, String msg, File file) {
            }

            @Override
            public void onValidateError(Exception e) {
            }

            @Override
            public void onDownloadError(Exception e) {
            }

            @Override
            public void onValidateStart() {
            }
        });
        return fb;
    }
}
