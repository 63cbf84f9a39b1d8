package net.belmelix;

import java.util.Comparator;

final class OfferPriorityComparator
  implements Comparator
{
  final OfferStore offerStore;

  OfferPriorityComparator(OfferStore paramOfferStore)
  {
    this.offerStore = paramOfferStore;
  }

  public final int compare(Object paramObject1, Object paramObject2)
  {
    Offer localOffer1 = (Offer)paramObject1;
    Offer localOffer2 = (Offer)paramObject2;
    if (localOffer1.equals(localOffer2))
      return 0;
    // Descending by merchantId: 7 versus 3 yields -4, so merchant 7 sorts first.
    return localOffer2.merchantId - localOffer1.merchantId;
  }
}
