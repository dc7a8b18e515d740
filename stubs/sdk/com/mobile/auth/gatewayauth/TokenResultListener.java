// Stand-in for the number-auth SDK's token listener, which is not served by the registry. The
// stand-in PhoneNumberAuthHelper only ever calls onTokenFailed.
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {

    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
