/*
 * Connects UserProfileFragment's four view fields and three click handlers to its inflated layout
 * for ButterKnife. Each view is found by id. The coin button and the edit profile and settings
 * cards get debounced listeners that call the matching fragment methods.
 */
package com.dravatix.lovebird.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravatix.lovebird.R;

public class UserProfileFragment_ViewBinding implements Unbinder {
  private View viewGetFreeCoins;

  private View viewEditProfile;

  private View viewSettings;

  @UiThread
  public UserProfileFragment_ViewBinding(final UserProfileFragment target, View source) {
    // A missing id or a view of another class stops binding with an error naming the field.
    target.textViewUserInfo = Utils.findRequiredViewAsType(source, R.id.text_view_user_info, "field 'textViewUserInfo'", TextView.class);
    target.textViewCoinAmount = Utils.findRequiredViewAsType(source, R.id.text_view_coin_amount, "field 'textViewCoinAmount'", TextView.class);
    target.imageViewProfilePic = Utils.findRequiredViewAsType(source, R.id.image_view_profile_picture, "field 'imageViewProfilePic'", ImageView.class);
    target.constraintLayoutGetCoins = Utils.findRequiredViewAsType(source, R.id.constraint_layout_get_coins, "field 'constraintLayoutGetCoins'", ConstraintLayout.class);
    View view;
    // Views used only for clicks are found without a field, so their description names just the
    // method.
    view = Utils.findRequiredView(source, R.id.button_get_free_coins, "method 'goToPurchaseFirstCoin'");
    viewGetFreeCoins = view;
    // Debouncing ignores a second tap until the first has been handled, so one tap starts one
    // screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goToPurchaseFirstCoin();
      }
    });
    view = Utils.findRequiredView(source, R.id.card_view_edit_profile, "method 'goToEditProfile'");
    viewEditProfile = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goToEditProfile();
      }
    });
    view = Utils.findRequiredView(source, R.id.card_view_settings, "method 'goToSettings'");
    viewSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goToSettings();
      }
    });
  }

  @Override
  public void unbind() {
  }
}
