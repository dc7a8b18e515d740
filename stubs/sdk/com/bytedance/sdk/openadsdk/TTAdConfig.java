// Stand-in for the CSJ ad SDK's init config, which is not served by the registry. The builder
// takes the values the app sets and keeps none of them, since the stand-in SDK serves no ad.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {

    public static class Builder {

        public Builder appId(String appId) {
            return this;
        }

        public Builder appName(String appName) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig();
        }
    }
}
