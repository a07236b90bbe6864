/*
 * Tests the AppLovin extension against the stubbed SDK. Its interstitial is ready only once the
 * SDK is initialised for the current application, and its video plays through at once when shown.
 */
package com.dravinor.Shinobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.yoyogames.runner.RunnerJNILib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ApplovinExtTest
{
    private final ApplovinExt extension = new ApplovinExt();

    @Before
    public void launch()
    {
        Robolectric.buildActivity(RunnerActivity.class).setup();
        RunnerJNILib.events.clear();
    }

    @Test
    public void initPreparesTheInterstitialAndTheVideo()
    {
        extension.ApplovinExt_Init();

        assertEquals(1.0, extension.ApplovinExt_hasInterstitial(), 0);
        assertEquals(1.0, extension.ApplovinExt_hasVideo(), 0);
    }

    @Test
    public void interstitialShowsOnceTheSdkIsInitialised()
    {
        // -1.0 before Init; Robolectric builds a new application per test, so an earlier test's
        // Init does not count.
        assertEquals(-1.0, extension.ApplovinExt_hasInterstitial(), 0);
        extension.ApplovinExt_showInterstitial();
        // The stub's show logs under this tag, so no log means the extension skipped showing.
        assertTrue(ShadowLog.getLogsForTag("AppLovinSdk").isEmpty());

        extension.ApplovinExt_Init();
        extension.ApplovinExt_showInterstitial();
        assertEquals(1, ShadowLog.getLogsForTag("AppLovinSdk").size());
    }

    @Test
    public void showVideoSendsTheThreeEventsAndPreloadsAgain()
    {
        extension.ApplovinExt_Init();

        assertEquals(1.0, extension.ApplovinExt_showVideo(), 0);
        // The stub fires displayed, playback began, playback ended and hidden in one call; three
        // of these reach the engine as type 70 events, in this order.
        assertEquals(Arrays.asList(
                "CreateAsynEventWithDSMap 70 {type=APPLOVIN_VIDEODISPLAYED}",
                "CreateAsynEventWithDSMap 70 {type=APPLOVIN_VIDEOCOMPLETE}",
                "CreateAsynEventWithDSMap 70 {type=APPLOVIN_VIDEOCLOSED}"), RunnerJNILib.events);
        // The shown video was used up, so ready again means showVideo preloaded another.
        assertEquals(1.0, extension.ApplovinExt_hasVideo(), 0);
    }
}
