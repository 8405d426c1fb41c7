/*
 * Binds the coin list and the coin count label to PurchaseCoinActivity's fields and attaches the
 * buy button's click to purchaseClicked.
 */
package com.dravatix.lovebird.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravatix.lovebird.R;

public class PurchaseCoinActivity_ViewBinding implements Unbinder {

  @UiThread
  public PurchaseCoinActivity_ViewBinding(PurchaseCoinActivity target, View source) {
    target.recyclerViewCoinItems = Utils.findRequiredViewAsType(source, R.id.rv_purchase_list, "field 'recyclerViewCoinItems'", RecyclerView.class);
    target.textViewCoinCount = Utils.findRequiredViewAsType(source, R.id.tv_purchase_coincnt, "field 'textViewCoinCount'", TextView.class);
    View v;
    // The buy button has no field; a debouncing listener calls purchaseClicked, so rapid repeated
    // taps do not launch the purchase flow twice.
    v = Utils.findRequiredView(source, R.id.ib_purchase_buy, "method 'purchaseClicked'");
    purchaseView = v;
    v.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.purchaseClicked();
      }
    });
  }

  private View purchaseView;

  @Override
  public void unbind() {
  }
}
