/*
 * Gathers small helpers that keep no state of their own, reached through a shared instance or as
 * static methods. Several build on each other: shareVideo finds the file through
 * FileUtils.getVideoDir and reports a missing app with showToast, setMargins converts through
 * DpToPx, and both ad methods go through showFullAd, which reads AD_PREF from MyPrefrance and uses
 * the ad helpers held by ApplicationClass.
 */
package com.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.galvevel.ApplicationClass;
import com.model.VideosModel;

import java.io.File;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shared helpers: toasts, unit conversion, sharing downloaded videos, ads and small view tasks.
 */
public class Utils {

    private static volatile Utils _instance;

    public static Utils Instance() {
        if (_instance == null) {
            synchronized (Utils.class) {
                _instance = new Utils();
            }
        }
        return _instance;
    }

    /**
     * Shows a short toast, moving to the main thread when called from another one.
     */
    public void showToast(final Context context, final String message) {
        // Toasts need a looper thread; calls from any other thread are posted to the main thread
        // with the same context and text.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public float DpToPx(float dp, Context context) {
        // Unrounded: 10 dp at density 2.75 gives 27.5. dpToPx below rounds this to 28 and reads
        // the system density instead of the context's.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public int pxToDp(int px) {
        // Example: 28 px at density 2.75 is 10.18 dp, rounded to 10.
        return Math.round(px / Resources.getSystem().getDisplayMetrics().density);
    }

    public int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // An identifier of 0 means the framework has no such dimen, and 0 is returned.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Sets the view's margins, given in dp.
     */
    public void setMargins(Context context, View view, int left, int top, int right, int bottom) {
        // Views whose layout params carry no margins are left unchanged.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            // The int casts truncate, so 10 dp at density 2.75 becomes 27 px.
            params.setMargins((int) DpToPx(left, context), (int) DpToPx(top, context),
                    (int) DpToPx(right, context), (int) DpToPx(bottom, context));
            view.setLayoutParams(params);
        }
    }

    /**
     * Returns null when the text does not match the format.
     */
    public Date convertStringToDate(String date, String format) {
        try {
            // A new formatter is made on each call, using the default locale; a parse error or a
            // null text both give null.
            return new SimpleDateFormat(format).parse(date);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Sends the downloaded file with the share message to WhatsApp (Const.SHARE_WA), Instagram
     * (SHARE_INSTA), Facebook (SHARE_FB) or a chooser (SHARE_ALL). The file is found the way the
     * downloaders name it: "<video name without .mp4>_VIDEO_<title>.mp4" in the folder of the
     * model's type (ImageVideoActivity passes the full-screen type for every video).
     */
    public void shareVideo(Context context, int videoIdentifyer, VideosModel model, int identifyer, int target) {
        String videoName = model.getVideoName();
        // replace removes every ".mp4" in the name. Example: video name "clip.mp4" and title "Sun"
        // give "clip_VIDEO_Sun.mp4"; a null name yields "null_VIDEO_Sun.mp4" by string
        // concatenation.
        if (videoName != null && videoName.contains(".mp4")) videoName = videoName.replace(".mp4", "");
        // getVideoDir creates the folder if it is missing, so only the file itself may be absent.
        File file = new File(FileUtils.getVideoDir(context, model.getVideoIdentifyer()), videoName + "_VIDEO_" + model.getTitle() + ".mp4");

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        intent.putExtra(Intent.EXTRA_TEXT, Const.SHARE_MESSAGE + "\n" + Const.SHARE_LINK);
        String appName = null;
        if (target == Const.SHARE_WA) {
            intent.setPackage("com.whatsapp");
            appName = "Whatsapp";
        } else if (target == Const.SHARE_INSTA) {
            intent.setPackage("com.instagram.android");
            appName = "Instagram";
        } else if (target == Const.SHARE_FB) {
            intent.setPackage("com.facebook.katana");
            appName = "Facebook";
        } else {
            // The chooser path leaves appName null, so a failure there shows no toast.
            intent = Intent.createChooser(intent, "Share video");
        }
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Only the three named targets tell the user which app to install.
            if (appName != null) showToast(context, "Please install " + appName);
        }
    }

    /**
     * Short view counts, e.g. 950 gives "950", 1250 gives "1.2K" and 3400000 gives "3.4M".
     */
    public String coolFormatViews(long count) {
        String units = "KMBT";
        double value = count;
        int unit = -1;
        // Divides by 1000 per step, up to T. Example: 999999 becomes 999.999 with unit K and
        // formats as "999.9K" because of rounding down; 5000000000000000 stops at "5000T".
        while (Math.abs(value) >= 1000 && unit < units.length() - 1) {
            value /= 1000;
            unit++;
        }
        // Below 1000 nothing is divided and the number is returned as is, negatives included; abs
        // lets -1500 become "-1.5K".
        if (unit < 0) return String.valueOf(count);
        // Locale.US fixes the decimal point to "." whatever the device locale.
        DecimalFormat format = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
        format.setRoundingMode(RoundingMode.DOWN);
        return format.format(value) + units.charAt(unit);
    }

    public void showFullScreenAd(Context context) {
        // Both public ad methods end in the same showFullAd path.
        showFullAd();
    }

    public void showUploadFullScreenAd(Context context) {
        showFullAd();
    }

    /**
     * AD_PREF 1 shows an AdMob interstitial; otherwise Facebook's, which falls back to AdMob
     * itself for AD_PREF 2.
     */
    private void showFullAd() {
        ApplicationClass app = ApplicationClass.getInstance();
        // An unset AD_PREF reads as 0 and so takes the Facebook branch; a missing helper on
        // ApplicationClass means nothing is shown.
        if (MyPrefrance.Instance().getIntPref("AD_PREF") == 1) {
            if (app.admobUtils != null) app.admobUtils.showFullAd();
        } else if (app.facebookAdUtils != null) {
            app.facebookAdUtils.showFullAd();
        }
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Example: "Google" and "Pixel 5" give "Google Pixel 5", while "samsung" with model
        // "samsung SM-G9" keeps only the model and is capitalized to "Samsung SM-G9".
        String name = model.toLowerCase(Locale.US).startsWith(manufacturer.toLowerCase(Locale.US)) ? model : manufacturer + " " + model;
        // Guards charAt against an empty name.
        return name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    /**
     * Fades the image out over the given milliseconds and then hides it.
     */
    public static void fadeOutAndHideView(final ImageView img, int duration) {
        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(duration);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // An AlphaAnimation without fillAfter snaps back to full alpha when it ends, so
                // GONE is what keeps the image hidden.
                img.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        img.startAnimation(fadeOut);
    }

    public static void hideKeyboard(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token of the given view selects the window whose keyboard is closed; 0 means
        // no flags.
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The file path behind a picked Uri, or null when it has none.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) return uri.getPath();
        Uri query = uri;
        String selection = null;
        String[] args = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // A document id has the form "type:rest". Example: "primary:Movies/a.mp4" from
            // external storage gives "<external storage>/Movies/a.mp4".
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // Example: the media document "video:42" is looked up in the external video table
                // with _id=42.
                query = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                selection = "_id=?";
                args = new String[]{split[1]};
            }
        }
        Cursor cursor = null;
        try {
            // Any other Uri, whether plain content or another document authority, is queried
            // directly for its DATA column.
            cursor = context.getContentResolver().query(query, new String[]{MediaStore.MediaColumns.DATA}, selection, args, null);
            if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including the early return.
            if (cursor != null) cursor.close();
        }
        return null;
    }

    public static int getScreenWidth() {
        // These come from the system resources, so they give the display's metrics rather than a
        // particular window's.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static boolean isNetworkAvailable(Activity activity) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, getActiveNetworkInfo returns null, which reads as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
