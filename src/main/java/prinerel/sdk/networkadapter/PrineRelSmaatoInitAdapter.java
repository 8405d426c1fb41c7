/*
 * Starts the Smaato SDK for PrineRel: the constructor hands the base class fixed settings and four
 * format keys, and initialize flags the adapter, starts the SDK with an error-level, HTTPS-only
 * config, then copies gender and age from the PrineRel singleton.
 */
package prinerel.sdk.networkadapter;

import prinerel.sdk.base.PrineRel;
import prinerel.sdk.interfaces.PrineRelAdNetworkInitInterface;

import android.app.Activity;

import com.smaato.sdk.core.Config;
import com.smaato.sdk.core.Gender;
import com.smaato.sdk.core.SmaatoSdk;
import com.smaato.sdk.core.log.LogLevel;

public class PrineRelSmaatoInitAdapter extends PrineRelAdNetworkInitInterface {

    public PrineRelSmaatoInitAdapter() {
        super(true, 1, 16, true, "fullscreen_banner", "fullscreen_video", "banner_banner", "banner_native");
    }

    @Override
    public void initialize(Activity activity, String[] appids) {
        // The flag is set before the SDK call, so it is already set whatever init then does.
        setAsInitialized();

        final Config config = Config.builder()
                .setLogLevel(LogLevel.ERROR)
                .setHttpsOnly(true)
                .build();
        // Only appids[0] is used; an empty array throws here. The application comes from the
        // activity PrineRel holds, not the activity parameter.
        SmaatoSdk.init(PrineRel.getInstance().getActivity().getApplication(), config, appids[0]);

        // Only 0 maps to MALE; any other value, such as 1 or -1, maps to FEMALE.
        SmaatoSdk.setGender(PrineRel.getInstance().getGender() == 0 ? Gender.MALE : Gender.FEMALE);
        SmaatoSdk.setAge(PrineRel.getInstance().getAge());
    }

    @Override
    public String getAdapterVersion() {
        return ".a21";
    }

    @Override
    public String getMinSdkVersion() {
        return "2.2.0";
    }
}
