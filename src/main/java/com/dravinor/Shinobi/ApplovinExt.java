/*
 * Exposes AppLovin interstitial and rewarded video ads to the game as extension functions. The
 * query and show functions return doubles: 1.0 for ready or shown, -1.0 otherwise. Rewarded video
 * events reach the game as async events carrying a map whose "type" entry names the event.
 * ApplovinExt_Init must run before the video functions because it creates the shared static
 * rewarded instance that they use.
 */
package com.dravinor.Shinobi;

import android.util.Log;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.yoyogames.runner.RunnerJNILib;

// The functions in this file are for the Extension interface.
public class ApplovinExt {
    // Applovin extension function
        public void ApplovinExt_Init() {

            Log.i("Applovin", "ApplovinExt_Init");
            AppLovinSdk.initializeSdk(RunnerActivity.CurrentActivity);

            // Stored in a static field, so every instance shares one rewarded video.
            rewardVideo_AppLovin = AppLovinIncentivizedInterstitial.create(RunnerActivity.CurrentActivity);
            // Starts loading the first rewarded ad with no load listener.
            rewardVideo_AppLovin.preload(null);

        }

        public double ApplovinExt_hasInterstitial() {

            double success = -1.0;

            // Interstitial calls check readiness with the static AppLovin helpers rather than a
            // stored instance.
            if(AppLovinInterstitialAd.isAdReadyToDisplay(RunnerActivity.CurrentActivity))
            {
                success = 1.0;
            }

            return success;
        }

        public void ApplovinExt_showInterstitial() {

            if(AppLovinInterstitialAd.isAdReadyToDisplay(RunnerActivity.CurrentActivity))
            {
                AppLovinInterstitialAd.show(RunnerActivity.CurrentActivity);
            }

        }

        public double ApplovinExt_hasVideo() {

            double success = -1.0;

            if(rewardVideo_AppLovin.isAdReadyToDisplay())
            {
                success = 1.0;
            }

            return success;
        }

        /**
         * Returns 1.0 only when an ad was ready and show was called, not when the video is
         * watched.
         */
        public double ApplovinExt_showVideo() {

            double success = -1.0;

            if(rewardVideo_AppLovin.isAdReadyToDisplay())
            {
                success = 1.0;

                rewardVideo_AppLovin.show(RunnerActivity.CurrentActivity, null, new AppLovinAdVideoPlaybackListener() {
                    @Override
                    public void videoPlaybackBegan(AppLovinAd appLovinAd) {
                        Log.i("Applovin", "videoPlaybackBegan");
                    }

                    @Override
                    public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyWatched) {
                        Log.i("Applovin", "videoPlaybackEnded");

                        // A completion event is sent only for a fully watched video; a partial
                        // view sends nothing here.
                        if(fullyWatched)
                            sendAsyncMessage("APPLOVIN_VIDEOCOMPLETE");
                    }
                }, new AppLovinAdDisplayListener() {
                    @Override
                    public void adDisplayed(AppLovinAd appLovinAd) {
                        Log.i("Applovin", "adDisplayed");
                        sendAsyncMessage("APPLOVIN_VIDEODISPLAYED");
                    }

                    @Override
                    public void adHidden(AppLovinAd appLovinAd) {
                        Log.i("Applovin", "adHidden");
                        sendAsyncMessage("APPLOVIN_VIDEOCLOSED");
                        // Preloads the next ad once this one closes, so ApplovinExt_hasVideo can
                        // return 1.0 again.
                        rewardVideo_AppLovin.preload(null);
                    }
                }, null);

            }

            return success;
        }

        /**
         * Event type passed with every message to CreateAsynEventWithDSMap.
         */
        static final int EVENT_OTHER_SOCIAL = 70;
        public void sendAsyncMessage(String messageBody)
        {
            // Creates an empty map, stores the message under "type", then raises the async event
            // with that map.
            int dsMapIndex = RunnerJNILib.jCreateDsMap( null,null,null );

            RunnerJNILib.DsMapAddString( dsMapIndex, "type", messageBody );

            RunnerJNILib.CreateAsynEventWithDSMap( dsMapIndex, EVENT_OTHER_SOCIAL );
        }

        private static AppLovinIncentivizedInterstitial rewardVideo_AppLovin;
}
