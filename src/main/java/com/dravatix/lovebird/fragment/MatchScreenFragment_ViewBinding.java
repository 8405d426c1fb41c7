/*
 * Connects a match screen's layout to its fragment. The constructor finds each view under source
 * by id and stores it in the fragment's field, then hooks four buttons to fragment methods. Each
 * lookup fails at once with an error naming the field or method when the id is missing or the view
 * has another type, so a layout change shows up as soon as the screen binds. unbind reaches the
 * same buttons again through source.
 */
package com.dravatix.lovebird.fragment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;
import com.sackcentury.shinebuttonlib.ShineButton;
import com.viewpagerindicator.CirclePageIndicator;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravatix.lovebird.R;

/**
 * Binds the match card, its buttons and animations, the ad card, and the taps on like, dismiss, chat and the ad's close button.
 */
public class MatchScreenFragment_ViewBinding implements Unbinder {
  /**
   * Kept only so unbind can find the four clickable views again; the fragment's fields are not
   * cleared there.
   */
  private final View source;

  @UiThread
  public MatchScreenFragment_ViewBinding(final MatchScreenFragment target, View source) {
    this.source = source;
    // Views are looked up in source, not in the fragment, so source has to be the view tree that
    // holds every one of these ids.
    target.cardViewMatch = Utils.findRequiredViewAsType(source, R.id.cardview_match, "field 'cardViewMatch'", CardView.class);
    target.textViewLoveBird = Utils.findRequiredViewAsType(source, R.id.text_lovebird, "field 'textViewLoveBird'", TextView.class);
    target.viewPagerMatch = Utils.findRequiredViewAsType(source, R.id.fragment_matchscreen_viewpager, "field 'viewPagerMatch'", ViewPager.class);
    target.imageButtonMatchLike = Utils.findRequiredViewAsType(source, R.id.ImageButton_match_like, "field 'imageButtonMatchLike'", ImageButton.class);
    target.imageButtonMatchDismiss = Utils.findRequiredViewAsType(source, R.id.ImageButton_match_dismiss, "field 'imageButtonMatchDismiss'", ImageButton.class);
    target.imageButtonMatchMessage = Utils.findRequiredViewAsType(source, R.id.ImageButton_match_message, "field 'imageButtonMatchMessage'", ImageButton.class);
    target.textViewUserHighlight = Utils.findRequiredViewAsType(source, R.id.textView_user_highlight, "field 'textViewUserHighlight'", TextView.class);
    target.textViewUserInfo = Utils.findRequiredViewAsType(source, R.id.textView_user_info, "field 'textViewUserInfo'", TextView.class);
    target.circlePageIndicator = Utils.findRequiredViewAsType(source, R.id.circlepageindicator, "field 'circlePageIndicator'", CirclePageIndicator.class);
    // The two ShineButton views are bound apart from the like and dismiss image buttons, and only
    // the image buttons get click handlers here.
    target.buttonDismissAnimation = Utils.findRequiredViewAsType(source, R.id.button_dismiss_animation, "field 'buttonDismissAnimation'", ShineButton.class);
    target.buttonHeartAnimation = Utils.findRequiredViewAsType(source, R.id.button_heart_animation, "field 'buttonHeartAnimation'", ShineButton.class);
    target.cardViewAd = Utils.findRequiredViewAsType(source, R.id.card_view_ad, "field 'cardViewAd'", CardView.class);
    target.viewAd = Utils.findRequiredViewAsType(source, R.id.viewad, "field 'viewAd'", LinearLayout.class);
    target.onlineImageView = Utils.findRequiredViewAsType(source, R.id.imageview_online, "field 'onlineImageView'", ImageView.class);
    target.verifiedImageView = Utils.findRequiredViewAsType(source, R.id.imageview_verified, "field 'verifiedImageView'", ImageView.class);
    // Butter Knife's DebouncingOnClickListener ignores taps that arrive before the main thread has
    // handled the previous one, so a fast double tap runs likeMatch once. The like button is both
    // a field and a click target.
    Utils.findRequiredView(source, R.id.ImageButton_match_like, "method 'likeMatch'").setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.likeMatch();
      }
    });
    Utils.findRequiredView(source, R.id.ImageButton_match_dismiss, "method 'dismissMatch'").setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.dismissMatch();
      }
    });
    Utils.findRequiredView(source, R.id.ImageButton_match_message, "method 'goToChat'").setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.goToChat();
      }
    });
    // The ad's close button has no field; it is looked up only to attach closeAd.
    Utils.findRequiredView(source, R.id.button_close_ad, "method 'closeAd'").setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.closeAd();
      }
    });
  }

  /**
   * Clears the click listeners; the bound views live as long as their screen.
   */
  @Override
  public void unbind() {
    // Setting each listener to null lets the views drop the anonymous listeners, which hold the
    // fragment.
    source.findViewById(R.id.ImageButton_match_like).setOnClickListener(null);
    source.findViewById(R.id.ImageButton_match_dismiss).setOnClickListener(null);
    source.findViewById(R.id.ImageButton_match_message).setOnClickListener(null);
    source.findViewById(R.id.button_close_ad).setOnClickListener(null);
  }
}
