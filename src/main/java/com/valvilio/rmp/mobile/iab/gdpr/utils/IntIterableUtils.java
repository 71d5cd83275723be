/*
 * Copies every object returned by the iterator's next into a new HashSet; an empty iterable yields
 * an empty set.
 */
package com.valvilio.rmp.mobile.iab.gdpr.utils;

import java.util.HashSet;
import java.util.Set;

public class IntIterableUtils {
    public static Set toSet(IntIterable intIterable) {
        Set result = new HashSet();
        IntIterator iterator = intIterable.intIterator();
        while (iterator.hasNext()) {
            result.add(iterator.next());
        }
        return result;
    }
}
