/*
 * Shows another user's profile, parsed from the "userProfile" JSON extra, and closes at once if
 * the extra is missing or cannot be parsed. The profile's media array is copied into a list that
 * both the pager adapter and playVideo index by position. playVideo keeps a single ExoPlayer: each
 * call releases the previous player before building a new one, and onDestroy releases the last
 * one.
 */
package com.dravatix.lovebird.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.dravatix.lovebird.R;
import com.dravatix.lovebird.adapter.ProfileMediaPagerAdapter;
import com.dravatix.lovebird.api.ApiManager;
import com.dravatix.lovebird.api.UserProfile;
import com.dravatix.lovebird.utilities.CommonUtils;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Another user's profile from the "userProfile" extra: name, age, bio and media. Opening it records
 * the profile view, which the simulated user may answer.
 */
public class ProfileActivity extends AppCompatActivity {
    private UserProfile userProfile;
    /**
     * Starts empty, so the pager and playVideo still work for a profile with no media.
     */
    private ArrayList<UserProfile.UserMedia> media = new ArrayList<>();
    private SimpleExoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        String profileJson = getIntent().getStringExtra("userProfile");
        userProfile = profileJson == null ? null : CommonUtils.<UserProfile>fromJson(profileJson, new TypeToken<UserProfile>() {}.getType());
        if (userProfile == null) {
            finish();
            return;
        }
        // The age text is blank when no birthday is set; otherwise formatBirthday supplies it.
        String age = userProfile.getBirthday() == null ? "" : CommonUtils.formatBirthday(userProfile);
        ((TextView) findViewById(R.id.text_profile_name)).setText(getString(R.string.text_user_info, userProfile.getName(), age));
        ((TextView) findViewById(R.id.text_profile_bio)).setText(userProfile.getBio());
        if (userProfile.getMedia() != null)
            media = new ArrayList<>(Arrays.asList(userProfile.getMedia()));
        ((ViewPager) findViewById(R.id.view_pager_media)).setAdapter(new ProfileMediaPagerAdapter(this, media, true));
        // Sent on every onCreate, so a screen recreated on rotation records another view.
        ApiManager.getInstance(this).userProfileView(userProfile.getUid());
    }

    /**
     * Plays the video at the position in the given player view; the thumbnail and play button go
     * away once it is ready.
     */
    public void playVideo(PlayerView videoPlayer, final ImageView photoThumbnail, final ImageView playBtn, int position) {
        // Out-of-range positions, null items and items without a url are ignored, and any current
        // player keeps running.
        if (position < 0 || position >= media.size() || media.get(position) == null || media.get(position).url == null)
            return;
        // Releasing the old player first means switching pages never leaves an earlier video
        // playing.
        releasePlayer();
        player = new SimpleExoPlayer.Builder(this).build();
        // The video loops until the player is released.
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                // The thumbnail and play button are hidden only once playback is ready, so they
                // cover the view while it buffers.
                if (state == Player.STATE_READY) {
                    photoThumbnail.setVisibility(View.GONE);
                    playBtn.setVisibility(View.GONE);
                }
            }
        });
        videoPlayer.setVisibility(View.VISIBLE);
        videoPlayer.setPlayer(player);
        player.setMediaItem(MediaItem.fromUri(Uri.parse(media.get(position).url)));
        player.prepare();
        player.setPlayWhenReady(true);
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Released before super so that no player outlives the activity.
        releasePlayer();
        super.onDestroy();
    }
}
