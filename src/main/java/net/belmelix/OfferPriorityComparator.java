/*
 * Orders offers by merchantId from highest to lowest. For merchants 7 and 3, 3 - 7 = -4 puts
 * merchant 7 first.
 */
package net.belmelix;

import java.util.Comparator;

final class OfferPriorityComparator
  implements Comparator
{
  final OfferStore offerStore;

  OfferPriorityComparator(OfferStore offerStore)
  {
    this.offerStore = offerStore;
  }

  public final int compare(Object a, Object b)
  {
    Offer first = (Offer)a;
    Offer second = (Offer)b;
    if (first.equals(second))
      return 0;
    return second.merchantId - first.merchantId;
  }
}
