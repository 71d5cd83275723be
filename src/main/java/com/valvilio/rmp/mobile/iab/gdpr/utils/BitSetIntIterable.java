/*
 * Wraps a BitSet as a read-only collection of ints: membership checks read bits directly, while
 * both iterators walk the set bits in ascending order through BitSetIntIterator. Equality and
 * hashing depend only on the wrapped BitSet.
 */
package com.valvilio.rmp.mobile.iab.gdpr.utils;

import java.util.BitSet;
import java.util.Iterator;

public class BitSetIntIterable implements IntIterable {
    final BitSet bits;

    /**
     * Shared instance with no bits set.
     */
    public static final BitSetIntIterable EMPTY = new BitSetIntIterable(new BitSet());

    public BitSetIntIterable(BitSet bits) {
        this.bits = bits;
    }

    @Override
    public boolean isEmpty() {
        return this.bits.isEmpty();
    }

    @Override
    public boolean contains(int index) {
        // BitSet.get throws for a negative index, so contains(-1), for example, returns false
        // instead.
        try {
            return this.bits.get(index);
        } catch (IndexOutOfBoundsException exc) {
            return false;
        }
    }

    @Override
    public boolean containsAll(int... indexes) {
        // Stops at the first missing index; with no arguments the loop never runs and the result
        // is true.
        for (int i = 0; i < indexes.length; i++) {
            if (!this.contains(indexes[i])) {
                return false;
            }
        }
        return true;
    }

    @Override
    public IntIterator intIterator() {
        return new BitSetIntIterator(this);
    }

    @Override
    public Iterator iterator() {
        return new BitSetIterator(this);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((bits == null) ? 0 : bits.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires an exact class match, so a subclass instance never equals this one.
        if (BitSetIntIterable.class != obj.getClass())
            return false;
        BitSetIntIterable other = (BitSetIntIterable) obj;
        if (bits == null) {
            if (other.bits != null)
                return false;
        } else if (!bits.equals(other.bits))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return bits.toString();
    }
}
