// Stand-in for the AppLovin ad SDK: the ad service is not rebuilt here.
// The SDK is initialised for one application at a time.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk
{
    private static Context initialisedApplication;

    public static void initializeSdk(Context context)
    {
        initialisedApplication = context.getApplicationContext();
    }

    public static boolean isInitialised(Context context)
    {
        return initialisedApplication != null && initialisedApplication == context.getApplicationContext();
    }
}
