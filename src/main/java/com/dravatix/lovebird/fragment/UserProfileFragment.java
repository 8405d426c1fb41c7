/*
 * Shows the user's own profile tab: the name and birthday line, the profile picture, the coin
 * count, and cards that open the edit profile, settings and coin purchase screens. onCreateView
 * inflates and binds the views. onViewCreated fills in the name and picture once from the cached
 * profile, and onResume refreshes the coin count each time the tab comes back. Coin changes
 * therefore show on return, while profile edits show only after the view is built again.
 */
package com.dravatix.lovebird.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravatix.lovebird.R;
import com.dravatix.lovebird.activity.EditProfileActivity;
import com.dravatix.lovebird.activity.PurchaseCoinActivity;
import com.dravatix.lovebird.activity.SettingsActivity;
import com.dravatix.lovebird.api.UserProfile;
import com.dravatix.lovebird.api.WelcomeSettings;
import com.dravatix.lovebird.utilities.CommonUtils;
import com.dravatix.lovebird.utilities.ImageLoader;

public class UserProfileFragment extends Fragment {

    @BindView(R.id.constraint_layout_get_coins)
    ConstraintLayout constraintLayoutGetCoins;
    @BindView(R.id.image_view_profile_picture)
    ImageView imageViewProfilePic;
    @BindView(R.id.text_view_coin_amount)
    TextView textViewCoinAmount;
    @BindView(R.id.text_view_user_info)
    TextView textViewUserInfo;

    /**
     * Read once in onViewCreated; null when there is no context or no cached profile.
     */
    private UserProfile profile;

    /**
     * User clicked on the "Edit Profile" card
     */
    @OnClick(R.id.card_view_edit_profile)
    void goToEditProfile() {
        // Each navigation handler checks for a context, because a click can arrive after the
        // fragment has detached.
        if (getContext() != null) {
            Intent intent = new Intent(getContext(), EditProfileActivity.class);
            startActivity(intent);
        }
    }

    /**
     * User clicked the button to go to the first coin purchase screen
     */
    @OnClick(R.id.button_get_free_coins)
    void goToPurchaseFirstCoin() {
        if (getContext() != null) {
            Intent intent = new Intent(getContext(), PurchaseCoinActivity.class);
            startActivity(intent);
        }
    }

    /**
     * User clicked on the "Settings" card
     */
    @OnClick(R.id.card_view_settings)
    void goToSettings() {
        if (getContext() != null) {
            Intent intent = new Intent(getContext(), SettingsActivity.class);
            startActivity(intent);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_user_profile, container, false);
        ButterKnife.bind(this, fragmentView);
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null at any level, from the settings to the coin count, shows the title_0 string
        // instead.
        WelcomeSettings settings = WelcomeSettings.getInstance();
        if (settings != null && settings.getCoin_info() != null && settings.getCoin_info().getCoins() != null) {
            textViewCoinAmount.setText(String.valueOf(settings.getCoin_info().getCoins()));
        } else {
            textViewCoinAmount.setText(R.string.title_0);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        if (getContext() != null) {
            profile = CommonUtils.getUserProfile(getContext());
        }
        // The info line needs both the name and the birthday; otherwise it keeps the layout's
        // text.
        if (profile != null && profile.name != null && profile.getBirthday() != null) {
            String formattedBirthday = CommonUtils.formatBirthday(profile);
            // text_user_info is used as a format that receives the name, then the birthday as
            // formatted by CommonUtils.
            textViewUserInfo.setText(String.format(getString(R.string.text_user_info), profile.name, formattedBirthday));
        }
        // An empty picture address counts as missing and shows the placeholder drawable.
        if (profile != null && !CommonUtils.isNullOrEmpty(profile.getProfilePicture())) {
            ImageLoader.with(this)
                    .load(profile.getProfilePicture())
                    .into(imageViewProfilePic);
        } else {
            imageViewProfilePic.setImageResource(R.drawable.ic_empty_profile);
        }
    }
}
