// Stand-in for the five-stars rating dialog library (JitPack only, not served here); see FiveStarsDialog.
package angtrim.com.fivestarslibrary;

public interface NegativeReviewListener {
    void onNegativeReview(int stars);
}
