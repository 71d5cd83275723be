/*
 * Encodes a span of vendor ids as 33 bits: a set flag bit, the start id in 16 bits, then the end
 * id in 16 bits.
 */
package com.valvilio.rmp.mobile.iab;

public class StartEndRangeEntry implements RangeEntry {
    private final int start;
    private final int end;

    public StartEndRangeEntry(final int start, final int end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public int size() {
        return 1 + 16 + 16;
    }

    @Override
    public int appendTo(final Bits bits, final int index) {
        int currentIndex = index;
        // The set bit tells this entry apart from a single-id entry. From index 0, the start fills
        // bits 1 to 16, the end fills 17 to 32, and 33 is returned.
        bits.setBit(currentIndex++);
        bits.setInt(currentIndex,16, this.start);
        currentIndex += 16;
        bits.setInt(currentIndex,16, this.end);
        return currentIndex + 16;
    }

    @Override
    public boolean valid(final int maxVendorId) {
        // start must be strictly below end, so a span such as 5 to 5 is invalid.
        return this.start > 0 && this.end > 0 && this.start < this.end && this.end <= maxVendorId;
    }
}
