/*
 * Ways an ad's events may be tracked; BidderAdOptions adds GAP when none is given.
 */
package com.valvilio.rmp.mobile.integrations;

public enum TrackingOption {
    GAP
}
