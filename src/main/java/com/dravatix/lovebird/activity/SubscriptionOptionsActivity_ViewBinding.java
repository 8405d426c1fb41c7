/*
 * ButterKnife-style binding for SubscriptionOptionsActivity. The constructor resolves the close
 * button, the three option containers, their discount, period, description and price texts, the
 * InfiniteViewPager carousel and the terms text, and assigns each to a field of the activity. It
 * then attaches debounced click listeners for close, purchase and the three options, and unbind
 * detaches those five listeners again. Every lookup is required, so the layout must contain each
 * id before the constructor runs.
 */
package com.dravatix.lovebird.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatTextView;
import com.dravatix.lovebird.view.InfiniteViewPager;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravatix.lovebird.R;

/**
 * Binds the offer screen's three options, prices, carousel and buttons, and their taps.
 */
public class SubscriptionOptionsActivity_ViewBinding implements Unbinder {
  /**
   * Kept so unbind can look up the clickable views again.
   */
  private final View source;

  @UiThread
  public SubscriptionOptionsActivity_ViewBinding(final SubscriptionOptionsActivity target, View source) {
    this.source = source;
    // buttonClose is stored in a field here and also given a click listener below; both lookups
    // return the same view.
    target.buttonClose = Utils.findRequiredViewAsType(source, R.id.buttonClose, "field 'buttonClose'", ImageButton.class);
    // The option containers are also click targets; the handler for each one is attached further
    // down.
    target.linearlayoutSubscriptionOption1 = Utils.findRequiredViewAsType(source, R.id.linearlayoutSubscriptionOption1, "field 'linearlayoutSubscriptionOption1'", LinearLayout.class);
    target.linearlayoutSubscriptionOption2 = Utils.findRequiredViewAsType(source, R.id.linearlayoutSubscriptionOption2, "field 'linearlayoutSubscriptionOption2'", LinearLayout.class);
    target.linearlayoutSubscriptionOption3 = Utils.findRequiredViewAsType(source, R.id.linearlayoutSubscriptionOption3, "field 'linearlayoutSubscriptionOption3'", LinearLayout.class);
    // Only options 1 and 2 have discount views. Option 3 has a period, a description and a price,
    // but no discount or total price.
    target.subscriptionOption1Discount = Utils.findRequiredViewAsType(source, R.id.subscriptionOption1Discount, "field 'subscriptionOption1Discount'", AppCompatTextView.class);
    target.subscriptionOption2Discount = Utils.findRequiredViewAsType(source, R.id.subscriptionOption2Discount, "field 'subscriptionOption2Discount'", AppCompatTextView.class);
    target.textViewSubscriptionOption1Discount = Utils.findRequiredViewAsType(source, R.id.textViewSubscriptionOption1Discount, "field 'textViewSubscriptionOption1Discount'", TextView.class);
    target.textViewSubscriptionOption2Discount = Utils.findRequiredViewAsType(source, R.id.textViewSubscriptionOption2Discount, "field 'textViewSubscriptionOption2Discount'", TextView.class);
    target.textViewSubscriptionOption1Period = Utils.findRequiredViewAsType(source, R.id.textViewSubscriptionOption1Period, "field 'textViewSubscriptionOption1Period'", TextView.class);
    target.textViewSubscriptionOption2Period = Utils.findRequiredViewAsType(source, R.id.textViewSubscriptionOption2Period, "field 'textViewSubscriptionOption2Period'", TextView.class);
    target.textViewSubscriptionOption3Period = Utils.findRequiredViewAsType(source, R.id.textViewSubscriptionOption3Period, "field 'textViewSubscriptionOption3Period'", TextView.class);
    target.textViewSubscriptionOption1PeriodDesc = Utils.findRequiredViewAsType(source, R.id.textViewSubscriptionOption1PeriodDesc, "field 'textViewSubscriptionOption1PeriodDesc'", TextView.class);
    target.textViewSubscriptionOption2PeriodDesc = Utils.findRequiredViewAsType(source, R.id.textViewSubscriptionOption2PeriodDesc, "field 'textViewSubscriptionOption2PeriodDesc'", TextView.class);
    target.textViewSubscriptionOption3PeriodDesc = Utils.findRequiredViewAsType(source, R.id.textViewSubscriptionOption3PeriodDesc, "field 'textViewSubscriptionOption3PeriodDesc'", TextView.class);
    target.textViewSubscriptionOption1Price = Utils.findRequiredViewAsType(source, R.id.textViewSubscriptionOption1Price, "field 'textViewSubscriptionOption1Price'", TextView.class);
    target.textViewSubscriptionOption2Price = Utils.findRequiredViewAsType(source, R.id.textViewSubscriptionOption2Price, "field 'textViewSubscriptionOption2Price'", TextView.class);
    target.textViewSubscriptionOption3Price = Utils.findRequiredViewAsType(source, R.id.textViewSubscriptionOption3Price, "field 'textViewSubscriptionOption3Price'", TextView.class);
    // Total prices exist only for options 1 and 2.
    target.textViewSubscriptionOption1TotalPrice = Utils.findRequiredViewAsType(source, R.id.textViewSubscriptionOption1TotalPrice, "field 'textViewSubscriptionOption1TotalPrice'", TextView.class);
    target.textViewSubscriptionOption2TotalPrice = Utils.findRequiredViewAsType(source, R.id.textViewSubscriptionOption2TotalPrice, "field 'textViewSubscriptionOption2TotalPrice'", TextView.class);
    // The field is viewPager but the id is viewpager; the cast fails if the layout uses a plain
    // ViewPager instead of an InfiniteViewPager.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", InfiniteViewPager.class);
    target.textTerms = Utils.findRequiredViewAsType(source, R.id.textTerms, "field 'textTerms'", TextView.class);
    // Each handler is a DebouncingOnClickListener, so a quick double tap on close or purchase
    // calls the activity method only once.
    Utils.findRequiredView(source, R.id.buttonClose, "method 'close'").setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.close();
      }
    });
    // The purchase button has no field; only its click is bound.
    Utils.findRequiredView(source, R.id.purchase, "method 'purchase'").setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.purchase();
      }
    });
    // Tapping an option container calls the activity's matching subscriptionOption handler; 1, 2
    // and 3 follow the container's number.
    Utils.findRequiredView(source, R.id.linearlayoutSubscriptionOption1, "method 'subscriptionOption1Clicked'").setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.subscriptionOption1Clicked();
      }
    });
    Utils.findRequiredView(source, R.id.linearlayoutSubscriptionOption2, "method 'subscriptionOption2Clicked'").setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.subscriptionOption2Clicked();
      }
    });
    Utils.findRequiredView(source, R.id.linearlayoutSubscriptionOption3, "method 'subscriptionOption3Clicked'").setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.subscriptionOption3Clicked();
      }
    });
  }

  /**
   * Clears the click listeners; the bound views live as long as their screen.
   */
  @Override
  public void unbind() {
    // Only the listeners are cleared; the activity's fields still point at the views.
    source.findViewById(R.id.buttonClose).setOnClickListener(null);
    source.findViewById(R.id.purchase).setOnClickListener(null);
    source.findViewById(R.id.linearlayoutSubscriptionOption1).setOnClickListener(null);
    source.findViewById(R.id.linearlayoutSubscriptionOption2).setOnClickListener(null);
    source.findViewById(R.id.linearlayoutSubscriptionOption3).setOnClickListener(null);
  }
}
