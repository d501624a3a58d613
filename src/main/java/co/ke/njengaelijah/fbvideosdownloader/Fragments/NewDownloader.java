/*
 * Fragment that takes a link, checks it with FbVideoDownloader and, if it is valid, records a
 * Video in the Home activity's storage. It then downloads the file with PRDownloader into
 * App.getPath() under a generated name, showing the name, thumbnail, size and percentage in a
 * card. A check starts from either the paste button or the check button. A SweetAlert progress
 * dialog covers the check and becomes an error dialog if it fails. When the download finishes, the
 * file is opened in a viewer through a FileProvider URI. The close icon cancels the download
 * through downloadId, which checkLink and the click handler share along with fb.
 */
package co.ke.njengaelijah.fbvideosdownloader.Fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import co.ke.njengaelijah.fbvideosdownloader.App.App;
import co.ke.njengaelijah.fbvideosdownloader.App.FbVideoDownloader;
import co.ke.njengaelijah.fbvideosdownloader.Home;
import co.ke.njengaelijah.fbvideosdownloader.Models.Video;
import co.ke.njengaelijah.fbvideosdownloader.R;

import com.bumptech.glide.Glide;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;

import java.io.File;
import java.util.Objects;

public class NewDownloader extends Fragment {


    EditText txtUrl;
    Button btnPasteLink;
    private ProgressBar prgCheckingDownload;
    CardView downloader;
    TextView txtPercentage, txtVideoName, txtProgress;
    ImageView imgThumbnail, imgClose;
    FbVideoDownloader fb;
    Button btnPausePlay;
    Button btnCheckLink;
    /**
     * -1 means no download has been started; it is set from the value PRDownloader returns in
     * checkLink.
     */
    int downloadId = -1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_downloader, container, false);
        txtUrl = view.findViewById(R.id.txtLink);
        btnPasteLink = view.findViewById(R.id.btnPasteLink);
        btnCheckLink = view.findViewById(R.id.btnCheckLink);
        imgThumbnail = view.findViewById(R.id.imgThumbnail);
        txtPercentage = view.findViewById(R.id.txtPercentage);
        txtVideoName = view.findViewById(R.id.txtVideoName);
        txtProgress = view.findViewById(R.id.txtProgress);
        downloader = view.findViewById(R.id.downloader);
        imgClose = view.findViewById(R.id.imgCancel);
        prgCheckingDownload = view.findViewById(R.id.prgCheckingDownload);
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
            // checkLink reads the text field, so the pasted text must be set first.
            checkLink();
        });

        btnCheckLink.setOnClickListener(v -> {
            checkLink();
        });

        imgClose.setOnClickListener(v -> {
            // Only a download that has been started has an id to cancel.
            if (downloadId != -1) {
                PRDownloader.cancel(downloadId);
            }

            if (fb != null) {
                fb = null;
            }
        });

        return view;

    }

    private void checkLink() {
        String url = txtUrl.getText().toString();
        // The dialog is created here, shown in onValidateStart, and later either dismissed or
        // turned into an error dialog.
        SweetAlertDialog swl = App.getDialog(getContext(), SweetAlertDialog.PROGRESS_TYPE, "Checking Url");
        fb = new FbVideoDownloader(getContext(), url);
        fb.setIfbVideoDownloader(new FbVideoDownloader.IFBVideoDownloader() {
            @Override
            public void onValidateStart() {
                showLoader(true);
                swl.show();
            }

            @Override
            public void onValidateError(Exception error) {
                showLoader(false);
                // The dialog stays open as an error with a message meant for the user, and the
                // user must close it.
                swl.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                swl.setContentText(App.getUserErrorMessage(error));
            }

            @Override
            public void onValidated(boolean valid, String videoUrl, String fileName) {
                showLoader(false);
                swl.dismiss();
                if (valid) {
                    downloader.setVisibility(View.VISIBLE);
                    String path = App.getPath();
                    // The name from validation is not used; the file is saved under a generated
                    // name, and History matches this same name against the files in the folder.
                    String savedFileName = App.generateFileName();
                    txtVideoName.setText(savedFileName);
                    // Glide is given the video URL itself to draw the thumbnail.
                    Glide.with(imgThumbnail).load(videoUrl).into(imgThumbnail);

                    Video video = new Video();
                    video.setName(savedFileName);
                    video.setUrl(path);
                    // The record starts as not done; History sets it to 1 once a file with this
                    // name exists in the folder.
                    video.setIsDone(0);
                    video.setDate(App.formatDate());
                    ((Home) getActivity()).getIStorage().addVideo(video);

                    // The returned id is kept so the close icon can cancel this download.
                    downloadId = PRDownloader.download(videoUrl, path, savedFileName).build().setOnStartOrResumeListener(new OnStartOrResumeListener() {
                        @Override
                        public void onStartOrResume() {
                            App.Toast("Download Started ...");
                            downloader.setVisibility(View.VISIBLE);
                        }
                    })
                            .setOnPauseListener(new OnPauseListener() {
                                @Override
                                public void onPause() {
                                }
                            })
                            .setOnCancelListener(new OnCancelListener() {
                                @Override
                                public void onCancel() {
                                }
                            })
                            .setOnProgressListener(new OnProgressListener() {
                                @Override
                                public void onProgress(Progress progress) {
                                    // Integer division truncates. A 524,288-byte total with
                                    // 262,144 bytes read shows "256 / 512 Kb". A 1,500,000-byte
                                    // total with 700,000 bytes read shows "0 / 1 Mb".
                                    if (progress.totalBytes <= 1024 * 1024) {
                                        txtProgress.setText(progress.currentBytes / 1024 + " / " + progress.totalBytes / 1024 + " Kb");
                                    } else {
                                        txtProgress.setText(progress.currentBytes / 1024 / 1024 + " / " + progress.totalBytes / 1024 / 1024 + " Mb");
                                    }
                                    // The cast makes the division floating point: 262,144 /
                                    // 524,288 gives 0.5, shown as "50.0%". A total of 0 gives NaN
                                    // or Infinity rather than an exception.
                                    double downloaded = (double) progress.currentBytes / progress.totalBytes;
                                    txtPercentage.setText(String.format("%.1f", downloaded * 100) + "%");
                                }
                            }).start(new OnDownloadListener() {
                        @Override
                        public void onDownloadComplete() {
                            App.Toast("FB Video Download Complete");
                            // The authority must match the FileProvider declared for the app.
                            // requireNonNull throws if the fragment is no longer attached.
                            Uri uri = FileProvider.getUriForFile(Objects.requireNonNull(getContext()), "co.ke.njengaelijah.fbvideosdownloader.provider", new File(path, savedFileName));
                            String mimeType = getContext().getContentResolver().getType(uri);
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setDataAndType(uri, mimeType);
                            // Lets the app that opens the video read the file behind the content
                            // URI.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(intent);
                        }

                        @Override
                        public void onError(com.downloader.Error error) {
                            App.Toast(error.getServerErrorMessage());
                        }
                    });
                } else {
                    // An invalid link hides the download card.
                    downloader.setVisibility(View.GONE);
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
     * Hiding both buttons while the check runs stops a second check from being started from either
     * of them.
     */
    void showLoader(boolean val) {
        if (val) {
            btnPasteLink.setVisibility(View.GONE);
            btnCheckLink.setVisibility(View.GONE);
            prgCheckingDownload.setVisibility(View.VISIBLE);
        } else {
            btnCheckLink.setVisibility(View.VISIBLE);
            btnPasteLink.setVisibility(View.VISIBLE);
            prgCheckingDownload.setVisibility(View.GONE);
        }
    }
}
