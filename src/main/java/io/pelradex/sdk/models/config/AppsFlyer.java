/*
 * Empty AppsFlyer configuration holder with no fields or behaviour.
 */
package io.pelradex.sdk.models.config;

public class AppsFlyer {
}
