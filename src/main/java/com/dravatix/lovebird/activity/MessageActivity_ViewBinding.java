/*
 * Connects MessageActivity to its layout. Each view field is looked up by id in the given source
 * view and cast to its type, and binding fails if a required view is missing. Six views get
 * DebouncingOnClickListeners that call the activity's click methods, and both the header profile
 * image and the empty-state profile image lead to goToProfile. The constructor must run after the
 * layout is set; unbind later detaches those listeners and drops the stored views.
 */
package com.dravatix.lovebird.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravatix.lovebird.R;

public class MessageActivity_ViewBinding implements Unbinder {
  /**
   * Views holding click listeners, kept only so unbind can detach them.
   */
  private View sendButtonView;
  private View overflowMenuView;
  private View backButtonView;
  private View give5StarsView;
  private View profileImageClickTarget;
  private View emptyImageClickTarget;

  /**
   * Any id absent from source stops binding with an error that names the field or method it was
   * meant for.
   */
  @UiThread
  public MessageActivity_ViewBinding(final MessageActivity target, View source) {
    target.progressView = Utils.findRequiredViewAsType(source, R.id.progress_view, "field 'progressView'", LinearLayout.class);
    target.profileImageViewContainer = Utils.findRequiredViewAsType(source, R.id.profileImageViewContainer, "field 'profileImageViewContainer'", CardView.class);
    target.topDivider = Utils.findRequiredView(source, R.id.top_divider, "field 'topDivider'");

    // The profile image is both a field and a click target. It is found once as a plain View, cast
    // for the field and given the listener.
    View clickTargetView = Utils.findRequiredView(source, R.id.profileImageView, "field 'profileImageView' and method 'goToProfile'");
    target.profileImageView = Utils.castView(clickTargetView, R.id.profileImageView, "field 'profileImageView'", ImageView.class);
    profileImageClickTarget = clickTargetView;
    // The debouncing listener suppresses clicks arriving in quick succession, so a rapid double
    // tap opens the profile only once.
    profileImageClickTarget.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.goToProfile();
      }
    });

    target.textViewUsername = Utils.findRequiredViewAsType(source, R.id.textViewUsername, "field 'textViewUsername'", TextView.class);

    target.emptyViewLinearlayout = Utils.findRequiredViewAsType(source, R.id.empty_view_linearlayout, "field 'emptyViewLinearlayout'", LinearLayout.class);
    target.emptyViewTextviewUsername = Utils.findRequiredViewAsType(source, R.id.empty_view_textview_username, "field 'emptyViewTextviewUsername'", TextView.class);

    // The empty-state picture repeats the header's profile click.
    View clickTarget2View = Utils.findRequiredView(source, R.id.empty_imageView_profile, "field 'emptyImageViewProfile' and method 'goToProfile'");
    target.emptyImageViewProfile = Utils.castView(clickTarget2View, R.id.empty_imageView_profile, "field 'emptyImageViewProfile'", ImageView.class);
    emptyImageClickTarget = clickTarget2View;
    emptyImageClickTarget.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.goToProfile();
      }
    });

    target.emptyViewTextviewLastconversation = Utils.findRequiredViewAsType(source, R.id.empty_view_textview_lastconversation, "field 'emptyViewTextviewLastconversation'", TextView.class);
    target.emptyViewTextviewDesc = Utils.findRequiredViewAsType(source, R.id.empty_view_textview_desc, "field 'emptyViewTextviewDesc'", TextView.class);

    target.messageRecyclerView = Utils.findRequiredViewAsType(source, R.id.messageRecyclerView, "field 'messageRecyclerView'", RecyclerView.class);
    target.editTextMessage = Utils.findRequiredViewAsType(source, R.id.editTextMessage, "field 'editTextMessage'", EditText.class);

    // Send gets the same debouncing, which keeps quick repeated taps from each reaching
    // sendMessage.
    View buttonSendView = Utils.findRequiredView(source, R.id.buttonSend, "field 'buttonSend' and method 'sendMessage'");
    target.buttonSend = Utils.castView(buttonSendView, R.id.buttonSend, "field 'buttonSend'", ImageButton.class);
    sendButtonView = buttonSendView;
    sendButtonView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.sendMessage();
      }
    });

    target.imageViewOnlineStatusIndicator = Utils.findRequiredViewAsType(source, R.id.imageView_online_status_indicator, "field 'imageViewOnlineStatusIndicator'", ImageView.class);

    target.toolbarSubtitle = Utils.findRequiredViewAsType(source, R.id.toolbar_subtitle, "field 'toolbarSubtitle'", TextView.class);

    target.containerGiveUs5Stars = Utils.findRequiredViewAsType(source, R.id.container_give_us_5_stars, "field 'containerGiveUs5Stars'", CardView.class);

    // This listener sits on the star image, not on containerGiveUs5Stars. That container is bound
    // only so the activity can show and hide it.
    View give5StarsClickTarget = Utils.findRequiredView(source, R.id.give_us_5_stars_image_view, "method 'give5StarsClicked'");
    give5StarsView = give5StarsClickTarget;
    give5StarsView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.give5StarsClicked();
      }
    });

    View overflowClickTarget = Utils.findRequiredView(source, R.id.overflow_menu_image_view, "method 'overflowMenuClicked'");
    overflowMenuView = overflowClickTarget;
    overflowMenuView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.overflowMenuClicked();
      }
    });

    View backClickTarget = Utils.findRequiredView(source, R.id.back_image_view, "method 'goBack'");
    backButtonView = backClickTarget;
    backButtonView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.goBack();
      }
    });
  }

  /**
   * Clears each listener and reference set in the constructor and leaves the activity's own view
   * fields in place. Because the stored views become null, a second call would throw a
   * NullPointerException.
   */
  @Override
  public void unbind() {
    profileImageClickTarget.setOnClickListener(null);
    profileImageClickTarget = null;
    emptyImageClickTarget.setOnClickListener(null);
    emptyImageClickTarget = null;
    sendButtonView.setOnClickListener(null);
    sendButtonView = null;
    give5StarsView.setOnClickListener(null);
    give5StarsView = null;
    overflowMenuView.setOnClickListener(null);
    overflowMenuView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
