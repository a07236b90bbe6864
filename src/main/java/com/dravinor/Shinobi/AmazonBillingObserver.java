/*
 * Receives each Amazon SDK callback and hands it to the matching public callback field on
 * AmazonBilling, passing BILLING_RESULT_OK and the raw response object. Each field must already be
 * set when the SDK calls, or the call fails with a NullPointerException.
 */
package com.dravinor.Shinobi;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;

public class AmazonBillingObserver extends BasePurchasingObserver
{
    public AmazonBillingObserver(AmazonBilling _billing)
    {
        // The observer is bound to the runner's current activity.
        super(RunnerActivity.CurrentActivity);
        mBilling = _billing;
    }

    @Override
    public void onSdkAvailable(boolean isSandboxMode)
    {
        mBilling.onSdkAvailable.onComplete( mBilling.BILLING_RESULT_OK, isSandboxMode );
    }

    @Override
    public void onGetUserIdResponse(
            GetUserIdResponse getUserIdResponse) {
        mBilling.onGetUserIdResponse.onComplete( mBilling.BILLING_RESULT_OK, getUserIdResponse );
    }

    @Override
    public void onItemDataResponse(ItemDataResponse itemDataResponse)
    {
        mBilling.onItemDataResponse.onComplete( mBilling.BILLING_RESULT_OK, itemDataResponse );
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse purchaseResponse)
    {
        mBilling.onPurchaseResponse.onComplete( mBilling.BILLING_RESULT_OK, purchaseResponse );
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse)
    {
        mBilling.onPurchaseUpdatesResponse.onComplete( mBilling.BILLING_RESULT_OK, purchaseUpdatesResponse );
    }

    /**
     * The billing object whose callback fields are invoked; set once in the constructor.
     */
    private AmazonBilling mBilling;
}
