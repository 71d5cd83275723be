/*
 * Iterable of int values with membership checks and an unboxed iterator.
 */
package com.valvilio.rmp.mobile.iab.gdpr.utils;

public interface IntIterable extends Iterable {
    boolean isEmpty();

    boolean contains(int value);

    boolean containsAll(int... indexes);

    IntIterator intIterator();
}
