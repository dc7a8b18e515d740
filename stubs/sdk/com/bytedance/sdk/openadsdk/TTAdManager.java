// Stand-in for the CSJ ad SDK's ad manager, which is not served by the registry. It only creates
// the TTAdNative that answers every splash load with a failure.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
