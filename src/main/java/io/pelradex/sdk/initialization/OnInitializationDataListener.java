package io.pelradex.sdk.initialization;

// Native receiver for InitializationDataCallbacks; when set, Unity gets nothing.
public interface OnInitializationDataListener {
    void UserIdChangeRequest(String newUid);
    void UserIdChangeCompleted();
    void GameVersionStatus(String status);
}
