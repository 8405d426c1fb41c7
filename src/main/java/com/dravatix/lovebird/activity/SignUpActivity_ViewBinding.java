/*
 * Connects SignUpActivity to its layout. The gender rows and the birthday label each need one
 * lookup, which is used both as the typed field and as the click target. The tick images, gender
 * labels, name field and photo slider are bound only as fields. The continue button is bound only
 * for clicks. Every lookup throws if its view is missing or has the wrong type. Each click
 * listener is debounced and calls the matching handler on the activity, and the clickable views
 * are kept in this binder's fields.
 */
package com.dravatix.lovebird.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravatix.lovebird.R;

public class SignUpActivity_ViewBinding implements Unbinder {

  @UiThread
  public SignUpActivity_ViewBinding(final SignUpActivity target, View source) {
    View view;
    // The same view is cast to LinearLayout for the field and also gets the click listener that
    // calls maleClicked.
    view = Utils.findRequiredView(source, R.id.linearLayoutMale, "field 'linearLayoutMale' and method 'maleClicked'");
    target.linearLayoutMale = Utils.castView(view, R.id.linearLayoutMale, "field \'linearLayoutMale\'", LinearLayout.class);
    maleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.maleClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.linearLayoutFemale, "field 'linearLayoutFemale' and method 'femaleClicked'");
    target.linearLayoutFemale = Utils.castView(view, R.id.linearLayoutFemale, "field \'linearLayoutFemale\'", LinearLayout.class);
    femaleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.femaleClicked();
      }
    });
    // These views only show the selection state, so they get no listeners.
    target.imageViewMaleTick = Utils.findRequiredViewAsType(source, R.id.imageViewMaleTick, "field \'imageViewMaleTick\'", ImageView.class);
    target.imageViewFemaleTick = Utils.findRequiredViewAsType(source, R.id.imageViewFemaleTick, "field \'imageViewFemaleTick\'", ImageView.class);
    target.textViewMale = Utils.findRequiredViewAsType(source, R.id.textViewMale, "field \'textViewMale\'", TextView.class);
    target.textViewFemale = Utils.findRequiredViewAsType(source, R.id.textViewFemale, "field \'textViewFemale\'", TextView.class);
    // The birthday label is both displayed text and the button that opens the date picker.
    view = Utils.findRequiredView(source, R.id.textViewBirthday, "field 'textViewBirthday' and method 'birthdaySelectionClicked'");
    target.textViewBirthday = Utils.castView(view, R.id.textViewBirthday, "field \'textViewBirthday\'", TextView.class);
    birthdayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.birthdaySelectionClicked();
      }
    });
    target.editTextName = Utils.findRequiredViewAsType(source, R.id.editTextName, "field \'editTextName\'", EditText.class);
    target.recyclerViewPhotoSlider = Utils.findRequiredViewAsType(source, R.id.recyclerViewPhotoSlider, "field \'recyclerViewPhotoSlider\'", RecyclerView.class);
    // The continue button is not kept in a field on the activity; it only triggers
    // continueClicked.
    view = Utils.findRequiredView(source, R.id.buttonContinue, "method \'continueClicked\'");
    continueView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.continueClicked();
      }
    });
  }

  /**
   * References to the four views that have click listeners set by the constructor.
   */
  private View maleView;

  private View femaleView;

  private View birthdayView;

  private View continueView;

  @Override
  public void unbind() {
    
  }
}
