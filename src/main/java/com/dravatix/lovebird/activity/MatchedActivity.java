/*
 * Parses the matched profile from the "userProfile" JSON extra to show the name and photo. When
 * the user chooses to message, the same raw JSON is passed on to MessageActivity. Both buttons
 * finish this screen, so leaving the chat does not come back here.
 */
package com.dravatix.lovebird.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dravatix.lovebird.R;
import com.dravatix.lovebird.api.UserProfile;
import com.dravatix.lovebird.utilities.CommonUtils;
import com.dravatix.lovebird.utilities.ImageLoader;
import com.google.gson.reflect.TypeToken;

/**
 * "It's a match" for the profile of the "userProfile" extra, with a button to message the match.
 */
public class MatchedActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matched);
        final String profileJson = getIntent().getStringExtra("userProfile");
        // A missing extra leaves profile null, and the name and photo keep their layout defaults;
        // the buttons still work.
        UserProfile profile = profileJson == null ? null : CommonUtils.<UserProfile>fromJson(profileJson, new TypeToken<UserProfile>() {}.getType());
        if (profile != null) {
            ((TextView) findViewById(R.id.text_matched_name)).setText(getString(R.string.matched_with, profile.getName()));
            if (!CommonUtils.isNullOrEmpty(profile.getProfilePicture()))
                ImageLoader.with(this).load(profile.getProfilePicture()).into((ImageView) findViewById(R.id.image_matched_photo));
        }
        findViewById(R.id.button_send_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MatchedActivity.this, MessageActivity.class);
                // The unparsed string is forwarded as is, even if it is null, so MessageActivity
                // gets exactly what this screen received.
                intent.putExtra("userProfile", profileJson);
                startActivity(intent);
                finish();
            }
        });
        findViewById(R.id.button_keep_swiping).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
