/*
 * Connects the Amazon in-app purchasing SDK to the runner's billing interface and reports results
 * to the game as JSON strings through RunnerJNILib events. loadStore sets up a chain of callbacks
 * and then registers the observer. Each SDK response arrives through AmazonBillingObserver in one
 * of the public callback fields, is re-posted onto RunnerActivity.ViewHandler, and on success
 * starts the next request: SDK available, user id, item data, then purchase updates. Purchase
 * flags and tokens live in the activity's private preferences under keys from
 * getContentPurchasedKey. The purchase-updates offset lives in a preferences file named after the
 * current user. Each callback field holds one handler at a time, so a later restore, details or
 * purchase call replaces the handler set earlier.
 */
package com.dravinor.Shinobi;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.yoyogames.runner.RunnerJNILib;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AmazonBilling extends IRunnerBilling
{
    /**
     * Result code that the observer passes to every callback; none of the handlers here read it.
     */
    public final int BILLING_RESULT_OK  = 0;
    public final int BILLING_RESULT_FAILURE = -1;
    /**
     * Preferences key for the last purchase-updates offset, so later update requests resume there
     * instead of at Offset.BEGINNING.
     */
    public final String OFFSET = "amazon-offset";

    /**
     * Used as the name of the preferences file that holds the offset; it stays "Default" unless
     * setCurrentUser is called.
     */
    private String mCurrentUser = "Default";

    /**
     * Only builds the request map and the observer; the observer is not registered with the SDK
     * until loadStore runs.
     */
    public  AmazonBilling(Context context)
    {
        mPurchaseRequests = new HashMap<String, IRunnerBilling.PurchaseDetails>();
        mPurchaseObserver = new AmazonBillingObserver(this);
    }

    @Override
    public void Destroy()
    {
    }

    private String getCurrentUser()
    {
        return mCurrentUser;
    }

    private void setCurrentUser(String value)
    {
        mCurrentUser = value;
    }

    /**
     * Opens the file by name with MODE_PRIVATE, so it is the same file the offset reads in
     * loadStore and restorePurchasedItems open through the application context.
     */
    private SharedPreferences getSharedPreferencesForCurrentUser()
    {
        return RunnerActivity.CurrentActivity.getSharedPreferences(getCurrentUser(), Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getSharedPreferencesEditor()
    {
        return getSharedPreferencesForCurrentUser().edit();
    }

    @Override
    public void loadStore(String[] _productIds)
    {
        // Arrays.asList is a fixed-size view of the array, so trimming uses subList; for example
        // 150 ids become the first 100 and the rest are never requested.
        List<String> skulist = Arrays.asList(_productIds);
        if (skulist.size() > 100)
        {
            Log.i("yoyo", "AMAZON-BILLING: WARNING, initiateItemDataRequest() only supports 0..100 skus");
            skulist = skulist.subList(0,100);
        }
        // The set drops duplicate ids and is captured by the handlers below, so the item data
        // request and the later enumeration use the same skus.
        final HashSet<String> skus = new HashSet<String>(skulist);

        onSdkAvailable = new IBillingCallback()
        {
            public void onComplete(int responseCode, Object callbackData)
            {
                // The observer passes the SDK's sandbox flag here as a boxed Boolean.
                final boolean sandboxMode = (Boolean)callbackData;
                // Handling is posted to ViewHandler so it runs on that handler's thread rather
                // than on the thread the SDK calls back on.
                RunnerActivity.ViewHandler.post(new Runnable()
                {
                    public void run()
                    {
                        if (HandleSdkAvailableResponse(sandboxMode))
                        {
                            // Its answer arrives through onGetUserIdResponse below.
                            PurchasingManager.initiateGetUserIdRequest();
                        }
                        else
                        {
                            Log.i("yoyo", "AMAZON-BILLING: Store load failed; sdk not available");
                            RunnerJNILib.IAPStoreLoadEvent(eStoreLoadFailure);
                        }
                    }
                });
            }
        };

        onGetUserIdResponse = new IBillingCallback()
        {
            public void onComplete(int responseCode, Object callbackData)
            {
                final GetUserIdResponse userIdResponse = (GetUserIdResponse)callbackData;
                RunnerActivity.ViewHandler.post(
                        new Runnable()
                        {
                            public void run()
                            {
                                if (HandleUserIdResponse(userIdResponse))
                                    PurchasingManager.initiateItemDataRequest(skus);
                                else
                                {
                                    Log.i("yoyo", "AMAZON-BILLING: Store load failed; unable to obtain user id");
                                    RunnerJNILib.IAPStoreLoadEvent(eStoreLoadFailure);
                                }
                            }
                        });
            }
        };

        onItemDataResponse = new IBillingCallback()
        {
            public void onComplete(int responseCode, Object callbackData)
            {
                final ItemDataResponse itemDataResponse = (ItemDataResponse)callbackData;
                RunnerActivity.ViewHandler.post(
                new Runnable()
                {
                    public void run()
                    {
                        if (HandleItemDataResponse(itemDataResponse))
                        {
                            // Purchases already flagged locally are replayed before the update
                            // request. The request starts at the stored offset, or at
                            // Offset.BEGINNING when none is stored, so a first run fetches the
                            // full history.
                            EnumerateKnownPurchases(skus);
                            PurchasingManager.initiatePurchaseUpdatesRequest(
                                    Offset.fromString(
                                            RunnerActivity.CurrentActivity
                                                    .getApplicationContext()
                                                    .getSharedPreferences(getCurrentUser(), Context.MODE_PRIVATE)
                                                    .getString(OFFSET, Offset.BEGINNING.toString())));
                        }
                        else
                        {
                            Log.i("yoyo", "AMAZON-BILLING: Store load failed; unable to retrieve product data");
                            RunnerJNILib.IAPStoreLoadEvent(eStoreLoadFailure);
                        }
                    }
                });
            }
        };

        onPurchaseUpdatesResponse = new IBillingCallback()
        {
            public void onComplete(int responseCode, Object callbackData)
            {
                final PurchaseUpdatesResponse purchaseUpdatesResponse = (PurchaseUpdatesResponse)callbackData;
                RunnerActivity.ViewHandler.post(
                new Runnable()
                {
                    public void run()
                    {
                        // -1 means failure, 1 means the last page was handled, and 0 means another
                        // page was requested. No event is sent for 0; this same handler receives
                        // the next page.
                        int result = HandlePurchaseUpdatesResponse(purchaseUpdatesResponse);
                        if (result < 0)
                        {
                            Log.i("yoyo", "AMAZON-BILLING: Store load failed; unable to parse purchase updates");
                            RunnerJNILib.IAPStoreLoadEvent(eStoreLoadFailure);
                        }
                        else if (result > 0)
                        {
                            Log.i("yoyo", "AMAZON-BILLING: Store load complete!");
                            RunnerJNILib.IAPStoreLoadEvent(eStoreLoadSuccess);
                        }
                    }
                });
            }
        };

        // The callbacks must be assigned before this call because the observer calls the fields
        // directly; the chain starts when the SDK calls onSdkAvailable.
        Log.i("yoyo", "AMAZON-BILLING: Registering observer");
        PurchasingManager.registerObserver(mPurchaseObserver);
    }

    @Override
    public void restorePurchasedItems()
    {
        // Replaces the handler loadStore installed so that results raise restore events instead of
        // store-load events. Responses reach it only through the observer that loadStore
        // registers.
        onPurchaseUpdatesResponse = new IBillingCallback()
        {
            public void onComplete(int responseCode, Object callbackData)
            {
                final PurchaseUpdatesResponse purchaseUpdatesResponse = (PurchaseUpdatesResponse)callbackData;

                RunnerActivity.ViewHandler.post(
                        new Runnable()
                        {
                            public void run()
                            {
                                int result = HandlePurchaseUpdatesResponse(purchaseUpdatesResponse);
                                if (result < 0)
                                {
                                    Log.i("yoyo", "AMAZON-BILLING: Restore failed!" );
                                    // The restore event takes 0 for failure and 1 for success.
                                    RunnerJNILib.IAPRestoreEvent(0);
                                }
                                else if (result > 0)
                                {
                                    Log.i("yoyo", "AMAZON-BILLING: Restore complete!");
                                    RunnerJNILib.IAPRestoreEvent(1);
                                }
                            }
                        });
            }
        };

        // Starts from the stored offset, so only receipts after the last saved page come back;
        // processReceipt also skips products already flagged.
        PurchasingManager.initiatePurchaseUpdatesRequest(
                Offset.fromString(
                        RunnerActivity.CurrentActivity.getApplicationContext()
                                .getSharedPreferences(getCurrentUser(), Context.MODE_PRIVATE)
                                .getString(OFFSET, Offset.BEGINNING.toString())));
    }

    @Override
    public void purchaseCatalogItem(String productId, String payload, int _purchaseIndex)
    {
        Log.i("yoyo", "AMAZON-BILLING: Initiating purchase request");

        // There is only one handler field, so overlapping purchases share the latest handler; all
        // of them do the same work and mPurchaseRequests tells them apart.
        onPurchaseResponse = new IBillingCallback()
        {
            public void onComplete(int responseCode, Object callbackData)
            {
                final PurchaseResponse purchaseResponse = (PurchaseResponse)callbackData;
                RunnerActivity.ViewHandler.post(
                        new Runnable()
                        {
                            public void run()
                            {
                                HandlePurchaseResponse(purchaseResponse);
                            }
                        });
            }
        };

        // 'requestId' is needed to uniquely identify each purchase.. store this request such that
        // we can respond appropriately when we receive a callback from the Amazon SDK.
        String requestId = PurchasingManager.initiatePurchaseRequest(productId);
        // The entry is read and removed in ProcessPurchaseResponse when the SDK answers.
        mPurchaseRequests.put(requestId, new PurchaseDetails(productId, _purchaseIndex));
    }

    @Override
    public void consumeCatalogItem(String productId, String token)
    {
        Log.i("yoyo", "BILLING: Consuming content for product " + productId);
        // Clears the purchased flag so the product can be bought again; processReceipt ignores
        // receipts for products still flagged.
        registerContentPurchased(productId, false);

        // The token reported is the one stored for the product, or "no token available" if none
        // was stored, rather than the token argument.
        String json = "{" +
                " \"productId\":\"" + productId + "\"," +
                " \"consumed\":\"true\"," +
                " \"token\":\"" + productToken(productId) + "\"," +
                " \"response\":0" +
                " }";

        Log.i("yoyo", "BILLING: Consumed => " + json);
        RunnerJNILib.IAPConsumeEvent(json);
    }

    @Override
    public void getCatalogItemDetails(String productId) {
        // Replaces the handler loadStore set, so an item data response no longer leads on to
        // purchase updates. On success HandleItemDataResponse sends the details itself; only
        // failure sends response -1 here.
        onItemDataResponse = new IBillingCallback()
        {
            public void onComplete(int responseCode, Object callbackData)
            {
                final ItemDataResponse itemDataResponse = (ItemDataResponse)callbackData;

                RunnerActivity.ViewHandler.post(
                        new Runnable() {
                            public void run() {
                                if (!HandleItemDataResponse(itemDataResponse)) {

                                    String json = "{ \"response\":-1 }";
                                    Log.i("yoyo", "AMAZON-BILLING: Get product details failed " + json);
                                    RunnerJNILib.IAPProductDetailsReceived(json);
                                }
                            }
                        });
            }
        };

        Set<String> skus = new HashSet<String>();
        skus.add(productId);
        PurchasingManager.initiateItemDataRequest(skus);
    }

    /**
     * For each sku already flagged in local preferences, sends a purchase event that uses the
     * stored token as both receipt and purchaseToken; unlike processReceipt it includes no
     * purchaseIndex.
     */
    private void EnumerateKnownPurchases(HashSet<String> skus)
    {
        Log.i("yoyo", "AMAZON-BILLING: Enumerating purchases...");
        Iterator<String> iter = skus.iterator();
        while (iter.hasNext())
        {
            String productId = iter.next();
            if (productPurchased(productId))
            {
                String token = productToken(productId);

                String json = "{" +
                        " \"productId\":\"" + productId + "\"," +
                        " \"receipt\":\"" + token + "\"," +
                        " \"purchaseToken\":\"" + token + "\"," +
                        " \"purchaseState\":0" +
                        " }";

                RunnerJNILib.IAPProductPurchaseEvent(json);
            }
        }
    }

    /**
     * purchaseIndex is -1 for receipts from purchase updates and the caller's index for a direct
     * purchase.
     */
    private void processReceipt(Receipt receipt, int purchaseIndex)
    {
        String sku = receipt.getSku();
        Log.i("yoyo", "AMAZON-BILLING: Order receipt found for " + sku);
        switch (receipt.getItemType())
        {
            // store the purchase for the corresponding product
            case ENTITLED:
            case CONSUMABLE:
                // Products already flagged send nothing, so a receipt seen again in a later page
                // or restore raises no second purchase event.
                if (!productPurchased(receipt.getSku()))
                {
                    registerContentPurchased(receipt.getSku(), true);
                    registerContentToken(receipt.getSku(), receipt.getPurchaseToken());

                    String json = "{" +
                            " \"productId\":\"" + receipt.getSku() + "\"," +
                            " \"receipt\":\"" + receipt.getPurchaseToken() + "\"," +
                            " \"purchaseToken\":\"" + receipt.getPurchaseToken() + "\"," +
                            " \"purchaseIndex\":" + purchaseIndex + "," +
                            " \"purchaseState\":0" +
                            " }";

                    Log.i("yoyo", "BILLING: Purchase succeeded => " + json);
                    RunnerJNILib.IAPProductPurchaseEvent(json);
                }
                break;
            // subscriptions are not supported; report the purchase as failed
            case SUBSCRIPTION:
                Log.i("yoyo", "AMAZON-BILLING: Subscriptions not supported");
                // Reports failure code -3 with the same index the caller gave.
                PurchaseFailureNotification(-3, receipt.getSku(), purchaseIndex);
                break;
        }
    }

    /**
     * The key depends on the device UDID, so flags written on one device are not found on another.
     * For example "gems" gives "yoyo_purchase_gems_log_" plus the UDID before encoding.
     */
    @Override
    public String getContentPurchasedKey(String contentId)
    {
        String udid = RunnerJNILib.GetUDID();
        return md5encode("yoyo_purchase_" + contentId + "_log_" + udid);
    }

    /**
     * Reads from the activity's own preferences, not the per-user file that holds the offset; a
     * product with no entry counts as not purchased.
     */
    private boolean productPurchased(String productId)
    {
        String contentKey = getContentPurchasedKey(productId);
        SharedPreferences prefs = RunnerActivity.CurrentActivity.getPreferences(Context.MODE_PRIVATE);
        return prefs.getBoolean(contentKey, false);
    }

    /**
     * Appending "_token" gives a different key from the purchased flag; commit writes
     * synchronously before returning.
     */
    private void registerContentToken(String productId, String token)
    {
        SharedPreferences prefs   = RunnerActivity.CurrentActivity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor  edit = prefs.edit();
        String contentKey   = getContentPurchasedKey(productId + "_token");
        edit.putString(contentKey, token);
        edit.commit();
    }

    private String productToken(String productId)
    {
        String contentKey = getContentPurchasedKey(productId + "_token");
        return RunnerActivity.CurrentActivity.getPreferences(Context.MODE_PRIVATE).getString(contentKey, "no token available");
    }

    /**
     * Maps SDK request id to product id and purchase index; filled in purchaseCatalogItem and
     * drained in ProcessPurchaseResponse.
     */
    private HashMap<String, PurchaseDetails> mPurchaseRequests;

    private AmazonBillingObserver  mPurchaseObserver;

    /**
     * The callback fields are public so AmazonBillingObserver can call them, and each is null
     * until the method that assigns it has run.
     */
    public IBillingCallback onSdkAvailable;

    public IBillingCallback onGetUserIdResponse;

    public IBillingCallback onItemDataResponse;

    public IBillingCallback onPurchaseResponse;

    public IBillingCallback onPurchaseUpdatesResponse;

    /**
     * Only logs and returns true, so the failure branch in loadStore is never taken.
     */
    private boolean HandleSdkAvailableResponse(boolean sandboxMode)
    {
        Log.i("yoyo", "AMAZON-BILLING: onSdkAvailable received; sandbox enabled=" + sandboxMode);

        return true;
    }

    /**
     * The user id is logged but not stored; only a SUCCESSFUL status lets loadStore go on to the
     * item data request.
     */
    private boolean HandleUserIdResponse(GetUserIdResponse getUserIdResponse)
    {
        boolean success = false;

        Log.i("yoyo", "AMAZON-BILLING: onGetUserIdResponse recieved. Response - " +  getUserIdResponse );
        Log.i("yoyo", "AMAZON-BILLING: RequestId " + getUserIdResponse.getRequestId());
        Log.i("yoyo", "AMAZON-BILLING: IdRequestStatus " + getUserIdResponse.getUserIdRequestStatus());
        if ( getUserIdResponse.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL)
        {
            String userId = getUserIdResponse.getUserId();

            Log.i("yoyo", "AMAZON-BILLING: userId found=" + userId);

            success = true;
        }
        else
        {
            Log.i("yoyo", "AMAZON-BILLING: onGetUserIdResponse, unable to get user ID.");
        }

        return success;
    }

    /**
     * Every revoked sku is consumed first, whatever the status. Only SUCCESSFUL then processes
     * receipts, saves the new offset, and either requests the next page (0) or finishes (1); any
     * other status leaves -1.
     */
    private int HandlePurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse)
    {
        int result = -1;  // -1: Failure; 0: Another request required; 1: Complete
        Log.i("yoyo", "AMAZON-BILLING: onPurchaseUpdatesRecived recieved: Response - " + purchaseUpdatesResponse );
        Log.i("yoyo", "AMAZON-BILLING: PurchaseUpdatesRequestStatus " + purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus() );
        Log.i("yoyo", "AMAZON-BILLING: RequestID " + purchaseUpdatesResponse.getRequestId() );
        Set<String> revokedSkus = purchaseUpdatesResponse.getRevokedSkus();
        for(String sku : revokedSkus) {
            Log.i("yoyo", "AMAZON-BILLING: Revoked purchase " + sku);
            // Consuming clears the local flag and sends a consume event; the null token is never
            // read by consumeCatalogItem.
            consumeCatalogItem(sku, null);
        }
        switch (purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus())
        {
            case SUCCESSFUL:
                for (Receipt receipt : purchaseUpdatesResponse.getReceipts())
                {
                    processReceipt(receipt, -1);
                }

                // The offset is saved before the next page is requested, so an interruption
                // resumes from this page rather than from the start.
                SharedPreferences.Editor editor = getSharedPreferencesEditor();
                Offset newOffset = purchaseUpdatesResponse.getOffset();
                editor.putString(OFFSET, newOffset.toString());
                editor .commit();

                if (purchaseUpdatesResponse.isMore())
                {
                    Log.i("yoyo", "AMAZON-BILLING: Initiating Another Purchase Updates with offset " + newOffset.toString());
                    PurchasingManager.initiatePurchaseUpdatesRequest(newOffset);
                    result = 0;
                }
                else
                {
                    result = 1;
                }
                break;
        }
        return result;
    }

    /**
     * CONSUMABLE maps to "Consumable"; ENTITLED and every other type, including SUBSCRIPTION, map
     * to "Durable".
     */
    private String TranslateItemType( Item item )
    {
        String result;
        switch ( item.getItemType() )
        {
            case CONSUMABLE:
                result = "Consumable";
                break;
            case ENTITLED:
                result = "Durable";
                break;
            default:
                result = "Durable";
                break;
        }
        return result;
    }

    /**
     * Sends one product-details event per returned item and returns true for both successful
     * statuses; FAILED and any other status return false and send nothing.
     */
    private boolean HandleItemDataResponse(ItemDataResponse itemDataResponse)
    {
        boolean success = false;
        Log.i("yoyo", "AMAZON-BILLING: onItemDataResponse recieved");
        Log.i("yoyo", "AMAZON-BILLING: ItemDataRequestStatus " + itemDataResponse.getItemDataRequestStatus() );
        Log.i("yoyo", "AMAZON-BILLING: ItemDataRequestId " + itemDataResponse.getRequestId());
        switch ( itemDataResponse.getItemDataRequestStatus() )
        {
            // Logs each unavailable sku and then falls through, so the skus that are available are
            // still reported.
            case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
                for(String sku : itemDataResponse.getUnavailableSkus() )
                {
                    Log.i("yoyo", "AMAZON-BILLING: Unavailable SKU " + sku);
                }

                // fall-thru

            case SUCCESSFUL:

                Map<String, Item>  itemData = itemDataResponse.getItemData();
                for ( String key : itemData.keySet() )
                {
                    Item item = itemData.get( key );

                    String json = "{" +
                            " \"productId\":\"" + item.getSku() +"\","+
                            " \"title\":\"" + item.getTitle() +"\","+
                            " \"price\":\"" + item.getPrice() +"\","+
                            " \"type\":\"" + TranslateItemType( item ) +"\","+
                            " \"description\":\"" + item.getDescription() +"\""+
                            "}";

                    RunnerJNILib.IAPProductDetailsReceived(json);
                }
                success = true;
                break;
            case FAILED:
                // do nothing
                break;
        }

        return success;
    }

    private boolean HandlePurchaseResponse(PurchaseResponse purchaseResponse)
    {
        Log.i("yoyo", "AMAZON-BILLING: onPurchaseResponse recieved");
        Log.i("yoyo", "AMAZON-BILLING: PurchaseRequestStatus - " + purchaseResponse.getPurchaseRequestStatus());

        return ProcessPurchaseResponse(purchaseResponse);
    }

    private boolean ProcessPurchaseResponse(PurchaseResponse purchaseResponse)
    {
        // The entry is removed at once, so the same request id is handled only once.
        PurchaseDetails purchaseDetails = mPurchaseRequests.get(purchaseResponse.getRequestId());
        mPurchaseRequests.remove(purchaseResponse.getRequestId());

        switch (purchaseResponse.getPurchaseRequestStatus())
        {
            case SUCCESSFUL:

                Receipt receipt = purchaseResponse.getReceipt();

                // A successful purchase goes through the same receipt path as updates, but keeps
                // the caller's purchase index.
                processReceipt(receipt, purchaseDetails.mPurchaseIndex);
                break;

            case ALREADY_ENTITLED:

                Log.i("yoyo", "AMAZON-BILLING: User is already entitled to " + purchaseDetails.mProductId);
                // Sets the flag and reports success without storing a token, so productToken later
                // returns the fallback text.
                registerContentPurchased(purchaseDetails.mProductId, true);
                PurchaseSuccessNotification(BILLING_RESULT_OK, purchaseDetails.mProductId, purchaseDetails.mPurchaseIndex);
                break;

            case FAILED:
                PurchaseFailureNotification(-3, purchaseDetails.mProductId, purchaseDetails.mPurchaseIndex);
                break;

            default:

                Log.i("yoyo", "AMAZON-BILLING: Invalid product ID " + purchaseDetails.mProductId);
                PurchaseFailureNotification(-3, purchaseDetails.mProductId, purchaseDetails.mPurchaseIndex);
                break;
        }
        // Returns true whatever the status; the outcome reaches the game only through the
        // notifications.
        return true;
    }
}
