/*
 * Resolves a page URL to a direct video URL and a title by reading the page's og:video:url and
 * og:title tags on a background task. ValidateVideo and DownloadVideo each start a new Data task
 * on the stored URL. Its callbacks report through the listener given to setIfbVideoDownloader,
 * which must be set first because onPreExecute calls it. The task turns the isDoneValidating flag
 * off before the request and on after it, and writes the extracted title into the shared
 * VideoTitle field. createDirectory and checkDirs make sure the folder from App.getPath() exists.
 */
package co.ke.njengaelijah.fbvideosdownloader.App;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

public class FbVideoDownloader{
    private Context context;
    private String VideoURL;
    public static final String TAG = FbVideoDownloader.class.getName();
    private String path = "";
    private String VideoTitle;
    private long DownLoadID;
    private  String myVideoUrl;
    private boolean isDoneDownloading = false;
    private boolean isDoneValidating = false;
    private int mDownloadId;
    private IFBVideoDownloader ifbVideoDownloader;

    public FbVideoDownloader(Context context, String VideoURL) {
        this.context = context;
        this.VideoURL = VideoURL;
    }

    public boolean isDoneDownloading() {
        return isDoneDownloading;
    }

    public void setDoneDownloading(boolean doneDownloading) {
        isDoneDownloading = doneDownloading;
    }

    public boolean isDoneValidating() {
        return isDoneValidating;
    }

    public void setDoneValidating(boolean doneValidating) {
        isDoneValidating = doneValidating;
    }

    public int getMDownloadId() {
        return mDownloadId;
    }

    public void setmDownloadId(int mDownloadId) {
        this.mDownloadId = mDownloadId;
    }

    public IFBVideoDownloader getIfbVideoDownloader() {
        return ifbVideoDownloader;
    }

    public void setIfbVideoDownloader(IFBVideoDownloader ifbVideoDownloader) {
        this.ifbVideoDownloader = ifbVideoDownloader;
    }
    /**
     * AsyncTask requires execute to be called on the UI thread; each call starts a separate Data
     * task, so two calls fetch the page twice.
     */
    public void ValidateVideo() {
        new Data().execute(getVideoId(VideoURL));
    }
    /**
     * Starts the same page lookup as ValidateVideo, so its result arrives through onValidated.
     */
    public void DownloadVideo() {
        new Data().execute(getVideoId(VideoURL));
    }

    /**
     * Returns its input unchanged, so Data fetches the full page URL.
     */
    public String getVideoId(String VideoUrl) {
        return VideoUrl;
    }

    /**
     * mkdirs also creates any missing parent folders; the path is returned whether the folder was
     * just made or already existed.
     */
    public String createDirectory() {
        Log.d(TAG, "createDirectory: ");
        File direct = new File(App.getPath());
        if (!direct.exists()) {
            direct.mkdirs();
        }
        return direct.getPath();
    }

    /**
     * Same folder check as createDirectory, but static and with no return value, so it can be used
     * without an instance.
     */
    public static void checkDirs() {
        File direct = new File(App.getPath());
        if (!direct.exists()) {
            direct.mkdirs();
        }
    }
    /**
     * onValidated receives the resolved video URL on success, or the original page URL on failure,
     * along with the current title.
     */
    public interface IFBVideoDownloader {
        void onValidated(boolean isDownloadable, String videoURL, String videoTitle);

        void onDownloadStart();

        void onDownloadFinish(boolean success, String msg, File file);

        void onValidateError(Exception e);

        void onDownloadError(Exception e);

        void onValidateStart();
    }

    public interface IFBVideoDownloaderProgress {
        void onProgressChange(int progress);
    }
    /**
     * Returns the index of the (n+1)th occurrence of substr, counting n from zero, or -1 when
     * there are fewer. For "a\"b\"c" with n = 1, the first pass finds 1, n drops to 0 and the loop
     * repeats, the second pass finds 3, and the check 0 > 0 ends the loop, so 3 is returned.
     */
    private static int ordinalIndexOf(String str, String substr, int n) {
        int pos = -1;
        do {
            pos = str.indexOf(substr, pos + 1);
        } while (n-- > 0 && pos != -1);
        return pos;
    }
    private class Data extends AsyncTask<String, String, String> {
        long contentLength = 0;
        long read = 0;
        /**
         * Keeps the page URL so a failed lookup can hand it back through onValidated.
         */
        String url = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            getIfbVideoDownloader().onValidateStart();
            setDoneValidating(false);
        }

        @Override
        protected String doInBackground(String... params) {
            // "No URL" is the marker onPostExecute checks. It is returned when no og:video:url
            // line is found, its quotes are not where expected, or an IOException occurs.
            String videoUrl = "No URL";
            HttpURLConnection connection = null;
            try {
                this.url = params[0];
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();

                connection.connect();
                contentLength = connection.getContentLength();

                InputStream in = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                String search = "og:video:url";
                String titleSearch = "og:title";
                // The page is read line by line, so og:title is only picked up when it sits on the
                // same line as og:video:url and after it, because the line is cut to start at the
                // video tag.
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    if (line.contains(search)) {
                        line = line.substring(line.indexOf(search));
                        if (line.contains(titleSearch)) {
                            VideoTitle = line.substring(line.indexOf(titleSearch));

                            // Takes the text between the second and third quotes after og:title,
                            // which for content="..." markup is the attribute value; for og:title"
                            // content="Clip" that gives Clip.
                            VideoTitle = VideoTitle.substring(
                                    ordinalIndexOf(VideoTitle, "\"", 1) + 1,
                                    ordinalIndexOf(VideoTitle, "\"", 2)
                            );
                        }
                        // Uses the same quote rule on the line cut at og:video:url. If a quote is
                        // missing, ordinalIndexOf returns -1, substring throws
                        // IndexOutOfBoundsException, and the catch leaves the "No URL" result.
                        videoUrl = line.substring(
                                ordinalIndexOf(line, "\"", 1) + 1,
                                ordinalIndexOf(line, "\"", 2)
                        );
                        // Removes every "amp;" so an HTML-escaped "&amp;" becomes "&" in the query
                        // string.
                        if (videoUrl.contains("amp;")) {
                            videoUrl = videoUrl.replace("amp;", "");
                        }
                        if (!videoUrl.contains("https")) {
                            videoUrl = videoUrl.replace("http", "https");
                        }
                        // The first matching line ends the scan, and no later lines are read.
                        return videoUrl;
                    }
                }
            } catch (IOException | IndexOutOfBoundsException ex) {

            } finally {
                if (connection != null)
                    connection.disconnect();
            }
            return videoUrl;
        }

        @Override
        protected void onPostExecute(String str) {
            // The flag is set before the listener call, so a listener that reads isDoneValidating
            // sees true.
            setDoneValidating(true);
            Log.d(TAG, "onPostExecute: " + str);
            // The marker is tested with contains, so any result that holds "No URL" counts as a
            // failure.
            if (!str.contains("No URL")) {

                if (VideoTitle == null || VideoTitle.equals("")) {
                    // With no title, the name is built from Date.toString(), so it contains spaces
                    // and colons.
                    VideoTitle = "fbVideo" + new Date().toString() + ".mp4";
                } else {
                    VideoTitle = VideoTitle + ".mp4";
                }
                getIfbVideoDownloader().onValidated(true, str, VideoTitle);
            } else {
                // The toast and the listener run on the UI thread here; on failure the original
                // page URL is passed back, not a video URL.
                Toast.makeText(context, "Wrong Video URL or Check Internet Connection", Toast.LENGTH_SHORT).show();
                getIfbVideoDownloader().onValidated(false, url, VideoTitle);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // AsyncTask calls this instead of onPostExecute after a cancel, so isDoneValidating
            // stays false and onValidated is not called.
            Toast.makeText(context, "Video Can't be downloaded! Try Again", Toast.LENGTH_SHORT).show();
        }
    }
}
