// Stand-in for the store's in-app purchasing SDK: the billing service is not rebuilt here.
// Answers reach the registered observer later, on the main thread. The catalogue is read from the JSON
// file that the system property "catalogue" names (stubs/catalogue.json by default). Every purchase is
// unpaid until a test's own call to setPaid marks the product paid; revoke and reset are tests' calls too.
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PurchasingManager
{
    /**
     * This is one random user id per class load, reused for every request, unlike the real SDK,
     * which answers with the customer's id.
     */
    private static final String userId = UUID.randomUUID().toString();
    private static final Set<String> paid = new HashSet<String>();
    private static final Set<String> revoked = new HashSet<String>();
    private static final Set<String> entitled = new HashSet<String>();
    private static final List<Receipt> purchases = new ArrayList<Receipt>();
    private static BasePurchasingObserver observer;
    private static int requests;

    public static void setPaid(String sku)
    {
        paid.add(sku);
    }

    public static void revoke(String sku)
    {
        entitled.remove(sku);
        revoked.add(sku);
    }

    public static void reset()
    {
        paid.clear();
        revoked.clear();
        entitled.clear();
        purchases.clear();
    }

    public static void registerObserver(BasePurchasingObserver purchasingObserver)
    {
        observer = purchasingObserver;
        // Always reports sandbox mode, whereas the real SDK passes false outside testing.
        answer(() -> observer.onSdkAvailable(true));
    }

    public static String initiateGetUserIdRequest()
    {
        String requestId = nextRequestId();
        answer(() -> observer.onGetUserIdResponse(
                new GetUserIdResponse(requestId, GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, userId)));
        return requestId;
    }

    public static String initiateItemDataRequest(Set<String> skus)
    {
        String requestId = nextRequestId();
        // The catalogue comes from a local file read again on each request, not from the store; an
        // unreadable file makes the item request FAILED.
        Map<String, Item> catalogue = readCatalogue();
        Map<String, Item> itemData = new HashMap<String, Item>();
        Set<String> unavailable = new HashSet<String>();
        ItemDataResponse.ItemDataRequestStatus status = ItemDataResponse.ItemDataRequestStatus.FAILED;
        if (catalogue != null)
        {
            for (String sku : skus)
            {
                if (catalogue.containsKey(sku)) itemData.put(sku, catalogue.get(sku)); else unavailable.add(sku);
            }
            status = unavailable.isEmpty() ? ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL
                    : ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS;
        }
        ItemDataResponse response = new ItemDataResponse(requestId, status, unavailable, itemData);
        answer(() -> observer.onItemDataResponse(response));
        return requestId;
    }

    public static String initiatePurchaseRequest(String sku)
    {
        String requestId = nextRequestId();
        Map<String, Item> catalogue = readCatalogue();
        Item item = catalogue == null ? null : catalogue.get(sku);
        PurchaseResponse.PurchaseRequestStatus status;
        Receipt receipt = null;
        // Checks run in this order, so an unknown sku is INVALID_SKU even when paid, and an unpaid
        // owned entitlement is FAILED; the real SDK asks the customer instead of checking a paid
        // set.
        if (item == null)
            status = PurchaseResponse.PurchaseRequestStatus.INVALID_SKU;
        else if (!paid.contains(sku))
            status = PurchaseResponse.PurchaseRequestStatus.FAILED;
        else if (entitled.contains(sku))
            status = PurchaseResponse.PurchaseRequestStatus.ALREADY_ENTITLED;
        else
        {
            status = PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL;
            receipt = new Receipt(sku, item.getItemType(), UUID.randomUUID().toString());
            // Only entitlements are recorded, so purchase updates never return consumable or
            // subscription receipts.
            if (item.getItemType() == Item.ItemType.ENTITLED)
            {
                entitled.add(sku);
                purchases.add(receipt);
            }
        }
        PurchaseResponse response = new PurchaseResponse(requestId, status, receipt);
        answer(() -> observer.onPurchaseResponse(response));
        return requestId;
    }

    public static String initiatePurchaseUpdatesRequest(Offset offset)
    {
        String requestId = nextRequestId();
        List<Receipt> receipts = new ArrayList<Receipt>();
        for (Receipt receipt : purchases.subList(offset.position, purchases.size()))
        {
            if (entitled.contains(receipt.getSku())) receipts.add(receipt);
        }
        PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(requestId,
                PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL,
                receipts, new HashSet<String>(revoked), new Offset(purchases.size()));
        revoked.clear();
        answer(() -> observer.onPurchaseUpdatesResponse(response));
        return requestId;
    }

    private static String nextRequestId()
    {
        return String.valueOf(++requests);
    }

    private static void answer(Runnable runnable)
    {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    // The catalogue, or null when its file can't be read.
    private static Map<String, Item> readCatalogue()
    {
        try
        {
            String path = System.getProperty("catalogue", "stubs/catalogue.json");
            JSONArray items = new JSONArray(new String(Files.readAllBytes(Paths.get(path)), "UTF-8"));
            Map<String, Item> catalogue = new HashMap<String, Item>();
            for (int i = 0; i < items.length(); i++)
            {
                JSONObject item = items.getJSONObject(i);
                catalogue.put(item.getString("sku"), new Item(item.getString("sku"),
                        Item.ItemType.valueOf(item.getString("itemType")), item.getString("title"),
                        item.getString("price"), item.getString("description")));
            }
            return catalogue;
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
