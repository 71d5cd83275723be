/*
 * Object iterator over the owner's set bits that delegates to a fresh int iterator, so next
 * returns each index boxed as an Integer.
 */
package com.valvilio.rmp.mobile.iab.gdpr.utils;

import java.util.Iterator;

class BitSetIterator implements Iterator {
    final BitSetIntIterable owner;
    final IntIterator intIterator;

    BitSetIterator(BitSetIntIterable intIterable) {
        this.owner = intIterable;
        this.intIterator = this.owner.intIterator();
    }

    @Override
    public boolean hasNext() {
        return this.intIterator.hasNext();
    }

    @Override
    public Object next() {
        return this.intIterator.next();
    }
}
