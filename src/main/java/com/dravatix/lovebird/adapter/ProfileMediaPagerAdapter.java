/*
 * Builds one ViewPager page per profile media item, showing pictures in a thumbnail and videos as
 * a preview with a play button. instantiateItem inflates the page, adds it to the container and
 * returns the view itself as the page key. That is why isViewFromObject compares by identity and
 * destroyItem just removes the view. With autoplay on, each video page is handed to the owning
 * ProfileActivity to start playback as it is created.
 */
package com.dravatix.lovebird.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.google.android.exoplayer2.ui.PlayerView;
import com.dravatix.lovebird.R;
import com.dravatix.lovebird.activity.ProfileActivity;
import com.dravatix.lovebird.api.UserProfile;
import com.dravatix.lovebird.utilities.ImageLoader;

import java.util.ArrayList;

public class ProfileMediaPagerAdapter extends PagerAdapter {
    private ProfileActivity activity;
    ArrayList<UserProfile.UserMedia> items;
    private boolean videoAutoPlay;

    public ProfileMediaPagerAdapter(ProfileActivity c, ArrayList<UserProfile.UserMedia> ims, boolean vap) {
        activity = c;
        items = ims;
        videoAutoPlay = vap;
    }

    /**
     * Only pages instantiated afterwards are affected; pages already built keep their state.
     */
    public void setVideoAutoPlay(boolean vap) {
        videoAutoPlay = vap;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }

        return items.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup collection, int position) {
        LayoutInflater inflater = LayoutInflater.from(collection.getContext());
        View view = inflater.inflate(R.layout.item_profile_media, collection, false);
        ImageView thumbnail = view.findViewById(R.id.img_thumbnail);
        ImageView photoThumbnail = view.findViewById(R.id.img_features);
        ImageView playBtn = view.findViewById(R.id.video_play_btn);
        PlayerView videoPlayer = view.findViewById(R.id.video_player);

        UserProfile.UserMedia media = items.get(position);

        // type 2 is a video: show its preview and the play button
        if (media != null && media.type == 2) {
            playBtn.setVisibility(View.VISIBLE);

            // The preview, and any autoplay, need both an activity and a URL; without them only
            // the play button shows.
            if (activity != null && media.url != null) {
                ImageLoader.with(activity).load(media.url).into(photoThumbnail);
                photoThumbnail.setVisibility(View.VISIBLE);

                if (videoAutoPlay) {
                    activity.playVideo(videoPlayer, photoThumbnail, playBtn, position);
                }
            }
        } else {
            if (activity != null && media != null && media.url != null) {
                ImageLoader.with(activity).load(media.url).into(thumbnail);
            }

            // Non-video pages, including a null item, always show the thumbnail view, even when no
            // image was loaded into it.
            thumbnail.setVisibility(View.VISIBLE);
        }

        // The tag joins "view" and the position, e.g. "view2" for the third page, so a page can be
        // found by its position.
        view.setTag("view" + position);
        collection.addView(view);

        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
