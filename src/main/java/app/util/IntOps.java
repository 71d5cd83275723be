/*
 * Integer helpers that treat zero as an invalid first argument and signal it with an unchecked
 * exception instead of returning a value.
 */
package app.util;

/**
 * Primitive int-related mathematical operations. A zero first argument is rejected
 * with a {@link NullPointerException}.
 */
public final class IntOps {

    /**
     * Compares two {@code int} values; {@code a} must not be zero.
     */
    public static boolean isEqual(int a, int b) {
        if (a != 0) {
            return a == b;
        }
        // Only a zero argument reaches this line; for example isEqual(0, 0) throws here instead of
        // returning true.
        throw new NullPointerException();
    }

    /**
     * Decrements {@code int} value; {@code b} must not be zero.
     */
    public static int decrement(int b) {
        if (b != 0) {
            return b - 1;
        }
        throw new NullPointerException();
    }

}
