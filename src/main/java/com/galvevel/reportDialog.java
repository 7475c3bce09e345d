/*
 * Shows a report form for one item: a radio list of reasons taken from DataHalperSingleton plus a
 * required description, which is sent to the server in the background. The checked reason's id is
 * kept in a field that the radio group's listener updates and the OK handler reads. The server's
 * answer arrives after the dialog has closed and is shown only as a toast, while the optional
 * delegate is told about every dismissal.
 */
package com.galvevel;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.model.DataHalperSingleton;
import com.model.ReportModel;
import com.cyrozo.NewServiceHelper;
import com.cyrozo.ServiceHelper;
import com.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class reportDialog {
    private Context _context;
    /**
     * Id of the checked reason. It is set to the first reason's id on each showing and keeps its
     * previous value, 0 at first, if the list is empty.
     */
    private int selectedId = 0;
    private DialogDismissDelegate dialogDismissDelegate;

    public reportDialog(Context context, DialogDismissDelegate _dialogDismissDelegate) {
        _context = context;
        this.dialogDismissDelegate = _dialogDismissDelegate;
    }

/**
 * Posts the report under the reason id, with the token, the item id v_id and the message. Only a
 * true status gives the success toast; a false status, an unparsable body or a network failure
 * gives the error toast.
 */
private void callReportApi(String msg, int id, String v_id){
    Map<String, String> _map = new HashMap<>();
    _map.put("token", ServiceHelper.show());
    _map.put("main_id", v_id);
    _map.put("message", msg);
    NewServiceHelper.Instance().getRetro().create(NewServiceHelper.CommanApiService.class).getReports(String.valueOf(id), _map).enqueue(new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            try {
                String jsonStr="";
                try {
                    jsonStr = response.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (jsonStr != null) {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    if(_context != null) {
                        // optBoolean returns false when status is absent or not a boolean, so such
                        // replies count as failures.
                        if (jsonObject.optBoolean("status")) {
                                Utils.Instance().showToast(_context, "Report submitted");
                        } else {
                            Utils.Instance().showToast(_context, "Something want wrong please try again later");
                        }
                    }
                }
            } catch (Exception e) {
                Utils.Instance().showToast(_context, "Something want wrong please try again later");
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            Utils.Instance().showToast(_context, "Something want wrong please try again later");
        }
    });
}
    public void showReportDialog(final String v_id) {
        final Dialog dialog = new Dialog(_context,R.style.Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.report_dialog);
        TextView txtCancel = dialog.findViewById(R.id.txtCancel);
        final EditText edtDes = dialog.findViewById(R.id.edtDes);
        TextView txtOk = dialog.findViewById(R.id.txtOk);
        RadioGroup rbgReport = dialog.findViewById(R.id.rbgReport);

        // Copied into a new list, so the loop runs over its own snapshot of the singleton's
        // reasons.
        ArrayList<ReportModel> arrReport = new ArrayList<>(DataHalperSingleton.Instance().getArrReport());
        for (int i=0; i<arrReport.size(); i++){
            RadioButton radioButton = new RadioButton(_context);
            // Each reason's id string becomes the button's view id, so it must be numeric or
            // parseInt throws. That id is what the group later reports as checkedId.
            radioButton.setId(Integer.parseInt(arrReport.get(i).getId()));
            radioButton.setText(arrReport.get(i).getName());
            // The same tint for both states keeps the button color fixed whether enabled or not.
            // Button tint needs API 21, so older versions keep the default look.
            int[][] states = new int[][] {
                    new int[] { -android.R.attr.state_enabled}, // disabled
                    new int[] { android.R.attr.state_enabled} // enabled
            };

            int[] colors = new int[] {
                    Color.parseColor("#FE325E"), // disabled
                    Color.parseColor("#FE325E") // enabled
            };
            ColorStateList myColorStateList = new ColorStateList(states, colors);
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
                radioButton.setButtonTintList(myColorStateList);
            radioButton.setTextColor(Color.parseColor("#787878"));
            radioButton.setHighlightColor(Color.parseColor("#000000"));
            // The first reason is pre-checked and its id stored here directly, because the change
            // listener is attached only after the loop and does not see this check.
            if(i == 0) {
                selectedId = Integer.parseInt(arrReport.get(i).getId());
                radioButton.setChecked(true);
            }
            rbgReport.addView(radioButton);
        }
        rbgReport.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                selectedId = checkedId;
            }
        });
        // Runs on every close (Cancel, a valid OK or back), so the delegate cannot tell whether a
        // report was sent.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
          if(dialogDismissDelegate != null) dialogDismissDelegate.onDismiss();
            }
        });
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        edtDes.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Clears the required-field error as soon as the user types.
                edtDes.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blank or whitespace-only text is rejected with an error and the dialog stays
                // open. Otherwise the trimmed text is sent, and the dialog closes without waiting
                // for the server.
                if(edtDes.getText() != null && edtDes.getText().toString().trim().length() > 0){
                    Log.e("selectedId : ", ""+selectedId);
                    callReportApi(edtDes.getText().toString().trim(), selectedId, v_id);
                    Utils.hideKeyboard(view, _context);
                    dialog.dismiss();
                }else {
                    edtDes.setError("Enter reason for report");
                }
            }
        });

        // Full-width, content-height window centered on screen.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }


    /**
     * Notified when the report dialog is dismissed.
     */
    public interface DialogDismissDelegate {

        void onDismiss();
    }
}
