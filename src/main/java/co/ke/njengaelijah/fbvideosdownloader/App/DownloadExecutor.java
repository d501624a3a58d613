/*
 * Downloads one URL into a given file on an AsyncTask worker and reports to a DownloaderInterface.
 * onPreExecute fires onStartDownload on the UI thread. doInBackground streams the response into
 * the file in 1024-byte chunks and publishes the running byte count, which onProgressUpdate turns
 * into a percent and megabyte figures. onPostExecute or onCancelled then closes out the task.
 * contentLength, fSize and contentRead are fields written on the worker and read in
 * onProgressUpdate.
 */
package co.ke.njengaelijah.fbvideosdownloader.App;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadExecutor extends AsyncTask<Uri,Integer,Boolean> {

    static final private String TAG = DownloadExecutor.class.getName();
    private DownloaderInterface downloaderInterface;
    File file;
    /**
     * Set from the response header; HttpURLConnection gives -1 when the server sends no length.
     */
    private int contentLength = -1;
    private int contentRead = 0;
    /**
     * Whole megabytes, computed by integer division of contentLength by 1048576.
     */
    private int fSize = -1;
    int size = -1 / 1024;

    /**
     * onErrorOccurred is called from the worker thread inside doInBackground, while the other
     * callbacks run on the UI thread through AsyncTask.
     */
    public interface DownloaderInterface {
        void onStartDownload();
        void onCancel();
        void onFinish(boolean isSuccess,String link,File file);
        void onErrorOccurred(Exception e);
        void onProgress(int percent,int fileSize,int downloaded);
    }

    public DownloadExecutor(File file,DownloaderInterface downloaderInterface){
        Log.d(TAG, "DownloadExecutor: " + file.getAbsolutePath());
        this.downloaderInterface = downloaderInterface;
        this.file = file;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.d(TAG, "onPreExecute: Downloader is starting");
        this.downloaderInterface.onStartDownload();
    }

    @Override
    protected Boolean doInBackground(Uri... uri) {
        HttpURLConnection urlConnection = null;
        FileOutputStream fout = null;
        InputStream inputStream = null;
        try {
            Log.d(TAG, "doInBackground: " + file);

            // Only the first Uri passed to execute is used.
            URL url = new URL(uri[0].toString());

            Log.d(TAG, "doInBackground: " + url);

            urlConnection = (HttpURLConnection) url.openConnection();

            contentLength = urlConnection.getContentLength();
            // Integer division truncates, so 5,000,000 bytes gives 4 and an unknown length of -1
            // gives 0.
            fSize = contentLength /1048576;

            Log.d(TAG, "doInBackground: fileSize" + contentLength + " - " + fSize );



            fout = new FileOutputStream(file);

            inputStream = urlConnection.getInputStream();

            byte[] byteArray = new byte[1024];
            int currentToSend = 0;
            while ((currentToSend = inputStream.read(byteArray)) != -1) {
                fout.write(byteArray,0,currentToSend);
                contentRead = contentRead + currentToSend;
                // Sends the cumulative total rather than the chunk size, so onProgressUpdate can
                // divide it directly by contentLength.
                publishProgress(contentRead);
            }

            return true;
        } catch (Exception e){
            // A failed download removes the partial file. The false result still reaches
            // onPostExecute, so onFinish follows onErrorOccurred.
            file.delete();
            e.printStackTrace();
            downloaderInterface.onErrorOccurred(e);
            return false;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }

            if (fout != null)
                try{
                    fout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (inputStream != null)
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Share of contentLength: 524,288 of 1,048,576 bytes gives 50. An unknown length of -1
        // gives 0.
        int progress = contentLength > 0 ? (int) ((values[0] / (double) contentLength) * 100) : 0;
        if (fSize == -1)
            fSize = contentLength /1048576;
        // Downloaded megabytes also truncate, so 3,145,728 bytes read gives 3.
        downloaderInterface.onProgress(progress,fSize,values[0]/1048576);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // AsyncTask calls this instead of onPostExecute after a cancel, so a cancelled task does
        // not report onFinish.
        this.downloaderInterface.onCancel();
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        Log.d(TAG, "onPostExecute: Downloader has finished" + file.getAbsolutePath());
        downloaderInterface.onFinish(aBoolean,"File has been saved ",file);
    }
}
