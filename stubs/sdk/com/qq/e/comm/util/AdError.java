// Stand-in for the Tencent ad SDK's error, which is not served by the registry. It carries the
// code and message that SplashAD reports through SplashADListener.onNoAD.
package com.qq.e.comm.util;

public class AdError {

    private int errorCode;
    private String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
