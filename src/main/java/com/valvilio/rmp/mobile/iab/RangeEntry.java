/*
 * Defines one entry of a vendor range. An entry knows its bit length, writes itself into Bits at a
 * given position, and checks its ids against a maximum vendor id.
 */
package com.valvilio.rmp.mobile.iab;

public interface RangeEntry {
    /**
     * Gets the size of this range entry
     * @return The size
     */
    int size();

    /**
     * Appends the data of this range entry at the index.
     * @param bits The data object to append to
     * @param index The index at which to append the data
     * @return The index just after the appended data.
     */
    int appendTo(final Bits bits, final int index);

    /**
     * Checks if this range entry is valid based on its values.
     * @param maxVendorId The maximum value that the vendor ID cannot exceed
     * @return True if valid, false otherwise
     */
    boolean valid(final int maxVendorId);
}
