package com.dravatix.lovebird.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.google.android.exoplayer2.ui.PlayerView;
import com.dravatix.lovebird.R;
import com.dravatix.lovebird.api.UserProfile;
import com.dravatix.lovebird.fragment.MatchScreenFragment;
import com.dravatix.lovebird.utilities.ImageLoader;

import java.util.ArrayList;

/**
 * Pager over the media of the profile on the match card. A photo page shows the photo; a video
 * page shows its thumbnail until the fragment's player takes over. On the first load the video at
 * page 0 is handed to the fragment's player, since the pager reports no selection for page 0.
 */
public class ProfilePagerAdapter extends PagerAdapter {
    private final Context context;
    private final MatchScreenFragment fragment;
    private UserProfile userProfile;
    private ArrayList<UserProfile.UserMedia> mediaItems;
    private boolean firstLoad;

    public ProfilePagerAdapter(Context context, UserProfile userProfile, ArrayList<UserProfile.UserMedia> mediaItems, MatchScreenFragment fragment, boolean firstLoad) {
        this.context = context;
        this.userProfile = userProfile;
        this.mediaItems = mediaItems;
        this.fragment = fragment;
        this.firstLoad = firstLoad;
    }

    public void setUserProfile(UserProfile userProfile) {
        this.userProfile = userProfile;
    }

    public void setMediaItems(ArrayList<UserProfile.UserMedia> mediaItems) {
        this.mediaItems = mediaItems;
    }

    public void setFirstLoad(boolean firstLoad) {
        this.firstLoad = firstLoad;
    }

    @Override
    public int getCount() {
        return mediaItems == null ? 0 : mediaItems.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // The profile changes under the same adapter, so every page is rebuilt on a change.
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup collection, int position) {
        View view = LayoutInflater.from(collection.getContext()).inflate(R.layout.item_profile_pager, collection, false);
        PlayerView playerView = view.findViewById(R.id.playerView);
        ImageView placeholder = view.findViewById(R.id.imageView_placeholder);
        ImageView buffering = view.findViewById(R.id.img_experiment);

        UserProfile.UserMedia media = mediaItems.get(position);
        if (media != null && media.type == UserProfile.USER_MEDIA_VIDEO) {
            if (media.thumbnail != null)
                ImageLoader.with(context).load(media.thumbnail).into(placeholder);
            if (firstLoad && position == 0 && fragment != null)
                fragment.bindPlayer(playerView, placeholder, buffering, position);
        } else if (media != null && media.url != null) {
            playerView.setVisibility(View.GONE);
            ImageLoader.with(context).load(media.url).into(placeholder);
        }

        view.setTag("view" + position);
        collection.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
