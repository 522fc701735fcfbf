/*
 * Static helpers that Android screens call directly: Base64 text conversion, alert and toast
 * display, toolbar setup, connectivity checks, time and count formatting, theme selection, posting
 * work to the main thread, and icon tinting. Several helpers read or write static fields on
 * ApplicationPlayer: mainHandler for posted runnables, deviceId for request headers, and
 * cachedState for the fetched token. requestToken sends one form-encoded POST with Volley. If the
 * response parses as JSON, it stores any token and then starts a SyncManager sync. The theme
 * numbers 1 to 10 used by applyTheme are the same values that ThemeDialogFragment saves.
 */
package com.teltezo.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.VolleyError;
import com.teltezo.ApplicationPlayer;
import com.teltezo.database.SyncManager;
import com.teltezo.model.SongDetail;
import com.teltezo.pheaktraty.teltezo.R;

import java.io.File;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class AppUtils {

    private static final Object[] formatArgs = new Object[5];
    private static StringBuilder formatBuilder = new StringBuilder();
    private static Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
    private static String[] COLORS = new String[]{"#9b2fae", "#d9453d", "#e62465", "#159588", "#1b9ce2", "#ed6c1f", "#6a9e3f", "#757575", "#159588"};
    private static final long[] EMPTY_LONG_ARRAY = new long[0];
    private static final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
    private static final AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
    private static final OvershootInterpolator overshootInterpolator = new OvershootInterpolator(4.0f);

    /**
     * Converts the bytes with the platform default charset. A null str throws
     * NullPointerException, and malformed Base64 makes Base64.decode throw
     * IllegalArgumentException.
     */
    public static String decodeBase64(String str) {
        return (new String(Base64.decode(str.getBytes(), Base64.DEFAULT)));
    }

    /**
     * With the DEFAULT flag, the encoder wraps long output and ends it with a newline, so the
     * result is not a single-line value. decodeBase64 still reads it back.
     */
    public static String encodeBase64(String str) {
        return (new String(Base64.encode(str.getBytes(), Base64.DEFAULT)));
    }

    /**
     * title and msg are string resource ids, not text. The OK button has a null listener, so
     * tapping it only closes the dialog.
     */
    public static void showAlert(Context ctx, int title, int msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.ok, null);
        builder.show();
    }

    /**
     * Returns false both when the file is absent and when deletion fails. The SongDetail object
     * itself is left unchanged.
     */
    public static boolean deleteFile(SongDetail song) {
        File file = new File(song.getFilePath());
        return file.exists() && file.delete();
    }

    /**
     * Makes a screen's toolbar the action bar, with the drawer icon and the screen's title in the
     * given typeface, as the drawer screens show it.
     */
    public static void setupScreenToolbar(AppCompatActivity activity, View rootView, Typeface typeface, int title) {
        // The layout must contain R.id.toolbar and R.id.header_title. After setSupportActionBar,
        // getSupportActionBar returns this toolbar's bar, so the calls below can use it directly.
        // The built-in title is hidden so only the styled header text shows.
        activity.setSupportActionBar((Toolbar) rootView.findViewById(R.id.toolbar));
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        TextView titleText = rootView.findViewById(R.id.header_title);
        titleText.setTypeface(typeface);
        titleText.setText(title);
    }

    public static void showToast(Context ctx, String str) {
        // The typeface is loaded from assets on every call. The span covers the whole string, so
        // every character uses that font.
        Typeface tf = Typeface.createFromAsset(ctx.getAssets(), "fonts/SamsungKhmer-Regular.ttf");
        SpannableString toastText = new SpannableString(str);
        toastText.setSpan(new CustomTypefaceSpan("", tf), 0, toastText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Toast.makeText(ctx, toastText, Toast.LENGTH_LONG).show();
    }

    // For checking Internet connection
    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // Returns true only for an active network that is connected.
        return info != null && info.isConnected();
    }

    //For generating time
    public static String formatDuration(int millis) {
        if (millis <= 0) {
            millis = 0;
        }
        int seconds = (millis / 1000) % 60;
        int minutes = (millis / (1000 * 60)) % 60;
        int hours = (millis / (1000 * 60 * 60)) % 24;
        String result = "";
        if (hours > 0) result += hours + ":";
        result += minutes < 10 ? "0" + minutes + ":" : minutes + ":";
        result += seconds < 10 ? "0" + seconds : "" + seconds;
        return result;
    }

    /**
     * Values under 1000, including negatives, are returned as plain digits. Larger values get one
     * decimal place and a suffix, formatted in the default locale.
     */
    public static String formatCount(long count) {
        String retCount;
        if (count < 1000) retCount = "" + count;
        else {
            // exp is the number of whole powers of 1000 in count. For example, 2500000 gives exp
            // 2, then 2500000 / 1000^2 = 2.5, and suffix 'M' at index 1, so the result is "2.5 M".
            int exp = (int) (Math.log(count) / Math.log(1000));
            retCount = String.format("%.1f %c", count / Math.pow(1000, exp),
                    "kMGTPE".charAt(exp - 1));
        }

        return retCount;
    }

    /**
     * Avoids repeating the maker name. For example, maker "maker" with model "maker X1" gives
     * "Maker X1", while model "X1" gives "Maker X1" as well.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Only the first character is upper-cased, and the rest is kept as given. Null or empty input
     * gives "".
     */
    private static String capitalize(String str) {
        if (str == null || str.length() == 0) {
            return "";
        }
        char first = str.charAt(0);
        if (Character.isUpperCase(first)) {
            return str;
        } else {
            return Character.toUpperCase(first) + str.substring(1);
        }
    }

    /**
     * Sends one POST with client credentials in both the headers and the form body, then stores a
     * returned token in ApplicationPlayer.cachedState. A new RequestQueue is created on each call.
     */
    public static void requestToken(final Context context) {

        RequestQueue queue = Volley.newRequestQueue(context);
        String url = "https://media-portal.example/service/" + context.getResources().getString(R.string.abc75355ertet);
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            // The value is stored only when a "token" field exists. A response
                            // without one leaves cachedState unchanged.
                            if (jsonResponse.has("token"))
                                ApplicationPlayer.cachedState = jsonResponse.getString(AppUtils.decodeBase64("dG9rZW4="));
                            // Sync starts after any response that parses as JSON, whether or not
                            // it held a token. A parse failure skips the sync, and the exception
                            // is swallowed.
                            SyncManager.newInstance(context).startSync();
                        } catch (Throwable t) {
                        }
                    }
                },
                new Response.ErrorListener() {
                    // A network or HTTP failure is ignored: nothing is stored and no sync starts.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() {

                // Both credentials are Base64-decoded from string resources on every call. The
                // device model comes from getDeviceName.
                Map<String, String> params = new HashMap<String, String>();
                params.put("ud-id", ApplicationPlayer.deviceId);
                params.put("client-secret", AppUtils.decodeBase64(context.getResources().getString(R.string.ClientSecretID)));
                params.put("client-id", AppUtils.decodeBase64(context.getResources().getString(R.string.ClientID)));
                params.put("plat-form", "Android");
                params.put("device-name", "Android");
                params.put("device-model", getDeviceName());
                params.put("User-Agent", "Android");
                params.put("Accept-Language", "En");
                params.put("app-type", "Android_Client");

                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                // For a POST StringRequest, Volley sends these entries as a form-encoded body.
                // device_id is the ApplicationPlayer device id with "Android" appended.
                Map<String, String> params = new HashMap<String, String>();
                params.put("clien_id", AppUtils.decodeBase64(context.getResources().getString(R.string.ClientID)));
                params.put("client_secret", AppUtils.decodeBase64(context.getResources().getString(R.string.ClientSecretID)));
                params.put("device_id", ApplicationPlayer.deviceId + "Android");

                return params;
            }
        };
        // A 30-second timeout with zero retries means one attempt per call, so a slow server
        // results in no token.
        postRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
                30000,
                0,
                1.0f));
        queue.add(postRequest);
    }

    // Set the theme of the passed in activity
    public static void applyTheme(Context ctx, final int theme) {
        // Any value outside 1 to 10 falls back to AppTheme, including 0, the default that
        // ThemeDialogFragment reads when no THEME has been saved.
        switch (theme) {
            case 1:
                ctx.setTheme(R.style.AppTheme);
                break;
            case 2:
                ctx.setTheme(R.style.AppTheme2);
                break;
            case 3:
                ctx.setTheme(R.style.AppTheme3);
                break;
            case 4:
                ctx.setTheme(R.style.AppTheme4);
                break;
            case 5:
                ctx.setTheme(R.style.AppTheme5);
                break;
            case 6:
                ctx.setTheme(R.style.AppTheme6);
                break;
            case 7:
                ctx.setTheme(R.style.AppTheme7);
                break;
            case 8:
                ctx.setTheme(R.style.AppTheme8);
                break;
            case 9:
                ctx.setTheme(R.style.AppTheme9);
                break;
            case 10:
                ctx.setTheme(R.style.AppTheme10);
                break;
            default:
                ctx.setTheme(R.style.AppTheme);
                break;
        }
    }

    public static void post(Runnable r) {
        postWithDelay(r, 0);
    }

    /**
     * Runs r on the ApplicationPlayer main handler, so r runs on that handler's thread. A delay of
     * 0 queues it at once, and any other value goes to postDelayed in milliseconds.
     */
    public static void postWithDelay(Runnable r, long delay) {
        if (delay == 0) {
            ApplicationPlayer.mainHandler.post(r);
        } else {
            ApplicationPlayer.mainHandler.postDelayed(r, delay);
        }
    }

    /**
     * Uncoloured icons get a white filter. Coloured ones take colorAccent from ctx's theme and
     * have their alpha reset to fully opaque.
     */
    @SuppressWarnings("NewApi")
    public static void tintIcon(Context ctx, ImageView toolbarView, boolean isColored) {
        try {
            if (!isColored) {
                toolbarView.setColorFilter(Color.WHITE);
            } else {
                final TypedValue value = new TypedValue();
                // value.data holds the colour only when the attribute resolves to a direct colour
                // value.
                ctx.getTheme().resolveAttribute(R.attr.colorAccent, value, true);
                toolbarView.setColorFilter(value.data);
                // setImageAlpha is used on API 16 and above. Older versions fall back to the
                // view-level setAlpha.
                if (android.os.Build.VERSION.SDK_INT > 15) {
                    toolbarView.setImageAlpha(255);
                } else {
                    toolbarView.setAlpha(255);
                }
            }
        } catch (Exception e) {
            // Any failure is only logged, and the icon keeps its previous tint.
            e.printStackTrace();
        }
    }

}
