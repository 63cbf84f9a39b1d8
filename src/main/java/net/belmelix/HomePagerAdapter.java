/*
 * Supplies the two home pages: position 0 is a MerchantsFragment and any other position a
 * NearMerchantsFragment, each with its own title.
 */
package net.belmelix;

import android.support.v4.app.Fragment;

final class HomePagerAdapter extends android.support.v4.app.al
{
  public final int c()
  {
    return 2;
  }

  public HomePagerAdapter(android.support.v4.app.ac fragmentManager)
  {
    super(fragmentManager);
  }

  public final Fragment a(int position)
  {
    if (position == 0)
      return new MerchantsFragment();
    return new NearMerchantsFragment();
  }

  public final CharSequence b(int position)
  {
      String title;
      // The first title is rebuilt on every call from MerchantStore's selected city, for example
      // "All offers in " plus the city name, or plain "All offers" while no city is selected.
      if (position == 0)
      {
        String cityName = MerchantStore.getInstance().selectedCityName;
        title = cityName != null ? "All offers in " + cityName : "All offers";
      }
      else
        title = "Nearby";
      return title;
  }
}
