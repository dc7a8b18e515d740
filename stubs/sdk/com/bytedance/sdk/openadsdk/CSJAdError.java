// Stand-in for the CSJ ad SDK's error, which is not served by the registry. The stand-in
// TTAdNative builds it with code 5000 and "no ad available"; the app never reads it.
package com.bytedance.sdk.openadsdk;

public class CSJAdError {

    private int code;
    private String msg;

    public CSJAdError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
