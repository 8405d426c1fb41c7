package com.dravatix.lovebird.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.b.b_2;
import butterknife.b.c_2;

import com.dravatix.lovebird.R;

public class PurchaseCoinActivity_ViewBinding implements Unbinder {

  @UiThread
  public PurchaseCoinActivity_ViewBinding(PurchaseCoinActivity target, View source) {
    // Both fields are looked up as required views of their declared types.
    target.recyclerViewCoinItems = c_2.c(source, R.id.rv_purchase_list, "field 'recyclerViewCoinItems'", RecyclerView.class);
    target.textViewCoinCount = c_2.c(source, R.id.tv_purchase_coincnt, "field 'textViewCoinCount'", TextView.class);
    View v;
    v = c_2.b(source, R.id.ib_purchase_buy, "method 'purchaseClicked'");
    // The buy button is bound only for its click handler; this reference stays on the binding.
    purchaseView = v;
    v.setOnClickListener(new b_2() {
      @Override public void a(View v) {
        target.purchaseClicked();
      }
    });
  }

  private View purchaseView;
}
