// Stand-in for the CSJ ad SDK's load type, which is not served by the registry. Only the value
// the app passes is here.
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    PRELOAD
}
