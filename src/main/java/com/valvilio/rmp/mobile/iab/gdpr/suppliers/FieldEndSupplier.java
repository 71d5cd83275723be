/*
 * Gives the bit position where a field ends, its offset plus its length, for use as the offset of
 * a following field.
 */
package com.valvilio.rmp.mobile.iab.gdpr.suppliers;

import com.valvilio.rmp.mobile.iab.gdpr.ByteBitVector;
import com.valvilio.rmp.mobile.iab.gdpr.FieldDefs;

class FieldEndSupplier extends MemoizingFunction {
    final FieldDefs defs;

    FieldEndSupplier(FieldDefs definitions) {
        this.defs = definitions;
    }

    @Override
    public boolean isDynamic() {
        return defs.isDynamic();
    }

    @Override
    public Integer doCompute(ByteBitVector consent) {
        // For example, offset 6 and length 12 give 18.
        return defs.getLength(consent) + defs.getOffset(consent);
    }
}
