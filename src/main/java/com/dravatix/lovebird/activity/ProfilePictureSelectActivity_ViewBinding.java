/*
 * Connects ProfilePictureSelectActivity's annotated fields and click methods to views under the
 * given root. Each view is found by id and cast to its field's type, and three views get click
 * listeners that call selectPicture, skipProfilePicture and addProfilePicture on the target.
 */
package com.dravatix.lovebird.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravatix.lovebird.R;

public class ProfilePictureSelectActivity_ViewBinding implements Unbinder {

  @UiThread
  public ProfilePictureSelectActivity_ViewBinding(ProfilePictureSelectActivity target, View source) {
    // The quoted text names the field in the exception thrown when the view is missing or has the
    // wrong type.
    target.mainContent = Utils.findRequiredViewAsType(source, R.id.content_signup_main, "field 'mainContent'", ConstraintLayout.class);
    target.imageViewProfilePicture = Utils.findRequiredViewAsType(source, R.id.iv_signup_profile, "field 'imageViewProfilePicture'", ImageView.class);
    View v;
    // One lookup serves both a field and a click method, so the description names both.
    v = Utils.findRequiredView(source, R.id.ib_signup_profile, "field 'buttonSelectProfilePicture' and method 'selectPicture'");
    target.buttonSelectProfilePicture = Utils.castView(v, R.id.ib_signup_profile, "field 'buttonSelectProfilePicture'", ImageButton.class);
    addPictureView = v;
    // The debouncing listener drops extra taps that arrive in quick succession, so a double tap
    // opens the source dialog once.
    v.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.selectPicture();
      }
    });
    v = Utils.findRequiredView(source, R.id.tv_signup_skip, "field 'textViewSkip' and method 'skipProfilePicture'");
    target.textViewSkip = Utils.castView(v, R.id.tv_signup_skip, "field 'textViewSkip'", TextView.class);
    selectButtonView = v;
    v.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.skipProfilePicture();
      }
    });
    target.cardViewProfilePicture = Utils.findRequiredViewAsType(source, R.id.cv_signup_profile, "field 'cardViewProfilePicture'", CardView.class);
    target.linearLayoutSignUpProgress = Utils.findRequiredViewAsType(source, R.id.ll_signup_progress, "field 'linearLayoutSignUpProgress'", LinearLayout.class);
    // The continue button has no field; it is only looked up to attach its click handler.
    v = Utils.findRequiredView(source, R.id.ib_signup_cont, "method 'addProfilePicture'");
    skipView = v;
    v.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.addProfilePicture();
      }
    });
  }

  private View addPictureView;
  private View selectButtonView;

  private View skipView;

  @Override
  public void unbind() {
  }
}
