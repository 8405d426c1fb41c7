/*
 * Connects ProfilePictureDialogFragment's fields and click methods to the inflated dialog layout
 * for ButterKnife. Each view is found by id and assigned to the fragment's package-private fields,
 * and the select and finished buttons get debounced listeners that call selectPicture and
 * addProfilePicture.
 */
package com.dravatix.lovebird.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravatix.lovebird.R;

public class ProfilePictureDialogFragment_ViewBinding implements Unbinder {
  private View viewSelectProfilePicture;

  private View viewFinished;

  @UiThread
  public ProfilePictureDialogFragment_ViewBinding(final ProfilePictureDialogFragment target,
      View source) {
    // A missing id or a view of another class stops binding with an error naming the field, so the
    // layout and the fields must stay in step.
    target.imageViewProfilePicture = Utils.findRequiredViewAsType(source, R.id.image_view_profile_picture, "field 'imageViewProfilePicture'", ImageView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.button_select_profile_picture, "field 'buttonSelectProfilePicture' and method 'selectPicture'");
    target.buttonSelectProfilePicture = Utils.castView(view, R.id.button_select_profile_picture, "field 'buttonSelectProfilePicture'", ImageButton.class);
    viewSelectProfilePicture = view;
    // DebouncingOnClickListener ignores clicks until the first one has been handled, so a quick
    // double tap opens the picker menu once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selectPicture();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_finished, "field 'buttonFinished' and method 'addProfilePicture'");
    target.buttonFinished = Utils.castView(view, R.id.button_finished, "field 'buttonFinished'", Button.class);
    viewFinished = view;
    // The same debouncing keeps a double tap from calling dismiss twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addProfilePicture();
      }
    });
    target.cardViewProfilePicture = Utils.findRequiredViewAsType(source, R.id.card_view_profile_picture, "field 'cardViewProfilePicture'", CardView.class);
  }

  @Override
  public void unbind() {
  }
}
