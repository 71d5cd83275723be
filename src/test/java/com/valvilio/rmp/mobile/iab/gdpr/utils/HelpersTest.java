/*
 * Pins small helpers with JUnit: IntOps, where a zero first argument must throw
 * NullPointerException; the two-way mapping of Purpose constants to numeric ids; and
 * BitSetIntIterable as a read-only, live view of a BitSet.
 */
package com.valvilio.rmp.mobile.iab.gdpr.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.util.IntOps;
import com.valvilio.rmp.mobile.iab.Purpose;

import org.junit.Test;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Covers the small helpers: IntOps, the Purpose codes and the BitSet-backed int sets.
 */
public class HelpersTest {

    @Test
    public void intOpsRejectZeroFirstArgument() {
        assertTrue(IntOps.isEqual(7, 7));
        // A zero second argument does not throw; only a zero first argument is expected to.
        assertFalse(IntOps.isEqual(-3, 0));
        assertThrows(NullPointerException.class, () -> IntOps.isEqual(0, 0));
        assertEquals(4, IntOps.decrement(5));
        assertEquals(-2, IntOps.decrement(-1));
        assertThrows(NullPointerException.class, () -> IntOps.decrement(0));
    }

    @Test
    public void purposeCodesMapBothWays() {
        // Indexed in step with Purpose.values(), so the loop assumes six constants in exactly this
        // order.
        int[] ids = {1, 2, 3, 4, 5, -1};
        Purpose[] purposes = Purpose.values();
        for (int i = 0; i < purposes.length; i++) {
            assertEquals(ids[i], purposes[i].getId());
            assertSame(purposes[i], Purpose.valueOf(ids[i]));
        }
        // Ids with no constant must give UNDEFINED, not null or an exception.
        assertSame(Purpose.UNDEFINED, Purpose.valueOf(0));
        assertSame(Purpose.UNDEFINED, Purpose.valueOf(6));
    }

    @Test
    public void bitSetIntIterableIsALiveViewOfItsBits() {
        BitSet bits = new BitSet();
        bits.set(1);
        bits.set(64);
        BitSetIntIterable set = new BitSetIntIterable(bits);
        // Set after construction, yet contains(4) must hold below: the view reads the given
        // BitSet, not a copy.
        bits.set(4);

        assertTrue(set.contains(4));
        // -1 must give false, though BitSet.get throws IndexOutOfBoundsException for a negative
        // index.
        assertFalse(set.contains(2) || set.contains(-1) || set.isEmpty());
        assertTrue(set.containsAll(1, 64) && set.containsAll());
        assertFalse(set.containsAll(1, 2));
        List<Integer> unboxed = new ArrayList<>();
        IntIterator ints = set.intIterator();
        while (ints.hasNext()) {
            unboxed.add(ints.nextInt());
        }
        // Ascending order, across the 64-bit word boundary at bit 64.
        assertEquals(List.of(1, 4, 64), unboxed);
        assertThrows(NoSuchElementException.class, ints::nextInt);
        List<Object> boxed = new ArrayList<>();
        set.forEach(boxed::add);
        assertEquals(List.of(1, 4, 64), boxed);
        Iterator<?> iterator = set.iterator();
        iterator.next();
        assertThrows(UnsupportedOperationException.class, iterator::remove);
        assertEquals(Set.of(1, 4, 64), IntIterableUtils.toSet(set));
        // A clone is a different BitSet with equal bits, so equality and hash must follow
        // contents, not identity.
        assertEquals(new BitSetIntIterable((BitSet) bits.clone()), set);
        assertEquals(new BitSetIntIterable((BitSet) bits.clone()).hashCode(), set.hashCode());
        assertNotEquals(BitSetIntIterable.EMPTY, set);
        assertTrue(BitSetIntIterable.EMPTY.isEmpty());
        assertFalse(BitSetIntIterable.EMPTY.intIterator().hasNext());
    }
}
