package com.startapp.android.publish.adsCommon;

import android.content.Context;

/**
 * Stand-in for the StartApp ad SDK, which is not served here. It shows no ads and contacts no
 * server; init only lets MainActivity start.
 */
public class StartAppSDK {
    public static void init(Context context, String appId, boolean returnAds) {
    }
}
