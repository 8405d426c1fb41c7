// Stand-in for ShineButton: the served 1.0.0 lacks the animation-status listener the app calls, and
// its dependency EasingInterpolator is not served. A button whose showAnim plays a short burst (the
// button grows and fades) and reports the animation's start and end to its listener.
package com.sackcentury.shinebuttonlib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ShineButton extends ImageView {
    private static final long DURATION_MILLIS = 600;

    public interface OnAnimationStatusListener {
        void onAnimationEnd();

        void onAnimationStart();
    }

    private OnAnimationStatusListener listener;

    public ShineButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Ties the button to the activity it plays its animation in. */
    public void init(Activity activity) {
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    public void setOnAnimationStatusListener(OnAnimationStatusListener listener) {
        this.listener = listener;
    }

    public void showAnim() {
        setScaleX(1f);
        setScaleY(1f);
        setAlpha(1f);
        animate().scaleX(1.6f).scaleY(1.6f).alpha(0f).setDuration(DURATION_MILLIS).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null)
                    listener.onAnimationStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setScaleX(1f);
                setScaleY(1f);
                setAlpha(1f);
                if (listener != null)
                    listener.onAnimationEnd();
            }
        }).start();
    }
}
