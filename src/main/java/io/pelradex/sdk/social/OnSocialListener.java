package io.pelradex.sdk.social;

import io.pelradex.sdk.utils.error.ErrorCodes;

// Native receiver for SocialCallbacks; when set, Unity gets nothing.
public interface OnSocialListener {
    /**
     * Login, logout and auth failures each carry an ErrorCodes value; OnRequestLogin carries none.
     */
    void OnLoginSuccessful(boolean resetData, String socialProvider, String socialId, boolean isGuest);
    void OnLoginFailed(ErrorCodes error);
    void OnRequestLogin();
    void OnLogoutSuccessful();
    void OnLogoutFailed(ErrorCodes error);
    void OnAuthError(ErrorCodes error);
}
