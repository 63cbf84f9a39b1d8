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

/**
 * Process-wide offer cache keyed by offer id. Every instance method synchronizes on the store.
 */
public final class OfferStore
{
  SparseArray<Offer> offers = null;
  private Comparator priorityComparator = new OfferPriorityComparator(this);
  /**
   * seenIds holds the ids read by loadOffers. It is separate from offers, which only saveOffer
   * fills.
   */
  private HashSet<Integer> seenIds = null;
  private static OfferStore instance = null;

  private OfferStore()
  {
    this.offers = new SparseArray();
    this.seenIds = new HashSet();
  }

  public static Offer getOffer(int paramInt)
  {
    return getInstance().findOffer(paramInt);
  }

  public static OfferStore getInstance()
  {
    if (instance == null)
      instance = new OfferStore();
    return instance;
  }

  private synchronized Offer findOffer(int paramInt)
  {
    return (Offer)this.offers.get(paramInt);
  }

  /**
   * Expects an object with numeric keys, each mapping to an array of offers. An id counts as new
   * only if it is neither seen nor stored.
   */
  public synchronized int loadOffers(JSONObject offersJson)
    throws JSONException
  {
    boolean loadedNew = false;
    Iterator keys = offersJson.keys();
    while (keys.hasNext())
    {
      // A non-numeric key makes parseInt throw NumberFormatException and ends the load. Ids added
      // before that point stay in seenIds.
      String key = (String)keys.next();
      // keys are expected to be numeric
      Integer.parseInt(key);
      JSONArray offersArray = offersJson.getJSONArray(key);
      int count = offersArray.length();

      for (int index = 0; index < count; index++)
      {
        JSONObject offerObject = offersArray.getJSONObject(index);
        int offerId = offerObject.getInt("id");

        if ((!this.seenIds.contains(offerId)) && (findOffer(offerId) == null))
        {
          this.seenIds.add(offerId);
          Offer offer = new Offer(offerId);

          // "p" and "cat" are optional, and an absent field keeps the Offer default.
          if (offerObject.has("p"))
          {
            offer.points = offerObject.getInt("p");
          }

          if (offerObject.has("cat"))
          {
            JSONArray categoryArray = offerObject.getJSONArray("cat");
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

    // With 5 ids already seen and 3 new offers this returns 8. With nothing new it returns 0, even
    // though 5 ids are seen.
    return loadedNew ? this.seenIds.size() : 0;
  }


  /**
   * The first save wins: an offer whose id is already present is left unchanged.
   */
  public synchronized void saveOffer(Offer paramOffer)
  {
    new StringBuilder("Saving offer: ").append(paramOffer.id);
    Offer localOffer = (Offer)this.offers.get(paramOffer.id);
    if (localOffer != null)
    {
      new StringBuilder("Offer already exists! ID: ").append(paramOffer.id);
      return;
    }
    this.offers.put(paramOffer.id, paramOffer);
  }

  public synchronized List<Offer> getAllOffers()
  {
    ArrayList localArrayList = new ArrayList();
    int i = 0;
    while (i < this.offers.size())
    {
      localArrayList.add(this.offers.valueAt(i));
      i++;
    }
    return localArrayList;
  }

  public synchronized List<Offer> getOffersByCategory(int paramInt)
  {
    ArrayList localArrayList = new ArrayList();
    int i = 0;
    while (i < this.offers.size())
    {
      Offer localOffer = (Offer)this.offers.valueAt(i);
      // Category 0 matches every offer, and the category is compared with imageId. Offers without
      // a voucher are always excluded.
      if ((localOffer.getVoucher() != null) && ((paramInt == 0) || (localOffer.imageId == paramInt)))
        localArrayList.add(this.offers.valueAt(i));
      i++;
    }
    return localArrayList;
  }

  public synchronized Set<Integer> getOfferIds()
  {
    HashSet localHashSet = new HashSet();
    int i = 0;
    while (i < this.offers.size())
    {
      localHashSet.add(Integer.valueOf(this.offers.keyAt(i)));
      i++;
    }
    return localHashSet;
  }

  public synchronized List<Offer> getFeaturedOffers()
  {
    ArrayList localArrayList = new ArrayList();
    int i = 0;
    while (i < this.offers.size())
    {
      Offer localOffer = (Offer)this.offers.valueAt(i);
      if (localOffer.liked)
        localArrayList.add(this.offers.valueAt(i));
      i++;
    }
    return localArrayList;
  }

  /**
   * Skips flagged offers and orders the rest by descending merchantId.
   */
  public synchronized List<Offer> getSortedOffers()
  {
    ArrayList localArrayList = new ArrayList();
    int i = 0;
    while (i < this.offers.size())
    {
      if (!((Offer)this.offers.valueAt(i)).flagged)
        localArrayList.add(this.offers.valueAt(i));
      i++;
    }
    Collections.sort(localArrayList, this.priorityComparator);
    return localArrayList;
  }

  /**
   * Clears seen ids as well, so the next load treats every id as new.
   */
  public synchronized void clearOffers()
  {
    this.offers.clear();
    clearSeenIds();
  }

  public synchronized Set<Integer> getSeenIds()
  {
    // Returns a copy of the set, or null instead of an empty set.
    if (this.seenIds.size() > 0)
      return (Set)this.seenIds.clone();
    return null;
  }

  public synchronized Set<Integer> getUncategorizedOfferIds()
  {
    HashSet localHashSet = new HashSet();
    int i = 0;
    while (i < this.offers.size())
    {
      // An imageId of 0 marks an offer as uncategorized.
      if (((Offer)this.offers.valueAt(i)).imageId == 0)
        localHashSet.add(Integer.valueOf(this.offers.keyAt(i)));
      i++;
    }
    return localHashSet;
  }

  public synchronized void clearSeenIds()
  {

    this.seenIds.clear();
  }
}
