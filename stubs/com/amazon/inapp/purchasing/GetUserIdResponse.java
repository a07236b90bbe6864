// Stand-in for the store's in-app purchasing SDK: the billing service is not rebuilt here.
package com.amazon.inapp.purchasing;

public class GetUserIdResponse
{
    public enum GetUserIdRequestStatus { SUCCESSFUL }

    private final String requestId;
    private final GetUserIdRequestStatus status;
    private final String userId;

    GetUserIdResponse(String requestId, GetUserIdRequestStatus status, String userId)
    {
        this.requestId = requestId;
        this.status = status;
        this.userId = userId;
    }

    public String getRequestId() { return requestId; }

    public GetUserIdRequestStatus getUserIdRequestStatus() { return status; }

    public String getUserId() { return userId; }
}
