/*
 * Gives the end, offset plus length, of the FieldDefs constant declared just before this one, and
 * is dynamic exactly when that constant is.
 */
package com.valvilio.rmp.mobile.iab.gdpr.suppliers;

import com.valvilio.rmp.mobile.iab.gdpr.ByteBitVector;
import com.valvilio.rmp.mobile.iab.gdpr.FieldDefs;

class PreviousFieldEndSupplier extends MemoizingFunction {

    final FieldDefs defs;

    PreviousFieldEndSupplier(FieldDefs defs) {
        this.defs = defs;
    }

    @Override
    public boolean isDynamic() {
        return FieldDefs.values()[defs.ordinal() - 1].isDynamic();
    }

    @Override
    public Integer doCompute(ByteBitVector consent) {
        // defs must not be the first constant, since ordinal 0 gives index -1 and the array access
        // throws.
        FieldDefs previous = FieldDefs.values()[defs.ordinal() - 1];
        return previous.getLength(consent) + previous.getOffset(consent);
    }
}
