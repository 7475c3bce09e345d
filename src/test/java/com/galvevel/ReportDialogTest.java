/*
 * Drives the report dialog against the local stub server under Robolectric. The feedback screen
 * loads the report reasons into the shared singleton, and the dialog builds its radio buttons from
 * that list. A submitted report lands in the stub server's stored "reports" list, which the test
 * reads back. The server starts once per class, before any screen loads.
 */
package com.galvevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galvevel.stub.StubServer;
import com.model.DataHalperSingleton;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReportDialogTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    // One radio button per stored reason; empty text refused; else the report reaches the server and the delegate hears the dismiss.
    @Test
    public void showReportDialog() {
        Activity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // The dialog reads this same list of five reasons, so opening it before the fetch ends
        // would show fewer buttons.
        TestSupport.idleUntil(() -> DataHalperSingleton.Instance().getArrReport().size() == 5, 20000);
        // A one-element array lets the lambda count dismiss callbacks.
        int[] dismissed = {0};
        new reportDialog(activity, () -> dismissed[0]++).showReportDialog("7");
        Dialog dialog = ShadowDialog.getLatestDialog();
        RadioGroup reasons = dialog.findViewById(R.id.rbgReport);
        assertEquals(5, reasons.getChildCount());
        assertEquals("Copyright issue", ((RadioButton) reasons.getChildAt(3)).getText().toString());
        assertEquals(1, reasons.getCheckedRadioButtonId());

        // The earlier count lets the new report be found by index, whatever other tests stored
        // before.
        int before = StubServer.stored("reports").size();
        EditText text = dialog.findViewById(R.id.edtDes);
        // Whitespace-only text counts as empty: the dialog sets an error, stays open and sends
        // nothing.
        text.setText("   ");
        dialog.findViewById(R.id.txtOk).performClick();
        assertEquals("Enter reason for report", text.getError().toString());
        assertTrue(dialog.isShowing());

        reasons.getChildAt(3).performClick();
        // The surrounding spaces are trimmed before sending, as the stored message "not theirs"
        // shows.
        text.setText(" not theirs ");
        dialog.findViewById(R.id.txtOk).performClick();
        // Sending runs in the background, and this toast marks the server's reply.
        TestSupport.idleUntil(() -> "Report submitted".equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertFalse(dialog.isShowing());
        assertEquals(1, dismissed[0]);
        List<Map<String, String>> reports = StubServer.stored("reports");
        assertEquals(before + 1, reports.size());
        // The new report sits at the old size's index.
        Map<String, String> report = reports.get(before);
        // The fourth button (index 3) gives report_id "4", and main_id is the "7" passed to
        // showReportDialog.
        assertEquals("4", report.get("report_id"));
        assertEquals("7", report.get("main_id"));
        assertEquals("not theirs", report.get("message"));
    }
}
