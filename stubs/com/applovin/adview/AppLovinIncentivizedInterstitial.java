// Stand-in for the AppLovin ad SDK: the ad service is not rebuilt here.
// A reward video is ready once preloaded; show plays it to the end at once and uses it up.
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

public class AppLovinIncentivizedInterstitial
{
    private AppLovinAd preloaded;

    public static AppLovinIncentivizedInterstitial create(Context context)
    {
        return new AppLovinIncentivizedInterstitial();
    }

    public void preload(Object loadListener)
    {
        preloaded = new AppLovinAd();
    }

    public boolean isAdReadyToDisplay()
    {
        return preloaded != null;
    }

    public void show(Context context, Object rewardListener, AppLovinAdVideoPlaybackListener playbackListener,
                     AppLovinAdDisplayListener displayListener, Object clickListener)
    {
        AppLovinAd ad = preloaded;
        preloaded = null;
        displayListener.adDisplayed(ad);
        playbackListener.videoPlaybackBegan(ad);
        playbackListener.videoPlaybackEnded(ad, 100.0, true);
        displayListener.adHidden(ad);
    }
}
