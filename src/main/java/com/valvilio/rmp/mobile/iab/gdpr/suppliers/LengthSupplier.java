package com.valvilio.rmp.mobile.iab.gdpr.suppliers;

/**
 * Factory for field-length suppliers; only constant lengths are offered here.
 */
public class LengthSupplier {
    /**
     * Creates a constant supplier for a field length. The supplier always returns the same value.
     */
    public static Supplier constant(int length) {
        return new LengthConstantSupplier(length);
    }
}
