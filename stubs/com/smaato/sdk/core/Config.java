// Stand-in for the Smaato ad SDK (not served by any registry reachable here; an ad network is not
// rebuilt): only the members that the PrineRel Smaato adapters call.
package com.smaato.sdk.core;

import com.smaato.sdk.core.log.LogLevel;

public class Config {
    private Config() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setLogLevel(LogLevel logLevel) {
            return this;
        }

        public Builder setHttpsOnly(boolean httpsOnly) {
            return this;
        }

        public Config build() {
            return new Config();
        }
    }
}
