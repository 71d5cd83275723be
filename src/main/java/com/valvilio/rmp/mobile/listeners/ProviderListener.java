/*
 * Marker for a listener that an app hands to an ad for its provider's events.
 */
package com.valvilio.rmp.mobile.listeners;

public interface ProviderListener {
}
