/*
 * Process-wide store of merchants and their offers, keyed by merchant id in a SparseArray, plus
 * the city list and the selected city name. Every method that reads or changes merchants is
 * synchronized on the single instance. The two listing methods return new arrays sorted by
 * MerchantComparator, so callers hold a snapshot that later store changes do not reorder.
 */
package net.belmelix;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class MerchantStore {
    /**
     * Created on the first getInstance call; getInstance is synchronized on the class, so only one
     * instance is made.
     */
    private static MerchantStore instance = null;

    private SparseArray<MerchantOffers> merchants = new SparseArray<>();
    private Comparator<MerchantOffers > comparator = new MerchantComparator( this);

    public static synchronized MerchantStore getInstance() {
        if (null == instance) {
            instance = new MerchantStore();
        }
        return instance;
    }

    public final synchronized MerchantOffers getMerchant( int merchantId) {
        return merchants.get( merchantId);
    }

    /**
     * The name is used only when the id is new; a later call with another name returns the
     * existing entry unchanged.
     */
    public final synchronized MerchantOffers getOrCreateMerchant(int merchantId, String name) {
        MerchantOffers merchant = merchants.get( merchantId);
        if( merchant == null) {
            merchant = new MerchantOffers(merchantId, name);
            merchants.put( merchantId, merchant);
        }
        return merchant;
    }

    /**
     * Keeps merchants for which containsAny reports a match with the given ids; no matches give a
     * zero-length array.
     */
    public final synchronized MerchantOffers[] getFilteredMerchants(long[] categoryIds) {
        List<MerchantOffers> result = new ArrayList<>();
        for( int i=0; i<merchants.size(); ++i) {
            MerchantOffers merchant = merchants.valueAt(i);
            if( merchant.containsAny( categoryIds)) {
                result.add( merchant);
            }
        }
        Collections.sort(result, comparator);
        return result.toArray( new MerchantOffers[result.size()]);
    }


    /**
     * Empties each merchant's offersById map but keeps the merchants themselves, so their ids and
     * names survive.
     */
    public final synchronized void clearCollectedOffers() {
        for( int i=0; i< merchants.size(); ++i) {
            merchants.valueAt( i).offersById.clear();
        }
    }


    public final synchronized MerchantOffers[] getMerchantsWithOffers() {
        List<MerchantOffers> result = new ArrayList<>();
        for( int i=0; i<merchants.size(); ++i) {
            MerchantOffers merchant = merchants.valueAt( i);
            if( merchant.getOfferCount() > 0) {
                result.add(merchant);
            }
        }
        Collections.sort(result, comparator);
        return result.toArray( new MerchantOffers[result.size()]);
    }

    /**
     * Stays null until a list is assigned; getCityCount then reports 0, which keeps the city
     * picker and its menu item off.
     */
    City cities[] = null;
    public final int getCityCount() {
        return ( cities == null) ? 0 : cities.length;
    }

    /**
     * Set together with the city id when a city is picked.
     */
    String selectedCityName = null;


}
