// Stand-in for one of the HyprMX SDK core's ad screens (the core is not part of this project): an
// empty activity, so that the presentation controller has a screen to start.
package com.hyprmx.android.sdk.activity;

import android.app.Activity;

public class HyprMXRequiredInformationActivity extends Activity {
    /** Holds the activity for as long as its window is attached. */
    public static final class DetachableReference {
        public Object target;
    }
}
