/*
 * Empty abstract base that BaseAdView.initialise takes as its ad manager argument.
 */
package io.pelradex.sdk.ads;

public abstract class BaseAdManagerImplementation {
}
