// Stand-in for the number-auth SDK's auth page style, which is not served by the registry. The
// builder takes the title the app sets and keeps nothing, since the stand-in never shows a page.
package com.mobile.auth.gatewayauth;

public class AuthUIConfig {

    public static class Builder {

        public Builder setNavText(String navText) {
            return this;
        }

        public AuthUIConfig create() {
            return new AuthUIConfig();
        }
    }
}
