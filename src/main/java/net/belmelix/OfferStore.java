/*
 * Keeps the process-wide offers, keyed by offer id in a SparseArray, plus the set of ids that
 * loadOffers has already taken in. loadOffers turns a JSON object into Offer objects and adds only
 * ids that are neither seen nor stored. The query methods copy matching offers into new lists or
 * sets, so callers can keep the results while the store changes. All instance methods lock on the
 * store.
 */
package net.belmelix;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OfferStore
{
  /**
   * SparseArray keeps its keys sorted, so every list below comes out in ascending offer id unless
   * it is sorted afterwards.
   */
  SparseArray<Offer> offers = null;
  private Comparator priorityComparator = new OfferPriorityComparator(this);
  /**
   * After clearSeenIds alone, offers that are still stored are skipped on reload anyway, because
   * loadOffers also checks offers.
   */
  private HashSet<Integer> seenIds = null;
  private static OfferStore instance = null;

  private OfferStore()
  {
    this.offers = new SparseArray();
    this.seenIds = new HashSet();
  }

  /**
   * Static shortcut through the singleton that locks it for the lookup; returns null for an
   * unknown id.
   */
  public static Offer getOffer(int offerId)
  {
    return getInstance().findOffer(offerId);
  }

  public static OfferStore getInstance()
  {
    if (instance == null)
      instance = new OfferStore();
    return instance;
  }

  private synchronized Offer findOffer(int offerId)
  {
    return this.offers.get(offerId);
  }

  public synchronized int loadOffers(JSONObject offersJson)
    throws JSONException
  {
    boolean loadedNew = false;
    // Each key's value must be an array of objects with an integer "id". A missing "id" or a
    // non-array value throws JSONException and stops the load, while offers added so far stay in
    // place.
    Iterator keys = offersJson.keys();
    while (keys.hasNext())
    {
      String key = (String)keys.next();
      // keys are expected to be numeric
      Integer.parseInt(key);
      JSONArray offersArray = offersJson.getJSONArray(key);

      for (int index = 0; index < offersArray.length(); index++)
      {
        JSONObject offerObject = offersArray.getJSONObject(index);
        int offerId = offerObject.getInt("id");

        // An id that is already seen or stored is skipped entirely, so a later copy with different
        // points or categories never updates the first one.
        if ((!this.seenIds.contains(offerId)) && (findOffer(offerId) == null))
        {
          this.seenIds.add(offerId);
          Offer offer = new Offer(offerId);

          // "p" and "cat" are optional; without them the Offer keeps whatever its constructor set.
          if (offerObject.has("p"))
          {
            offer.points = offerObject.getInt("p");
          }

          if (offerObject.has("cat"))
          {
            JSONArray categoryArray = offerObject.getJSONArray("cat");
            // Repeated category numbers collapse in the set, so [3, 3, 5] becomes {3, 5}.
            Set<Integer> itemIds = new HashSet<Integer>(categoryArray.length());
            for (int catIndex = 0; catIndex < categoryArray.length(); catIndex++)
            {
              itemIds.add(categoryArray.getInt(catIndex));
            }

            offer.itemIds = itemIds;
          }

          saveOffer(offer);
          loadedNew = true;
        }
      }
    }

    // Example: with 4 ids seen before, a load that adds 2 new offers returns 6, while a load that
    // adds none returns 0 rather than 4.
    return loadedNew ? this.seenIds.size() : 0;
  }


  public synchronized void saveOffer(Offer offer)
  {
    new StringBuilder("Saving offer: ").append(offer.id);
    // The first offer stored for an id is kept; a later offer with the same id is dropped, not
    // merged.
    Offer existing = this.offers.get(offer.id);
    if (existing != null)
    {
      new StringBuilder("Offer already exists! ID: ").append(offer.id);
      return;
    }
    this.offers.put(offer.id, offer);
  }

  public synchronized List<Offer> getAllOffers()
  {
    ArrayList result = new ArrayList();
    int i = 0;
    while (i < this.offers.size())
    {
      result.add(this.offers.valueAt(i));
      i++;
    }
    return result;
  }

  public synchronized List<Offer> getOffersByCategory(int categoryId)
  {
    ArrayList result = new ArrayList();
    int i = 0;
    while (i < this.offers.size())
    {
      Offer offer = this.offers.valueAt(i);
      // categoryId 0 matches every offer that has a voucher. Any other value keeps only offers
      // with a voucher whose imageId equals it.
      if ((offer.getVoucher() != null) && ((categoryId == 0) || (offer.imageId == categoryId)))
        result.add(this.offers.valueAt(i));
      i++;
    }
    return result;
  }

  public synchronized Set<Integer> getOfferIds()
  {
    HashSet result = new HashSet();
    int i = 0;
    while (i < this.offers.size())
    {
      result.add(Integer.valueOf(this.offers.keyAt(i)));
      i++;
    }
    return result;
  }

  public synchronized List<Offer> getFeaturedOffers()
  {
    ArrayList result = new ArrayList();
    int i = 0;
    while (i < this.offers.size())
    {
      Offer offer = this.offers.valueAt(i);
      if (offer.liked)
        result.add(this.offers.valueAt(i));
      i++;
    }
    return result;
  }

  public synchronized List<Offer> getSortedOffers()
  {
    ArrayList result = new ArrayList();
    int i = 0;
    while (i < this.offers.size())
    {
      // Flagged offers are left out, and the rest are sorted highest merchantId first. Offers of
      // one merchant keep their ascending id order because Collections.sort is stable.
      if (!this.offers.valueAt(i).flagged)
        result.add(this.offers.valueAt(i));
      i++;
    }
    Collections.sort(result, this.priorityComparator);
    return result;
  }

  public synchronized void clearOffers()
  {
    // Empties both offers and seenIds, so the next loadOffers accepts every id again.
    this.offers.clear();
    clearSeenIds();
  }

  public synchronized Set<Integer> getSeenIds()
  {
    // Returns a copy, so callers cannot change seenIds. It returns null instead of an empty set,
    // so callers must check for null.
    if (this.seenIds.size() > 0)
      return (Set)this.seenIds.clone();
    return null;
  }

  public synchronized Set<Integer> getUncategorizedOfferIds()
  {
    HashSet result = new HashSet();
    int i = 0;
    while (i < this.offers.size())
    {
      // Collects the ids of offers whose imageId is still 0.
      if (this.offers.valueAt(i).imageId == 0)
        result.add(Integer.valueOf(this.offers.keyAt(i)));
      i++;
    }
    return result;
  }

  public synchronized void clearSeenIds()
  {

    this.seenIds.clear();
  }
}
