/*
 * Builds a dialog from a layout with a download button and a watch button, and shows it at once
 * from the constructor, so creating an instance is what displays it. Each button click is passed
 * to the listener together with the dialog, so the listener can dismiss it; close() dismisses the
 * same dialog.
 */
package co.ke.njengaelijah.fbvideosdownloader.Dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import co.ke.njengaelijah.fbvideosdownloader.R;

public class VideoOptionsDialog {

    private static final String TAG = VideoOptionsDialog.class.getName();
    private Context context;
    private AlertDialog.Builder builder;
    private AlertDialog dialog;

    private Button btnDownload, btnWatch;
    private View root;
    private VideoOptionsListener videoOptionsListener;
    private Activity activity;

    public VideoOptionsDialog(Activity context, VideoOptionsListener videoOptionsListener) {
        this.context = context;
        activity = context;
        this.videoOptionsListener = videoOptionsListener;
        builder = new AlertDialog.Builder(this.context);
        // Inflated with no parent because the dialog, not a view group, hosts this layout.
        root = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_dialog_video_options, null);
        builder.setCancelable(true);
        this.builder.setView(root);
        dialog = this.builder.create();
        // The back button still cancels the dialog because setCancelable(true) is set above, but a
        // tap outside it does not.
        dialog.setCanceledOnTouchOutside(false);

        btnDownload = root.findViewById(R.id.btnDownload);
        btnWatch = root.findViewById(R.id.btnWatch);

        btnDownload.setOnClickListener(view -> {
            // A click does nothing when no listener was passed.
            if (videoOptionsListener != null) {
                videoOptionsListener.onDownloadClicked(dialog);
            }
        });

        btnWatch.setOnClickListener(view -> {
            if (videoOptionsListener != null) {
                videoOptionsListener.onWatchClicked(dialog);
            }
        });

        dialog.show();
    }

    public void close() {
        dialog.dismiss();
    }

    /**
     * Both callbacks receive the shown dialog, so the receiver decides whether to close it.
     */
    public interface VideoOptionsListener {
        void onDownloadClicked(AlertDialog dialog);

        void onWatchClicked(AlertDialog dialog);
    }
}
