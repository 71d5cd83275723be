/*
 * Iterator that can also return its next element as a primitive int.
 */
package com.valvilio.rmp.mobile.iab.gdpr.utils;

import java.util.Iterator;

public interface IntIterator extends Iterator {
    int nextInt();
}
