package com.valvilio.rmp.mobile.iab.gdpr.suppliers;

import com.valvilio.rmp.mobile.iab.gdpr.FieldDefs;

/**
 * Factories for the suppliers that give the start offset of a field.
 */
public class OffsetSupplier {
    /**
     * @return A constant supplier for this field's offsets. The supplier always returns the same value.
     */
    public static Supplier constant(int offset) {
        return new OffsetConstantSupplier(offset);
    }

    /**
     * Offsets are not supported for this field. Invoking the supplier will throw an exception.
     */
    public static final Supplier NOT_SUPPORTED = new UnsupportedSupplier();

    /**
     * @param definitions The field the offset depends on.
     * @return A Supplier that returns the end offset (offset plus length) of the given field.
     */
    public static Supplier from(FieldDefs definitions) {
        // The end offset is offset plus length, so offset 6 and length 12 give 18. The next field
        // starts there.
        return new FieldEndSupplier(definitions);
    }

    /**
     * @param fields The field whose preceding field's end offset the supplier returns.
     * @return The end offset of the previous field in the TCF consent String.
     */
    public static Supplier fromPrevious(FieldDefs fields) {
        // The field must not be the first FieldDefs constant, because the previous field is found
        // by ordinal minus one.
        return new PreviousFieldEndSupplier(fields);
    }
}
