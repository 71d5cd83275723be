/*
 * Empty package-private class with no fields or methods.
 */
package com.valvilio.rmp.mobile.openrtb.nativead;

class NativePlaceholder {

}
