/*
 * Groups the beacon states seen for one store and picks the one with the highest range as best;
 * the best beacon's distance decides the sort order.
 */
package net.belmelix;

import java.util.HashSet;
import java.util.Set;

final class NearMerchant implements Comparable {
    final int storeId;
    Set<BeaconState> offers;
    BeaconState best;

    public NearMerchant( int storeId) {
        offers = new HashSet<>();
        best = null;
        this.storeId = storeId;
    }

    /**
     * Starts at -200, so a state becomes best only with a range above that. If offers is empty or
     * no range beats it, best stays null.
     */
    public final void pickBestOffer() {
        best = null;
        float bestRange = -200F;
        for( BeaconState state : offers) {
            float range = state.getRange();
            if( range > bestRange) {
                best = state;
                bestRange = range;
            }
        }
    }

    /**
     * Sorts by the best beacon's distance truncated to an int, nearest first. A merchant with no
     * best counts as Integer.MAX_VALUE and goes last. For example, distances 2.7 and 5.1 give 2 -
     * 5 = -3, so the first merchant sorts ahead.
     */
    @Override
    public final int compareTo(Object obj) {
        NearMerchant other = (NearMerchant) obj;
        int otherDistance = Integer.MAX_VALUE;
        int distance;
        if (best == null) {
            distance = otherDistance;
        } else {
            distance = (int) best.beacon.getDistance();
        }
        if (other.best != null) {
            otherDistance = (int) other.best.beacon.getDistance();
        }
        return distance - otherDistance;
    }
}
