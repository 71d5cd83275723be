/*
 * Supplier that returns one fixed field length, ignoring the consent vector, and reports itself as
 * not dynamic.
 */
package com.valvilio.rmp.mobile.iab.gdpr.suppliers;

import com.valvilio.rmp.mobile.iab.gdpr.ByteBitVector;

class LengthConstantSupplier implements Supplier {
    final int value;

    LengthConstantSupplier(int length) {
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
