/*
 * Walks commonDialog.checkDialogs through its prompt states on a live FeedbackActivity, steering
 * it by editing shared preferences between calls. Dates are stored as "d MMM yyyy" strings: date()
 * parses one back and put() writes one offset from now. shown() finds the open dialog that holds a
 * given view among those Robolectric recorded. The steps depend on each other, because the counts
 * and dates left by one call decide which prompt the next call shows.
 */
package com.galvevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.utils.MyPrefrance;
import com.utils.Utils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class CommonDialogTest {

    /**
     * 86,400,000 ms; the long literal makes the whole product long.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    // Share prompt after its seeded date, rate prompt by download count, update prompt from the server with later/never.
    @Test
    public void checkDialogs() {
        Activity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        MyPrefrance pref = MyPrefrance.Instance();
        commonDialog prompts = new commonDialog(activity);

        // On fresh preferences the first call seeds the share date. The stored date keeps only the
        // day, so it is checked as a two-to-four-day window rather than an exact offset.
        prompts.checkDialogs();
        long seeded = date("share_date_count") - System.currentTimeMillis();
        assertTrue(seeded > 2 * DAY && seeded < 4 * DAY);
        assertNull(shown(R.id.cardShare));
        assertNull(shown(R.id.cardLoveIt));
        // This prompt appears only after a server reply, so the looper runs until a dialog
        // containing txtLater is showing.
        TestSupport.idleUntil(() -> shown(R.id.txtLater) != null, 20000);
        click(shown(R.id.txtLater).findViewById(R.id.txtLater));
        assertEquals(1, pref.getIntPref("rate_later_count"));
        assertTrue(date("rate_date") > System.currentTimeMillis() + DAY);

        // With the share date one day in the past and the download count at 6, the next call shows
        // both the share card and the rate card.
        put("share_date_count", -DAY);
        pref.putPref("rate_download_count", 6);
        pref.savePref();
        prompts.checkDialogs();
        // Dismissing the share card counts as a later: share_later_count becomes 1 and the date
        // moves more than two days ahead.
        shown(R.id.cardShare).dismiss();
        TestSupport.idleFor(10);
        assertEquals(1, pref.getIntPref("share_later_count"));
        assertTrue(date("share_date_count") > System.currentTimeMillis() + 2 * DAY);
        Dialog rate = shown(R.id.cardLoveIt);
        // Nah switches the rate card's action to feedback. The following click starts
        // FeedbackActivity and raises rate_main_count.
        rate.findViewById(R.id.cardNah).performClick();
        assertEquals("Send feedback", ((TextView) rate.findViewById(R.id.txtAction)).getText().toString());
        click(rate.findViewById(R.id.cardRateOrSend));
        assertEquals(FeedbackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, pref.getIntPref("rate_main_count"));

        // With rate_date in the past neither card appears again. A second Later raises
        // rate_later_count to 2, after which the prompt offers "NAVER", which sets rate_never.
        put("rate_date", -DAY);
        prompts.checkDialogs();
        assertNull(shown(R.id.cardShare));
        assertNull(shown(R.id.cardLoveIt));
        TestSupport.idleUntil(() -> shown(R.id.txtLater) != null, 20000);
        click(shown(R.id.txtLater).findViewById(R.id.txtLater));
        assertEquals(2, pref.getIntPref("rate_later_count"));
        put("rate_date", -DAY);
        prompts.checkDialogs();
        TestSupport.idleUntil(() -> shown(R.id.txtLater) != null, 20000);
        TextView later = shown(R.id.txtLater).findViewById(R.id.txtLater);
        assertEquals("NAVER", later.getText().toString());
        click(later);
        assertTrue(pref.getBooleanPref("rate_never"));
    }

    private static void click(View view) {
        view.performClick();
        TestSupport.idleFor(10);
    }

    /**
     * Parses a stored date string; a null result fails the assertion with the key as its message.
     */
    private static long date(String key) {
        Date date = Utils.Instance().convertStringToDate(MyPrefrance.Instance().getStringPref(key), "d MMM yyyy");
        assertNotNull(key, date);
        return date.getTime();
    }

    private static void put(String key, long fromNow) {
        MyPrefrance.Instance().putPref(key, new SimpleDateFormat("d MMM yyyy").format(new Date(System.currentTimeMillis() + fromNow)));
        MyPrefrance.Instance().savePref();
    }

    /**
     * Returns the first still-showing dialog whose view tree contains the id, or null; dismissed
     * dialogs are skipped by isShowing.
     */
    private static Dialog shown(int id) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog;
            }
        }
        return null;
    }
}
