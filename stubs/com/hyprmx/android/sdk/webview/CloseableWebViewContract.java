// Stand-in for the HyprMX SDK core (not part of this project): the contract between the in-ad
// browser's view, its presenter and the screen that hosts it, as the ad SDK parts use it.
package com.hyprmx.android.sdk.webview;

public interface CloseableWebViewContract {
    interface View {
        void setPresenter(Object presenter);
    }

    interface Presenter {
    }

    interface ParentPresenter {
        void onWebViewShown();

        void onWebViewHidden();
    }
}
