/*
 * Stand-in for the PRDownloader library, which no registry here serves: a small working downloader
 * with only the members this app calls. See README.
 */
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One download into dirPath/fileName on a thread of its own, with every listener called on the
 * main thread. A pause keeps the partial file and a resume asks the server for the rest of it
 * with an HTTP Range; a cancel deletes it.
 */
public class DownloadRequest {
    private static final AtomicInteger ids = new AtomicInteger();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String url;
    private final File file;
    private OnStartOrResumeListener onStartOrResumeListener;
    private OnPauseListener onPauseListener;
    private OnCancelListener onCancelListener;
    private OnProgressListener onProgressListener;
    private OnDownloadListener onDownloadListener;
    private int downloadId;
    private volatile boolean paused;
    private volatile boolean cancelled;
    private boolean stopped;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.file = new File(dirPath, fileName);
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        onStartOrResumeListener = listener;
        return this;
    }

    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        onPauseListener = listener;
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        onCancelListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        onProgressListener = listener;
        return this;
    }

    public int start(OnDownloadListener listener) {
        onDownloadListener = listener;
        // Ids here count up by one on each start, whereas PRDownloader derives the id from the
        // URL, directory and file name, so the same download started twice gets two ids in this
        // stub.
        downloadId = ids.incrementAndGet();
        PRDownloader.requests.put(downloadId, this);
        run(false);
        return downloadId;
    }

    void pause() {
        paused = true;
    }

    synchronized void resume() {
        if (paused && !cancelled) {
            paused = false;
            // a transfer that has not seen the pause yet just goes on
            if (stopped) {
                run(true);
            }
        }
    }

    synchronized void cancel() {
        cancelled = true;
        if (stopped) {
            finish();
        }
    }

    private synchronized void run(boolean resume) {
        stopped = false;
        // Listeners are posted without a null check, so one that was never set throws on the main
        // thread here, while PRDownloader skips listeners that are not set.
        mainHandler.post(() -> onStartOrResumeListener.onStartOrResume());
        // Each start or resume gets a new thread here, where PRDownloader runs downloads on its
        // own executor.
        new Thread(() -> download(resume)).start();
    }

    private void download(boolean resume) {
        HttpURLConnection connection = null;
        try {
            file.getParentFile().mkdirs();
            long offset = resume ? file.length() : 0;
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (offset > 0) {
                connection.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            int code = connection.getResponseCode();
            if (code >= 400) {
                throw new IOException(code + " " + connection.getResponseMessage());
            }
            if (code != HttpURLConnection.HTTP_PARTIAL) {
                offset = 0;
            }
            long length = connection.getContentLengthLong();
            long total = length < 0 ? -1 : offset + length;
            int n = 0;
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(file, offset > 0)) {
                byte[] buffer = new byte[8192];
                long current = offset;
                while (!paused && !cancelled && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    current += n;
                    Progress progress = new Progress(current, total);
                    mainHandler.post(() -> onProgressListener.onProgress(progress));
                }
            }
            stop(n == -1);
        } catch (IOException e) {
            PRDownloader.requests.remove(downloadId);
            mainHandler.post(() -> onDownloadListener.onError(new Error(e.getMessage())));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private synchronized void stop(boolean complete) {
        stopped = true;
        if (cancelled) {
            finish();
        } else if (complete) {
            PRDownloader.requests.remove(downloadId);
            mainHandler.post(() -> onDownloadListener.onDownloadComplete());
        } else if (paused) {
            mainHandler.post(() -> onPauseListener.onPause());
        } else {
            // resumed after the transfer had seen the pause
            run(true);
        }
    }

    private void finish() {
        PRDownloader.requests.remove(downloadId);
        file.delete();
        mainHandler.post(() -> onCancelListener.onCancel());
    }
}
