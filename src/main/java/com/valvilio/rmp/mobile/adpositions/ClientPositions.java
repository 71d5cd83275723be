/*
 * Collects where ads go in a client's list: a set of fixed indexes plus an optional interval for
 * repeating slots. Each setter returns this so calls can be chained.
 */
package com.valvilio.rmp.mobile.adpositions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ClientPositions {

    /**
     * The list is kept in ascending order and free of duplicates, so the binary-search check holds
     * whatever order entries are added in.
     */
    private ArrayList<Integer> fixedPositions = new ArrayList<>();
    /**
     * A null value means repeating positions are off; zero is stored as given.
     */
    private Integer repeatingInterval = null;

    /**
     *
     * @return a list of fixed position
     */
    public List<Integer> getFixedPositions() {
        // Returns the live list, so changes made by the caller affect this object.
        return fixedPositions;
    }

    /**
     *
     * @return repeating interval
     */
    public Integer getRepeatingInterval() {
        return repeatingInterval;
    }


    /**
     * Adds a fixed ad position; negative positions and positions already found are ignored.
     *
     * @param position Position where to place an ad
     */
    public ClientPositions addFixedPosition(int position) {
        int index;

        if (position < 0) {
            return this;
        }

        // binarySearch returns a non-negative index when the value is found. For example, adding 3
        // twice leaves [3], because the second search returns 0.
        index = Collections.binarySearch(fixedPositions, position);

        // Otherwise -index - 1 is where the value keeps the list sorted.
        if (index < 0) {
            fixedPositions.add(-index - 1, position);
        }

        return this;
    }

    /**
     * Repeat Ad Positions every n items. A negative value disables repeating positions.
     *
     * @param repeatingPositions Integer value of every nth position should be set to
     */
    public ClientPositions enableRepeatingPositions(int repeatingPositions) {
        if (repeatingPositions < 0) {
            repeatingInterval = null;
            return this;
        }

        repeatingInterval = repeatingPositions;
        return this;
    }
}
