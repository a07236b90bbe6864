/*
 * Prints a scripted session: each store or ad call, then the engine events it caused, and the
 * readiness values as they are read. The billing calls run against the stubbed store, where
 * nothing here marks the first sku paid, so its purchase reports failure.
 */
package com.dravinor.Shinobi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.yoyogames.runner.RunnerJNILib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The engine's part: launches RunnerActivity and calls the store and the ad extension as a game does.
// Input: -Dskus=a,b,c (the first is asked for details, bought and consumed), -Dcatalogue=store file.
@RunWith(RobolectricTestRunner.class)
public class ShinobiExample
{
    private static void step(String call)
    {
        // Idling first delivers the answers posted to the main looper; clearing makes each step
        // list only its own events.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("> " + call);
        for (String event : RunnerJNILib.events) System.out.println("  engine: " + event);
        RunnerJNILib.events.clear();
    }

    @Test
    public void run()
    {
        // Splits on commas without trimming, so spaces after commas become part of the skus.
        String[] skus = System.getProperty("skus", "shinobi.coins,shinobi.noads,shinobi.clan").split(",");
        Robolectric.buildActivity(RunnerActivity.class).setup();
        IRunnerBilling billing = RunnerActivity.RunnerBilling;

        billing.loadStore(skus);
        step("loadStore " + String.join(",", skus));
        billing.getCatalogItemDetails(skus[0]);
        step("getCatalogItemDetails " + skus[0]);
        billing.purchaseCatalogItem(skus[0], "", 0);
        step("purchaseCatalogItem " + skus[0]);
        billing.restorePurchasedItems();
        step("restorePurchasedItems");
        // A null token leaves the billing to find the purchase's token itself.
        billing.consumeCatalogItem(skus[0], null);
        step("consumeCatalogItem " + skus[0]);

        ApplovinExt extension = new ApplovinExt();
        System.out.println("> ApplovinExt_hasInterstitial before Init = " + extension.ApplovinExt_hasInterstitial());
        extension.ApplovinExt_Init();
        step("ApplovinExt_Init");
        System.out.println("> ApplovinExt_hasInterstitial = " + extension.ApplovinExt_hasInterstitial());
        extension.ApplovinExt_showInterstitial();
        step("ApplovinExt_showInterstitial");
        System.out.println("> ApplovinExt_hasVideo = " + extension.ApplovinExt_hasVideo());
        // showVideo runs while the label is built, before step prints, so its events appear under
        // this step.
        step("ApplovinExt_showVideo = " + extension.ApplovinExt_showVideo());
        System.out.println("> ApplovinExt_hasVideo = " + extension.ApplovinExt_hasVideo());
    }
}
