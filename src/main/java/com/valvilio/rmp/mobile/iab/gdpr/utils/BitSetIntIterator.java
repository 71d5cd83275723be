/*
 * Walks the set bits of the owner's BitSet in ascending order, holding the next set index, or -1
 * once done; for example, bits {2, 5} yield 2, then 5, and then hasNext is false.
 */
package com.valvilio.rmp.mobile.iab.gdpr.utils;

import java.util.NoSuchElementException;

class BitSetIntIterator implements IntIterator {
    final BitSetIntIterable owner;
    int nextIndex;

    BitSetIntIterator(BitSetIntIterable owner) {
        this.owner = owner;
        this.nextIndex = this.findFirstSetBit();
    }

    public int findFirstSetBit() {
        if (this.owner.bits.isEmpty()) {
            return -1;
        }
        return this.owner.bits.nextSetBit(0);
    }

    @Override
    public boolean hasNext() {
        return this.nextIndex != -1;
    }

    @Override
    public int nextInt() {
        if (this.hasNext()) {
            int result = this.nextIndex;
            // nextSetBit returns -1 when no higher bit is set, which ends the iteration.
            this.nextIndex = this.owner.bits.nextSetBit(result + 1);
            return result;
        } else {
            throw new NoSuchElementException();
        }
    }

    @Override
    public Object next() {
        return Integer.valueOf(this.nextInt());
    }
}
