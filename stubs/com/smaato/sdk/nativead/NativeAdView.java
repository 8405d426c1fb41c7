// Stand-in for the Smaato ad SDK (not served by any registry reachable here; an ad network is not
// rebuilt): only the members that the PrineRel Smaato adapters call.
package com.smaato.sdk.nativead;

import android.view.View;
import android.widget.TextView;

public interface NativeAdView {
    View mediaView();

    View iconView();

    TextView titleView();

    TextView textView();

    TextView ctaView();

    TextView sponsoredView();

    View ratingView();

    View privacyView();
}
