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
     * Picks the state with the largest range. States at or below -200 are never picked, and best
     * stays null when offers is empty.
     */
    public final void pickBestOffer() {
        best = null;
        float f = -200F;
        for( BeaconState state : offers) {
            float f1 = state.getRange();
            if( f1 > f) {
                best = state;
                f = f1;
            }
        }
    }

    /**
     * Sorts nearest first by beacon distance, truncated to int. Merchants without a best state
     * count as Integer.MAX_VALUE and sort last.
     */
    @Override
    public final int compareTo(Object obj) {
        NearMerchant a1 = (NearMerchant) obj;
        int i = Integer.MAX_VALUE;
        int j;
        if (best == null) {
            j = i;
        } else {
            j = (int) best.beacon.getDistance();
        }
        if (a1.best != null) {
            i = (int) a1.best.beacon.getDistance();
        }
        return j - i;
    }
}
