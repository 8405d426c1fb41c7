// Stand-in for the Smaato ad SDK (not served by any registry reachable here; an ad network is not
// rebuilt): only the members that the PrineRel Smaato adapters call. It keeps the settings it is given.
package com.smaato.sdk.core;

import android.app.Application;

public class SmaatoSdk {
    private static Gender gender;
    private static Integer age;

    public static void init(Application application, Config config, String publisherId) {
    }

    public static void setGender(Gender value) {
        gender = value;
    }

    public static Gender getGender() {
        return gender;
    }

    public static void setAge(Integer value) {
        age = value;
    }

    public static Integer getAge() {
        return age;
    }
}
