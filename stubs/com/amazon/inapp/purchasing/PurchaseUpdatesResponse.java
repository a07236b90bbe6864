// Stand-in for the store's in-app purchasing SDK: the billing service is not rebuilt here.
package com.amazon.inapp.purchasing;

import java.util.List;
import java.util.Set;

public class PurchaseUpdatesResponse
{
    public enum PurchaseUpdatesRequestStatus { SUCCESSFUL }

    private final String requestId;
    private final PurchaseUpdatesRequestStatus status;
    private final List<Receipt> receipts;
    private final Set<String> revokedSkus;
    private final Offset offset;

    PurchaseUpdatesResponse(String requestId, PurchaseUpdatesRequestStatus status, List<Receipt> receipts, Set<String> revokedSkus, Offset offset)
    {
        this.requestId = requestId;
        this.status = status;
        this.receipts = receipts;
        this.revokedSkus = revokedSkus;
        this.offset = offset;
    }

    public String getRequestId() { return requestId; }

    public PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus() { return status; }

    public List<Receipt> getReceipts() { return receipts; }

    public Set<String> getRevokedSkus() { return revokedSkus; }

    public Offset getOffset() { return offset; }

    /**
     * Always false here, so one response holds every update; the real SDK sets it while more
     * updates remain.
     */
    public boolean isMore() { return false; }
}
