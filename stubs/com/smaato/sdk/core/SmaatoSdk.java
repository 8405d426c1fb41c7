// Stand-in for the Smaato ad SDK (not served by any registry reachable here; an ad network is not
// rebuilt): only the members that the PrineRel Smaato adapters call. The plain ads of this stand-in
// are not targeted, so it takes the settings it is given and keeps none.
package com.smaato.sdk.core;

import android.app.Application;

public class SmaatoSdk {
    public static void init(Application application, Config config, String publisherId) {
    }

    public static void setGender(Gender value) {
    }

    public static void setAge(Integer value) {
    }
}
