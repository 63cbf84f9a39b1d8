/*
 * Casts both arguments to Beacon, so comparing any other type throws ClassCastException.
 */
package io.rendazo;

import io.rendazo.api.Beacon;

import java.util.Comparator;

/**
 * Sorts by getSequence ascending with 0 last, then by distance.
 */
final class BeaconComparator implements Comparator {

    @Override
    public final int compare(Object left, Object right) {
        Beacon a = (Beacon) left;
        Beacon b = (Beacon) right;
        if (a.getSequence() != b.getSequence()) {
            if (a.getSequence() == 0) {
                return 1;
            }
            if (b.getSequence() == 0) {
                return -1;
            }
            // A difference of two bytes cannot overflow int; sequences 1 and 3 give -2.
            return a.getSequence() - b.getSequence();
        }
        // A distance of -1 sorts before any non-negative distance.
        return Float.compare(a.getDistance(), b.getDistance());
    }
}
