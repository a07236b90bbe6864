/*
 * Defines the store interface the engine calls, with one subclass per store that loads the
 * catalogue, buys, consumes, restores and reports item details. Its shared code keeps a purchased
 * flag per product in the current activity's private preferences. The subclass derives that flag's
 * key through getContentPurchasedKey. The shared code also turns a purchase outcome into a JSON
 * string that it logs and hands to the engine through RunnerJNILib.IAPProductPurchaseEvent.
 */
package com.dravinor.Shinobi;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.yoyogames.runner.RunnerJNILib;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

// The store the engine buys through: one subclass a store.
public abstract class IRunnerBilling
{
    /**
     * These are the two store-load outcomes; the tests expect one of them as the number after
     * IAPStoreLoadEvent.
     */
    public static final int eStoreLoadSuccess = 1;
    public static final int eStoreLoadFailure = -1;

    public interface IBillingCallback
    {
        void onComplete(int responseCode, Object callbackData);
    }

    public static class PurchaseDetails
    {
        public final String mProductId;
        public final int mPurchaseIndex;

        public PurchaseDetails(String productId, int purchaseIndex)
        {
            mProductId = productId;
            mPurchaseIndex = purchaseIndex;
        }
    }

    public abstract void Destroy();

    public abstract void loadStore(String[] productIds);

    public abstract void restorePurchasedItems();

    public abstract void purchaseCatalogItem(String productId, String payload, int purchaseIndex);

    public abstract void consumeCatalogItem(String productId, String token);

    public abstract void getCatalogItemDetails(String productId);

    public abstract String getContentPurchasedKey(String contentId);

    public void registerContentPurchased(String productId, boolean purchased)
    {
        // Needs RunnerActivity.CurrentActivity, which onCreate sets; commit writes before
        // returning, so a read straight after sees the flag.
        SharedPreferences.Editor edit = RunnerActivity.CurrentActivity.getPreferences(Context.MODE_PRIVATE).edit();
        edit.putBoolean(getContentPurchasedKey(productId), purchased);
        edit.commit();
    }

    public static String md5encode(String value)
    {
        try
        {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
            // Signum 1 keeps the digest positive, and %032x puts back the leading zeros BigInteger
            // drops, so a digest whose first byte is 0x0a still gives 32 hex characters starting
            // with 0a.
            return String.format("%032x", new BigInteger(1, digest));
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }

    public void PurchaseSuccessNotification(int response, String productId, int purchaseIndex)
    {
        purchaseNotification(response, productId, purchaseIndex, 0);
    }

    public void PurchaseFailureNotification(int response, String productId, int purchaseIndex)
    {
        purchaseNotification(response, productId, purchaseIndex, 1);
    }

    private void purchaseNotification(int response, String productId, int purchaseIndex, int purchaseState)
    {
        // purchaseState is 0 for success and 1 for failure; for shinobi.coins, index 3, success
        // and response 0 the engine gets { "productId":"shinobi.coins", "purchaseIndex":3,
        // "purchaseState":0, "response":0 }.
        String json = "{" +
                " \"productId\":\"" + productId + "\"," +
                " \"purchaseIndex\":" + purchaseIndex + "," +
                " \"purchaseState\":" + purchaseState + "," +
                " \"response\":" + response +
                " }";

        Log.i("yoyo", "BILLING: Purchase notification => " + json);
        RunnerJNILib.IAPProductPurchaseEvent(json);
    }
}
