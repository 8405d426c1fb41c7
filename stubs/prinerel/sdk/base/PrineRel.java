// Stand-in for the PrineRel ad mediation SDK (not served by any registry reachable here; an ad
// service is not rebuilt). It holds the settings that the mediation host sets and that the
// network adapters read: activity, user id, age, gender and the consent/network configuration.
package prinerel.sdk.base;

import android.app.Activity;
import android.content.Context;

public class PrineRel {
    private static PrineRel instance;

    private final PrineRelConfiguration configuration = new PrineRelConfiguration();
    private Activity activity;
    private String userId = "";
    private int age;
    private int gender = -1;

    public static synchronized PrineRel getInstance() {
        if (instance == null)
            instance = new PrineRel();
        return instance;
    }

    public PrineRelConfiguration getConfiguration() {
        return configuration;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Context getContext() {
        return activity == null ? null : activity.getApplicationContext();
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /** Age in years; 0 when unknown. */
    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    /** 0 for male, 1 for female, -1 when unknown. */
    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }
}
