// Stand-in for the five-stars rating dialog library (JitPack only, not served here); see FiveStarsDialog.
package angtrim.com.fivestarslibrary;

public interface ReviewListener {
    void onReview(int stars);
}
