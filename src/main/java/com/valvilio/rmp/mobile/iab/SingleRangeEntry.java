/*
 * Encodes a single vendor id as a 17-bit range entry: a cleared flag bit, then the id in 16 bits.
 */
package com.valvilio.rmp.mobile.iab;

public class SingleRangeEntry implements RangeEntry {
    private final int value;
    public SingleRangeEntry(final int value) {
        this.value = value;
    }

    @Override
    public int size() {
        return 1 + 16;
    }

    @Override
    public int appendTo(final Bits bits, final int index) {
        int currentIndex = index;
        // For index 10, the flag goes at bit 10, the id fills bits 11 to 26, and 27 is returned.
        bits.unsetBit(currentIndex++);
        bits.setInt(currentIndex, 16, this.value);
        return currentIndex + 16;
    }

    @Override
    public boolean valid(final int maxVendorId) {
        // Valid ids run from 1 to maxVendorId inclusive.
        return this.value > 0 && this.value <= maxVendorId;
    }
}
