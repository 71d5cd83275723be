/*
 * Supplier that returns one fixed field offset, ignoring the consent vector, and reports itself as
 * not dynamic.
 */
package com.valvilio.rmp.mobile.iab.gdpr.suppliers;

import com.valvilio.rmp.mobile.iab.gdpr.ByteBitVector;

class OffsetConstantSupplier implements Supplier {
    final int value;

    OffsetConstantSupplier(int length) {
        value = length;
    }

    @Override
    public Integer apply(ByteBitVector consent) {
        return value;
    }

    @Override
    public boolean isDynamic() {
        return false;
    }
}
