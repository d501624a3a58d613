/*
 * Checks that building a VideoOptionsDialog shows it at once, and that each of its two buttons
 * calls its own listener method with that same shown AlertDialog.
 */
package co.ke.njengaelijah.fbvideosdownloader.Dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import co.ke.njengaelijah.fbvideosdownloader.Home;
import co.ke.njengaelijah.fbvideosdownloader.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class VideoOptionsDialogTest {

    @Test
    public void eachButtonHandsTheDialogToItsListener() {
        List<String> clicks = new ArrayList<>();
        List<AlertDialog> dialogs = new ArrayList<>();
        // Robolectric supplies a fully created Home as the dialog's activity.
        new VideoOptionsDialog(Robolectric.setupActivity(Home.class), new VideoOptionsDialog.VideoOptionsListener() {
            @Override
            public void onDownloadClicked(AlertDialog dialog) {
                clicks.add("download");
                dialogs.add(dialog);
            }

            @Override
            public void onWatchClicked(AlertDialog dialog) {
                clicks.add("watch");
                dialogs.add(dialog);
            }
        });
        // Nothing here calls show, so the latest alert dialog is the one the constructor opened.
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shown.isShowing());
        shown.findViewById(R.id.btnDownload).performClick();
        shown.findViewById(R.id.btnWatch).performClick();
        // Clicked in this order, the recorded names must come back as download then watch, each
        // paired with the dialog that was shown.
        assertEquals(List.of("download", "watch"), clicks);
        assertSame(shown, dialogs.get(0));
        assertSame(shown, dialogs.get(1));
    }
}
