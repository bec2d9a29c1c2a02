package io.pelradex.sdk.splashscreen;

import io.pelradex.sdk.utils.error.ErrorCodes;

// Native receiver for SplashScreenCallbacks; when set, Unity gets nothing.
public interface OnSplashScreenListener {
    void SplashScreenOpenShop();
    void SplashScreenOpen();
    void SplashScreenClosed();
    /**
     * Only availability carries the splash screen type; an error carries an ErrorCodes reason.
     */
    void SplashScreenAvailable(String splashscreenType);
    void SplashScreenNotAvailable();
    void SplashScreenData(String data);
    void SplashScreenError(ErrorCodes reason);
}
