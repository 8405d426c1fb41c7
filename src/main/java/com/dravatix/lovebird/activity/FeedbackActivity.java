/*
 * Collects a feedback message, refuses blank text and sends it through
 * ApiManager.sendSupportMessage behind a progress dialog. On success a confirmation toast shows
 * and the screen closes. On error the server's message shows and the screen stays open.
 */
package com.dravatix.lovebird.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dravatix.lovebird.R;
import com.dravatix.lovebird.api.ApiError;
import com.dravatix.lovebird.api.ApiManager;
import com.dravatix.lovebird.utilities.CommonUtils;

/**
 * Sends the user's feedback to support. An empty message is not sent.
 */
public class FeedbackActivity extends AppCompatActivity {
    private EditText editTextFeedback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        editTextFeedback = findViewById(R.id.edit_text_feedback);
        findViewById(R.id.button_send_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private void send() {
        // Trimmed so that text of only whitespace counts as empty.
        String message = editTextFeedback.getText().toString().trim();
        if (message.isEmpty()) {
            CommonUtils.showToastRes(this, R.string.feedback_empty, Toast.LENGTH_SHORT);
            return;
        }
        CommonUtils.showProgressDialog(this);
        ApiManager.getInstance(this).sendSupportMessage(message, new ApiManager.ResultListener() {
            @Override
            public void onSuccess() {
                // The callbacks move to the UI thread before dismissing the dialog, toasting or
                // finishing.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtils.dismissProgressDialog();
                        CommonUtils.showToastRes(FeedbackActivity.this, R.string.feedback_sent, Toast.LENGTH_SHORT);
                        finish();
                    }
                });
            }

            @Override
            public void onError(final ApiError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The screen stays open with the typed message intact, so the user can
                        // send again.
                        CommonUtils.dismissProgressDialog();
                        CommonUtils.showToast(FeedbackActivity.this, error.getMessage(), Toast.LENGTH_SHORT);
                    }
                });
            }
        });
    }
}
