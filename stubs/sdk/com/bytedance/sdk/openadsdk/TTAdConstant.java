// Stand-in for the CSJ ad SDK's constants, which are not served by the registry. Only the
// interaction type the app compares with is here.
package com.bytedance.sdk.openadsdk;

public class TTAdConstant {

    public static final int INTERACTION_TYPE_DOWNLOAD = 4;
}
