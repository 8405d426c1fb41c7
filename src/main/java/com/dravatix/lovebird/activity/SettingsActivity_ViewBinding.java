/*
 * Connects SettingsActivity to its layout. It looks up mainContent and four header rows, throwing
 * if any is missing. Each row gets a debounced click listener that calls one of the activity's
 * handlers: privacy, terms, help and support, or restore purchase. The clicked views are also kept
 * in fields of this binder.
 */
package com.dravatix.lovebird.activity;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravatix.lovebird.R;

public class SettingsActivity_ViewBinding implements Unbinder {

  @UiThread
  public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
    target.mainContent = Utils.findRequiredViewAsType(source, R.id.mainContent, "field \'mainContent\'", ConstraintLayout.class);
    View view;
    // The view with ID headerLayout opens the privacy policy.
    view = Utils.findRequiredView(source, R.id.headerLayout, "method 'showPrivacy'");
    privacyView = view;
    // DebouncingOnClickListener ignores a repeat click arriving in the same frame, so a double tap
    // starts only one screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.showPrivacy();
      }
    });
    view = Utils.findRequiredView(source, R.id.headerLayoutTerms, "method 'showTermsOfUsage'");
    termsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.showTermsOfUsage();
      }
    });
    view = Utils.findRequiredView(source, R.id.headerLayoutHelpAndSupport, "method 'goToHelpAndSupport'");
    helpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.goToHelpAndSupport();
      }
    });
    // The restore row calls restorePurchase, which starts the billing flow.
    view = Utils.findRequiredView(source, R.id.headerLayoutRestorePurchase, "method 'restorePurchase'");
    restoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.restorePurchase();
      }
    });
  }

  /**
   * These four fields hold the views that have listeners set by the constructor.
   */
  private View privacyView;

  private View termsView;

  private View helpView;

  private View restoreView;

  @Override
  public void unbind() {
    
  }
}
