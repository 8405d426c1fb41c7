/*
 * A sign-up step. It reads the typed name, writes it into the locally stored profile and returns
 * RESULT_OK to the caller. A blank name or a missing stored profile keeps the screen open with a
 * toast.
 */
package com.dravatix.lovebird.activity;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dravatix.lovebird.R;
import com.dravatix.lovebird.api.UserProfile;
import com.dravatix.lovebird.utilities.CommonUtils;

import butterknife.ButterKnife;

/**
 * The name step: the user types the name to show, which is kept with the profile being signed up.
 */
public class NameSelectActivity extends AppCompatActivity {
    RelativeLayout mainContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_name_select);
        // ButterKnife.bind must come after setContentView so the layout's views exist.
        ButterKnife.bind(this);
    }

    /**
     * Nothing is sent to the server here; the name is only stored in the local profile.
     */
    void continueClicked() {
        String name = ((EditText) findViewById(R.id.editTextName)).getText().toString().trim();
        UserProfile profile = CommonUtils.getUserProfile(this);
        if (name.isEmpty() || profile == null) {
            CommonUtils.showToastRes(this, R.string.toast_enter_name, Toast.LENGTH_SHORT);
            return;
        }
        profile.name = name;
        CommonUtils.setUserProfile(this, profile);
        // RESULT_OK tells the caller the name was saved; leaving with back gives the default
        // canceled result.
        setResult(RESULT_OK);
        finish();
    }
}
