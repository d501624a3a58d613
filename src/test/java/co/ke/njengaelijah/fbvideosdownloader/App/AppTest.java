/*
 * Checks App's static helpers under Robolectric: preference storage and currency formatting,
 * number, date and text formatting, error messages, dialogs and the snackbar. It also checks the
 * slide transitions used when switching activities. Tests that need a context or a window build
 * Home first, since its onCreate hands App the application context.
 */
package co.ke.njengaelijah.fbvideosdownloader.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import co.ke.njengaelijah.fbvideosdownloader.Home;
import co.ke.njengaelijah.fbvideosdownloader.R;
import co.ke.njengaelijah.fbvideosdownloader.TestServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void preferencesAndCurrency() throws Exception {
        TestServer.resetStatics();
        Robolectric.setupActivity(Home.class);
        // With no currency symbol saved the amount is rounded to a whole number, so 1,234.5 gives
        // 1,235; once a symbol is saved it leads, followed by a space.
        assertEquals("1,235", App.formatCurrency("1,234.5"));
        assertTrue(App.saveObject("currency_symbol", "KES"));
        assertTrue(App.hasKey("currency_symbol"));
        assertEquals("KES 1,235", App.formatCurrency("1,234.5"));
        assertTrue(App.setServerIP("127.0.0.1"));
        assertEquals("127.0.0.1", App.getObject("SERVER_IP"));
        // After clearEverything no earlier key survives, neither the server address nor the
        // currency symbol.
        assertTrue(App.clearEverything());
        assertFalse(App.hasKey("SERVER_IP"));
        assertNull(App.getObject("currency_symbol"));
    }

    @Test
    public void formatting() {
        // Commas are dropped and the value is rounded to a whole number, so 1,234.56 becomes
        // 1235.0.
        assertEquals(1235.0, App.formatStringToNumber("1,234.56"), 0);
        // The result has two decimals and thousands grouping: 1234567.891 becomes 1,234,567.89.
        assertEquals("1,234,567.89", App.formatNumberToIncludeCommas(1234567.891));
        // The month is padded to two digits but the year and day are not, so (5, 3, 7) gives
        // 5/03/7.
        assertEquals("5/03/7", App.formatDate(5, 3, 7));
        assertEquals("2026/12/17", App.formatDate(2026, 12, 17));
        // capitalizeFirst leaves a one-letter word unchanged, while capitalizeFirstLetter
        // uppercases it and passes empty and null through as they are.
        assertEquals("a", App.capitalizeFirst("a"));
        assertEquals("Video", App.capitalizeFirst("video"));
        assertEquals("V", App.capitalizeFirstLetter("v"));
        assertEquals("", App.capitalizeFirstLetter(""));
        assertNull(App.capitalizeFirstLetter(null));
        assertTrue(App.generateFileName().matches("fb_\\d+_\\.mp4"));
        // Only the last extension decides the type, so clip.old.mp4 is video/mp4.
        assertEquals("video/mp4", App.getMimeType("clip.old.mp4"));
        // An IOException maps to a connection message, a JSONException to a general one, and any
        // other exception shows its own message.
        assertEquals("Slow or no internet connection", App.getUserErrorMessage(new IOException("x")));
        assertEquals("Sorry an error has occurred,Please Try again later or contact support", App.getUserErrorMessage(new JSONException("x")));
        assertEquals("x", App.getUserErrorMessage(new IllegalStateException("x")));
    }

    @Test
    public void dialogsAndSnackbar() {
        Home home = Robolectric.setupActivity(Home.class);
        List<String> answers = new ArrayList<>();
        App.DialogListener listener = new App.DialogListener() {
            @Override
            public void onPositive(DialogInterface dialog) {
                answers.add("ok");
            }

            @Override
            public void onNegative(DialogInterface dialog) {
                answers.add("cancel");
            }
        };
        App.showDialog(home, "Title", "Message", listener);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the posted click handling before the next dialog opens, so
        // the answers arrive in order.
        shadowOf(Looper.getMainLooper()).idle();
        App.showDialog(home, "Title", "Message", listener);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("ok", "cancel"), answers);

        App.sweetError(home, "Failed", "Error");
        SweetAlertDialog sweet = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(sweet.isShowing());
        // The first text argument becomes the dialog's content text.
        assertEquals("Failed", sweet.getContentText());

        View content = home.findViewById(android.R.id.content);
        App.snackToast(content, "Saved");
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = home.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Saved", text.getText().toString());
        home.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        // The action dismisses the bar; a second of idle time lets the exit animation finish so
        // its view is removed.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertNull(home.findViewById(com.google.android.material.R.id.snackbar_text));
    }

    @Test
    public void switchesActivitiesWithSlides() {
        Home home = Robolectric.setupActivity(Home.class);
        App.switchInActivities(home, Home.class);
        Intent started = shadowOf(home.getApplication()).getNextStartedActivity();
        assertEquals(Home.class.getName(), started.getComponent().getClassName());
        // Moving in starts the target as a new task and slides it in from the right while the
        // current screen leaves to the left.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(R.anim.pull_in_right, shadowOf(home).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.push_out_left, shadowOf(home).getPendingTransitionExitAnimationResourceId());
        // Moving out reverses the direction of both animations.
        App.switchOutActivities(home);
        assertEquals(R.anim.pull_in_left, shadowOf(home).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.push_out_right, shadowOf(home).getPendingTransitionExitAnimationResourceId());
    }
}
