/*
 * Static helpers shared across the app: one process-wide context and preferences store, toasts,
 * snackbars and dialogs, activity switching with slide animations, ads setup, and string, number
 * and date formatting. setAPpContext must run before any helper that reads getAppContext,
 * including Toast and every preferences call. The preferences are opened lazily from that context
 * and then cached in appSP. Key-value data goes through saveObject, getObject and hasKey, and the
 * write helpers use commit, so they block until the value is stored.
 */
package co.ke.njengaelijah.fbvideosdownloader.App;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import co.ke.njengaelijah.fbvideosdownloader.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.snackbar.Snackbar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Calendar;

import org.json.JSONException;

public class App implements Serializable {
    /**
     * Set only through setAPpContext; Toast and the first getAppSharedPrefs call read it.
     */
    private static Context appContext;
    private static SharedPreferences appSP;
    /**
     * Name of the folder under external storage that getPath builds on and that downloads are
     * saved to.
     */
    public static final String path = "FBV";
    public static final String I_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    private static final String TAG = App.class.getName();

    public static void setAPpContext(Context appContext) {
        App.appContext = appContext;
    }


    public static Context getAppContext() {
        return appContext;
    }

    public static SharedPreferences getAppSharedPrefs() {
        if (appSP == null) {
            // Opened once in private mode and reused from then on; clearEverything wipes this same
            // store.
            appSP = getAppContext().getSharedPreferences("kensoko_pos_api", Activity.MODE_PRIVATE);
        }
        return appSP;
    }

    public static boolean setServerIP(String ip) {
        // commit writes synchronously and returns whether the write succeeded, which is passed
        // back to the caller.
        return App.getAppSharedPrefs().edit().putString("SERVER_IP", ip).commit();
    }

    public static boolean clearEverything() {
        return getAppSharedPrefs().edit().clear().commit();
    }

    public static void showEditTextError(EditText editText, String message) {
        editText.setError(message);
        editText.requestFocus();
    }

    public static void initAds(AdView adView, Activity activity) {
        // Initializes mobile ads with the banner id string resource, then loads a plain request
        // into the given view.
        MobileAds.initialize(activity, activity.getApplicationContext().getString(R.string.bannerId));
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    public static void Toast(String msg) {
        // Uses the stored application context, so it works without an activity but needs
        // setAPpContext to have run first.
        Toast.makeText(App.getAppContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void snackToast(View view, String message) {
        // Indefinite length, so the snackbar stays on screen until its Ok action dismisses it.
        Snackbar sb = Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE);
        sb.setAction("Ok", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sb.dismiss();
            }
        }).show();
    }

    public static void startActivity(Activity context, Intent intent) {
        context.startActivity(intent);
    }

    public static SweetAlertDialog getDialog(Context context, int type, String message) {
        SweetAlertDialog alertDialog = new SweetAlertDialog(context, type);
        // The dialog is returned without being shown, so the caller must call show; touches
        // outside it do not close it.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setContentText(message);
        return alertDialog;
    }

    public static void sweetAlert(Context context, int type, String message, String title) {
        new SweetAlertDialog(context, type).setTitleText(title).setContentText(message).show();
    }

    public static void sweetAlert(Context context, int type, Exception message) {
        new SweetAlertDialog(context, type).setContentText(message.getMessage()).show();
    }

    public static void sweetError(Context c, String message, String title) {
        new SweetAlertDialog(c, SweetAlertDialog.ERROR_TYPE).setTitleText(title).setContentText(message).show();
    }

    public static void sweetSuccess(Context c, String message, String title) {
        new SweetAlertDialog(c, SweetAlertDialog.SUCCESS_TYPE).setTitleText(title).setContentText(message).show();
    }

    public static void sweetAlert(Context context, Exception e) {
        Log.e(TAG, "sweetAlert: ", e);
        // The full exception is logged, but the dialog shows only its message and has no confirm
        // button.
        new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE).setContentText(e.getMessage()).hideConfirmButton().show();
    }

    public static Dialog getDialog(Context context, int type, String title, String message) {
        SweetAlertDialog alertDialog = new SweetAlertDialog(context, type);
        alertDialog.setTitleText(title);
        alertDialog.setContentText(message);
        return alertDialog;
    }

    public interface DialogListener {
        void onPositive(DialogInterface dialog);

        void onNegative(DialogInterface dialog);
    }

    /**
     * The dialog cannot be cancelled, so it closes only through Ok or Cancel, and each button
     * passes the dialog to the listener; the listener must be non-null because both buttons call
     * it.
     */
    public static void showDialog(Context context, String title, String message, DialogListener dialogInterfaceMain) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);

        builder.setPositiveButton
                ("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialogInterfaceMain.onPositive(dialog);
                            }
                        });

        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialogInterfaceMain.onNegative(dialog);
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    public static void switchInActivities(Activity a, Intent intent) {
        // Starting from the application context needs FLAG_ACTIVITY_NEW_TASK, and setFlags
        // replaces any flags already on the intent; the slide animation is then applied to the
        // calling activity.
        a.getApplicationContext().startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        a.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    public static void switchInActivities(Activity a, Class c) {

        try {
            Intent intent = new Intent(a, c);
            a.getApplicationContext().startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            a.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        } catch (Exception e) {
            // Any failure to start is reported as a toast with its message rather than thrown.
            App.Toast("Technical Error , Details : " + e.getMessage());
            e.printStackTrace();
        }

    }

    public static void switchInActivities(Activity a, Class c, String dataName, Serializable dataPacked) {
        try {
            Intent intent = new Intent(a, c);
            // The extra must be Serializable; the target activity reads it back under dataName.
            intent.putExtra(dataName, dataPacked);
            a.getApplicationContext().startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            a.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        } catch (Exception e) {
            App.Toast("Technical Error , Details : " + e.getMessage());
            e.printStackTrace();
        }
    }

    public static void switchOutActivities(Activity a) {
        // Sets only the reverse slide for leaving an activity; it does not finish the activity.
        a.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    public static boolean saveObject(String key, String data) throws Exception {
        return App.getAppSharedPrefs().edit().putString(key, data).commit();
    }

    public static boolean hasKey(String key) {
        return App.getAppSharedPrefs().contains(key);
    }

    public static String getObject(String key) {
        return App.getAppSharedPrefs().getString(key, null);
    }

    public static String encodeImage(ImageView imageView) {
        // The image view must hold a BitmapDrawable. The bitmap is re-encoded as JPEG at quality
        // 80 and returned as Base64 text, which the DEFAULT flag wraps into lines.
        Bitmap bitmap = ((BitmapDrawable) imageView
                .getDrawable()).getBitmap();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    public static void enableBackButton(AppCompatActivity activity) {
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public static String capitalizeFirst(String str) {

        // A one-character string is returned unchanged, so "a" stays "a" while "ab" becomes "Ab";
        // capitalizeFirstLetter also uppercases a single character.
        if (str.length() > 1)
            return str.substring(0, 1).toUpperCase() + str.substring(1);
        return str;
    }

    public static String generateFileName() {

        String tag = "fb_";
        // The name is the millisecond clock between fixed parts, so a clock value of 123 gives
        // "fb_123_.mp4".
        return tag + System.currentTimeMillis() + "_" + ".mp4";
    }

    public static String getPath() {
        return Environment.getExternalStorageDirectory() + File.separator + App.path;
    }

    public static String getMimeType(String name) {
        // The extension is the text after the last dot, so "clip.final.mp4" gives "mp4"; a name
        // with no dot is looked up whole, and an unknown extension returns null.
        String[] parts = name.split("\\.");
        String extension = parts[parts.length - 1];

        String type = null;
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    public static String formatDate() {
        Calendar c = Calendar.getInstance();
        int theYear = c.get(Calendar.YEAR);
        // Calendar counts months from 0.
        int theMonth = c.get(Calendar.MONTH) + 1;
        int theDay = c.get(Calendar.DAY_OF_MONTH);
        // The month is padded to two digits but the day is not, so month 3 and day 7 give
        // "<year>/03/7".
        String myMonth = theMonth < 10 ? "0" + theMonth : theMonth + "";
        return theYear + "/" + myMonth + "/" + theDay;
    }

    public static String formatDate(int theYear, int theMonth, int theDay) {

        // Same layout as the no-argument version; theMonth is used as given, with no offset added.
        String myMonth = theMonth < 10 ? "0" + theMonth : theMonth + "";
        return theYear + "/" + myMonth + "/" + theDay;
    }

    public static double formatStringToNumber(String value) {
        // Commas are stripped and the value is rounded to the nearest whole number, so "1,234.56"
        // gives 1235.0; text that is not a number throws NumberFormatException.
        return Math.round(Double.parseDouble(value.replace(",", "")));

    }

    public static boolean isStringNumberNegative(String number) {
        return formatStringToNumber(number) < 0.0;
    }

    public static String getCurrencySymbol() {
        // Empty when no symbol is stored; otherwise the symbol followed by a space, e.g. "$ ".
        return App.getObject("currency_symbol") == null ? "" : App.getObject("currency_symbol") + " ";
    }

    public static String formatCurrency(String currency) {
        // The amount is rounded before grouping, so "1,234.56" becomes the symbol prefix followed
        // by "1,235".
        return getCurrencySymbol() + App.formatNumberToIncludeCommas(App.formatStringToNumber(currency));
    }

    public static String formatNumberToIncludeCommas(double numb) {
        // Groups thousands and keeps at most two decimals, dropping trailing zeros, e.g. 1234.5
        // gives "1,234.5".
        DecimalFormat decimalFormat = new DecimalFormat("#,###.##");
        return decimalFormat.format(numb);
    }

    public static String getUserErrorMessage(Exception error) {

        Log.e(TAG, "getUserErrorMessage: ", error);
        // IO failures map to a connectivity message and JSON failures to a generic one; any other
        // exception shows its own message, which may be null.
        if (error instanceof IOException) {
            return "Slow or no internet connection";
        } else if (error instanceof JSONException) {
            return "Sorry an error has occurred,Please Try again later or contact support";
        }
        return error.getMessage();
    }

    public static String capitalizeFirstLetter(String str) {

        // Null and empty strings are returned as they are.
        if (str != null && !(str.isEmpty()))
            return str.substring(0, 1).toUpperCase() + str.substring(1);
        return str;
    }
}
