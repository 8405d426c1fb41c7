package sdk.webview.bridge;

import android.annotation.TargetApi;
import android.webkit.WebView;

/**
 * Each call runs a hyprmx.* function inside the page, through evaluateScript.
 */
public final class WebViewJsBridge implements JsBridge {
    public final WebView webView;

    public void notifyStateChanged(ViewState state) {
        StringBuilder sb = new StringBuilder();
        sb.append("fireStateChangeEvent('");
        sb.append(state.value);
        sb.append("')");
        evaluateScript(sb.toString());
    }

    /**
     * Java prints the boolean as true or false, which are also valid JavaScript literals.
     */
    public void fireViewableChange(boolean viewable) {
        StringBuilder sb = new StringBuilder();
        sb.append("fireViewableChangeEvent(");
        sb.append(viewable);
        sb.append(")");
        evaluateScript(sb.toString());
    }

    /**
     * Default position, current position and max size all take the ad's width and height at origin
     * 0,0; only the screen size uses the screen dimensions. The size change event is sent last,
     * after every value is set.
     */
    public void updateSizes(int screenWidth, int screenHeight, int width, int height) {
        StringBuilder sb = new StringBuilder();
        sb.append("setDefaultPosition(0, 0, ");
        sb.append(width);
        sb.append(", ");
        sb.append(height);
        sb.append(")");
        evaluateScript(sb.toString());
        StringBuilder sb2 = new StringBuilder();
        sb2.append("setCurrentPosition(0, 0, ");
        sb2.append(width);
        sb2.append(", ");
        sb2.append(height);
        sb2.append(")");
        evaluateScript(sb2.toString());
        StringBuilder sb3 = new StringBuilder();
        sb3.append("setMaxSize(");
        sb3.append(width);
        sb3.append(", ");
        sb3.append(height);
        sb3.append(")");
        evaluateScript(sb3.toString());
        StringBuilder sb4 = new StringBuilder();
        sb4.append("setScreenSize(");
        sb4.append(screenWidth);
        sb4.append(", ");
        sb4.append(screenHeight);
        sb4.append(")");
        evaluateScript(sb4.toString());
        StringBuilder sb5 = new StringBuilder();
        sb5.append("fireSizeChangeEvent(");
        sb5.append(width);
        sb5.append(", ");
        sb5.append(height);
        sb5.append(")");
        evaluateScript(sb5.toString());
    }

    public WebViewJsBridge(WebView webView2) {
        this.webView = webView2;
    }

    public void setSupports2(boolean inlineVideo, boolean storeProduct, boolean savePhoto, boolean standaloneVideo, boolean calendar) {
        StringBuilder sb = new StringBuilder();
        sb.append("setSupports(");
        sb.append(inlineVideo);
        sb.append(", ");
        sb.append(storeProduct);
        sb.append(", ");
        sb.append(savePhoto);
        sb.append(", ");
        sb.append(standaloneVideo);
        sb.append(", ");
        sb.append(calendar);
        sb.append(")");
        evaluateScript(sb.toString());
    }

    /**
     * evaluateJavascript needs API 19 or higher.
     */
    @TargetApi(19)
    public final void evaluateScript(String js) {
        StringBuilder sb = new StringBuilder();
        // The guard skips the call when the page has not defined hyprmx, so an early or foreign
        // page causes no script error.
        sb.append("\n            if (typeof hyprmx !== 'undefined') {\n                hyprmx.");
        sb.append(js);
        sb.append(";\n            }\n        ");
        this.webView.evaluateJavascript(sb.toString(), null);
    }
}
