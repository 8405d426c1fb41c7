/*
 * Connects LoginActivity's annotated fields and login button to the views of its layout. The
 * constructor looks up each id in the source view, assigns the typed view to the target's field
 * and makes the login button call loginClicked.
 */
package com.dravatix.lovebird.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.exoplayer2.ui.PlayerView;
import com.dravatix.lovebird.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private View viewLoginButton;

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
      // The description string names the field in the error raised when the id is missing from the
      // layout or has a different view type.
      target.mainContent = Utils.findRequiredViewAsType(source, R.id.main_content, "field 'mainContent'", ConstraintLayout.class);
      target.textViewTerms = Utils.findRequiredViewAsType(source, R.id.textViewTerms, "field 'textViewTerms'", TextView.class);
      target.exoPlayerViewLogin = Utils.findRequiredViewAsType(source, R.id.exo_player_view_login, "field 'exoPlayerViewLogin'", PlayerView.class);

      viewLoginButton = Utils.findRequiredView(source, R.id.loginButton, "method 'loginClicked'");
      // DebouncingOnClickListener drops taps that come too fast, so a double tap cannot start two
      // logins.
      viewLoginButton.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View clickedView) {
              // Each tap that gets through the debounce runs the full login flow of the activity.
              target.loginClicked();
          }
      });
  }

  @Override
  public void unbind() {
  }
}
