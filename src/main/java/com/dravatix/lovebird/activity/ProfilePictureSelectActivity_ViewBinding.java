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
import butterknife.b.b_2;
import butterknife.b.c_2;

import com.dravatix.lovebird.R;

public class ProfilePictureSelectActivity_ViewBinding implements Unbinder {

  @UiThread
  public ProfilePictureSelectActivity_ViewBinding(ProfilePictureSelectActivity target, View source) {
    target.mainContent = c_2.c(source, R.id.content_signup_main, "field 'mainContent'", ConstraintLayout.class);
    target.imageViewProfilePicture = c_2.c(source, R.id.iv_signup_profile, "field 'imageViewProfilePicture'", ImageView.class);
    View v;
    v = c_2.b(source, R.id.ib_signup_profile, "field 'buttonSelectProfilePicture' and method 'selectPicture'");
    target.buttonSelectProfilePicture = c_2.a(v, R.id.ib_signup_profile, "field 'buttonSelectProfilePicture'", ImageButton.class);
    // This keeps the clicked view; the same view is also cast and stored in the target field.
    addPictureView = v;
    v.setOnClickListener(new b_2() {
      @Override public void a(View v) {
        target.selectPicture();
      }
    });
    // The skip text is bound as a field and as a click target; its handler in the activity has an
    // empty body.
    v = c_2.b(source, R.id.tv_signup_skip, "field 'textViewSkip' and method 'skipProfilePicture'");
    target.textViewSkip = c_2.a(v, R.id.tv_signup_skip, "field 'textViewSkip'", TextView.class);
    selectButtonView = v;
    v.setOnClickListener(new b_2() {
      @Override public void a(View v) {
        target.skipProfilePicture();
      }
    });
    target.cardViewProfilePicture = c_2.c(source, R.id.cv_signup_profile, "field 'cardViewProfilePicture'", CardView.class);
    target.linearLayoutSignUpProgress = c_2.c(source, R.id.ll_signup_progress, "field 'linearLayoutSignUpProgress'", LinearLayout.class);
    // The continue button is only a click target and is not stored on the activity.
    v = c_2.b(source, R.id.ib_signup_cont, "method 'addProfilePicture'");
    // The continue button view is stored under the name skipView.
    skipView = v;
    v.setOnClickListener(new b_2() {
      @Override public void a(View v) {
        target.addProfilePicture();
      }
    });
  }

  private View addPictureView;
  private View selectButtonView;

  /**
   * The view references are held by this binding object, not by the activity.
   */
  private View skipView;
}
