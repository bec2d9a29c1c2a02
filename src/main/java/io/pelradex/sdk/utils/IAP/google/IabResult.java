package io.pelradex.sdk.utils.IAP.google;

/**
 * Outcome of an in-app billing operation: the billing response code (0 is OK) and a message.
 */
public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        // Failure messages get the code appended, e.g. "No billing service on this device.
        // (response 3: Billing unavailable)".
        mMessage = response == 0 ? message : message + " (response " + response + ": " + IabHelper.getResponseDesc(response) + ")";
    }

    public boolean isSuccess() {
        return mResponse == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage;
    }
}
