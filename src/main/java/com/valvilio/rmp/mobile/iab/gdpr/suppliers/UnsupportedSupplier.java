/*
 * Supplier that throws UnsupportedOperationException whenever it is applied, while reporting
 * itself as not dynamic.
 */
package com.valvilio.rmp.mobile.iab.gdpr.suppliers;

import com.valvilio.rmp.mobile.iab.gdpr.ByteBitVector;

class UnsupportedSupplier implements Supplier {
    @Override
    public Integer apply(ByteBitVector consent) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isDynamic() {
        return false;
    }
}
