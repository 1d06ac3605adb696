// Stand-in for the Unity Ads SDK (an ad service, not rebuilt): it has no ads to serve, so none is
// ever ready; an ad it is asked to show is only logged.
package com.unity3d.ads;

import android.app.Activity;
import android.util.Log;

public class UnityAds {
    public static void initialize(Activity activity, String gameId, Object listener) {
    }

    public static boolean isReady() {
        return false;
    }

    public static void show(Activity activity) {
        Log.i("UnityAds", "video");
    }
}
