// Stand-in for StartApp's SDK set-up (an ad service, not rebuilt): nothing to set up.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK {
    public static void init(Context context, String appId, boolean returnAds) {
    }
}
