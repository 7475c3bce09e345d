/*
 * Checks that a feedback message was typed, adds the app version, Android release and device name
 * to it, and opens a mail app with it, addressed to R.string.feedback_mail.
 */
package com.galvevel;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.utils.Utils;

/**
 * Takes a feedback message and hands it, with app version, OS and device, to a mail app.
 */
public class FeedbackActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        final EditText edtMessage = findViewById(R.id.edtMessage);
        findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so a message made only of spaces counts as empty and is
                // refused with an error on the field.
                String message = edtMessage.getText().toString().trim();
                if (message.equals("")) {
                    edtMessage.requestFocus();
                    edtMessage.setError("Required");
                    return;
                }
                // Same device details the report sheet appends.
                message = message + "\n\n\n(Ver : 2.2.5\nOS : " + Build.VERSION.RELEASE + "\nDEVICE : " + Utils.getDeviceName() + ")";
                // ACTION_SENDTO with a mailto: URI limits the apps that can answer to mail apps.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.feedback_mail)));
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                intent.putExtra(Intent.EXTRA_TEXT, message);
                // The screen closes only once a mail app has started; otherwise the typed text
                // stays for another try.
                try {
                    startActivity(intent);
                    finish();
                } catch (ActivityNotFoundException e) {
                    Utils.Instance().showToast(FeedbackActivity.this, "No mail app found");
                }
            }
        });
    }
}
