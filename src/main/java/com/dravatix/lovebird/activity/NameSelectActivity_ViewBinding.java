/*
 * Binds NameSelectActivity's mainContent layout by id and routes clicks on the continue button to
 * continueClicked. The routing goes through a debouncing listener that suppresses quick repeat
 * clicks, and unbind detaches it again.
 */
package com.dravatix.lovebird.activity;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravatix.lovebird.R;

public class NameSelectActivity_ViewBinding implements Unbinder {
    private View continueButtonView;

    @UiThread
    public NameSelectActivity_ViewBinding(final NameSelectActivity target, View source) {
        target.mainContent = Utils.findRequiredViewAsType(source, R.id.mainContent, "field 'mainContent'", RelativeLayout.class);

        // The button is looked up only for its click, so no field on the activity receives it.
        View continueClickTarget = Utils.findRequiredView(source, R.id.continueButton, "method 'continueClicked'");
        continueButtonView = continueClickTarget;
        continueButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.continueClicked();
            }
        });
    }

    /**
     * Removes the continue listener and drops the view. The stored view becomes null, so this is
     * meant to be called once.
     */
    @Override
    public void unbind() {
        continueButtonView.setOnClickListener(null);
        continueButtonView = null;
    }
}
