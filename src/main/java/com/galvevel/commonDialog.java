/*
 * Decides, from stored preference counters and dates, whether to show three prompts (rate, share
 * and update) and builds each one as a centered dialog. checkDialogs is the only public entry
 * point. It schedules or tests the share date, then always runs the rate check and fires the
 * asynchronous update request, so one call can put several dialogs on screen. Every dialog writes
 * the user's choice back into the MyPrefrance singleton as counters, a next-eligible date in "d
 * MMM yyyy" form, or never-again flags, and those values gate the next checkDialogs call.
 */
package com.galvevel;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyrozo.NewServiceHelper;
import com.cyrozo.ServiceHelper;
import com.utils.MyPrefrance;
import com.utils.Utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class commonDialog {

    /**
     * Used to build dialogs and start activities. Each dialog casts it to Activity to read the
     * screen width, so it must be an Activity.
     */
    private Context _context;

    public commonDialog(Context context) {
        _context = context;
    }

    /**
     * Shows the rate dialog only while rate_is_never is unset. The download threshold rises with
     * how often the dialog has been dismissed: rate_main_count 0 needs more than 5 downloads, 1
     * needs more than 10, and 2 or more needs more than 15. For example, count 1 with 11 downloads
     * shows it, but with 10 it does not. The download counter is only read here.
     */
    private void checkForRateDialog() {
        if (!MyPrefrance.Instance().getBooleanPref("rate_is_never")) {
            if (MyPrefrance.Instance().getIntPref("rate_main_count") == 0) {
                if (MyPrefrance.Instance().getIntPref("rate_download_count") > 5) {
                    showRateDialog(false);
                }
            } else if (MyPrefrance.Instance().getIntPref("rate_main_count") == 1) {
                if (MyPrefrance.Instance().getIntPref("rate_download_count") > 10) {
                    showRateDialog(false);
                }
            } else {
                if (MyPrefrance.Instance().getIntPref("rate_download_count") > 15) {
                    showRateDialog(false);
                }
            }
        }
    }

    /**
     * Asks the server for update data and, on a usable reply, shows the update dialog unless the
     * user opted out or postponed it past today. The request is enqueued, so this returns before
     * any dialog appears, and a network failure is ignored.
     */
    private void checkForUpdateDialog() {
        NewServiceHelper.CommanApiService api = NewServiceHelper.Instance().getRetro().create(NewServiceHelper.CommanApiService.class);
        Map<String, String> _map = new HashMap<>();
        _map.put("token", ServiceHelper.show());
        api.getUpdateValue(_map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Stays 0 unless the reply carries data.update.app_ver, so such a reply never
                    // passes the version test below.
                    int new_version = 0;
                    String new_url = "";
                    boolean isUrl = false;
                    String jsonStr = "";
                    try {
                        // A missing body makes this throw outside the IOException catch. The outer
                        // catch absorbs that, and no dialog is shown.
                        jsonStr = response.body().string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (jsonStr != null) {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        if (jsonObject.has("data")) {
                            jsonObject = jsonObject.optJSONObject("data");
                            // Walks data, then update. Any missing level leaves jsonObject null,
                            // so the app_ver lookup is skipped.
                            if (jsonObject != null && jsonObject.has("update")) {
                                jsonObject = jsonObject.optJSONObject("update");
                            } else {
                                jsonObject = null;
                            }
                            if (jsonObject != null && jsonObject.has("app_ver")) {
                                new_version = jsonObject.getInt("app_ver");
                                // A non-null url makes the update card open that link and forces
                                // new_version to 31, which passes the 30 < new_version test
                                // whatever app_ver said.
                                if (! jsonObject.isNull("url")) {
                                    isUrl = true;
                                    new_url = jsonObject.getString("url");
                                    new_version = 31;
                                }
                            }

                        }
                        // Only values above 30 lead on to the date check. For example, app_ver 30
                        // with no url shows nothing, while app_ver 32 goes on.
                        if (30 < new_version) {
                            // rate_date holds the postponement date written by the update dialog.
                            // When it is absent, today is used, so the date test passes.
                            String ratedate = MyPrefrance.Instance().getStringPref("rate_date");
                            Date targetDate = new Date();
                            if(ratedate != null && ratedate.length() > 0)
                                targetDate = Utils.Instance().convertStringToDate(ratedate, "d MMM yyyy");
                            else
                                targetDate = Calendar.getInstance().getTime();
                            // Shows the dialog only when the date parsed, rate_never is unset and
                            // the postponed date is now or earlier. rate_never is written only by
                            // the update dialog, apart from the rate dialog's rate_is_never flag.
                            if(targetDate != null
                                    && !MyPrefrance.Instance().getBooleanPref("rate_never")
                                    && targetDate.getTime() <= Calendar.getInstance().getTimeInMillis()) {
                                showUpdateDialog(false, isUrl, new_url);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }
    /**
     * Shows the share dialog when share_is_never is unset and the stored share date is now or
     * earlier. With no stored date, today is used and the date test passes.
     */
    private void checkShareCount() {
        String getdate = MyPrefrance.Instance().getStringPref("share_date_count");
        Date targetDate = new Date();
        if(getdate != null && getdate.length() > 0)
            targetDate = Utils.Instance().convertStringToDate(getdate, "d MMM yyyy");
        else
            targetDate = Calendar.getInstance().getTime();
        if(! MyPrefrance.Instance().getBooleanPref("share_is_never")
                && targetDate.getTime() <= Calendar.getInstance().getTimeInMillis()) {
            showShareDialog();
        }
    }

    /**
     * Builds a two-step rate prompt: the user first picks love-it or nah, which reveals a single
     * action card whose target depends on that choice.
     */
    private void showRateDialog(boolean _isFrom) {
        final Dialog dialog = new Dialog(_context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rate_app);

        // Every dismissal counts, whether by action or by cancel. Dismissals at counts 0 and 1
        // raise rate_main_count, and the one at count 2 sets rate_is_never, so the prompt appears
        // at most three times.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (MyPrefrance.Instance().getIntPref("rate_main_count") >= 2) {
                    MyPrefrance.Instance().putPref("rate_is_never", true);
                    MyPrefrance.Instance().savePref();
                } else {
                    MyPrefrance.Instance().putPref("rate_main_count", MyPrefrance.Instance().getIntPref("rate_main_count") + 1);
                    MyPrefrance.Instance().savePref();
                }

            }
        });

        final CardView rateOrSendCard = dialog.findViewById(R.id.cardRateOrSend);
        // Hidden until a choice is made, so no action is offered before the user has picked one.
        rateOrSendCard.setVisibility(View.GONE);
        final FrameLayout loveItLayout = (CardView) dialog.findViewById(R.id.cardLoveIt);
        final FrameLayout nahLayout = (CardView) dialog.findViewById(R.id.cardNah);

        final TextView txtAction = dialog.findViewById(R.id.txtAction);
        // Shared by the three click listeners: the choice cards set it, and the action card reads
        // it to pick the store page or feedback. An AtomicBoolean is used because anonymous
        // listeners can only capture effectively final locals.
        final AtomicBoolean isRate = new AtomicBoolean(true);

        loveItLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isRate.set(true);
                txtAction.setText("Rate us on PlayStore");
                rateOrSendCard.setAlpha(0.0f);
                rateOrSendCard.setVisibility(View.VISIBLE);
                // Fades the card in from fully transparent over 200 ms on every choice, including
                // a switch between the two choices.
                rateOrSendCard.animate().alpha(1.0f).setDuration(200).start();
            }
        });
        nahLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isRate.set(false);
                txtAction.setText("Send feedback");
                rateOrSendCard.setAlpha(0.0f);
                rateOrSendCard.setVisibility(View.VISIBLE);
                rateOrSendCard.animate().alpha(1.0f).setDuration(200).start();
            }
        });

        rateOrSendCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isRate.get()) {
                    // Tries the store app's market scheme first. If no activity handles it, the
                    // same listing is opened over https instead.
                    Uri uri = Uri.parse("market://details?id=com.full.screen.videostatus.hd");
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        _context.startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        _context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.full.screen.videostatus.hd")));
                    }
                } else {
                    Intent intent = new Intent(_context, FeedbackActivity.class);
                    _context.startActivity(intent);
                }
                dialog.dismiss();
            }
        });
        // Sizes the window to the screen width less 100 dp, centered, with height set by the
        // content. For example, a 1080 px screen where 100 dp is 300 px gives a 780 px wide
        // dialog.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) _context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;

        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = (int) (width - Utils.Instance().DpToPx(100, _context));
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog);
        dialog.getWindow().setAttributes(lp);
        if (!dialog.isShowing())
            dialog.show();
    }

    /**
     * Builds the share prompt. Sharing sets share_is_never at once, while any other dismissal
     * postpones the prompt by three days, up to a limit.
     */
    private void showShareDialog() {
        final Dialog dialog = new Dialog(_context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_share_app);

        final CardView cardShare = dialog.findViewById(R.id.cardShare);
        cardShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, _context.getResources().getString(R.string.app_name));
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Download -StatusJoy- for latest fullscreen video status.\nhttp://bit.ly/2RoXvae");
                _context.startActivity(Intent.createChooser(shareIntent, "choose one"));

                // Set before dismiss(), so the counter and date updates that the dismiss listener
                // then makes no longer matter, because checkShareCount will not show the prompt
                // again.
                MyPrefrance.Instance().putPref("share_is_never", true);
                MyPrefrance.Instance().savePref();

                dialog.dismiss();
            }
        });
        // Dismissals at share_later_count 0 and 1 raise the count and move share_date_count three
        // days ahead, and a dismissal at count 2 sets share_is_never. For example, a dismissal on
        // the 1st at count 0 leaves count 1 and next eligible date the 4th.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (MyPrefrance.Instance().getIntPref("share_later_count") >= 2) {
                    MyPrefrance.Instance().putPref("share_is_never", true);
                } else {
                    MyPrefrance.Instance().putPref("share_later_count", MyPrefrance.Instance().getIntPref("share_later_count") + 1);
                    try {
                        Calendar dateObj = Calendar.getInstance();
                        dateObj.add(Calendar.DATE, 3);
                        Date futureDate = dateObj.getTime();
                        String date = new SimpleDateFormat("d MMM yyyy").format(futureDate);
                        MyPrefrance.Instance().putPref("share_date_count", date);
                        MyPrefrance.Instance().savePref();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // Saves again so the share_is_never branch, which does not save on its own, is
                // persisted.
                MyPrefrance.Instance().savePref();
            }
        });

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) _context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = (int) (width - Utils.Instance().DpToPx(100, _context));
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog);
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }

    /**
     * Builds the update prompt. isForceUpdate makes the dialog non-cancelable with an EXIT label,
     * but only while rate_later_count is below 2. isUrl and url choose where the update card
     * leads.
     */
    private void showUpdateDialog(boolean isForceUpdate, final boolean isUrl, final String url) {
        final Dialog dialog = new Dialog(_context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_update);

        TextView txtLater = dialog.findViewById(R.id.txtLater);
        // At rate_later_count 2 or more the Later label changes, and the next dismissal by either
        // path sets rate_never instead of postponing.
        if (MyPrefrance.Instance().getIntPref("rate_later_count") >= 2) {
            txtLater.setText("NAVER");
        }else{
            if(isForceUpdate){
                dialog.setCancelable(false);
                txtLater.setText("EXIT");
            }
        }
        txtLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click logic matches the dismiss listener, which is removed before dismiss()
                // below, so one tap applies the postponement once.
                if (MyPrefrance.Instance().getIntPref("rate_later_count") >= 2) {
                    MyPrefrance.Instance().putPref("rate_never", true);
                    MyPrefrance.Instance().savePref();
                } else {
                    // Postpones by two days. For example, a tap on the 10th sets rate_date to the
                    // 12th, and checkForUpdateDialog stays silent until then.
                    Calendar dateObj = Calendar.getInstance();
                    dateObj.add(Calendar.DATE, 2);
                    Date futureDate = dateObj.getTime();
                    String date = new SimpleDateFormat("d MMM yyyy").format(futureDate);
                    MyPrefrance.Instance().putPref("rate_date", date);
                    MyPrefrance.Instance().putPref("rate_later_count", MyPrefrance.Instance().getIntPref("rate_later_count") + 1);
                    MyPrefrance.Instance().savePref();
                }
                dialog.setOnDismissListener(null);
                dialog.dismiss();
            }
        });
        // The update card opens its target but does not dismiss the dialog, which stays on screen
        // until Later or a cancel.
        final CardView cardUpdate = dialog.findViewById(R.id.cardUpdate);
        cardUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isUrl) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    String neUrl = url;
                    if(! neUrl.contains("http"))
                        neUrl = "http://" + neUrl;
                    i.setData(Uri.parse(neUrl));
                    _context.startActivity(i);
                }else {
                    Uri uri = Uri.parse("market://details?id=com.full.screen.videostatus.hd");
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    // Opens the store in its own document task that is kept out of history, apart
                    // from this app's task.
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        _context.startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        _context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.full.screen.videostatus.hd")));
                    }
                }
            }
        });
        // Covers dismissals by back or an outside touch. It applies the same two-day postponement,
        // or rate_never from count 2 on.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (MyPrefrance.Instance().getIntPref("rate_later_count") >= 2) {
                    MyPrefrance.Instance().putPref("rate_never", true);
                    MyPrefrance.Instance().savePref();
                } else {
                    Calendar dateObj = Calendar.getInstance();
                    dateObj.add(Calendar.DATE, 2);
                    Date futureDate = dateObj.getTime();
                    String date = new SimpleDateFormat("d MMM yyyy").format(futureDate);
                    MyPrefrance.Instance().putPref("rate_date", date);
                    MyPrefrance.Instance().putPref("rate_later_count", MyPrefrance.Instance().getIntPref("rate_later_count") + 1);
                    MyPrefrance.Instance().savePref();
                }
            }
        });

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) _context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = (int) (width - Utils.Instance().DpToPx(100, _context));
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog);
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }

    /**
     * On first use this only stores a share date three days ahead, so the share prompt never
     * appears on the very first call. Later calls test that date strictly before now, and
     * checkShareCount tests it again as now-or-earlier along with share_is_never. The rate check
     * and the update request run whatever the share step did.
     */
    public void checkDialogs() {
        String getdate = MyPrefrance.Instance().getStringPref("share_date_count");
        try {
            if(getdate != null && getdate.length() > 0) {
                try {
                    Date targetDate = Utils.Instance().convertStringToDate(getdate, "d MMM yyyy");
                    if(targetDate != null
                            && targetDate.getTime() <  Calendar.getInstance().getTimeInMillis())
                        checkShareCount();
                } catch (Exception e) {
                    // A parse failure only skips the share step; the rate and update checks below
                    // still run.
                    e.printStackTrace();
                }
            }else {
                Calendar dateObj = Calendar.getInstance();
                dateObj.add(Calendar.DATE, 3);
                Date futureDate = dateObj.getTime();
                String date = new SimpleDateFormat("d MMM yyyy").format(futureDate);
                MyPrefrance.Instance().putPref("share_date_count", date);
                MyPrefrance.Instance().savePref();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        checkForRateDialog();
        checkForUpdateDialog();
    }

    /**
     * Upper-cases only the first character. Null or empty input gives an empty string.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Avoids repeating the maker when the model already starts with it, ignoring case. For
     * example, maker abc with model abc 5 gives Abc 5, and with model X9 gives Abc X9.
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

}
