// Stand-in for the five-stars rating dialog library (JitPack only, not served by any registry
// reachable here): a dialog with a title, a text and five stars. Confirming a rating below the upper
// bound goes to the negative review listener, any other to the review listener.
package angtrim.com.fivestarslibrary;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public class FiveStarsDialog {
    private final Context context;
    private String title = "";
    private String rateText = "";
    private String positiveText = "OK";
    private String negativeText = "Not now";
    private int starColor;
    private boolean forceMode;
    private int upperBound = 3;
    private ReviewListener reviewListener;
    private NegativeReviewListener negativeReviewListener;

    /**
     * The support address is dropped here; the library uses it for the feedback email it opens
     * when a low rating has no negative review listener, whereas this stub then does nothing.
     */
    public FiveStarsDialog(Context context, String supportEmail) {
        this.context = context;
    }

    public FiveStarsDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public FiveStarsDialog setRateText(String rateText) {
        this.rateText = rateText;
        return this;
    }

    public FiveStarsDialog setForceMode(boolean forceMode) {
        this.forceMode = forceMode;
        return this;
    }

    public FiveStarsDialog setPositiveButtonText(String text) {
        positiveText = text;
        return this;
    }

    public FiveStarsDialog setNegativeButtonText(String text) {
        negativeText = text;
        return this;
    }

    public FiveStarsDialog setStarColor(int color) {
        starColor = color;
        return this;
    }

    public FiveStarsDialog setUpperBound(int bound) {
        upperBound = bound;
        return this;
    }

    public FiveStarsDialog setReviewListener(ReviewListener listener) {
        reviewListener = listener;
        return this;
    }

    public FiveStarsDialog setNegativeReviewListener(NegativeReviewListener listener) {
        negativeReviewListener = listener;
        return this;
    }

    public void show() {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(context);
        text.setText(rateText);
        content.addView(text);
        final RatingBar ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1f);
        if (starColor != 0)
            ratingBar.setProgressTintList(ColorStateList.valueOf(starColor));
        content.addView(ratingBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(content)
                .setCancelable(!forceMode)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int stars = (int) ratingBar.getRating();
                        if (stars < upperBound) {
                            if (negativeReviewListener != null)
                                negativeReviewListener.onNegativeReview(stars);
                        } else if (reviewListener != null) {
                            reviewListener.onReview(stars);
                        }
                    }
                })
                .setNegativeButton(negativeText, null)
                .show();
    }
}
