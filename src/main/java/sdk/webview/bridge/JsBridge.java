/*
 * Interface with no members; WebViewJsBridge implements it.
 */
package sdk.webview.bridge;

public interface JsBridge {
}
