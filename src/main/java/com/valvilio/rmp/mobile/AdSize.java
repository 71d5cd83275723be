/*
 * Immutable width and height pair with value equality, usable as a map key.
 */
package com.valvilio.rmp.mobile;

/**
 * {@link AdSize} class defines an ad size as width and height.
 */
public class AdSize {
    private int width;
    private int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AdSize adSize = (AdSize) o;

        if (width != adSize.width) return false;
        return height == adSize.height;

    }

    @Override
    public int hashCode() {
        // Consistent with equals because equal sizes build the same string; for example, 320 by 50
        // hashes the string "320x50".
        return (width + "x" + height).hashCode();
    }
}
