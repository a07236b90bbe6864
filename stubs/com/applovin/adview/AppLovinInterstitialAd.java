// Stand-in for the AppLovin ad SDK: the ad service is not rebuilt here.
package com.applovin.adview;

import android.content.Context;
import android.util.Log;

import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAd
{
    public static boolean isAdReadyToDisplay(Context context)
    {
        return AppLovinSdk.isInitialised(context);
    }

    public static void show(Context context)
    {
        Log.i("AppLovinSdk", "Showing interstitial");
    }
}
