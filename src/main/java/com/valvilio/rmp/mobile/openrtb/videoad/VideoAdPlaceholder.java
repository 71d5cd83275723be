/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.valvilio.rmp.mobile.openrtb.videoad;

class VideoAdPlaceholder {}
