/*
 * Sends calls into the ad's JavaScript as hyprmx.<call> strings run in the web view. Each public
 * method formats its arguments into call text and hands it to evaluateScript. evaluateScript wraps
 * the call in a guard, so nothing runs while the page has no hyprmx object.
 */
package sdk.webview.bridge;

import android.annotation.TargetApi;
import android.webkit.WebView;

public final class WebViewJsBridge implements JsBridge {
    public final WebView webView;

    public void notifyStateChanged(ViewState state) {
        evaluateScript("fireStateChangeEvent('" + state.value + "')");
    }

    public void fireViewableChange(boolean viewable) {
        // Java renders the boolean as true or false, which JavaScript reads as a boolean literal.
        evaluateScript("fireViewableChangeEvent(" + viewable + ")");
    }

    public void updateSizes(int screenWidth, int screenHeight, int width, int height) {
        // The ad is reported at origin 0,0, with one width and height used as default, current and
        // maximum size. The screen size comes next and the size change event fires last, after
        // every value is set. For example, (1080, 1920, 320, 50) sends setDefaultPosition(0, 0,
        // 320, 50) first and fireSizeChangeEvent(320, 50) last.
        evaluateScript("setDefaultPosition(0, 0, " + width + ", " + height + ")");
        evaluateScript("setCurrentPosition(0, 0, " + width + ", " + height + ")");
        evaluateScript("setMaxSize(" + width + ", " + height + ")");
        evaluateScript("setScreenSize(" + screenWidth + ", " + screenHeight + ")");
        evaluateScript("fireSizeChangeEvent(" + width + ", " + height + ")");
    }

    public WebViewJsBridge(WebView webView) {
        this.webView = webView;
    }

    public void setSupports(boolean inlineVideo, boolean storeProduct, boolean savePhoto, boolean standaloneVideo, boolean calendar) {
        evaluateScript("setSupports(" + inlineVideo + ", " + storeProduct + ", " + savePhoto + ", " + standaloneVideo + ", " + calendar + ")");
    }

    @TargetApi(19)
    public final void evaluateScript(String js) {
        StringBuilder sb = new StringBuilder();
        sb.append("\n            if (typeof hyprmx !== 'undefined') {\n                hyprmx.");
        sb.append(js);
        sb.append(";\n            }\n        ");
        // evaluateJavascript needs API level 19, which the annotation marks; the null callback
        // discards the script's result.
        this.webView.evaluateJavascript(sb.toString(), null);
    }
}
