/*
 * ButterKnife-style binding for MainActivity. The constructor looks up each required view in the
 * source view and assigns it to the activity's package-visible fields. It then wires the four tabs
 * and the notification close button to the activity's handler methods. unbind only detaches those
 * five click listeners and leaves the activity's fields set. The layout must already be inflated,
 * because each lookup fails on a missing id.
 */
package com.dravatix.lovebird.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravatix.lovebird.R;

/**
 * Binds the main screen's tab bar and notification bar, and the taps on the four tabs.
 */
public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Kept so unbind can find the clickable views again.
   */
  private final View source;

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.source = source;
    // findRequiredViewAsType throws if the id is missing or the view is not of the given class;
    // the quoted text names the field in that error.
    target.mainContent = Utils.findRequiredViewAsType(source, R.id.mainContent, "field 'mainContent'", RelativeLayout.class);
    target.imageViewTabMatch = Utils.findRequiredViewAsType(source, R.id.imageViewTabMatch, "field 'imageViewTabMatch'", ImageView.class);
    target.imageViewTabChat = Utils.findRequiredViewAsType(source, R.id.imageViewTabChat, "field 'imageViewTabChat'", ImageView.class);
    target.textViewTabChatCount = Utils.findRequiredViewAsType(source, R.id.textViewTabChatCount, "field 'textViewTabChatCount'", TextView.class);
    target.imageViewTabViews = Utils.findRequiredViewAsType(source, R.id.imageViewTabViews, "field 'imageViewTabViews'", ImageView.class);
    target.textViewTabViewsCount = Utils.findRequiredViewAsType(source, R.id.textViewTabViewsCount, "field 'textViewTabViewsCount'", TextView.class);
    target.imageViewTabProfile = Utils.findRequiredViewAsType(source, R.id.imageViewTabProfile, "field 'imageViewTabProfile'", ImageView.class);
    target.textViewTabMatch = Utils.findRequiredViewAsType(source, R.id.textViewTabMatch, "field 'textViewTabMatch'", TextView.class);
    target.textViewTabChat = Utils.findRequiredViewAsType(source, R.id.textViewTabChat, "field 'textViewTabChat'", TextView.class);
    target.textViewTabViews = Utils.findRequiredViewAsType(source, R.id.textViewTabViews, "field 'textViewTabViews'", TextView.class);
    target.textViewTabProfile = Utils.findRequiredViewAsType(source, R.id.textViewTabProfile, "field 'textViewTabProfile'", TextView.class);
    target.linearLayoutCustomNotification = Utils.findRequiredViewAsType(source, R.id.linearLayoutCustomNotification, "field 'linearLayoutCustomNotification'", LinearLayout.class);
    // DebouncingOnClickListener ignores clicks until the main thread runs the re-enable step it
    // posts after each handled click, so a quick double tap runs the handler once.
    Utils.findRequiredView(source, R.id.tabMatch, "method 'matchClicked'").setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.matchClicked();
      }
    });
    Utils.findRequiredView(source, R.id.tabChat, "method 'chatClicked'").setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.chatClicked();
      }
    });
    Utils.findRequiredView(source, R.id.tabViews, "method 'viewsClicked'").setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.viewsClicked();
      }
    });
    Utils.findRequiredView(source, R.id.tabProfile, "method 'profileClicked'").setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.profileClicked();
      }
    });
    // The notification's close button has no field; only its click is bound.
    Utils.findRequiredView(source, R.id.imageViewCloseNotification, "method 'closeCustomNotification'").setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.closeCustomNotification();
      }
    });
  }

  /**
   * Clears the click listeners; the bound views live as long as their screen.
   */
  @Override
  public void unbind() {
    // Looked up again through source, because the tab containers are not kept as fields.
    source.findViewById(R.id.tabMatch).setOnClickListener(null);
    source.findViewById(R.id.tabChat).setOnClickListener(null);
    source.findViewById(R.id.tabViews).setOnClickListener(null);
    source.findViewById(R.id.tabProfile).setOnClickListener(null);
    source.findViewById(R.id.imageViewCloseNotification).setOnClickListener(null);
  }
}
