/*
 * Tests the Amazon billing subclass end to end against the stubbed PurchasingManager, reading from
 * RunnerJNILib.events what reached the engine: an event name, a space and its payload. The store
 * posts its answers to the main looper, so every helper idles that looper before reading events.
 * Each test starts with a launched RunnerActivity, a reset store, and one completed load of
 * shinobi.coins whose events have been cleared. The expected products and prices come from the
 * stub's default catalogue file.
 */
package com.dravinor.Shinobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.yoyogames.runner.RunnerJNILib;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AmazonBillingTest
{
    private IRunnerBilling billing;

    @Before
    public void launch()
    {
        // setup runs onCreate, which sets the static CurrentActivity and RunnerBilling, so billing
        // must be read after it.
        Robolectric.buildActivity(RunnerActivity.class).setup();
        billing = RunnerActivity.RunnerBilling;
        // The stub's sets are static and outlive a test, so they are cleared before the load.
        PurchasingManager.reset();
        billing.loadStore(new String[] { "shinobi.coins" });
        // Delivers the load's posted answers now, so the clear below drops them and each test sees
        // only its own events.
        shadowOf(Looper.getMainLooper()).idle();
        RunnerJNILib.events.clear();
    }

    // The JSON of each event of this kind that the engine received.
    private static List<JSONObject> events(String kind) throws Exception
    {
        shadowOf(Looper.getMainLooper()).idle();
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (String event : RunnerJNILib.events)
        {
            // Keeps only entries of this kind and parses the text after the name and its space;
            // for kind IAPConsumeEvent, the entry IAPConsumeEvent {...} yields the object {...}.
            if (event.startsWith(kind + " ")) found.add(new JSONObject(event.substring(kind.length() + 1)));
        }
        return found;
    }

    private static String lastEvent()
    {
        shadowOf(Looper.getMainLooper()).idle();
        return RunnerJNILib.events.get(RunnerJNILib.events.size() - 1);
    }

    private static boolean purchased(String productId)
    {
        // Reads the flag registerContentPurchased writes, under the same key; a product never
        // recorded reads false.
        return RunnerActivity.CurrentActivity.getPreferences(Context.MODE_PRIVATE)
                .getBoolean(RunnerActivity.RunnerBilling.getContentPurchasedKey(productId), false);
    }

    private JSONObject buy(String productId, int purchaseIndex) throws Exception
    {
        billing.purchaseCatalogItem(productId, "", purchaseIndex);
        List<JSONObject> events = events("IAPProductPurchaseEvent");
        assertEquals(1, events.size());
        // Clearing stops the next read from counting this purchase event again.
        RunnerJNILib.events.clear();
        return events.get(0);
    }

    // Buys the entitlement, paid, and answers its purchase token.
    private String buyNoAds() throws Exception
    {
        PurchasingManager.setPaid("shinobi.noads");
        return buy("shinobi.noads", 0).getString("purchaseToken");
    }

    // What the app recorded of its purchases is lost, as on a new install.
    private static void forgetPurchases()
    {
        RunnerActivity.CurrentActivity.getPreferences(Context.MODE_PRIVATE).edit().clear().commit();
    }

    @Test
    public void loadStoreSendsTheDetailsOfKnownProductsThenSuccess() throws Exception
    {
        billing.loadStore(new String[] { "shinobi.coins", "shinobi.noads", "shinobi.unknown" });

        List<JSONObject> details = events("IAPProductDetailsReceived");
        assertEquals(2, details.size());
        for (JSONObject item : details) assertFalse(item.getString("productId").equals("shinobi.unknown"));
        assertTrue(events("IAPProductPurchaseEvent").isEmpty());
        assertEquals("IAPStoreLoadEvent " + IRunnerBilling.eStoreLoadSuccess, lastEvent());
    }

    @Test
    public void productDetails() throws Exception
    {
        billing.getCatalogItemDetails("shinobi.noads");

        JSONObject item = events("IAPProductDetailsReceived").get(0);
        assertEquals("shinobi.noads", item.getString("productId"));
        assertEquals("No ads", item.getString("title"));
        assertEquals("$1.99", item.getString("price"));
        assertEquals("Durable", item.getString("type"));
    }

    @Test
    public void purchaseAnswersUnpaidThenPaidWithTheReceipt() throws Exception
    {
        JSONObject unpaid = buy("shinobi.coins", 3);
        // Unpaid, the stub answers FAILED, which reaches the engine as response -3; an unknown sku
        // below gives -3 as well.
        assertEquals(-3, unpaid.getInt("response"));
        assertFalse(purchased("shinobi.coins"));

        PurchasingManager.setPaid("shinobi.coins");
        JSONObject paid = buy("shinobi.coins", 3);
        assertEquals(3, paid.getInt("purchaseIndex"));
        assertEquals(0, paid.getInt("purchaseState"));
        assertFalse(paid.getString("purchaseToken").isEmpty());
        assertTrue(purchased("shinobi.coins"));
    }

    @Test
    public void purchaseRefusesUnknownProductsAndSubscriptions() throws Exception
    {
        assertEquals(-3, buy("shinobi.unknown", 1).getInt("response"));

        // Marked paid first, so the -3 below cannot come from the stub's unpaid answer.
        PurchasingManager.setPaid("shinobi.clan");
        assertEquals(-3, buy("shinobi.clan", 2).getInt("response"));
        assertFalse(purchased("shinobi.clan"));
    }

    @Test
    public void purchaseOfAnOwnedEntitlementSucceedsAsAlreadyEntitled() throws Exception
    {
        buyNoAds();
        forgetPurchases();

        // The stub still holds shinobi.noads as entitled and answers ALREADY_ENTITLED. The engine
        // sees this as a success for the new index 5, and the flag forgetPurchases cleared is
        // written again.
        JSONObject again = buy("shinobi.noads", 5);
        assertEquals(0, again.getInt("response"));
        assertEquals(0, again.getInt("purchaseState"));
        assertEquals(5, again.getInt("purchaseIndex"));
        assertTrue(purchased("shinobi.noads"));
    }

    @Test
    public void restoreProcessesTheReceiptsSinceTheStoredOffset() throws Exception
    {
        buyNoAds();
        forgetPurchases();

        billing.restorePurchasedItems();
        // A restored purchase has no request behind it, so it carries index -1.
        assertEquals(-1, events("IAPProductPurchaseEvent").get(0).getInt("purchaseIndex"));
        assertEquals("IAPRestoreEvent 1", lastEvent());
        assertTrue(purchased("shinobi.noads"));

        forgetPurchases();
        RunnerJNILib.events.clear();
        // Nothing is sent again even with the flags cleared, so the offset saved by the first
        // restore outlives forgetPurchases.
        billing.restorePurchasedItems();
        assertTrue(events("IAPProductPurchaseEvent").isEmpty());
        assertEquals("IAPRestoreEvent 1", lastEvent());
    }

    @Test
    public void restoreConsumesRevokedProducts() throws Exception
    {
        buyNoAds();
        // revoke drops the entitlement and queues the sku for the next updates answer, which the
        // billing turns into a consume event.
        PurchasingManager.revoke("shinobi.noads");

        billing.restorePurchasedItems();
        assertEquals("shinobi.noads", events("IAPConsumeEvent").get(0).getString("productId"));
        assertFalse(purchased("shinobi.noads"));
        assertEquals("IAPRestoreEvent 1", lastEvent());
    }

    @Test
    public void consumeForgetsThePurchaseAndSendsItsToken() throws Exception
    {
        PurchasingManager.setPaid("shinobi.coins");
        String token = buy("shinobi.coins", 0).getString("purchaseToken");

        // No token is passed, yet the consume event must carry the purchase's token, so the
        // billing keeps it from the purchase.
        billing.consumeCatalogItem("shinobi.coins", null);
        JSONObject consumed = events("IAPConsumeEvent").get(0);
        assertEquals(token, consumed.getString("token"));
        assertFalse(purchased("shinobi.coins"));
    }

    @Test
    public void nextLoadAnnouncesABoughtProduct() throws Exception
    {
        String token = buyNoAds();

        // The purchase made after the setup load is announced by this load, with the same token.
        billing.loadStore(new String[] { "shinobi.noads" });
        assertEquals(token, events("IAPProductPurchaseEvent").get(0).getString("purchaseToken"));
        assertEquals("IAPStoreLoadEvent " + IRunnerBilling.eStoreLoadSuccess, lastEvent());
    }

    @Test
    public void anUnreadableCatalogueFailsTheLoadAndTheDetails() throws Exception
    {
        // The stub reads this property on every request, so a missing file makes its catalogue
        // null and both requests fail; finally restores the default for later tests.
        System.setProperty("catalogue", "target/no-such-catalogue.json");
        try
        {
            billing.getCatalogItemDetails("shinobi.coins");
            assertEquals(-1, events("IAPProductDetailsReceived").get(0).getInt("response"));

            billing.loadStore(new String[] { "shinobi.coins" });
            assertEquals("IAPStoreLoadEvent " + IRunnerBilling.eStoreLoadFailure, lastEvent());
        }
        finally
        {
            System.clearProperty("catalogue");
        }
    }
}
