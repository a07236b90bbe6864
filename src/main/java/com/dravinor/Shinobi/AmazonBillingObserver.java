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
        super(RunnerActivity.CurrentActivity);
        mBilling = _billing;
    }

    @Override
    public void onSdkAvailable(boolean isSandboxMode)
    {
        mBilling.onSdkAvailable.onComplete( 0, isSandboxMode );
    }

    @Override
    public void onGetUserIdResponse(
            GetUserIdResponse getUserIdResponse) {
        mBilling.onGetUserIdResponse.onComplete( 0, getUserIdResponse );
    }

    @Override
    public void onItemDataResponse(ItemDataResponse itemDataResponse)
    {
        mBilling.onItemDataResponse.onComplete( 0, itemDataResponse );
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse purchaseResponse)
    {
        mBilling.onPurchaseResponse.onComplete( 0, purchaseResponse );
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse)
    {
        mBilling.onPurchaseUpdatesResponse.onComplete( 0, purchaseUpdatesResponse );
    }

    private AmazonBilling mBilling;
}
